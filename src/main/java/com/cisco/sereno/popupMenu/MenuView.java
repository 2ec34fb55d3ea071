package com.cisco.sereno.popupMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

/**
 * A row of headers, one per column of the data source. Tapping a header opens a popup with one
 * submenu per left item of that column; choosing a child reports it to the listener.
 */
public class MenuView extends LinearLayout {

    public interface OnMenuListener {
        void onMenu(IndexPath indexPath, MenuModel menuModel);
    }

    /** column: the header tapped; row: the left item; item: the child within that left item. */
    public static class IndexPath {
        public int column;
        public int row;
        public int item;

        public IndexPath(int column, int row, int item) {
            this.column = column;
            this.row = row;
            this.item = item;
        }
    }

    private String[] hintTexts = new String[0];
    private List<MenuModel>[] dataSource;
    private OnMenuListener onMenuListener;

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setHintTexts(String[] hintTexts) {
        this.hintTexts = hintTexts == null ? new String[0] : hintTexts;
        updateHeaders();
    }

    /** The arrays are kept by reference and read only when a popup opens. */
    public void setDataSource(List<MenuModel>[] dataSource) {
        this.dataSource = dataSource;
        updateHeaders();
    }

    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    private void updateHeaders() {
        int count = dataSource == null ? 0 : dataSource.length;
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            final int column = getChildCount();
            TextView header = new TextView(getContext());
            int padding = AppInfoUtils.dp2px(10);
            header.setPadding(padding, padding, padding, padding);
            header.setGravity(Gravity.CENTER);
            header.setClickable(true);
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopup(column, view);
                }
            });
            addView(header, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = 0; i < count; i++) {
            ((TextView) getChildAt(i)).setText(i < hintTexts.length ? hintTexts[i] : "");
        }
    }

    private void showPopup(final int column, View anchor) {
        PopupMenu popup = new PopupMenu(getContext(), anchor);
        final List<MenuModel> leftItems = dataSource[column];
        // Each child goes in the group of its left item, so groupId is the row and itemId the child.
        for (int row = 0; row < leftItems.size(); row++) {
            MenuModel left = leftItems.get(row);
            SubMenu subMenu = popup.getMenu().addSubMenu(Menu.NONE, row, row, left.value);
            if (left.children != null) {
                for (int item = 0; item < left.children.size(); item++) {
                    subMenu.add(row, item, item, left.children.get(item).value);
                }
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.hasSubMenu()) {
                    return false;
                }
                int row = menuItem.getGroupId();
                int item = menuItem.getItemId();
                if (onMenuListener != null) {
                    onMenuListener.onMenu(new IndexPath(column, row, item),
                            leftItems.get(row).children.get(item));
                }
                return true;
            }
        });
        popup.show();
    }
}
