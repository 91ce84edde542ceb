/*
 * Wraps Android Log so every message gets a ">>> " prefix and is written only while IS_DEBUG is
 * true. Error messages longer than 3000 characters are split across several log entries.
 */
package com.ralsadex.pustaka.utils;

import android.util.Log;

public class Debug {

	private static boolean IS_DEBUG = true;
	
	public static void e(String tag, String message) {
		if (IS_DEBUG) {
			// Long messages are logged in 3000-character chunks
			if(message!=null && message.length() > 3000) {
				// Number of full 3000-character chunks. For example, 7000 characters gives 2, so
				// the loop runs i = 0..2 and logs [0,3000), [3000,6000) and then the
				// 1000-character tail.
				int jmlLine = (message.length()/3000);
				for (int i = 0; i <= jmlLine; i++) {
					if (((i + 1) * 3000) >= message.length())
						Log.e(tag, ">>> " + message.substring(i * 3000));
					else
						Log.e(tag, ">>> " + message.substring(i * 3000, (i + 1) * 3000));
				}	
			} else 
				Log.e(tag, ">>> " + message);
		}
	}

	public static void d(String tag, String message) {
		if (IS_DEBUG) {
			Log.d(tag, ">>> " + message);
		}
	}

	public static void i(String tag, String message) {
		if (IS_DEBUG) {
			Log.i(tag, ">>> " + message);
		}
	}

	public static void w(String tag, String message) {
		if (IS_DEBUG) {
			Log.w(tag, ">>> " + message);
		}
	}
}
