/*
 * Stores favourite trains in the SQLite table fav_trains and maps each row to a DetailsTrain with
 * its fav_Id. The helper opens the database: open() must come before any other call and close()
 * releases it. createFavTrains inserts one row from 19 strings and returns it as read back from
 * the table. Rows are read either by SELECT * or by a query on allColumns, both decoded by column
 * position, and are deleted by trainID.
 */
package com.tallatra.android.traintime;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FavDataSource {

  private SQLiteDatabase database;
  private MySQLiteHelper dbHelper;
  /**
   * Column names differ from the Java field spellings: trainFrequency for trainFrequncy,
   * departureTime for depatureTime, class1..3, price1..3 and distance. After fav_Id, the order
   * matches the parameters of createFavTrains, so cursorToComment reads the same positions as
   * getAllContacts.
   */
  private String[] allColumns = { "fav_Id", "trainFrequency",
	      "finalStationName", "trainID" , 
	      "trainNo", "arrivalTime",
	      "endStationName", "arrivalTimeEndStation",
	      "departureTime", "trainType",
	      "trainName", "startStationName", 
	      "arrivalTimeFinalStation","class1",
	      "class2", "class3", 
	      "price1", "price2", 
	      "price3", "distance"};
  /**
   * Replaced by a new list on each getAllContacts call and otherwise not kept up to date.
   */
  public List<DetailsTrain> cityList;

  public FavDataSource(Context context) {
    dbHelper = new MySQLiteHelper(context);
  }

  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
    dbHelper.close();
  }

  /**
   * Each parameter goes to its own column, so the Java spelling does not have to match the column
   * name. After the insert, the row is queried by its new fav_Id so that the result carries the
   * generated id. If insert returns -1 on failure, that query is empty and decoding it throws.
   */
  public DetailsTrain createFavTrains(String trainFrequncy, String finalStationName, String trainID , 
		  String trainNo, String arrivalTime,String endStationName, 
		  String arrivalTimeEndStation,String depatureTime, String trainType,
		  String trainName, String startStationName,String arrivalTimeFinalStation, 
		  String className1, String className2, String className3, String priceLKR1, 
		  String priceLKR2, String priceLKR3, String distanceKM) {
    ContentValues values = new ContentValues();
    values.put("trainFrequency", trainFrequncy);
    values.put("finalStationName", finalStationName);
    values.put("trainID", trainID );
    values.put("trainNo", trainNo);
    values.put("arrivalTime", arrivalTime);
    values.put("endStationName", endStationName);
    values.put("arrivalTimeEndStation", arrivalTimeEndStation);
    values.put("departureTime", depatureTime);
    values.put("trainType", trainType);
    values.put("trainName", trainName);
    values.put("startStationName", startStationName);
    values.put("arrivalTimeFinalStation", arrivalTimeFinalStation);
    values.put("class1", className1);
    values.put("class2", className2);
    values.put("class3", className3);
    values.put("price1", priceLKR1);
    values.put("price2", priceLKR2);
    values.put("price3", priceLKR3);
    values.put("distance", distanceKM);

    long insertId = database.insert("fav_trains", null,
        values);
    Cursor cursor = database.query("fav_trains",
        allColumns, "fav_Id = " + insertId, null,
        null, null, null);
    cursor.moveToFirst();
    DetailsTrain detailsTrains = cursorToComment(cursor);
    cursor.close();
    return detailsTrains;

  }
  /**
   * SELECT * returns the columns in the table's own order, and the fixed indexes 0 to 19 assume
   * that order equals allColumns. If the table is empty, moveToFirst is false and an empty list is
   * returned.
   */
  public List<DetailsTrain> getAllContacts() {
	    cityList = new ArrayList<DetailsTrain>();
	    // Select All Query
	    String selectQuery = "SELECT  * FROM fav_trains";
	 
	    Cursor cursor = database.rawQuery(selectQuery, null);
	 
	    // looping through all rows and adding to list
	    if (cursor.moveToFirst()) {
	        do {
	        	DetailsTrain detailsTrains = new DetailsTrain();
	        	detailsTrains.setId(cursor.getLong(0));
	        	detailsTrains.setTrainFrequncy(cursor.getString(1));
	        	detailsTrains.setFinalStationName(cursor.getString(2));
	        	detailsTrains.setTrainID(cursor.getString(3));
	        	detailsTrains.setTrainNo(cursor.getString(4));
	        	detailsTrains.setArrivalTime(cursor.getString(5));
	        	detailsTrains.setEndStationName(cursor.getString(6));
	        	detailsTrains.setArrivalTimeEndStation(cursor.getString(7));
	        	detailsTrains.setDepatureTime(cursor.getString(8));
	        	detailsTrains.setTrainType(cursor.getString(9));
	        	detailsTrains.setTrainName(cursor.getString(10));
	        	detailsTrains.setStartStationName(cursor.getString(11));
	        	detailsTrains.setArrivalTimeFinalStation(cursor.getString(12));
	        	detailsTrains.setClassName1(cursor.getString(13));
	        	detailsTrains.setClassName2(cursor.getString(14));
	        	detailsTrains.setClassName3(cursor.getString(15));
	        	detailsTrains.setPriceLKR1(cursor.getString(16));
	        	detailsTrains.setPriceLKR2(cursor.getString(17));
	        	detailsTrains.setPriceLKR3(cursor.getString(18));
	        	detailsTrains.setDistanceKM(cursor.getString(19));

	           
	            // Adding train to list
	            cityList.add(detailsTrains);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	 
	    // return favourite trains list
	    return cityList;
}
  /**
   * Rows are matched on trainID, not fav_Id, so every saved row with the same trainID is removed.
   * A null trainID deletes nothing. The id is passed as a bound argument rather than joined into
   * the where clause.
   */
  public void deleteTrainFav(DetailsTrain detailsTrain) {
    String id = detailsTrain.getTrainID();
    System.out.println("Comment deleted with id: " + id);
    if (id != null) {
      database.delete("fav_trains", "trainID = ?", new String[] { id });
    }
  }
 
  /**
   * Names its columns through allColumns, so the indexes in cursorToComment stay right even if the
   * table's columns are in another order. On an empty table the loop is skipped and the list is
   * empty.
   */
  public List<DetailsTrain> getAllFavTrains() {
	  List<DetailsTrain> favTrains = new ArrayList<DetailsTrain>();

    Cursor cursor = database.query("fav_trains",
        allColumns, null, null, null, null, null);

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
    	DetailsTrain detailsTrains = cursorToComment(cursor);
    	favTrains.add(detailsTrains);
      cursor.moveToNext();
    }
    // Make sure to close the cursor
    cursor.close();
    return favTrains;
  }

  /**
   * Index 0 is fav_Id, read as a long, and indexes 1 to 19 are strings in the order of allColumns.
   * The cursor must already be on a row.
   */
  private DetailsTrain cursorToComment(Cursor cursor) {
	  DetailsTrain detailsTrains = new DetailsTrain();
	  detailsTrains.setId(cursor.getLong(0));
      detailsTrains.setTrainFrequncy(cursor.getString(1));
      detailsTrains.setFinalStationName(cursor.getString(2));
      detailsTrains.setTrainID(cursor.getString(3));
      detailsTrains.setTrainNo(cursor.getString(4));
      detailsTrains.setArrivalTime(cursor.getString(5));
      detailsTrains.setEndStationName(cursor.getString(6));
      detailsTrains.setArrivalTimeEndStation(cursor.getString(7));
      detailsTrains.setDepatureTime(cursor.getString(8));
      detailsTrains.setTrainType(cursor.getString(9));
      detailsTrains.setTrainName(cursor.getString(10));
      detailsTrains.setStartStationName(cursor.getString(11));
      detailsTrains.setArrivalTimeFinalStation(cursor.getString(12));
      detailsTrains.setClassName1(cursor.getString(13));
      detailsTrains.setClassName2(cursor.getString(14));
      detailsTrains.setClassName3(cursor.getString(15));
      detailsTrains.setPriceLKR1(cursor.getString(16));
      detailsTrains.setPriceLKR2(cursor.getString(17));
      detailsTrains.setPriceLKR3(cursor.getString(18));
      detailsTrains.setDistanceKM(cursor.getString(19));
      return detailsTrains;
  }
}
