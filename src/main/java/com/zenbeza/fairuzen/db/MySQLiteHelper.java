/*
 * Creates and opens the app's SQLite database with three tables: tracks, favorites and a meta
 * table. The meta table holds one last_update row, written on creation with a
 * seconds-since-year-start timestamp. isUpdateRequired compares that timestamp with the current
 * one, while changeLastUpdate overwrites it with -55, the value isUpdateRequiredforEStory checks
 * for. The table names and create statements are public so the data sources can drop and rebuild
 * tables.
 */
package com.zenbeza.fairuzen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public class MySQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_SOUND = "sound";
	public static final String SOUND_COLUMN_ID = "_id";
	public static final String SOUND_COLUMN_TITLE = "title";
	public static final String SOUND_COLUMN_URL = "url";
	public static final String SOUND_COLUMN_MANUALLYID = "manid";
	public static final String SOUND_COLUMN_CATEGORY = "category";

	private static final String DATABASE_NAME = "songsfairuzen.db";
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	public static final String SOUND_TABLE_CREATE = "create table "
			 + TABLE_SOUND + "("
			 + SOUND_COLUMN_ID
			 + " integer primary key autoincrement, " 
			 + SOUND_COLUMN_TITLE
			 + " text null, " 
			 + SOUND_COLUMN_URL
			 + " text not null, "
			 + SOUND_COLUMN_CATEGORY
			 + " integer not null, "
			 + SOUND_COLUMN_MANUALLYID
			 + " integer null);";

	public static final String TABLE_META = "meta";
	public static final String META_COLUMN_ID = "_id";
	public static final String META_COLUMN_NAME = "item_name";
	public static final String META_COLUMN_VALUE = "item_value";

	// Database creation sql statement
	public static final String META_TABLE_CREATE = "create table "
			 + TABLE_META + "("
			 + META_COLUMN_ID
			 + " integer primary key autoincrement, " 
			 + META_COLUMN_NAME
			 + " text null, " 
			 + META_COLUMN_VALUE
			 + " text not null);";

	
	public static final String TABLE_FAVORITE = "favorite";
	public static final String FAVORITE_COLUMN_ID = "_id";
	public static final String FAVORITE_COLUMN_TITLE = "title";
	public static final String FAVORITE_COLUMN_URL = "url";
	public static final String FAVORITE_COLUMN_MANUALLYID = "manid";

	// Database creation sql statement
	public static final String FAVORITE_TABLE_CREATE = "create table "
			 + TABLE_FAVORITE + "("
			 + FAVORITE_COLUMN_ID
			 + " integer primary key autoincrement, " 
			 + FAVORITE_COLUMN_TITLE
			 + " text null, " 
			 + FAVORITE_COLUMN_URL
			 + " text not null, "
			 + FAVORITE_COLUMN_MANUALLYID
			 + " integer null);";

	
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Seconds counted from day zero of the year in local time; DAY_OF_YEAR starts at 1. Example:
	 * day 2 at 01:00:30 gives 2*86400+3600+30 = 176430.
	 */
	public static int currentTimeStamp() {
		 java.util.Calendar c = java.util.Calendar.getInstance();

		 int days = c.get(Calendar.DAY_OF_YEAR); 
		 int hour24hrs = c.get(Calendar.HOUR_OF_DAY); 
		 int minutes = c.get(Calendar.MINUTE); 
		 int seconds = c.get(Calendar.SECOND); 
		 
		 int currentTimeStemp = hour24hrs*60*60+minutes*60+seconds+days*24*60*60;
		 
		 return currentTimeStemp;
	}
	
	/**
	 * An instance field, so the timestamp is taken when this helper object is built, not when
	 * onCreate runs.
	 */
	public final String META_DEFAULT_RECORD = "insert into " +TABLE_META+ " (item_name,item_value) VALUES ('last_update','"+currentTimeStamp()+"');";
	
	
	public static boolean successedupdatedatfirsttime = false ;
	
	/**
	 * Runs once when the database file does not exist yet, creating all three tables and the
	 * single last_update row.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		
		
		database.execSQL(SOUND_TABLE_CREATE);
		database.execSQL(META_TABLE_CREATE);
		database.execSQL(FAVORITE_TABLE_CREATE);
		
		database.execSQL(META_DEFAULT_RECORD);
		

	}

	/**
	 * Only runs when DATABASE_VERSION is raised; it drops every table, so all tracks and favorites
	 * are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOUND);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_META);
	    onCreate(db);
	}
	
	
	/**
	 * True when the stored time is over a day old or less than 10 seconds old. Example: stored
	 * 176430, now 176435 gives 5 < 10, true; now 262900 gives 86470 > 86400, true; now 180000
	 * gives 3570, false. A difference below zero, as after a year change, also counts as below 10.
	 */
	public boolean isUpdateRequired() {
		
		boolean returnedBoolean = false;
		
		int dayseconds = 24*60*60;
		int updatesinceSeconds=10;
		
		SQLiteDatabase database = this.getWritableDatabase();
		
		Cursor cursor = database
				.query(MySQLiteHelper.TABLE_META,
						new String[] { MySQLiteHelper.META_COLUMN_VALUE },
						MySQLiteHelper.META_COLUMN_NAME+"='last_update'",
						null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// The value column is text, so it is parsed; once changeLastUpdate has run it parses
			// as -55, which gives a large positive difference.
			int lastUpdate = Integer.valueOf(cursor.getString(0));
			
			Log.e("currentTimeStamp()-lastUpdate",String.valueOf(currentTimeStamp()-lastUpdate));
			int differance =currentTimeStamp()-lastUpdate;
			if (differance> dayseconds || differance<updatesinceSeconds) {
				returnedBoolean = true ;
			}
			cursor.moveToNext();
		}
		cursor.close();
		
		
		
		// Closes this helper's database, so a data source sharing this helper instance has to
		// open() again.
		close();
		return returnedBoolean;
	}
	
	
	/**
	 * True when the stored last_update is anything other than -55, that is, until changeLastUpdate
	 * has run.
	 */
	public boolean isUpdateRequiredforEStory() {
		
		boolean returnedBoolean = false;
		
		int everystoryDB = -55;
		
		SQLiteDatabase database = this.getWritableDatabase();
		
		Cursor cursor = database
				.query(MySQLiteHelper.TABLE_META,
						new String[] { MySQLiteHelper.META_COLUMN_VALUE },
						MySQLiteHelper.META_COLUMN_NAME+"='last_update'",
						null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int lastUpdate = Integer.valueOf(cursor.getString(0));
			

			if (lastUpdate != everystoryDB) {
				returnedBoolean = true ;
			}
			cursor.moveToNext();
		}
		cursor.close();
		
		
		
		close();
		return returnedBoolean;
	}
	
	/**
	 * Overwrites last_update with -55 after which isUpdateRequiredforEStory returns false and
	 * isUpdateRequired compares against -55.
	 */
	public void changeLastUpdate() {
		
		
		int everystoryDB = -55;
		
		SQLiteDatabase database = this.getWritableDatabase();
		
		database.execSQL("UPDATE " + TABLE_META + " SET " + META_COLUMN_VALUE + " = " + everystoryDB +" WHERE "+META_COLUMN_NAME+" = 'last_update'");
		
		database.close();
		
	}
	

}
