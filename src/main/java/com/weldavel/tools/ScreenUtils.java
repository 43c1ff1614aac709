/*
 * Derives layout numbers from the default display's pixel width: tablet detection, a column count
 * of 2 or 3, and product tile sizes.
 */
package com.weldavel.tools;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.weldavel.R;

public class ScreenUtils {
    private static boolean isWideScreen(int screenWidth) {
        // Width is in pixels, so a phone with a high-density screen can also count as wide.
        if (screenWidth > 750) {
            return true;
        }
        return false;
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static boolean isTablet(Context context) {
        return isWideScreen(getScreenSize(context).x);
    }

    public static int scaleByCount(int count, int scaleBy) {
        // Gives the total gutter space for count columns: one gap on each side of every column, so
        // count + 1 gaps.
        return (count + 1) * scaleBy;
    }

    public static Point getProductItemSize(Context context) {
        int screenWidth = getScreenSize(context).x;
        int columns = getColumnCount(screenWidth);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.product_list_item_offset);
        // Example: at a width of 1080 with 16 px padding, 3 columns leave (1080 - 64) / 3 = 338 px
        // per tile. The height is then 338 × 0.6735 = 227 px after truncation.
        int itemWidth = (int) ((screenWidth - scaleByCount(columns, padding)) / columns);
        return new Point(itemWidth, (int) (itemWidth * .6735f));
    }

    public static int getColumnCount(int screenWidth) {
        return isWideScreen(screenWidth) ? 3 : 2;
    }
}
