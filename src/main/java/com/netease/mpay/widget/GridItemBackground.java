/*
 * Picks one of four drawable ids from the cell's row and column. With 3 columns, position 2 is in
 * the first row (2 < 3) but not the first column, so hideLeftSide; position 3 gives 3 % 3 == 0, so
 * hideTopSide.
 */
package com.netease.mpay.widget;

import android.view.View;

/**
 * Gives a cell of a grid the background that draws only the sides its neighbours do not already
 * draw: the first cell draws all four sides, the rest of the first row hides its left side, the
 * first column below it hides its top side, and every other cell hides both.
 */
public class GridItemBackground {

    public static void apply(View view, int columns, int position, int fullSides, int hideLeftSide,
            int hideTopSide, int hideTopLeftSides) {
        boolean firstRow = position < columns;
        boolean firstColumn = position % columns == 0;
        if (firstRow) {
            view.setBackgroundResource(firstColumn ? fullSides : hideLeftSide);
        } else {
            view.setBackgroundResource(firstColumn ? hideTopSide : hideTopLeftSides);
        }
    }
}
