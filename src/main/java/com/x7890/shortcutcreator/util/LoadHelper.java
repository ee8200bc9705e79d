/*
 * Ensures the collection table exists by opening and closing its database once.
 */
package com.x7890.shortcutcreator.util;

import android.content.Context;

public class LoadHelper {
	/**
	 * Makes the collection database and its table on the calling thread, so the worker that reads
	 * it next, and an export, find it there.
	 */
	public static void prepare(Context context) {
		CollectionStorage.open(context, "collection").close();
	}
}
