/* Stand-in for Google Maps' Marker (stubs/): a map pin shown as a clickable ImageView in the MapView. */
package com.google.android.gms.maps.model;

import android.widget.ImageView;

/**
 * One marker on the map. It keeps its title, snippet, tag and icon, and shows the icon in the
 * ImageView that GoogleMap.addMarker placed inside the MapView. Without an icon the view shows
 * the platform's map drawable.
 */
public final class Marker {
    private final LatLng mPosition;
    private final ImageView mView;
    private String mTitle;
    private String mSnippet;
    private Object mTag;
    private BitmapDescriptor mIcon;

    /**
     * Made only by GoogleMap.addMarker, which owns the view and places it.
     *
     * @param options the options the marker was added with
     * @param view    the view that shows this marker
     */
    public Marker(MarkerOptions options, ImageView view) {
        mPosition = options.position != null ? options.position : new LatLng(0, 0);
        mView = view;
        mView.setImageResource(android.R.drawable.ic_dialog_map);
    }

    /**
     * @return where the marker stands
     */
    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The title is also the view's content description, so the marker can be found by it.
     */
    public void setTitle(String title) {
        mTitle = title;
        updateDescription();
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
        updateDescription();
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * Shows the icon's drawable in the marker view at once.
     */
    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        if (icon != null) {
            mView.setImageResource(icon.resourceId);
        } else {
            mView.setImageResource(android.R.drawable.ic_dialog_map);
        }
    }

    // The title names the view; a marker with only a snippet is named by the snippet.
    private void updateDescription() {
        mView.setContentDescription(mTitle != null ? mTitle : mSnippet);
    }
}
