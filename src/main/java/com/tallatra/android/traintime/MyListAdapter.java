/*
 * Builds one list row per DetailsTrain from the array given to the constructor. Each row shows the
 * route, the train name and type, and three times converted from 24-hour to 12-hour form by
 * convertTimeFormat. getView stores the row's views in fields before filling them.
 * convertTimeFormat reads the trlThumbnail field, so the current row's thumbnail must be assigned
 * before any conversion that marks upcoming trains.
 */
package com.tallatra.android.traintime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyListAdapter extends ArrayAdapter<DetailsTrain>{

	/**
	 * Kept alongside the array handed to the superclass; getView reads each row's data from this
	 * array by position.
	 */
	private DetailsTrain[] detailsTrains;
	/**
	 * These view fields belong to the row most recently built by getView and are replaced on every
	 * call.
	 */
	private TextView trainName;
	private TextView tvArrivalTime;
	private TextView ArrivalTimeFinalStation;
	private TextView ArrivalTimeEndStation;
	private TextView finalStationName;
	private TextView endStationName;
	private TextView trainArea;
	private LinearLayout trlThumbnail;
	Context myContext;

	public MyListAdapter(Context context, int id, DetailsTrain[] trains) {
		super(context, id, trains);
		this.detailsTrains = trains;
		this.myContext= context;
	}

	//View of each train
	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused, so a row marked as
		// upcoming never passes its background on to another train.
		View trainView = inflater.inflate(R.layout.train_raw_layout, parent, false);

		tvArrivalTime = (TextView) trainView.findViewById(R.id.rldTVarrivalTime);
		ArrivalTimeFinalStation = (TextView) trainView.findViewById(R.id.rldTVArrivalTimeFinalStation);
		ArrivalTimeEndStation = (TextView) trainView.findViewById(R.id.rldTVArrivalTimeEndStation);

		trainName = (TextView) trainView.findViewById(R.id.rldTVtrainName);
		trlThumbnail = (LinearLayout)trainView.findViewById(R.id.trlThumbnail);
		trainArea = (TextView) trainView.findViewById(R.id.rldTVArea);

		// A NullPointerException, such as one from a null array element, skips the remaining
		// setText calls, and the row is returned with only what was already set.
		try{		
		trainArea.setText(detailsTrains[position].getStartStationName()+" TO "+detailsTrains[position].getEndStationName());
		// Only the arrival time passes true, so only it can mark the row as upcoming; the two
		// station times are just reformatted.
		tvArrivalTime.setText(convertTimeFormat(detailsTrains[position].getArrivalTime(),true).toString());
		ArrivalTimeEndStation.setText(convertTimeFormat(detailsTrains[position].getArrivalTimeEndStation(),false).toString());
		ArrivalTimeFinalStation.setText(convertTimeFormat(detailsTrains[position].getArrivalTimeFinalStation(),false).toString());	    
		trainName.setText(detailsTrains[position].getTrainName()+" ("+detailsTrains[position].getTrainType() +")");
		}catch(NullPointerException e){
			
		}
		return trainView;
	}  

	 //Converting 24 Hour time format to 12 Hour time format.
	 private String convertTimeFormat(String time,Boolean markUpcoming) {

		String inputPattern = "HH:mm";  
		String outputPattern1 = "hh:mm a"; 
		Date selectedDateTime = null;

		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);


		SimpleDateFormat outputFormat1 = new SimpleDateFormat(outputPattern1);

		Calendar c = Calendar.getInstance(); 
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute   = c.get(Calendar.MINUTE);
		// Hours and minutes are not zero-padded, so at 9:05 this gives "9:5:00"; the HH:mm parser
		// still reads 9 and 5 and stops before the trailing ":00".
		String currentTime  = String.valueOf(hour)+":"+String.valueOf(minute)+":00";


		try {
			selectedDateTime = inputFormat.parse(time);
			Date currentDateTime = inputFormat.parse(currentTime);
			// Both dates come from HH:mm strings on the same base day, so this compares only times
			// of day. A train at 14:30 seen at 9:05 is later, so its row gets the thumbnail_next
			// background, while a train at exactly the current minute is not marked.
			if(selectedDateTime.compareTo(currentDateTime) > 0 && markUpcoming ){
				trlThumbnail.setBackgroundDrawable(myContext.getResources().getDrawable(R.drawable.thumbnail_next));
			}


		} catch (ParseException e) {
			e.printStackTrace();
		}

		// A time that does not parse, such as a connecting train's empty one, is shown as it is.
		if (selectedDateTime == null) return time;
		// For "14:30" this yields "02:30" followed by the locale's PM marker.
		return  outputFormat1.format(selectedDateTime); }

}
