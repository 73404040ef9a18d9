/* Stand-in for PowerMenu's PowerMenu (stubs/): a PopupWindow with a list of titled items. */
package com.skydoves.powermenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu: a ListView of item titles in a PopupWindow shown under an anchor view. A click on
 * an item goes to the OnMenuItemClickListener; the menu stays open until dismiss().
 */
public class PowerMenu {
    private final Context mContext;
    private final List<PowerMenuItem> mItems;
    private final MenuAnimation mAnimation;
    private final float mMenuRadius;
    private final float mMenuShadow;
    private final int mTextColor;
    private final int mSelectedTextColor;
    private final int mMenuColor;
    private final int mSelectedMenuColor;
    private final OnMenuItemClickListener<PowerMenuItem> mListener;
    private PopupWindow mPopupWindow;

    private PowerMenu(Builder builder) {
        mContext = builder.mContext;
        mItems = new ArrayList<>(builder.mItems);
        mAnimation = builder.mAnimation;
        mMenuRadius = builder.mMenuRadius;
        mMenuShadow = builder.mMenuShadow;
        mTextColor = builder.mTextColor;
        mSelectedTextColor = builder.mSelectedTextColor;
        mMenuColor = builder.mMenuColor;
        mSelectedMenuColor = builder.mSelectedMenuColor;
        mListener = builder.mListener;
    }

    /**
     * Shows the menu right below the anchor, aligned with its left edge.
     *
     * @param anchor the view the menu drops from
     */
    public void showAsDropDown(View anchor) {
        dismiss();
        float density = mContext.getResources().getDisplayMetrics().density;
        final ListView listView = new ListView(mContext);
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        final ArrayAdapter<PowerMenuItem> adapter = new ArrayAdapter<PowerMenuItem>(mContext, 0, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView ? (TextView) convertView : newRow();
                PowerMenuItem item = getItem(position);
                row.setText(item.title);
                row.setTextColor(item.isSelected ? mSelectedTextColor : mTextColor);
                row.setBackground(rowBackground(item.isSelected));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onItemClick(position, mItems.get(position));
                }
            }
        });

        // A ListView only measures its first row for wrap_content, so size the popup to the widest row.
        int width = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = Math.max(width, row.getMeasuredWidth());
        }
        width = Math.max(width, Math.round(120 * density));

        GradientDrawable background = new GradientDrawable();
        background.setColor(mMenuColor);
        background.setCornerRadius(mMenuRadius * density);
        mPopupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(background);
        mPopupWindow.setElevation(mMenuShadow * density);
        mPopupWindow.setOutsideTouchable(true);
        if (mAnimation == MenuAnimation.DROP_DOWN) {
            // -1 lets the platform pick its drop-down animation for the side the menu opens on.
            mPopupWindow.setAnimationStyle(-1);
        }
        mPopupWindow.showAsDropDown(anchor);
    }

    /**
     * Closes the menu if it is showing.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private TextView newRow() {
        float density = mContext.getResources().getDisplayMetrics().density;
        TextView row = new TextView(mContext);
        row.setTextSize(15);
        row.setSingleLine(true);
        row.setPadding(Math.round(16 * density), Math.round(12 * density), Math.round(16 * density),
                Math.round(12 * density));
        return row;
    }

    // Selected rows, and any row while pressed, take the selected menu colour.
    private StateListDrawable rowBackground(boolean selected) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(mSelectedMenuColor));
        states.addState(new int[]{}, new ColorDrawable(selected ? mSelectedMenuColor : Color.TRANSPARENT));
        return states;
    }

    /**
     * Collects the items, colours and listener of a PowerMenu.
     */
    public static class Builder {
        private final Context mContext;
        private final List<PowerMenuItem> mItems = new ArrayList<>();
        private MenuAnimation mAnimation = MenuAnimation.DROP_DOWN;
        private float mMenuRadius;
        private float mMenuShadow;
        private int mTextColor = Color.BLACK;
        private int mSelectedTextColor = Color.BLACK;
        private int mMenuColor = Color.WHITE;
        private int mSelectedMenuColor = Color.LTGRAY;
        private OnMenuItemClickListener<PowerMenuItem> mListener;

        public Builder(Context context) {
            mContext = context;
        }

        /** Adds a row below those added before. */
        public Builder addItem(PowerMenuItem item) {
            mItems.add(item);
            return this;
        }

        public Builder setAnimation(MenuAnimation animation) {
            mAnimation = animation;
            return this;
        }

        /** @param radius corner radius in dp */
        public Builder setMenuRadius(float radius) {
            mMenuRadius = radius;
            return this;
        }

        /** @param shadow elevation in dp */
        public Builder setMenuShadow(float shadow) {
            mMenuShadow = shadow;
            return this;
        }

        public Builder setTextColor(int color) {
            mTextColor = color;
            return this;
        }

        public Builder setSelectedTextColor(int color) {
            mSelectedTextColor = color;
            return this;
        }

        public Builder setMenuColor(int color) {
            mMenuColor = color;
            return this;
        }

        public Builder setSelectedMenuColor(int color) {
            mSelectedMenuColor = color;
            return this;
        }

        public Builder setOnMenuItemClickListener(OnMenuItemClickListener<PowerMenuItem> listener) {
            mListener = listener;
            return this;
        }

        public PowerMenu build() {
            return new PowerMenu(this);
        }
    }
}
