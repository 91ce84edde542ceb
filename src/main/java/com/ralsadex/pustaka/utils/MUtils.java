package com.ralsadex.pustaka.utils;

import android.content.Context;

public class MUtils {

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
