/*
 * Draws the toolbar title in its own TextView, added as a child view and moved to the horizontal
 * middle of the bar on every layout pass. setTitle only puts text into that view. The constructor
 * styles it from the title text appearance attribute and, when one is set, also forces white text.
 */
package com.rallalio.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rallalio.R;

public class CenteredToolbar extends Toolbar {
    /**
     * Made by setTitle when the base constructor sets a title from the layout, else by the
     * constructor. An initializer would run only after the base constructor.
     */
    private TextView titleView;

    public CenteredToolbar(Context context) {
        this(context, null);
    }

    public CenteredToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CenteredToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (titleView == null) {
            titleView = new TextView(context);
        }
        // Index 0 matches the one-entry attribute array; values come from the layout, else from
        // the style named by defStyleAttr.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, new int[] {R.attr.titleTextAppearance}, defStyleAttr, 0);
        int titleTextAppearance = 0;
        try {
            titleTextAppearance = array.getResourceId(0, 0);
        } finally {
            array.recycle();
        }

        // A resource id of 0 means no appearance was found, so the plain TextView style stays.
        if (titleTextAppearance > 0) {
            titleView.setTextAppearance(context, titleTextAppearance);
            titleView.setTextColor(Color.WHITE);
        }

        addView(titleView, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super runs first so the title already has its measured width. Example: bar 1080, title
        // 301 gives (1080 - 301) / 2 = 389 with integer division.
        super.onLayout(changed, l, t, r, b);
        titleView.setX((getWidth() - titleView.getWidth()) / 2);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView == null) {
            titleView = new TextView(getContext());
        }
        titleView.setText(title);
    }
}
