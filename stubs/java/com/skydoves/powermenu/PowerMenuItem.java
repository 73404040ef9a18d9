/* Stand-in for PowerMenu's PowerMenuItem (stubs/): one titled row of a PowerMenu. */
package com.skydoves.powermenu;

/**
 * One menu row. A selected row is drawn in the menu's selected colours.
 */
public class PowerMenuItem {
    public CharSequence title;
    public boolean isSelected;

    public PowerMenuItem(CharSequence title, boolean isSelected) {
        this.title = title;
        this.isSelected = isSelected;
    }
}
