/*
 * Callbacks for walking text: a line opens, its words arrive, then the line closes.
 */
package com.ralsadex.pustaka.mupdf;

interface TextProcessor {
	void onStartLine();
	void onWord(TextWord word);
	void onEndLine();
}
