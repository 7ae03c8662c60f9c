package jp.co.sellalix.sevennenga_app.utils;

import android.content.Context;

import java.util.List;

import app.content.TemplateRecord;

/**
 * Where an item of the two-column staggered postcard grid sits, for scrolling the list to it.
 */
public class ItemLayoutUtils {
    /** Long side over short side of a postcard. */
    private static final float POSTCARD_RATIO = 1748f / 1181f;

    /**
     * The negated offset of the item's top, as the list's scroll listener counts it: 0 for the
     * first row, -300 for an item 300px down. Each item goes into the shorter column, as the
     * staggered grid places them; portrait (orientation 1) cards are taller than wide.
     */
    public static int computeScrollOffset(Context context, List items, int index, int space, int spaceVert,
                                          int innerMargin, int marginTop) {
        int columns = GridUtils.COLUMNS;
        int width = context.getResources().getDisplayMetrics().widthPixels - innerMargin * 2;
        float itemWidth = (width - space * (columns - 1)) / (float) columns;
        float[] heights = new float[columns];
        for (int i = 0; i < items.size() && i <= index; i++) {
            int column = heights[1] < heights[0] ? 1 : 0;
            if (i == index) {
                return -Math.round(marginTop + heights[column]);
            }
            TemplateRecord item = (TemplateRecord) items.get(i);
            float height = item.getOrientation() == 2 ? itemWidth / POSTCARD_RATIO : itemWidth * POSTCARD_RATIO;
            heights[column] += height + spaceVert;
        }
        return 0;
    }
}
