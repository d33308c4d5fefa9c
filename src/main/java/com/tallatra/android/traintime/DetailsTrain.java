/*
 * Holds one train's timetable entry: the stations, times, type, name, three class names with their
 * prices, the distance, and the local row id of a saved favourite. The values are kept as strings
 * and set field by field. The data sources fill them from database rows, and the fragments pass
 * them around as Parcelable arrays in a Bundle. The parcel carries the 19 string fields in a fixed
 * order that writeToParcel and the private Parcel constructor must both follow.
 */
package com.tallatra.android.traintime;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailsTrain implements Parcelable {
	
	/**
	 * Times and station names are stored exactly as received; no parsing or validation happens
	 * here.
	 */
	private String trainFrequncy, finalStationName, trainID, trainNo, arrivalTime, endStationName, arrivalTimeEndStation, depatureTime, trainType, trainName, startStationName, arrivalTimeFinalStation;
	private String className1, className2, className3;
	/**
	 * Prices are strings and pair with className1..3 by their index.
	 */
	private String priceLKR1, priceLKR2, priceLKR3;
	private String distanceKM;
	/**
	 * Row id from the fav_trains table. getId and setId read and write this field, and it is not
	 * written to the parcel.
	 */
	private long fav_Id;
	public long getId() {
		return fav_Id;
	}
	public void setId(long fav_id) {
		this.fav_Id = fav_id;
	}
	public String getClassName1() {
		return className1;
	}
	public void setClassName1(String className1) {
		this.className1 = className1;
	}
	public String getClassName2() {
		return className2;
	}
	public void setClassName2(String className2) {
		this.className2 = className2;
	}
	public String getClassName3() {
		return className3;
	}
	public void setClassName3(String className3) {
		this.className3 = className3;
	}
	public String getPriceLKR1() {
		return priceLKR1;
	}
	public void setPriceLKR1(String priceLKR1) {
		this.priceLKR1 = priceLKR1;
	}
	public String getPriceLKR2() {
		return priceLKR2;
	}
	public void setPriceLKR2(String priceLKR2) {
		this.priceLKR2 = priceLKR2;
	}
	public String getPriceLKR3() {
		return priceLKR3;
	}
	public void setPriceLKR3(String priceLKR3) {
		this.priceLKR3 = priceLKR3;
	}
	public String getDistanceKM() {
		return distanceKM;
	}
	public void setDistanceKM(String distanceKM) {
		this.distanceKM = distanceKM;
	}
	public String getTrainFrequncy() {
		return trainFrequncy;
	}
	public void setTrainFrequncy(String trainFrequncy) {
		this.trainFrequncy = trainFrequncy;
	}
	public String getFinalStationName() {
		return finalStationName;
	}
	public void setFinalStationName(String finalStationName) {
		this.finalStationName = finalStationName;
	}
	public String getTrainID() {
		return trainID;
	}
	public void setTrainID(String trainID) {
		this.trainID = trainID;
	}
	public String getTrainNo() {
		return trainNo;
	}
	public void setTrainNo(String trainNo) {
		this.trainNo = trainNo;
	}
	public String getArrivalTime() {
		return arrivalTime;
	}
	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}
	public String getEndStationName() {
		return endStationName;
	}
	public void setEndStationName(String endStationName) {
		this.endStationName = endStationName;
	}
	public String getArrivalTimeEndStation() {
		return arrivalTimeEndStation;
	}
	public void setArrivalTimeEndStation(String arrivalTimeEndStation) {
		this.arrivalTimeEndStation = arrivalTimeEndStation;
	}
	public String getDepatureTime() {
		return depatureTime;
	}
	public void setDepatureTime(String depatureTime) {
		this.depatureTime = depatureTime;
	}
	public String getTrainType() {
		return trainType;
	}
	public void setTrainType(String trainType) {
		this.trainType = trainType;
	}
	public String getTrainName() {
		return trainName;
	}
	public void setTrainName(String trainName) {
		this.trainName = trainName;
	}
	public String getStartStationName() {
		return startStationName;
	}
	public void setStartStationName(String startStationName) {
		this.startStationName = startStationName;
	}
	public String getArrivalTimeFinalStation() {
		return arrivalTimeFinalStation;
	}
	public void setArrivalTimeFinalStation(String arrivalTimeFinalStation) {
		this.arrivalTimeFinalStation = arrivalTimeFinalStation;
	}
	/**
	 * The no-arg constructor leaves every field null and fav_Id 0; callers fill the fields through
	 * the setters.
	 */
	public DetailsTrain(){
	}
	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes the fields in a fixed order that the private constructor reads back in the same
	 * order. Adding or moving a field means changing both places together, or every later value
	 * shifts into the wrong field. Because fav_Id is not written, a copy rebuilt from the parcel
	 * has id 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(trainFrequncy);
		dest.writeString(finalStationName);
		dest.writeString(trainID);
		dest.writeString(trainNo);
		dest.writeString(arrivalTime);
		dest.writeString(endStationName);
		dest.writeString(arrivalTimeEndStation);
		dest.writeString(depatureTime);
		dest.writeString(trainType);
		dest.writeString(trainName);
		dest.writeString(startStationName);
		dest.writeString(arrivalTimeFinalStation);
		dest.writeString(className1);
		dest.writeString(className2);
		dest.writeString(className3);
		dest.writeString(priceLKR1);
		dest.writeString(priceLKR2);
		dest.writeString(priceLKR3);
		dest.writeString(distanceKM);
	}

	  /**
	   * Android uses this field to rebuild instances, for example when a Bundle's parcelable array
	   * is read back. newArray lets it allocate a typed DetailsTrain[] of the given size.
	   */
	  public static final Parcelable.Creator<DetailsTrain> CREATOR =
	            new Parcelable.Creator<DetailsTrain>() {
	        public DetailsTrain createFromParcel(Parcel in) {
	            return new DetailsTrain(in); 
	        }
	 
	        public DetailsTrain[] newArray(int size) {
	            return new DetailsTrain[size];
	        }
	    };
	    /**
	     * Reads the 19 strings in the order writeToParcel wrote them. fav_Id is not read, so it
	     * keeps its default of 0.
	     */
	    private DetailsTrain(Parcel parcel) {
	    	trainFrequncy = parcel.readString();
	    	finalStationName = parcel.readString();
	    	trainID= parcel.readString();
	    	trainNo = parcel.readString();
	    	arrivalTime = parcel.readString();
	    	endStationName = parcel.readString();
	    	arrivalTimeEndStation = parcel.readString();
	    	depatureTime = parcel.readString();
	    	trainType = parcel.readString();
	    	trainName = parcel.readString();
	    	startStationName = parcel.readString();
	    	arrivalTimeFinalStation = parcel.readString();
	    	className1 = parcel.readString();
			className2 = parcel.readString();
			className3 = parcel.readString();
			priceLKR1 = parcel.readString();
			priceLKR2 = parcel.readString();
			priceLKR3 = parcel.readString();
			distanceKM = parcel.readString();
	    	
	    
	    }

}
