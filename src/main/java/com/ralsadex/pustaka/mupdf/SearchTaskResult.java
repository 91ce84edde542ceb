/*
 * Holds one text search hit: the query text, the page it was found on and the boxes that mark it.
 * Static get and set keep a single shared latest result.
 */
package com.ralsadex.pustaka.mupdf;

import android.graphics.RectF;

public class SearchTaskResult {
	public final String txt;
	public final int pageNumber;
	public final RectF searchBoxes[];
	/**
	 * Shared by every caller. set replaces it, and get returns null until the first set.
	 */
	private static SearchTaskResult singleton;

	SearchTaskResult(String _txt, int _pageNumber, RectF _searchBoxes[]) {
		txt = _txt;
		pageNumber = _pageNumber;
		searchBoxes = _searchBoxes;
	}

	public static SearchTaskResult get() {
		return singleton;
	}

	public static void set(SearchTaskResult r) {
		singleton = r;
	}
}
