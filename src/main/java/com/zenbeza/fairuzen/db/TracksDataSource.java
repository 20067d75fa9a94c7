/*
 * Stores tracks with a title, url, category and track ID in the sound table and reads them back,
 * whole or by category. open() must run before the query and insert methods. The list methods
 * refill static parallel arrays of titles, urls and IDs, returning the title array, and leave the
 * category of the last row read in a static int.
 */
package com.zenbeza.fairuzen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class TracksDataSource {

	public static String media[] = {};
	public static String urls[] = {};
	public static int trackID[] = {};
	/**
	 * Category of the last row a list call read; it keeps its old value when the result is empty.
	 */
	public static int categoryparentInerstedID;
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;

	public TracksDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	/**
	 * Leaves dbHelper unset, so open, close and truncateTracks need the Context constructor.
	 */
	public TracksDataSource() {

	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public long insertTrack(String title, String url, String category, int trID) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.SOUND_COLUMN_TITLE, title);
		values.put(MySQLiteHelper.SOUND_COLUMN_URL, url);
		values.put(MySQLiteHelper.SOUND_COLUMN_CATEGORY, category);
		values.put(MySQLiteHelper.SOUND_COLUMN_MANUALLYID, trID);
		long insertId = database.insert(MySQLiteHelper.TABLE_SOUND, null,
				values);

		return insertId;

	}

	/**
	 * Dropping and recreating resets the autoincrement IDs; the database is closed when it
	 * returns.
	 */
	public void truncateTracks() {
		open();
		database.execSQL("DROP TABLE " + MySQLiteHelper.TABLE_SOUND);
		database.execSQL(MySQLiteHelper.SOUND_TABLE_CREATE);
		close();
	}

	public String[] getAllTracks() {

		Cursor cursor = database.query(MySQLiteHelper.TABLE_SOUND, new String[] {
				MySQLiteHelper.SOUND_COLUMN_TITLE, MySQLiteHelper.SOUND_COLUMN_URL,
				MySQLiteHelper.SOUND_COLUMN_CATEGORY, MySQLiteHelper.SOUND_COLUMN_MANUALLYID }, null,
				null, null, null, null);

		media = new String[cursor.getCount()];
		urls = new String[cursor.getCount()];
		trackID = new int[cursor.getCount()];

		int cursorElementIndex = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			media[cursorElementIndex] = cursor.getString(0);
			urls[cursorElementIndex] = cursor.getString(1);
			// Overwritten on every row, so only the last row's category remains.
			categoryparentInerstedID = cursor.getInt(2);
			trackID[cursorElementIndex] = cursor.getInt(3);
			cursor.moveToNext();
			cursorElementIndex++;
		}
		cursor.close();
		return media;

	}

	public String[] getAllTracks(int category) {

		Cursor cursor = database.query(MySQLiteHelper.TABLE_SOUND, new String[] {
				MySQLiteHelper.SOUND_COLUMN_TITLE,
				MySQLiteHelper.SOUND_COLUMN_URL,
				MySQLiteHelper.SOUND_COLUMN_CATEGORY,
				MySQLiteHelper.SOUND_COLUMN_MANUALLYID },
				MySQLiteHelper.SOUND_COLUMN_CATEGORY + "=" + category, null,
				null, null, null);

		media = new String[cursor.getCount()];
		urls = new String[cursor.getCount()];
		trackID = new int[cursor.getCount()];

		int cursorElementIndex = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			media[cursorElementIndex] = cursor.getString(0);
			urls[cursorElementIndex] = cursor.getString(1);
			categoryparentInerstedID = cursor.getInt(2);
			trackID[cursorElementIndex] = cursor.getInt(3);
			cursor.moveToNext();
			cursorElementIndex++;
		}
		cursor.close();
		return media;

	}

	/**
	 * Returns -1 when no row has this track ID; with several matches the first row's category is
	 * used.
	 */
	public int getCategory(int trackID) {
		int returncat = -1;

		Cursor cursor = database
				.query(MySQLiteHelper.TABLE_SOUND,
						new String[] { MySQLiteHelper.SOUND_COLUMN_CATEGORY },
						MySQLiteHelper.SOUND_COLUMN_MANUALLYID + "=" + trackID,
						null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			returncat = cursor.getInt(0);
		}

		cursor.close();

		return returncat;
	}
}
