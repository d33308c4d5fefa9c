/*
 * Creates and versions the cities.db SQLite file, which holds three tables: cities, favourite
 * trains and recent searches. Table and column names are public constants so that data sources can
 * build their queries from them. The framework runs onCreate when the database is first created
 * and onUpgrade when DATABASE_VERSION is raised above the stored version. The upgrade drops every
 * table and recreates it, so all stored rows are lost. getWritableDatabase is serialized on the
 * class object across all helper instances.
 */
package com.tallatra.android.traintime;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Table names; each is used both in the create statements below and in the drop statements of
	 * onUpgrade.
	 */
	public static final String TABLE_NAME = "cities";
	public static final String TABLE_NAME_FAV = "fav_trains";
	public static final String TABLE_NAME_RECENT = "cities_recent"; 


	/**
	 * Columns of fav_trains, which mirror the fields of a train's details; all are declared as
	 * plain nullable text, prices and distance included, so no numeric check is made on insert.
	 */
	public static final String TRAIN_FREQUENCY = "trainFrequency";
	public static final String FINAL_STATION_NAME = "finalStationName";
	public static final String TRAIN_ID = "trainID";
	public static final String TRAIN_NO = "trainNo";
	public static final String ARRIVAL_TIME = "arrivalTime";
	public static final String END_STATION_NAME = "endStationName";
	public static final String ARRIVAL_TIME_END_STATION = "arrivalTimeEndStation";
	public static final String DEPARTURE_TIME = "departureTime";
	public static final String TRAIN_TYPE = "trainType";
	public static final String TRAIN_NAME = "trainName";
	public static final String START_STATION_NAME = "startStationName";
	public static final String ARRIVAL_TIME_FINAL_STATION = "arrivalTimeFinalStation";
	public static final String CLASS_ONE = "class1";
	public static final String CLASS_TWO = "class2";
	public static final String CLASS_THREE = "class3";
	public static final String PRICE_ONE = "price1";
	public static final String PRICE_TWO = "price2";
	public static final String PRICE_THREE = "price3";
	public static final String DISTANCE = "distance";
	public static final String FAV_ID = "fav_Id";

	public static final String CITY_NAME = "city_Name";
	public static final String CITY_ID = "city_Id";
	public static final String ID = "Id";

	/**
	 * Columns of cities_recent; the create statement puts the start time before the end time,
	 * which is the index order the recent data source reads them in.
	 */
	public static final String ID_RECENT = "recent_Id";
	public static final String START_CITY_NAME_RECENT = "start_city_Name";
	public static final String END_CITY_NAME_RECENT = "end_city_Name";
	public static final String END_TIME_RECENT = "recent_end_time";
	public static final String START_TIME_RECENT = "recent_start_time"; 
	
	private static final String DATABASE_NAME = "cities.db";
	/**
	 * Raising this number makes the next open call onUpgrade, which deletes the contents of all
	 * three tables.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String CREATE_CITIES_TABLE = "create table " 
			+ TABLE_NAME + "(" + ID
			+ " integer primary key autoincrement, " + CITY_ID
			+ " text not null" + "," + CITY_NAME
			+ " text not null" + ");";

	private static final String CREATE_FAV_TABLE = "create table "+ TABLE_NAME_FAV + "("+ FAV_ID
			+" integer primary key autoincrement, " + TRAIN_FREQUENCY
			+" text" + "," + FINAL_STATION_NAME
			+" text" + "," + TRAIN_ID
			+" text" + "," + TRAIN_NO
			+" text" + "," + ARRIVAL_TIME
			+" text" + "," + END_STATION_NAME
			+" text" + "," + ARRIVAL_TIME_END_STATION
			+" text" + "," + DEPARTURE_TIME
			+" text" + "," + TRAIN_TYPE
			+" text" + "," + TRAIN_NAME
			+" text" + "," + START_STATION_NAME
			+" text" + "," + ARRIVAL_TIME_FINAL_STATION
			+" text" + "," + CLASS_ONE
			+" text" + "," + CLASS_TWO
			+" text" + "," + CLASS_THREE
			+" text" + "," + PRICE_ONE
			+" text" + "," + PRICE_TWO
			+" text" + "," + PRICE_THREE
			+" text" + "," + DISTANCE
			+" text" + ");";

	/**
	 * Every data column here is not null, so SQLite rejects an insert that leaves one out or
	 * passes null for it.
	 */
	private static final String CREATE_RECENT_TABLE = "create table "+ TABLE_NAME_RECENT + "("+ ID_RECENT
			+" integer primary key autoincrement, " + START_CITY_NAME_RECENT
			+" text not null" + "," + END_CITY_NAME_RECENT
			+" text not null" + "," + START_TIME_RECENT
			+" text not null" + "," + END_TIME_RECENT
			+" text not null" + ");";



	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Helpers open cities.db one at a time, so a second helper on a new file finds the tables that
	 * the first one created instead of creating them again.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		// The lock is the class object rather than the instance, so callers on different helpers
		// wait for each other, not only callers on the same helper.
		synchronized (MySQLiteHelper.class) {
			return super.getWritableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Each statement is a plain create table without if not exists, so this must run only on a
		// database that lacks these tables.
		database.execSQL(CREATE_CITIES_TABLE);
		database.execSQL(CREATE_FAV_TABLE);
		database.execSQL(CREATE_RECENT_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Drop uses if exists so that an upgrade still works when a table was never created.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FAV);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_RECENT);
		onCreate(db);
	}

}
