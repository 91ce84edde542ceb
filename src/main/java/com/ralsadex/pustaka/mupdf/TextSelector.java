/*
 * Picks the words on a page that fall inside a selection drag and feeds them line by line to a
 * TextProcessor. Lines are first kept by vertical overlap with the box. Each kept line is then cut
 * horizontally, depending on whether the box starts inside it, ends inside it, or both.
 */
package com.ralsadex.pustaka.mupdf;

import android.graphics.RectF;

import java.util.ArrayList;

class TextSelector {
	private final TextWord text[][];
	private final RectF mSelectBox;

	public TextSelector(TextWord[][] text, RectF mSelectBox) {
		this.text = text;
		this.mSelectBox = mSelectBox;
	}

	public void select(TextProcessor tp) {
		if (text == null || mSelectBox == null)
			return;

		// Keep only the lines that overlap the selection box vertically
		ArrayList<TextWord[]> lineList = new ArrayList<TextWord[]>();
		for (TextWord[] lineArray: text) {
			// The first word alone stands for the line's vertical extent, so every line must hold
			// at least one word.
			if (lineArray[0].bottom > mSelectBox.top && lineArray[0].top < mSelectBox.bottom) {
				lineList.add(lineArray);
			}
		}

		for (TextWord[] lineArray: lineList) {
			// begin_sel means the box starts partway down this line, so the line is the first
			// selected one. end_sel means the box ends inside it, so it is the last. A middle line
			// keeps both bounds infinite and passes every word.
			boolean begin_sel = lineArray[0].top < mSelectBox.top;
			boolean end_sel = lineArray[0].bottom > mSelectBox.bottom;
			float minX =  Float.NEGATIVE_INFINITY;
			float maxX =  Float.POSITIVE_INFINITY;
			// Example: with left 200 and right 50 (a right-to-left drag on one line), the bounds
			// become 50 and 200, so words with right > 50 and left < 200 are kept.
			if (begin_sel && end_sel) {
				minX = Math.min(mSelectBox.left, mSelectBox.right);
				maxX = Math.max(mSelectBox.left, mSelectBox.right);
			} else if (begin_sel) {
				// First line only: words reaching past the box's left edge to the line end.
				minX = mSelectBox.left;
			} else if (end_sel) {
				maxX = mSelectBox.right;
			}

			tp.onStartLine();
			for (TextWord wd : lineArray) {
				if (wd.right > minX && wd.left < maxX) {
					tp.onWord(wd);
				}
			}
			tp.onEndLine();
		}
	}
}
