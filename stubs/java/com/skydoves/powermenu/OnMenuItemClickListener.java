/* Stand-in for PowerMenu's OnMenuItemClickListener (stubs/): told which menu item was clicked. */
package com.skydoves.powermenu;

/**
 * Told when an item of a shown PowerMenu is clicked.
 *
 * @param <T> the item type
 */
public interface OnMenuItemClickListener<T> {
    /**
     * @param position the item's index, in the order the items were added
     * @param item     the clicked item
     */
    void onItemClick(int position, T item);
}
