package com.cisco.sereno.popupMenu;

import android.content.Context;

/**
 * Keeps the one thing MenuView needs from the context: the display density.
 */
public class AppInfoUtils {
    private static float density = 1f;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Converts dp to px with the density saved by init (1 if init was never called). */
    public static int dp2px(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
