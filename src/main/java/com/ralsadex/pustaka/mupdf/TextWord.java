package com.ralsadex.pustaka.mupdf;

import android.graphics.RectF;

/**
 * The box of one word of a page's text; TextSelector reads its edges.
 */
public class TextWord extends RectF {
}
