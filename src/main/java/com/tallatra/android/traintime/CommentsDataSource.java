/*
 * Wraps the SQLite "cities" table, whose rows hold an Id, a city_Id and a city_Name, and maps them
 * to Cities objects. open() must be called before any query or write, since database stays null
 * until then, and close() releases the helper. Rows are added one at a time or removed singly or
 * all at once. They are read back either by a raw SELECT or by a query on the three named columns.
 */
package com.tallatra.android.traintime;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CommentsDataSource {

  private SQLiteDatabase database;
  private MySQLiteHelper dbHelper;
  private String[] allColumns = { "Id",
      "city_Id", "city_Name" };
  public List<Cities> cityList;

  public CommentsDataSource(Context context) {
    dbHelper = new MySQLiteHelper(context);
  }

  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
    dbHelper.close();
  }

  /**
   * Inserts the pair and reads the row back by the Id that insert returns. If insert fails it
   * returns -1, the query then finds no row, and reading the empty cursor throws.
   */
  public Cities createComment(String city_Id,String city_Name ) {
    ContentValues values = new ContentValues();
    values.put("city_Id", city_Id);
    values.put("city_Name", city_Name);
    long insertId = database.insert("cities", null,
        values);
    Cursor cursor = database.query("cities",
        allColumns, "Id = " + insertId, null,
        null, null, null);
    cursor.moveToFirst();
    Cities newCities = cursorToComment(cursor);
    cursor.close();
    return newCities;

  }
  /**
   * Reads columns by position, so it relies on the table's column order being Id, city_Id,
   * city_Name. Each call replaces the public cityList field with a new list.
   */
  public List<Cities> getAllContacts() {
	    cityList = new ArrayList<Cities>();
	    // Select All Query
	    String selectQuery = "SELECT  * FROM cities";
	 
	    Cursor cursor = database.rawQuery(selectQuery, null);
	 
	    // looping through all rows and adding to list
	    if (cursor.moveToFirst()) {
	        do {
	            Cities city = new Cities();
	            city.setId(cursor.getLong(0));
	            city.setCity_Id(cursor.getString(1));
	            city.setCity_Name(cursor.getString(2));
	            // Adding comment to list
	            cityList.add(city);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	 
	    // return cities list
	    return cityList;
  }
  public void deleteComment(Cities cities) {
    long id = cities.getId();
    System.out.println("Comment deleted with id: " + id);
    database.delete("cities", "Id"
        + " = " + id, null);
  }
  /**
   * A null where clause deletes every row, but the table itself stays.
   */
  public void deleteTable(){
	  database.delete("cities", null, null);
	  System.out.println("Table deleted");
  }

  /**
   * On an empty table moveToFirst leaves the cursor after the last row, so the loop is skipped and
   * an empty list is returned.
   */
  public List<Cities> getAllComments() {
    List<Cities> citieses = new ArrayList<Cities>();

    Cursor cursor = database.query("cities",
        allColumns, null, null, null, null, null);

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Cities cities = cursorToComment(cursor);
      citieses.add(cities);
      cursor.moveToNext();
    }
    // Make sure to close the cursor
    cursor.close();
    return citieses;
  }

  private Cities cursorToComment(Cursor cursor) {
    Cities cities = new Cities();
    cities.setId(cursor.getLong(0));
    cities.setCity_Id(cursor.getString(1));
    cities.setCity_Name(cursor.getString(2));
    return cities;
  }
}
