package jp.co.sellalix.sevennenga_app.utils;

import android.content.Context;

import java.util.List;

/**
 * Lays postcard thumbnails out in the two-column template grid.
 */
public class GridUtils {
    /** Columns of the template grid. */
    public static final int COLUMNS = 2;

    public static class GridLayout {
        public final int columnCount;
        public final int itemWidth;

        GridLayout(int columnCount, int itemWidth) {
            this.columnCount = columnCount;
            this.itemWidth = itemWidth;
        }
    }

    /**
     * Columns for these items (fewer than two items take as many columns), and the width of an
     * item between the list padding, the spacing between columns and each item's own margin.
     */
    public static GridLayout calculateColumns(Context context, List items, int spacing, int paddingH,
                                              int paddingV, int itemMargin) {
        int columnCount = Math.max(1, Math.min(COLUMNS, items.size()));
        int width = context.getResources().getDisplayMetrics().widthPixels - paddingH * 2;
        int itemWidth = (width - spacing * (columnCount - 1)) / columnCount - itemMargin * 2;
        return new GridLayout(columnCount, itemWidth);
    }
}
