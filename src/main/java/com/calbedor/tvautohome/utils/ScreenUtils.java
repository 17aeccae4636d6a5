package com.calbedor.tvautohome.utils;

import android.content.Context;

public class ScreenUtils {
    /**
     * The screen size in px, as the launch page measured it.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPxInt(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
