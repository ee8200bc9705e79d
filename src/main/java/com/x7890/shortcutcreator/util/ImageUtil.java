/*
 * Creates, converts, scales, reads and writes the bitmaps used as shortcut icons. drawableToBitmap
 * turns package icons into bitmaps, scaleIcon brings any bitmap to the fixed ICON_SIZE square, and
 * the load and save methods move bitmaps between resources, content URIs and PNG files.
 */
package com.x7890.shortcutcreator.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
	// shortcut icons are scaled to this many pixels a side
	public static final int ICON_SIZE = 192;

	/**
	 * A plain grey square, until the caller has a real icon.
	 */
	public static Bitmap loadDefaultIcon() {
		// ARGB_8888 gives each pixel an alpha channel and eight bits per channel.
		Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GRAY);
		return bitmap;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is returned at its own size; callers that need the fixed
		// size pass it through scaleIcon.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables such as plain colours report -1 as intrinsic size; clamping to 1 keeps
		// createBitmap from failing, so such a drawable becomes a 1 by 1 bitmap.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Bounds must be set before draw, or the drawable paints into an empty rectangle.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap scaleIcon(Bitmap bitmap) {
		// Filtering smooths the result; aspect ratio is not kept, so a 96 by 48 bitmap is
		// stretched to 192 by 192.
		return Bitmap.createScaledBitmap(bitmap, ICON_SIZE, ICON_SIZE, true);
	}

	public static Bitmap loadBitmap(Resources resources, int id) {
		return BitmapFactory.decodeResource(resources, id);
	}

	public static Bitmap loadFromUri(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			// decodeStream returns null for data it cannot decode; the stream is closed either
			// way.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Writes bitmap as a PNG file at path.
	 */
	public static void saveBitmap(Context context, Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
