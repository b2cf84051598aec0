/*
 * Stores one last-update time in milliseconds per content key in the content_version table and
 * decides from it whether content is due for a refresh. AbstractModel writes keys of the form
 * abstract/<eventId> after each sync and reads them back as its last sync times.
 */
package com.talvolin.elsevier.piyp.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvolin.elsevier.piyp.ElsevierApplication;

public class ContentVersionManager {

	private static final String TABLENAME = "content_version";
	private static final String TAG = ContentVersionManager.class.getSimpleName();

	public static long getContentTimestamp(String contentType) {
		SQLiteDatabase db = ElsevierApplication.single().getDb();
		Cursor cursor = null;
		// Stays 0 when the key has no row, so content never synced reads as last updated at time
		// zero.
		long ret = 0;
		String query = "key = ?";
		try {
			cursor = db.query(TABLENAME, new String[] { "last_update" }, query, new String[] { contentType }, null, null, null);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				ret = cursor.getLong(0);
			}
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
		Log.v(TAG, String.format("Current timestamp for [%s] is %d ", contentType, ret));
		return ret;
	}

	public static void setContentTimestamp(String contentType, long timestamp) {
		SQLiteDatabase db = ElsevierApplication.single().getDb();
		ContentValues values = new ContentValues();
		values.put("key", contentType);
		values.put("last_update", timestamp);
		// replace inserts the row or, when it clashes with an existing row on a unique column,
		// swaps that row out.
		db.replace(TABLENAME, null, values);
		Log.v(TAG, String.format("Set timestamp for [%s] as %d ",contentType, timestamp));
	}
	
	public static boolean needUpdate(String contentType, long updatePeriod) {
		boolean needed = true;
		long lastUpdate = ContentVersionManager.getContentTimestamp(contentType);
		// Example: lastUpdate 1000, period 500 and now 2000 give 1500 < 2000, so an update is
		// needed; if the sum equals or passes now, none is.
		if (lastUpdate + updatePeriod < System.currentTimeMillis()) {
			Log.v(TAG, String.format("Last update for %s [%d] interval %d, updating ", contentType, lastUpdate , updatePeriod));
		} else {
			Log.v(TAG, String.format("Last update for %s [%d] interval %d, updating ", contentType, lastUpdate , updatePeriod));
			needed = false;
		}
		return needed;
	}
}
