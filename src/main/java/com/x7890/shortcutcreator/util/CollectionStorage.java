/*
 * Persists the collected activity entries in a private SQLite table and reads them back. open
 * makes sure the table exists, read walks the rows in rowid order and rebuilds ActivityEntry
 * objects resolved against the PackageManager, and save rewrites the whole table in one
 * transaction. Each call opens and closes its own database handle, so no connection is held
 * between calls.
 */
package com.x7890.shortcutcreator.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.x7890.shortcutcreator.View.model.ActivityEntry;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The collection, kept in order in the SQLite database "collection". An imported database is
 * copied to "collectiontmp" and read from there.
 */
public class CollectionStorage {
	static final String TABLE = "collection";
	/**
	 * This order is the cursor index order read relies on: package is 0, icon 3 and flag_new_task
	 * 8.
	 */
	static final String[] COLUMNS = {"package", "activity", "label", "icon", "data_uri", "extras",
			"action", "use_root", "flag_new_task"};

	/**
	 * Opens the named database, making the table when it is not there yet.
	 */
	static SQLiteDatabase open(Context context, String name) {
		// MODE_PRIVATE keeps the file in the app's own database directory.
		SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS collection (package TEXT, activity TEXT, label TEXT,"
				+ " icon BLOB, data_uri TEXT, extras TEXT, action TEXT, use_root INTEGER, flag_new_task INTEGER)");
		return db;
	}

	public static List<ActivityEntry> load(Context context, PackageManager pm) {
		return read(context, "collection", pm);
	}

	public static List<ActivityEntry> loadTempCollection(Context context, PackageManager pm) {
		return read(context, "collectiontmp", pm);
	}

	/**
	 * Entries in saved order, each resolved against the installed packages.
	 */
	static List<ActivityEntry> read(Context context, String name, PackageManager pm) {
		List<ActivityEntry> list = new ArrayList<>();
		SQLiteDatabase db = open(context, name);
		try {
			// Ordering by rowid returns rows in insertion order, which save makes the list order.
			Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, "rowid");
			while (cursor.moveToNext()) {
				ActivityEntry entry = new ActivityEntry(cursor.getString(0), cursor.getString(1));
				entry.label = cursor.getString(2);
				byte[] png = cursor.getBlob(3);
				// A row saved without an icon leaves icon null, so resolve then loads the
				// package's own icon.
				if (png != null) entry.icon = BitmapFactory.decodeByteArray(png, 0, png.length);
				entry.dataUri = cursor.getString(4);
				entry.extras = cursor.getString(5);
				entry.action = cursor.getString(6);
				// Booleans come back as integers; any non-zero value reads as true.
				entry.useRoot = cursor.getInt(7) != 0;
				entry.flagNewTask = cursor.getInt(8) != 0;
				// Resolving last lets a stored label and icon win while installed and exported
				// reflect the device now.
				entry.resolve(pm, null);
				list.add(entry);
			}
			cursor.close();
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * Replaces the stored collection with list, in its order.
	 */
	public static void save(Context context, List<ActivityEntry> list) {
		SQLiteDatabase db = open(context, "collection");
		db.beginTransaction();
		try {
			// Every row is deleted first, so save replaces rather than appends; if anything in the
			// loop throws, endTransaction runs without setTransactionSuccessful and the delete is
			// rolled back.
			db.delete(TABLE, null, null);
			for (ActivityEntry entry : list) {
				ContentValues values = new ContentValues();
				values.put("package", entry.packageName);
				values.put("activity", entry.activityName);
				values.put("label", entry.label);
				// Icons are stored as PNG bytes; a null icon stores SQL NULL.
				values.put("icon", entry.icon == null ? null : toPng(entry.icon));
				values.put("data_uri", entry.dataUri);
				values.put("extras", entry.extras);
				values.put("action", entry.action);
				// ContentValues stores a Boolean as 1 or 0, which read turns back with != 0.
				values.put("use_root", entry.useRoot);
				values.put("flag_new_task", entry.flagNewTask);
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	static byte[] toPng(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The position of entry itself in list, else of the first entry for the same activity, else
	 * -1.
	 */
	public static int indexOfEntry(List<ActivityEntry> list, ActivityEntry entry) {
		// ActivityEntry does not override equals, so this first finds the very same object.
		int index = list.indexOf(entry);
		if (index != -1) return index;
		for (int i = 0; i < list.size(); i++) {
			ActivityEntry other = list.get(i);
			// Fallback: the first entry naming the same package and activity, whatever its label
			// or settings.
			if (other.packageName.equals(entry.packageName) && other.activityName.equals(entry.activityName))
				return i;
		}
		return -1;
	}
}
