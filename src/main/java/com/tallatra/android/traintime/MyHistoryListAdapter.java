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

/**
 * Rows for history_raw_layout. A new row view is inflated on every call; convertView is not
 * reused.
 */
public class MyHistoryListAdapter extends ArrayAdapter<DetailsTrain> {
	private TextView tvTrainTime, tvArrivalStation, tvEndStation;
	private LinearLayout trlThumbnail;
	Context myContext;
	private DetailsTrain[] detailsTrains;
	public MyHistoryListAdapter(Context context, int resource, DetailsTrain[] detailsTrains) {
		super(context, resource, detailsTrains);
		this.detailsTrains = detailsTrains;
		myContext = context;

		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Get rowView from inflater
		View rowView = inflater.inflate(R.layout.history_raw_layout, parent,
				false);

		tvTrainTime = (TextView) rowView.findViewById(R.id.hrlTVtrainTime);
		tvArrivalStation = (TextView) rowView.findViewById(R.id.hrlTVarrivalStation);
		tvEndStation = (TextView) rowView.findViewById(R.id.hrlTVEndStation);
		// A missing time makes convertTimeFormat throw here; the catch leaves the
		// rest of the row blank.
		try {
			// Set the text for textView
			tvTrainTime.setText(convertTimeFormat(detailsTrains[position].getArrivalTime(), false).toString() 
					+ " to " + convertTimeFormat(detailsTrains[position].getArrivalTimeEndStation(), false).toString());
			tvArrivalStation.setText(detailsTrains[position].getStartStationName());
			tvEndStation.setText(detailsTrains[position].getEndStationName());
			


		} catch (NullPointerException e) {
		}
		return rowView;

	}
	/**
	 * Turns 24-hour "HH:mm" into "hh:mm a"; for example "14:05" becomes "02:05 PM". The thumbnail
	 * branch runs only when markUpcoming is true, and getView always passes false.
	 */
	private String convertTimeFormat(String time, Boolean markUpcoming) {
		SimpleDateFormat sdf, stf;
		Date stationArrivalDate = null, currentDate = null;
		Calendar c;
		sdf = new SimpleDateFormat("HH:mm");
		stf = new SimpleDateFormat("hh:mm a");
		c = Calendar.getInstance();
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int minutes = c.get(Calendar.MINUTE);
		// Unpadded, so 9:05 gives "9:5:00". The "HH:mm" parse still reads it as 09:05 and ignores
		// the trailing ":00".
		String currentTime = String.valueOf(hours) + ":" + String.valueOf(minutes)
				+ ":00";
		try {
			stationArrivalDate = sdf.parse(time);
			currentDate = sdf.parse(currentTime);

			if (stationArrivalDate.compareTo(currentDate) > 0 && markUpcoming) {

				trlThumbnail.setBackgroundDrawable(myContext.getResources()
						.getDrawable(R.drawable.thumbnail_next));
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If the parse failed, the time is shown as it is.
		if (stationArrivalDate == null) return time;
		return stf.format(stationArrivalDate);
		
	}

}
