/*
 * Drives the settings screen: it restores and saves default start and end stations and a daily
 * reminder time in the activity's preferences, refreshes the station list from a web service into
 * a local SQLite table, and clears the recent-search table. onCreateView reads the preferences,
 * enables the station fields, loads their suggestions from the database and builds the alarm
 * PendingIntent that start() and cancel() share. Update runs callAsyncTask, which replaces the
 * table and name lists off the UI thread and swaps in new adapters afterwards. The static button
 * and hour/minute fields are shared with the static TimePickerFragment, whose "HH:mm:ss" text
 * start() parses back.
 */
package com.tallatra.android.traintime;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetch station data from the webservice and save in the db,
 * Save current settings in shared preferences,
 * Set reminders
 */
public class SettingFragment extends Fragment implements View.OnClickListener{

	CheckBox mCheckBox, mCheckBoxReminder;
	Button mSave, mUpdate, mClear;
	/**
	 * Static so the static TimePickerFragment can write the chosen time into it; it holds the
	 * button of whichever view was created last.
	 */
	static Button mSetTime;
	/**
	 * Set only by TimePickerFragment, to read the current hour and minute as the dialog's starting
	 * value.
	 */
	static Calendar calendar;
	ProgressBar mPBar;
	AutoCompleteTextView etStartStation, etEndStation;
	SharedPreferences sharedpreferences;
	ConnectionDetect cd;
	Boolean isInternetPresent = false;
	private CommentsDataSource datasource;  //connect to local SQLite database
	private RecentDataSource dataRecentHistory;  //connect to local SQLite database

	/**
	 * Made in onCreateView and passed by both start() and cancel() to AlarmManager, so it must
	 * exist before any click reaches them; using the same intent lets cancel() remove the alarm
	 * start() set.
	 */
	private PendingIntent pendingIntent;
	/**
	 * The time picker sets them, and start() sets them again from the button text, which is what
	 * the preferences restore.
	 */
	static int mHourOfDay = 0;
	static int mMinute = 0;

	/**
	 * Parallel lists, index i of each naming the same station, filled from the database or the
	 * download; the names back the autocomplete adapters.
	 */
	private ArrayList<String> stationNames = new ArrayList<String>();
	private ArrayList<Integer> stationIDs = new ArrayList<Integer>();
	public static final String MyPREFERENCES = "MyPrefs";  //SharePreference name

	public SettingFragment() {}

	/**
	 * Create view, fetch and set data to it
	 *
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		mCheckBox = (CheckBox) rootView.findViewById(R.id.fsCheckBox);
		mCheckBoxReminder = (CheckBox) rootView.findViewById(R.id.fsCheckBoxReminder);
		mSave = (Button) rootView.findViewById(R.id.fsBTNSave);
		mUpdate = (Button) rootView.findViewById(R.id.fsBTNUpdate);
		mSetTime = (Button) rootView.findViewById(R.id.fsBTNSetTime);
		mClear = (Button) rootView.findViewById(R.id.fsBTNClear);
		mPBar = (ProgressBar) rootView.findViewById(R.id.fsProgressBar);
		etStartStation = (AutoCompleteTextView)rootView.findViewById(R.id.fsETStartStation);
		etEndStation = (AutoCompleteTextView)rootView.findViewById(R.id.fsETEndStation);

		// Preferences are applied before addListenerOnChk so the station fields' enabled state and
		// suggestions follow the restored checkbox.
		getDataFromPrefs();
		addListenerOnChk();
		Intent alarmIntent = new Intent(getActivity(), AlarmReceiver.class);
		pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, alarmIntent, 0);

		mCheckBox.setOnClickListener(this);
		mCheckBoxReminder.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mUpdate.setOnClickListener(this);
		mSetTime.setOnClickListener(this);
		mClear.setOnClickListener(this);
		return rootView;
	}

	/**
	 * Get saved values from the Preference
	 */
	private void getDataFromPrefs(){
		// Uses the activity's own preference file from getPreferences, not the file named by
		// MyPREFERENCES.
		sharedpreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		mCheckBox.setChecked(sharedpreferences.getBoolean("KEY_IS_CHECKED", false));
		mCheckBoxReminder.setChecked(sharedpreferences.getBoolean("KEY_IS_CHECKED_REMINDER", false));

		// Stored stations are shown only when the default-stations box was saved checked;
		// otherwise the fields start empty.
		if (mCheckBox.isChecked()){
			etStartStation.setText(sharedpreferences.getString("KEY_START_STATION", ""));
			etEndStation.setText(sharedpreferences.getString("KEY_END_STATION", ""));
		}

		if (mCheckBoxReminder.isChecked()){
			addListenerOnChkReminder();
			// Restores the text as saved, e.g. "07:30:00", which start() later parses.
			mSetTime.setText(sharedpreferences.getString("KEY_REMINDER", ""));
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.fsBTNUpdate:
			// Connectivity is checked on each press; without it no download starts.
			cd = new ConnectionDetect(getActivity().getApplicationContext());
			isInternetPresent = cd.isConnectToInternet();
			if (isInternetPresent){
				new callAsyncTask().execute();  //call to asyncTask
			} else {
				Toast.makeText(getActivity(), "Please check your internet connection",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.fsBTNClear:
			deleteRecentHistoryDatabase();
			break;

		case R.id.fsCheckBox:
			addListenerOnChk();
			break;

		case R.id.fsCheckBoxReminder:
			addListenerOnChkReminder();
			break;

		case R.id.fsBTNSetTime:
			//Set time picker
			DialogFragment startTimeFrag = new TimePickerFragment();
			startTimeFrag.show(getFragmentManager(), "startPicker");
			break;

		case R.id.fsBTNSave:
			// Each check runs on its own: a reminder needs a picked time and default stations need
			// at least one filled field, and each branch that passes saves all five values, so
			// with both valid the preferences are written and the toast shown twice.
			if (mCheckBoxReminder.isChecked()){
				// Empty text means no time was picked, or the reminder was switched off, which
				// blanks it.
				if (mSetTime.getText().equals("")){
					Toast.makeText(getActivity(), "Please select reminder time",
							Toast.LENGTH_SHORT).show();
				} else {
					// Schedules the alarm from the button text before that same text is stored.
					start();
					saveValuesIntoPrefs();
				}
			}

			if (mCheckBox.isChecked()){
				// Only both fields empty blocks saving; one filled field is enough.
				if (etStartStation.getText().toString().equals("") && etEndStation.getText().toString().equals("")){
					Toast.makeText(getActivity(), "Please select start and end stations",
							Toast.LENGTH_SHORT).show();
				} else {
					saveValuesIntoPrefs();
				}
			}

			// With both unchecked, saving turns off the default stations and the reminder.
			if (!mCheckBoxReminder.isChecked() && !mCheckBox.isChecked()){
				saveValuesIntoPrefs();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Delete all previous search data in local database
	 */
	private void deleteRecentHistoryDatabase(){
		// Opens, clears and closes the recent-search table; an SQL error is printed and a
		// NullPointerException is swallowed, and in both cases the success toast and close() are
		// skipped.
		dataRecentHistory = new RecentDataSource(getActivity());
		try {
			dataRecentHistory.open();
			dataRecentHistory.deleteTable();
			Toast.makeText(getActivity(), "Successfully deleted", Toast.LENGTH_SHORT).show();
			dataRecentHistory.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (NullPointerException e){}
	}

	/**
	 * Method to call, when reminder is active or not
	 */
	private void addListenerOnChkReminder() {
		// Unchecking disables the time button, cancels any scheduled alarm and blanks the time, so
		// a later Save stores an empty reminder.
		if (mCheckBoxReminder.isChecked()){
			mSetTime.setEnabled(true);
		} else {
			mSetTime.setEnabled(false);
			cancel();
			mSetTime.setText("");
		}
	}

	/**
	 * Open the local database and delete its table
	 */
	private void deleteDatabase(){
		// Called by the download task before it writes fresh stations; errors are printed or
		// swallowed so the task goes on.
		datasource = new CommentsDataSource(getActivity());
		try {
			datasource.open();
			datasource.deleteTable();  //delete the old table
			datasource.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (NullPointerException e){}
	}

	/**
	 * Function to store all value into Shared Preference
	 */
	private void saveValuesIntoPrefs(){
		// Writes every field whatever the checkbox states, so an unchecked section stores its
		// current, possibly empty, text.
		sharedpreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();

		editor.putBoolean("KEY_IS_CHECKED", mCheckBox.isChecked());
		editor.putBoolean("KEY_IS_CHECKED_REMINDER", mCheckBoxReminder.isChecked());
		editor.putString("KEY_START_STATION", etStartStation.getText().toString());
		editor.putString("KEY_END_STATION", etEndStation.getText().toString());
		editor.putString("KEY_REMINDER", mSetTime.getText().toString());

		// commit() writes synchronously on the calling thread before the toast is shown.
		editor.commit();
		Toast.makeText(getActivity(), "Successfully Saved", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Function to be hit the CheckBox is hit and add set up Auto complete fields
	 */
	private void addListenerOnChk() {
		// Checking enables the fields and reloads suggestions from the database; unchecking only
		// disables them and keeps any text.
		if (mCheckBox.isChecked()){
			etStartStation.setEnabled(true);
			etEndStation.setEnabled(true);
			getDataFromDatabase();
		} else{
			etStartStation.setEnabled(false);
			etEndStation.setEnabled(false);
		}
	}

	/**
	 * Function to get data from local database
	 */
	private void getDataFromDatabase(){
		try {
			// Reads only when the database file already exists, so before any Update there are no
			// suggestions.
			String databasePath = getActivity().getDatabasePath("cities.db").getPath();
			File f = new File(databasePath);
			if (f.exists()) {
				datasource = new CommentsDataSource(getActivity());
				try {
					datasource.open();
					List<Cities> values = datasource.getAllContacts();
					stationNames.clear();
					for (int i = 0; i < values.size(); i++){
						stationNames.add(values.get(i).getCity_Name());
						stationIDs.add(values.get(i).getCity_Id());
					}
					// One adapter serves both fields, backed by stationNames.
					ArrayAdapter<String> adapterX = new ArrayAdapter<String>(getActivity(), R.layout.city_row_layout, R.id.rlTVListitem, stationNames);
					etStartStation.setAdapter(adapterX);
					etEndStation.setAdapter(adapterX);
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (NullPointerException e){}
			}
			// Outside the existence check; if no data source has been made yet the field is null
			// and the outer catch ends the method silently.
			datasource.close();
		} catch (NullPointerException e){}
	}

	/**
	 * Timer to set reminder data to be live
	 */
	public void start(){

		// Cancelling first leaves at most one daily alarm for this intent.
		cancel();  //cancel previous timer
		/** Setting the alarm time here */
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		// Expects the picker's "HH:mm:ss" text and uses only hour and minute, e.g. "07:05:00"
		// gives 7 and 5.
		String[] shownTime = mSetTime.getText().toString().split(":");
		mHourOfDay = Integer.parseInt(shownTime[0]);
		mMinute = Integer.parseInt(shownTime[1]);
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(System.currentTimeMillis());
		
		// Seconds and milliseconds keep the current time's values; only hour and minute are
		// replaced.
		cl.set(Calendar.HOUR_OF_DAY, mHourOfDay);
		cl.set(Calendar.MINUTE, mMinute);
		// A time that has already passed today first fires tomorrow.
		if (cl.getTimeInMillis() < System.currentTimeMillis()) cl.add(Calendar.DAY_OF_MONTH, 1);
		Log.i("ALARM SET", mHourOfDay + ":" + mMinute + "-" + cl.getTimeInMillis());
		// E.g. at 08:00 a 07:30 reminder is first set for 07:30 tomorrow, then repeats every
		// INTERVAL_DAY; RTC_WAKEUP wakes the device to deliver it.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				cl.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);  //everyday at same time
	}

	/**
	 * Cancel timer
	 */
	public void cancel(){
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE);
		// Removes any alarm scheduled with an equal PendingIntent; nothing happens when none is
		// set.
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * set time picker method
	 */
	public static class TimePickerFragment extends DialogFragment
	implements TimePickerDialog.OnTimeSetListener {
		TextView mResultText;

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Opens at the current time, in 24-hour form when the device uses it.
			calendar = Calendar.getInstance();
			int mCalenderHrsOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int mCalenderMin = calendar.get(Calendar.MINUTE);

			return new TimePickerDialog(getActivity(), this, mCalenderHrsOfDay, mCalenderMin,
					DateFormat.is24HourFormat(getActivity()));
		}

		/**
		 * Updates the shared static hour, minute and button; the button text, not these fields, is
		 * what start() and the preferences use.
		 */
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHourOfDay = hourOfDay;
			mMinute = minute;
			
			// DecimalFormat("00") pads to two digits and seconds are fixed, e.g. 7 and 5 give
			// "07:05:00".
			mSetTime.setText(new DecimalFormat("00").format(hourOfDay) + ":" + new DecimalFormat("00")
			.format(minute) + ":00");
		}
	}

	/**
	 * Asyntask method to fetch, parse and save data from webservice
	 *
	 */
	private class callAsyncTask extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress bar in place of the button label until onPostExecute restores it.
			mPBar.setVisibility(View.VISIBLE);
			mUpdate.setText("");
		}

		@Override
		protected String doInBackground(String... strings) {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Sent with lang=en; the reply is read for SUCCESS and RESULTS.stationList.
				params.add(new BasicNameValuePair("lang", "en")); 
				JSONObject json = JSONParser.makeHttpRequest(
						"http://m.icta.lk/services/railwayservicev2/station/getAll", "GET", params);
				try {
					// A null response makes this throw NullPointerException, caught below, so the
					// task returns null.
					String success = json.getString("SUCCESS");

					// Only the text "true" replaces the stored stations; any other value keeps the
					// old table and lists.
					if (success.equals("true")){
						JSONArray values = json.getJSONObject("RESULTS").
								getJSONArray("stationList");

						deleteDatabase();  //delete previous values in local database
						// New lists, so the shown adapters keep theirs until onPostExecute.
						stationNames = new ArrayList<String>();
						stationIDs = new ArrayList<Integer>();

						for (int i = 0; i < values.length(); i++) {  //for each data
							JSONObject json_station = values.getJSONObject(i);
							int stationID = json_station.getInt("stationID");
							// The code is only logged.
							String stationCode = json_station.getString("stationCode");
							String stationName = json_station.getString("stationName");

							// Adding at index i appends, since the list is new and i counts up
							// from 0; names are upper-cased as in the database rows.
							stationNames.add(i, json_station.getString("stationName").
									toUpperCase());
							stationIDs.add(i, stationID);
							// A data source is opened and closed per station; if open fails the
							// insert is still attempted.
							datasource = new CommentsDataSource(getActivity());  
							try {
								datasource.open();
							} catch (SQLException e) {
								e.printStackTrace();
							}
							datasource.createComment(String.valueOf(stationID), stationName.
									toUpperCase());  //save data to local database
							datasource.close();
							Log.d("Log", stationID +", "+ stationCode +", "+ stationName);
						}
					}
					// When no data source was ever made the field is null, and the caught
					// NullPointerException makes the method return null instead of the success
					// text.
					datasource.close();

					return success;
				} catch (NullPointerException e){}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		/**
		 * Check whether success and set values to autocomplete views
		 */
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread whatever the outcome, restoring the button label.
			mPBar.setVisibility(View.GONE);
			mUpdate.setText("UPDATE");

			// Null from a network or JSON failure and "false" show nothing and keep the old
			// adapters; any other text counts as success.
			if (result != null && !result.equals("false")){
				Toast.makeText(getActivity(), "Successfully Updated",
						Toast.LENGTH_SHORT).show();  //show successful toast

				try {  //set station names to auto complete text view
					// Separate adapters for each field, both over the new stationNames list.
					ArrayAdapter<String> adapterY = new ArrayAdapter<String>(getActivity(),
							R.layout.city_row_layout, R.id.rlTVListitem, stationNames);
					ArrayAdapter<String> adapterZ = new ArrayAdapter<String>(getActivity(),
							R.layout.city_row_layout, R.id.rlTVListitem, stationNames);
					etStartStation.setAdapter(adapterY);
					etEndStation.setAdapter(adapterZ);
				} catch (NullPointerException e){
					Toast.makeText(getActivity(), "Error Occurred. Please try again.",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
