/*
 * Kinds of form widget, with NONE meaning no widget.
 */
package com.ralsadex.pustaka.mupdf;

public enum WidgetType {
	NONE,
	TEXT,
	LISTBOX,
	COMBOBOX,
	SIGNATURE
}
