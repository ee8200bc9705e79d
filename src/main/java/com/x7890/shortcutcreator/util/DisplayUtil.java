/*
 * Converts density-independent pixels to whole pixels for the current screen.
 */
package com.x7890.shortcutcreator.util;

import android.content.Context;

public class DisplayUtil {
	public static int toPx(Context context, int dp) {
		// Adding 0.5 rounds: 10dp at density 2.75 is 27.5, giving 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
