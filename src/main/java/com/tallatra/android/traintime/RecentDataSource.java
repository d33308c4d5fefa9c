/*
 * Stores and reads recent searches in the cities_recent table, mapping each row onto a
 * DetailsTrain. The start and end station names hold the two cities, and the arrival time and end
 * station arrival time hold the start and end times. open must be called before any other method,
 * because every query uses the database it sets; close releases that database through the helper.
 */
package com.tallatra.android.traintime;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecentDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Replaced with a new list on each getAllRecent call and returned directly, so callers share
	 * the same list object with this field.
	 */
	public List<DetailsTrain> cityList;
	/**
	 * The order here matches the column indexes 0 to 4 used by cursorToComment.
	 */
	private String[] allColumns = { MySQLiteHelper.ID_RECENT, MySQLiteHelper.START_CITY_NAME_RECENT, MySQLiteHelper.END_CITY_NAME_RECENT, MySQLiteHelper.START_TIME_RECENT, MySQLiteHelper.END_TIME_RECENT };

	public RecentDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public DetailsTrain createRecent(String start_city_name, String end_city_name, String start_time,
			String end_time) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.START_CITY_NAME_RECENT, start_city_name); //saving start station_name
		values.put(MySQLiteHelper.END_CITY_NAME_RECENT, end_city_name); //saving end station_name
		values.put(MySQLiteHelper.START_TIME_RECENT, start_time); //saving start time
		values.put(MySQLiteHelper.END_TIME_RECENT, end_time);
		// insert returns the new row's autoincrement id, and the row is read back by that id so
		// the returned object carries the stored id and values.
		long insertId = database.insert(MySQLiteHelper.TABLE_NAME_RECENT, null,
				values);
		Cursor cursor = database.query(MySQLiteHelper.TABLE_NAME_RECENT,
				allColumns, MySQLiteHelper.ID_RECENT + " = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		DetailsTrain newRecent = cursorToComment(cursor);
		cursor.close(); 
		return newRecent;
	}

	public List<DetailsTrain> getAllRecent() 
	{
		cityList= new ArrayList<DetailsTrain>();
		// Selecting * returns columns in create order, which matches the indexes used below.
		// Ordering by id descending lists the newest search first, because autoincrement ids only
		// grow.
		String selectQuery = "SELECT  * FROM " + MySQLiteHelper.TABLE_NAME_RECENT
				+ " ORDER BY " + MySQLiteHelper.ID_RECENT + " DESC";

		Cursor cursor = database.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DetailsTrain city = new DetailsTrain();
				
				city.setId(cursor.getLong(0));
				city.setStartStationName(cursor.getString(1)); //1 and 2 are start_city and end_city
				city.setEndStationName(cursor.getString(2));
				city.setArrivalTime(cursor.getString(3)); //3 and 4 are respectively start_tym and end_time 
				city.setArrivalTimeEndStation(cursor.getString(4));
				
				cityList.add(city);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return cityList;
	}

	public void deleteRecent(DetailsTrain comment) {
		// The id is bound as a ? argument; an id with no matching row deletes nothing.
		String id = String.valueOf(comment.getId());
		System.out.println("Comment deleted with id: " + id);
		if (id != null) {
			database.delete(MySQLiteHelper.TABLE_NAME_RECENT, MySQLiteHelper.ID_RECENT
					+ " = ?", new String[] { id });
		}
	}

	public void deleteTable() {

		// A null where clause deletes every row but keeps the table; with autoincrement, new rows
		// still get ids above the deleted ones.
		database.delete(MySQLiteHelper.TABLE_NAME_RECENT, null, null);
		System.out.println("Table deleted");
	}

	public List<DetailsTrain> getAllRecentHistory() {
		List<DetailsTrain> comments = new ArrayList<DetailsTrain>();

		// With no order by, rows come in whatever order SQLite returns them, unlike getAllRecent.
		// On an empty table the cursor starts after the last row and an empty list is returned.
		Cursor cursor = database.query(MySQLiteHelper.TABLE_NAME_RECENT,
				allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DetailsTrain comment = cursorToComment(cursor);
			comments.add(comment);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return comments;
	}

	private DetailsTrain cursorToComment(Cursor cursor) {
		DetailsTrain comment = new DetailsTrain();
		comment.setId(cursor.getLong(0));
		comment.setStartStationName(cursor.getString(1));
		comment.setEndStationName(cursor.getString(2));
		comment.setArrivalTime(cursor.getString(3));
		comment.setArrivalTimeEndStation(cursor.getString(4));
		return comment;
	}

}
