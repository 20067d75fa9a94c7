/*
 * Stores favorite tracks (title, url and track ID) in the favorite table and reads them back.
 * open() must run before the insert, delete, exists and list methods, because they use the
 * database field it sets. The list methods fill three static parallel arrays, where one index is
 * one row, and return the title array, so callers read urls and IDs from the static fields
 * afterwards. truncateFavorite opens and closes the database by itself.
 */
package com.zenbeza.fairuzen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class FaivorteDataSource {
	
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	
	public FaivorteDataSource(Context context) {
   		dbHelper = new MySQLiteHelper(context);
   	}

	/**
	 * Gets the database through the helper, which runs onCreate first if the database file is new.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns the new row ID from SQLiteDatabase.insert, or -1 if the insert fails, for example
	 * when url is null, since that column is not null.
	 */
	public long insertFaviroteTrack(String title, String url, int trID) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.FAVORITE_COLUMN_TITLE, title);
		values.put(MySQLiteHelper.FAVORITE_COLUMN_URL, url);
		values.put(MySQLiteHelper.FAVORITE_COLUMN_MANUALLYID, trID);
		long insertId = database.insert(MySQLiteHelper.TABLE_FAVORITE, null,
				values);

		return insertId;
	}

	/**
	 * Drops and recreates the table rather than deleting rows, so the autoincrement IDs start
	 * over; the database is closed again when it returns.
	 */
	public void truncateFavorite() {
		open();
		database.execSQL("DROP TABLE "+MySQLiteHelper.TABLE_FAVORITE);
		database.execSQL(MySQLiteHelper.FAVORITE_TABLE_CREATE);
		close();
	}
	
	/**
	 * Deletes every row with this track ID and returns true if one or more went; a second call for
	 * the same ID returns false.
	 */
	public boolean deleteFavoriteItem(int trackID) {
		int retVal=0;
		
		retVal = database.delete(MySQLiteHelper.TABLE_FAVORITE,
				MySQLiteHelper.FAVORITE_COLUMN_MANUALLYID+"="+trackID, null);
		
		if (retVal>0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the row count is used; the selected title column is never read.
	 */
	public boolean isFavoriteItemExist(int trackID) {
		boolean returnedValue=false;
		Cursor cursor = database
				.query(MySQLiteHelper.TABLE_FAVORITE,
						new String[] { MySQLiteHelper.FAVORITE_COLUMN_TITLE },
						MySQLiteHelper.FAVORITE_COLUMN_MANUALLYID+"="+trackID,
						null, null, null, null);

		if (cursor.getCount() > 0) {
			returnedValue = true;
			cursor.close();
		} else {
			cursor.close();
			returnedValue = false;
		}
		
		
		return returnedValue;
	}

	public boolean isFavoriteUrlExist(String iurl) {
		boolean returnedvalue=false;
		// a null url never matches a stored (not null) url
		if (iurl == null) {
			return false;
		}
		Cursor cursor = database
				.query(MySQLiteHelper.TABLE_FAVORITE,
						new String[] { MySQLiteHelper.FAVORITE_COLUMN_TITLE },
						MySQLiteHelper.FAVORITE_COLUMN_URL+"=?",
						new String[] { iurl }, null, null, null);

		if (cursor.getCount() > 0) {
			returnedvalue = true;
			cursor.close();
		} else {
			cursor.close();
			returnedvalue = false;
		}
		return returnedvalue;
	}

	/**
	 * Parallel results of the last list call: favMedia[i], favUrls[i] and favTrackID[i] describe
	 * the same row.
	 */
	public static String favMedia[] = {};
	public static String favUrls[] = {};
	public static int favTrackID[] = {};
	
	/**
	 * Each call replaces all three arrays; an empty table yields three length-0 arrays.
	 */
	public String[] getAllFavorites() {
		
		try {
			
			Cursor cursor = database.query(MySQLiteHelper.TABLE_FAVORITE,
					new String[] { MySQLiteHelper.FAVORITE_COLUMN_TITLE, MySQLiteHelper.FAVORITE_COLUMN_URL, MySQLiteHelper.FAVORITE_COLUMN_MANUALLYID },
					null, null,
					null, null, null);
			
			favMedia = new String[cursor.getCount()];
			favUrls = new String[cursor.getCount()];
			favTrackID = new int[cursor.getCount()];
			
			int cursorElementIndex = 0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				favMedia[cursorElementIndex] = cursor.getString(0);
				favUrls[cursorElementIndex] = cursor.getString(1);
				favTrackID[cursorElementIndex] = cursor.getInt(2);
				cursor.moveToNext();
				cursorElementIndex++;
			}
			cursor.close();
		} catch (Exception e) {

		}

		return favMedia;

	}
	
	public String[] getAllFavorites(int category) {

		Cursor cursor = database
				.query(MySQLiteHelper.TABLE_FAVORITE,
						new String[] { MySQLiteHelper.FAVORITE_COLUMN_TITLE,
								MySQLiteHelper.FAVORITE_COLUMN_URL, MySQLiteHelper.FAVORITE_COLUMN_MANUALLYID },
						MySQLiteHelper.SOUND_COLUMN_CATEGORY+"="+category, null, null, null, null);

		favMedia = new String[cursor.getCount()];
		favUrls = new String[cursor.getCount()];
		favTrackID = new int[cursor.getCount()];

		int cursorElementIndex = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			favMedia[cursorElementIndex] = cursor.getString(0);
			favUrls[cursorElementIndex] = cursor.getString(1);
			favTrackID[cursorElementIndex] = cursor.getInt(2);
			cursor.moveToNext();
			cursorElementIndex++;
		}
		cursor.close();

		return favMedia;

	}

}
