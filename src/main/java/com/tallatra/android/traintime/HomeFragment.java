/*
 * Lets the user search train schedules between two stations and shows the results as a list.
 * Station names and IDs come from the SQLite file cities.db; when that file is missing or empty, a
 * web request downloads them and stores them there. A search reads the station fields, the date
 * and the start and end times, resolves the names to IDs, and runs callAsyncTask, which parses the
 * JSON reply into a DetailsTrain array shown through MyListAdapter. Before any search, saved
 * recent searches appear in the list, and tapping one replays it. The keyToken string chooses what
 * the task does, and three static TextViews let the static picker dialogs write the chosen date
 * and times back into the form.
 */
package com.tallatra.android.traintime;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
 * Is the list screen itself: the list shows either the recent-search history or the last search's
 * trains, and all form clicks route through onClick.
 */
public class HomeFragment extends ListFragment implements View.OnClickListener {

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";

    static final int DATE_DIALOG_ID = 999;
    static final int DEFAULT_VALUE = 0;

    private Button mBTNSearch, mBTNUpDown;
    /**
     * Static so the static nested DatePickerFragment can write into it without a fragment
     * reference; it holds whichever view onCreateView bound most recently.
     */
    private static TextView mBTNDate;
    /**
     * Static for the same reason, written by TimePickerFragmentStart and TimePickerFragmentEnd.
     */
    private static TextView mBTNStartTime, mBTNEndTime;
    private LinearLayout llOne, fmLLTwo;
    private AutoCompleteTextView etStartStation, etEndStation;



    private Integer mHour;
    private Integer mMinute;
    private Integer mSeconds;
    private Integer mYear;
    private Integer mMonth;
    private Integer mDay;

    private ProgressBar pbSearch;
    private TextView tvQuote;
    private Calendar calendar;
    /**
     * Selects the task's work: "LOAD_CITY" downloads stations and "LOAD_TRAINS" searches trains.
     * After a station download onPostExecute sets it to "success", which Validation turns into
     * "LOAD_TRAINS" on the next search.
     */
    private String keyToken;
    private ArrayAdapter<String> mTrainNames;
    private DatePicker datePicker;

    private String finalStationName = "";
    private Boolean validation = false;

    /**
     * getStationId pairs the name at index i with the ID at the same index of stationIDs.
     */
    private ArrayList<String> stationNames = new ArrayList<>();
    private ArrayList<Integer> stationIDs = new ArrayList<>();
    private Integer stationFrom;
    private Integer stationTo;

    /**
     * Results of the last finished search, or null until one finishes; the whole array goes to
     * TrainDescription when a row is tapped.
     */
    private DetailsTrain[] detailsTrains;
    /**
     * Rows from the recent-search table, or null when that table is empty.
     */
    private DetailsTrain[] detailsTrainsHistory;

    private CommentsDataSource datasource;
    private RecentDataSource recentDataSource;
    private ImageButton mSwitch;
    /**
     * onListItemClick compares the list's adapter with this one to tell a history tap from a
     * result tap.
     */
    MyHistoryListAdapter myListAdapterHis;

    /**
     * Set once in onCreateView and read by StartService, so a change in connectivity after the
     * view is built is not seen.
     */
    Boolean isInternetPresent = false;
    ConnectionDetect cd;

    SharedPreferences sharedpreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        etStartStation = (AutoCompleteTextView) rootView.findViewById(R.id.fmETStartStation);
        etEndStation = (AutoCompleteTextView) rootView.findViewById(R.id.fmETEndStation);
        mBTNDate = (TextView) rootView.findViewById(R.id.fmBTNDate);
        mBTNStartTime = (TextView) rootView.findViewById(R.id.fmBTNStartTime);
        mBTNEndTime = (TextView) rootView.findViewById(R.id.fmBTNEndTime);
        tvQuote = (TextView) rootView.findViewById(R.id.fmTVquote);

        mBTNSearch = (Button) rootView.findViewById(R.id.fmBTNSearch);
        mBTNUpDown = (Button) rootView.findViewById(R.id.fmBTNUpDown);
        mSwitch = (ImageButton) rootView.findViewById(R.id.fmBTNSwitch);

        llOne = (LinearLayout) rootView.findViewById(R.id.fmLLOne);
        fmLLTwo = (LinearLayout) rootView.findViewById(R.id.fmLLTwo);
        pbSearch = (ProgressBar) rootView.findViewById(R.id.fmPBSearch);

        // Of these values only mYear, mMonth and mDay feed the visible date text below.
        calendar = Calendar.getInstance();
        mHour       = calendar.get(Calendar.HOUR);
        mMinute     = calendar.get(Calendar.MINUTE);
        mSeconds    = calendar.get(Calendar.SECOND);
        mYear       = calendar.get(Calendar.YEAR);
        mMonth      = calendar.get(Calendar.MONTH);
        mDay        = calendar.get(Calendar.DAY_OF_MONTH);

        mBTNStartTime.setText("00:00:00");
        mBTNEndTime.setText("23:59:00");
        // Calendar.MONTH is zero-based, hence the +1, and neither part is zero-padded: month index
        // 2 and day 7 end the text with "-3-7".
        mBTNDate.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);

        cd = new ConnectionDetect(getActivity().getApplicationContext());

        isInternetPresent = cd.isConnectToInternet();

        // Starts in download mode; getDataFromDatabase switches it to "LOAD_TRAINS" when cached
        // stations are found.
        keyToken = "LOAD_CITY";

        // Load saved preferences
        getDataFromPrefs();

        // May start a station download through StartService, so the listeners and views must
        // already be bound above.
        getDataFromDatabase();
        // detailsTrains is non-null only when this fragment instance has already finished a
        // search, as when its view is rebuilt on return from the back stack; history is loaded
        // only otherwise.
        if(detailsTrains == null)getHistoryFromDatabase();

        // A screen rebuilt with results keeps the form collapsed, while a fresh one opens with the
        // form showing.
        if (detailsTrains == null)
        {
            showInputs(true);

        }else{
            showInputs(false);
        }

        mBTNSearch.setOnClickListener(this);
        mBTNDate.setOnClickListener(this);
        mBTNStartTime.setOnClickListener(this);
        mBTNEndTime.setOnClickListener(this);
        mBTNUpDown.setOnClickListener(this);
        mSwitch.setOnClickListener(this);

        copyDataBase();
        removeQuote();
        return rootView;
    }

    /**
     * Shows the quote text only when there are neither history rows nor search results to fill the
     * list.
     */
    private void removeQuote() {
        if(detailsTrainsHistory == null && detailsTrains == null){
            tvQuote.setVisibility(View.VISIBLE);
        }else{
            tvQuote.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the activity's private preferences. Stations are restored only when
     * KEY_IS_CHECKED is true.
     */
    private void getDataFromPrefs() {

        // get the activity's preferred set
        sharedpreferences = getActivity().getPreferences(Context.MODE_PRIVATE);

        Boolean isChecked = sharedpreferences.getBoolean("KEY_IS_CHECKED", false);

        if (isChecked == true)
        {
            // restore your status
            etStartStation.setText(sharedpreferences.getString("KEY_START_STATION",""));
            etEndStation.setText(sharedpreferences.getString("KEY_END_STATION",""));
        }
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Fills the station lists and autocomplete adapters from cities.db when the file exists and
     * has rows; otherwise it stays in (or returns to) "LOAD_CITY" and calls StartService to
     * download the stations.
     */
    private void getDataFromDatabase()
    {

        try
        {
            // The existence of the database file decides between reading the cache and fetching
            // from the network.
            String databasePath = getActivity().getDatabasePath("cities.db").getPath();
            File f = new File(databasePath);
            if (f.exists())
            {
                datasource = new CommentsDataSource(getActivity());
                    try {

                    datasource.open();
                    List<Cities> values = datasource.getAllContacts();

                    // An existing file with no rows is handled the same as a missing file.
                    if (values.size() > 0)
                    {
                        stationNames.clear();
                        for (int i = 0; i < values.size(); i++)
                        {
                            stationNames.add(values.get(i).getCity_Name());
                            stationIDs.add(values.get(i).getCity_Id());
                        }

                        // Both station fields share one adapter over the same name list.
                        ArrayAdapter<String> adapterX = new ArrayAdapter<String>(getActivity(), R.layout.city_row_layout, R.id.rlTVListitem, stationNames);

                        etStartStation.setAdapter(adapterX);
                        etEndStation.setAdapter(adapterX);

                        // Stations are cached, so the next search can go straight to trains.
                        keyToken = "LOAD_TRAINS";
                    }
                    else
                    {
                        keyToken = "LOAD_CITY";
                        StartService();
                    }

                    datasource.close();

                }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }catch (NullPointerException exception){

                    }

            }
            else
            {
                keyToken = "LOAD_CITY";
                StartService();
            }
        }catch (NullPointerException e)
        {

        }
    }

    /**
     * Builds detailsTrainsHistory from the recent-search table and, when there are rows, makes it
     * the list's content through myListAdapterHis.
     */
    private void getHistoryFromDatabase()
    {
        recentDataSource = new RecentDataSource(getActivity());
        try
        {
            recentDataSource.open();

                List<DetailsTrain> values = recentDataSource.getAllRecent();
                // Sized to the row count; replaced by null below when there are no rows, so
                // removeQuote and the adapter check treat "no history" alike.
                detailsTrainsHistory = new DetailsTrain[values.size()];

                if (values.size() > 0)
                {
                    for (int i = 0; i < values.size(); i++)
                    {
                        // Only the station names and the two times are copied, which is all
                        // onListItemClick reads back.
                        DetailsTrain detailsTrainHis = new DetailsTrain();

                        detailsTrainHis.setStartStationName(values.get(i).getStartStationName());
                        detailsTrainHis.setEndStationName(values.get(i).getEndStationName());
                        detailsTrainHis.setArrivalTime(values.get(i).getArrivalTime());
                        detailsTrainHis.setArrivalTimeEndStation(values.get(i).getArrivalTimeEndStation());

                        detailsTrainsHistory[i] = detailsTrainHis;
                    }
                }else{
                    detailsTrainsHistory = null;
                }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e){
        }

        if(recentDataSource != null){
             // With no history the list gets no adapter, and removeQuote shows the quote instead.
             if(detailsTrainsHistory != null){
                 myListAdapterHis = new MyHistoryListAdapter(getActivity(), R.layout.history_raw_layout, detailsTrainsHistory);
                 setListAdapter(myListAdapterHis);
             }
        }

        recentDataSource.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Records the search that just finished, using the text of the form fields at that moment.
     */
    private void insertIntoDatabaseRecentHistory()
    {
        recentDataSource = new RecentDataSource(getActivity());

        try
        {
            recentDataSource.open();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        // No date is stored, so a replayed history row searches with whatever date mBTNDate
        // currently shows.
        recentDataSource.createRecent(etStartStation.getText().toString(),
                etEndStation.getText().toString(),
                mBTNStartTime.getText().toString(),
                mBTNEndTime.getText().toString());

        recentDataSource.close();
    }

    // Call Asynchronous Task
    private void StartService()
    {
        // Validation runs first and, when both station fields are filled, switches keyToken to
        // LOAD_TRAINS unless the station list still has to load.
        Validation();
        // Passing input hides the form; failing input shows it so the missing station can be
        // entered.
        showInputs(!validation);

        if(isInternetPresent)
        {
            // A station download needs no valid form, so it runs whenever keyToken still asks for
            // stations.
            if (keyToken.equals("LOAD_CITY"))
            {
                new callAsyncTask().execute();
            }
            else if (keyToken.equals("LOAD_TRAINS") && validation == true && etStartStation.getVisibility() == View.GONE)
            {
                new callAsyncTask().execute();
            }
        }
        else
        {
            Toast.makeText(getActivity(),"Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

        // Every form control shares this one listener and is told apart by view ID.
        switch(v.getId()){
            case R.id.fmBTNUpDown:
                // Collapses the form when it is open and opens it when collapsed.
                if(etStartStation.getVisibility() == View.GONE)
                {
                    showInputs(true);
                }else{
                    showInputs(false);
                }
                break;
            case R.id.fmBTNDate:
                // The dialog writes its result into mBTNDate through DatePickerFragment.onDateSet.
                DialogFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.show(getFragmentManager(), "datePicker");
                break;

            case R.id.fmBTNStartTime:
                DialogFragment startTimeFrag = new TimePickerFragmentStart();
                startTimeFrag.show(getFragmentManager(), "startPicker");

                break;

            case R.id.fmBTNEndTime:

                DialogFragment endTimeFrag = new TimePickerFragmentEnd();
                endTimeFrag.show(getFragmentManager(), "endPicker");
                break;

            case R.id.fmBTNSearch:

                // When results are showing, the first press only reopens the form; a second press
                // runs the search.
                if(etStartStation.getVisibility() == View.GONE)
                {
                    showInputs(true);

                }else {
                    StartService();
                }
                break;

            case R.id.fmBTNSwitch:

                // Swaps the text of the two station fields so the trip can be searched in the
                // other direction.
                if(!(etStartStation.getText().equals("") && etEndStation.getText().equals("")))
                {
                    String start = etStartStation.getText().toString();
                    String end = etEndStation.getText().toString();

                    etStartStation.setText(end);
                    etEndStation.setText(start);
                }
                break;

        }
    }

    /**
     * A static nested class cannot reach this fragment's instance fields, so the chosen time goes
     * to the static mBTNEndTime.
     */
    @SuppressWarnings("deprecation")
    public static class TimePickerFragmentEnd extends DialogFragment implements TimePickerDialog.OnTimeSetListener
    {
        TextView mResultText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // HOUR_OF_DAY (0 to 23) is the form TimePickerDialog expects, whatever display format
            // the device uses.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            // Always zero-pads and appends zero seconds: 9 hours and 5 minutes become "09:05:00",
            // the form sent as endTime.
            mBTNEndTime.setText(new DecimalFormat("00").format(hourOfDay) + ":"
                                     + new DecimalFormat("00").format(minute) + ":00");
        }
    }

    /**
     * Same dialog as TimePickerFragmentEnd, but it writes to mBTNStartTime.
     */
    public static class TimePickerFragmentStart extends DialogFragment implements TimePickerDialog.OnTimeSetListener
    {
        TextView mResultText;

        @SuppressWarnings("deprecation")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            // 14 hours and 30 minutes become "14:30:00".
            mBTNStartTime.setText(new DecimalFormat("00").format(hourOfDay)+":"
                    + new DecimalFormat("00").format(minute) + ":00");
        }
    }

    /**
     * Opens on today's date and writes the picked one into the static mBTNDate.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        private TextView mResultText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int day) {

            int trueMonth = month+1;
            // The picker's month is zero-based like Calendar's, so index 11 is written as 12; day
            // and month stay unpadded, in the same layout as the default text in onCreateView.
            mBTNDate.setText(String.valueOf(year)+"-"+String.valueOf(trueMonth)+"-"+String.valueOf(day));
        }

    }

    /**
     * Sets validation and, for filled fields, resolves station IDs and switches keyToken to
     * searching.
     */
    private void Validation()
    {
        // Only emptiness is checked here; a name that matches no station still passes and leaves
        // its ID null.
        if (etStartStation.getText().toString().equals("") || etEndStation.getText().toString().equals(""))
        {
            Toast.makeText(getActivity(),"All fields are required", Toast.LENGTH_SHORT).show();
            validation = false;

        } else {
            getStationId();

            // A pending station download is kept, so StartService downloads stations rather than
            // searching; "success" or "LOAD_TRAINS" become "LOAD_TRAINS".
            if (!keyToken.equals("LOAD_CITY")) keyToken = "LOAD_TRAINS";
            validation = true;
        }
    }

    /**
     * Names must match exactly, including case, and cached names are upper-cased. With no match,
     * stationFrom or stationTo is null. With duplicate names the last index wins.
     */
    private void getStationId()
    {
        // Reset first so an ID from an earlier search cannot survive a name that no longer
        // matches.
        stationFrom = null;
        stationTo = null;
        for (int i = 0; i < stationNames.size(); i++)
        {
            if(stationNames.get(i).equals(etStartStation.getText().toString())){
                stationFrom = stationIDs.get(i);
                Log.e("STATION_ID_1",stationFrom.toString());

            }

            if(stationNames.get(i).equals(etEndStation.getText().toString())){
                stationTo = stationIDs.get(i);
                Log.e("STATION_ID_2",stationTo.toString());
            }
        }

    }

    // Global function for hide or show of inputs
    private void showInputs(Boolean show)
    {
        // Only the two station fields, the date view and llOne change; the search button and the
        // list stay as they are.
        if(show == true)
        {
            etStartStation.setVisibility(View.VISIBLE);
            etEndStation.setVisibility(View.VISIBLE);
            llOne.setVisibility(View.VISIBLE);
            mBTNDate.setVisibility(View.VISIBLE);
        }
        else
        {
            etStartStation.setVisibility(View.GONE);
            etEndStation.setVisibility(View.GONE);
            mBTNDate.setVisibility(View.GONE);
            llOne.setVisibility(View.GONE);
        }
    }


    /**
     * Only logs the database path and whether the file exists there.
     */
    private void copyDataBase()
    {
        // Destination path for the database.
        String databasePath = getActivity().getDatabasePath("cities.db").getPath();

        File f = new File(databasePath);

        Log.d("testing", " testing db path " + databasePath);
        Log.d("testing", " testing db exist " + f.exists());

        if(f.exists())
        {

        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Log.i("LISTITEM ID ", String.valueOf(l.getAdapter()));

        // Adapter identity decides the action: a history row replays its search, while a result
        // row opens its details.
        if(l.getAdapter().equals(myListAdapterHis)){
            // History rows carry their times as arrival times, which become the new start and end
            // bounds.
            mBTNStartTime.setText(detailsTrainsHistory[position].getArrivalTime());   //change startime
            mBTNEndTime.setText(detailsTrainsHistory[position].getArrivalTimeEndStation());  //change endtime
            etStartStation.setText(detailsTrainsHistory[position].getStartStationName()); //change startstation
            etEndStation.setText(detailsTrainsHistory[position].getEndStationName()); //change endstating


            // Forced so Validation keeps search mode, and StartService then resolves the names,
            // hides the form and runs the search.
            keyToken = "LOAD_TRAINS";
            StartService();
        }else
        {

            // TrainDescription gets the whole result array plus the tapped index and picks the row
            // itself.
            Fragment fragment = new TrainDescription();
            Bundle bundle = new Bundle();
            bundle.putParcelableArray("keyListItemDate", detailsTrains);
            bundle.putInt("keyListItemNo", position);
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getFragmentManager();
            // Added to the back stack so Back returns to this fragment, which keeps detailsTrains.
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(null).commit();
        }
    }


    /**
     * Non-static inner task, so it reads and writes the fragment's fields and views directly.
     * doInBackground returns the server's SUCCESS string, or null on any parse or null failure,
     * and onPostExecute branches on that value and on keyToken.
     */
    private class callAsyncTask extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling search keeps the button from starting a second task while this one runs.
            pbSearch.setVisibility(View.VISIBLE);
            mBTNSearch.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings)
        {
            // Get all cities
            if (keyToken.equals("LOAD_CITY"))
            {
                try
                {
                    // Building Parameters
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The station request carries only the language parameter.
                    params.add(new BasicNameValuePair("lang", "en"));

                    // getting JSON string from URL
                    JSONObject json = JSONParser.makeHttpRequest("http://m.icta.lk/services/railwayservicev2/station/getAll", "GET", params);

                    //JSON Parsing
                    try {

                        // A null response makes this call throw; the catch below swallows it and
                        // the method ends by returning null.
                        String success = json.getString("SUCCESS");
                        if (success.equals("true"))
                        {
                            // Rows are read only when SUCCESS is exactly "true"; any other value
                            // is still returned for onPostExecute to handle.
                            JSONObject jsonObj = json.getJSONObject("RESULTS");
                            JSONArray values = jsonObj.getJSONArray("stationList");

                            for (int i = 0; i < values.length(); i++)
                            {
                                JSONObject item = values.getJSONObject(i);

                                int stationID = item.getInt("stationID");
                                String stationCode = item.getString("stationCode");
                                String stationName = item.getString("stationName");

                                // Inserting at index i puts the downloaded stations, in server
                                // order, ahead of any names already in the lists, with IDs kept at
                                // matching indexes.
                                stationNames.add(i,(item.getString("stationName").toUpperCase()));
                                stationIDs.add(i,stationID);

                                // Each station opens its own data source, writes one row and
                                // closes it, so every name stored in memory is also written to
                                // cities.db under the same upper-case spelling.
                                datasource = new CommentsDataSource(getActivity());

                                try {
                                    datasource.open();
                                }
                                catch (SQLException e)
                                {
                                    e.printStackTrace();
                                }

                                datasource.createComment(String.valueOf(stationID), stationName.toUpperCase());
                                datasource.close();


                                Log.d("Log", stationID +", "+ stationCode +", "+ stationName);

                            }
                        }
                        return success;
                    }
                    catch (NullPointerException n){

                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            // Fetch Trains
            else if (keyToken.equals("LOAD_TRAINS"))
            {
                finalStationName = etStartStation.getText().toString();
                try {
                    // Building Parameters
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // If a station name matched nothing, the ID is null and toString throws; the
                    // outer NullPointerException catch then leads to a null result and the "No
                    // results found" toast.
                    params.add(new BasicNameValuePair("startStationID", stationFrom.toString()));
                    params.add(new BasicNameValuePair("endStationID", stationTo.toString()));
                    // Date and times are sent exactly as displayed, such as "09:05:00".
                    params.add(new BasicNameValuePair("searchDate", mBTNDate.getText().toString()));
                    params.add(new BasicNameValuePair("startTime", mBTNStartTime.getText().toString()));
                    params.add(new BasicNameValuePair("endTime", mBTNEndTime.getText().toString()));
                    params.add(new BasicNameValuePair("lang", "en"));

                    // getting JSON string from URL
                    JSONObject json = JSONParser.makeHttpRequest("http://m.icta.lk/services/railwayservicev2/train/searchTrain", "GET", params);
                    // A null response throws here, before the inner try, and is caught by the
                    // outer NullPointerException handler.
                    Log.i("RESULT",json.toString());

                    //JSON Parsing
                    try
                    {
                        String success = json.getString("SUCCESS");
                        if (success.equals("true"))
                        {
                            JSONObject jsonObj1 = json.getJSONObject("RESULTS");

                            // direct trains
                            JSONObject jsonObj2 = jsonObj1.getJSONObject("directTrains");
                            // Direct trains take the first slots of the result array.
                            JSONArray values = jsonObj2.getJSONArray("trainsList");

                            // connected trains
                            JSONObject jsonObj2Connected = jsonObj1.getJSONObject("connectingTrains");
                            // Both keys are required; a reply without either throws JSONException
                            // and the search returns null.
                            JSONArray valuesConnected1 = jsonObj2Connected.getJSONArray("trainsList");

                            JSONArray valuesConnected = null;
                            try
                            {
                                // Only the first connecting entry's connectedTrains list is used;
                                // an empty list or missing key throws, is ignored, and leaves only
                                // direct trains.
                                JSONObject valuesConnected2 = valuesConnected1.getJSONObject(0);
                                valuesConnected = valuesConnected2.getJSONArray("connectedTrains");
                            }
                            catch (JSONException j){}

                            // With 3 direct and 2 connected trains, number is 5: indexes 0 to 2
                            // read direct entries and 3 and 4 read connected entries 0 and 1.
                            int number;
                            if (valuesConnected != null) {
                                number = values.length() + valuesConnected.length();
                            }else{
                                number = values.length();
                            }

                            detailsTrains = new DetailsTrain[number];

                            for (int trainIndex = 0; trainIndex < number; trainIndex++)
                            {
                                DetailsTrain detailsTrain = new DetailsTrain();

                                // Indexes below the direct count read the direct list; the rest
                                // read the connected list.
                                if(trainIndex < values.length())
                                {
                                    JSONObject item = values.getJSONObject(trainIndex);

                                    detailsTrain.setTrainFrequncy(item.getString("trainFrequncy"));
                                    detailsTrain.setFinalStationName(item.getString("finalStationName"));
                                    detailsTrain.setTrainID(item.getString("trainID"));
                                    detailsTrain.setTrainNo(item.getString("trainNo"));
                                    detailsTrain.setArrivalTime(item.getString("arrivalTime")); // startTime

                                    detailsTrain.setEndStationName(item.getString("endStationName"));
                                    detailsTrain.setArrivalTimeEndStation(item.getString("arrivalTimeEndStation")); // endTime

                                    detailsTrain.setDepatureTime(item.getString("depatureTime")); // startTime
                                    detailsTrain.setTrainType(item.getString("trainType"));
                                    detailsTrain.setTrainName(item.getString("trainName"));

                                    detailsTrain.setStartStationName(item.getString("startStationName"));
                                    detailsTrain.setArrivalTimeFinalStation(item.getString("arrivalTimeFinalStation")); // endTime

                                    JSONArray values2 = item.getJSONArray("classList");

                                    for (int classIndex = 0; classIndex < values2.length(); classIndex++)
                                    {
                                        JSONObject item2 = values2.getJSONObject(classIndex);

                                        // Only these three exact class names are recorded; any
                                        // other class name in the list is skipped.
                                        if (item2.getString("className").equals("1st Class"))
                                        {
                                            detailsTrain.setClassName1(item2.getString("className"));
                                        }
                                        if (item2.getString("className").equals("2nd Class"))
                                        {
                                            detailsTrain.setClassName2(item2.getString("className"));
                                        }
                                        if (item2.getString("className").equals("3rd Class"))
                                        {
                                            detailsTrain.setClassName3(item2.getString("className"));
                                        }
                                    }
                                }
                                else
                                {
                                    // connected trains follow the direct ones
                                    JSONObject item = valuesConnected.getJSONObject(trainIndex - values.length());

                                    // Connected entries use different key names for stations and
                                    // times and lack several direct-train fields.
                                    detailsTrain.setTrainFrequncy(item.getString("trainFrequncy"));

                                    detailsTrain.setStartStationName(item.getString("startStation"));
                                    detailsTrain.setArrivalTime(item.getString("startTime")); // startTime
                                    detailsTrain.setEndStationName(item.getString("endStation"));
                                    detailsTrain.setArrivalTimeEndStation(item.getString("endTime")); // endTime

                                    detailsTrain.setTrainNo(item.getString("trainNo"));
                                    detailsTrain.setTrainName(item.getString("trainName"));

                                    // Fields absent from connected entries are set to empty
                                    // strings.
                                    detailsTrain.setTrainID("");
                                    detailsTrain.setFinalStationName("");
                                    detailsTrain.setDepatureTime("");
                                    detailsTrain.setTrainType("");
                                    detailsTrain.setArrivalTimeFinalStation(""); // endTime

                                    JSONArray values2 = item.getJSONArray("classList");

                                    for (int classIndex = 0; classIndex < values2.length(); classIndex++)
                                    {
                                        JSONObject item2 = values2.getJSONObject(classIndex);

                                        if (item2.getString("className").equals("1st Class"))
                                        {
                                            detailsTrain.setClassName1(item2.getString("className"));
                                        }
                                        if (item2.getString("className").equals("2nd Class"))
                                        {
                                            detailsTrain.setClassName2(item2.getString("className"));
                                        }
                                        if (item2.getString("className").equals("3rd Class"))
                                        {
                                            detailsTrain.setClassName3(item2.getString("className"));
                                        }
                                    }
                                }
                                // getting train fairs

                                if(trainIndex == 0)
                                {
                                    // Building Parameters
                                    List<NameValuePair> paramsPrice = new ArrayList<NameValuePair>();
                                    // The fare request is made once, on the first train, with the
                                    // same two station IDs as the search.
                                    paramsPrice.add(new BasicNameValuePair("startStationID", stationFrom.toString()));
                                    paramsPrice.add(new BasicNameValuePair("endStationID", stationTo.toString()));
                                    paramsPrice.add(new BasicNameValuePair("lang", "en"));

                                    // getting JSON string from URL
                                    JSONObject jsonPrice = JSONParser.makeHttpRequest("http://m.icta.lk/services/railwayservicev2/ticket/getPrice", "GET", paramsPrice);
                                    Log.i("RESULT", String.valueOf(jsonPrice));

                                    //JSON Parsing
                                    try
                                    {
                                        // A missing or failed fare response leaves the trains
                                        // without fares; the search's own flag is returned.
                                        String priceSuccess = jsonPrice.getString("SUCCESS");

                                        // Fares are read only when the fare reply's own SUCCESS is
                                        // "true"; otherwise the first train keeps no fares.
                                        if (priceSuccess.equals("true"))
                                        {
                                            JSONObject jsonPObj1 = jsonPrice.getJSONObject("RESULTS");

                                            // trains
                                            JSONArray valuesP = jsonPObj1.getJSONArray("priceList");
                                            int i = 0;
                                            try
                                            {

                                                // Each price row fills the fare for its class, so a
                                                // reply with all three classes sets all three fares.
                                                while(i < valuesP.length())
                                                {
                                                    JSONObject itemP = valuesP.getJSONObject(i);
                                                    if (itemP.getString("className").equals("1st Class") ) {
                                                        detailsTrain.setPriceLKR1(itemP.getString("priceLKR"));
                                                    }
                                                    if(itemP.getString("className").equals("2nd Class"))
                                                    {
                                                        detailsTrain.setPriceLKR2(itemP.getString("priceLKR"));
                                                    }
                                                    if(itemP.getString("className").equals("3rd Class"))
                                                    {
                                                        detailsTrain.setPriceLKR3(itemP.getString("priceLKR"));
                                                    }
                                                    // Set by every row, so the last row's distance is
                                                    // the one kept.
                                                    detailsTrain.setDistanceKM(itemP.getString("distanceKM"));
                                                    i++;
                                                }
                                            }catch (NullPointerException b)
                                            {
                                                Toast.makeText(getActivity(),b.toString(),Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (NullPointerException e)
                                    {

                                    }
                                }
                                else
                                {
                                    // Fares depend only on the two stations, so each later train
                                    // carries the first one's.
                                    detailsTrain.setPriceLKR1(detailsTrains[0].getPriceLKR1());
                                    // Reads the first train's fares, which exist because
                                    // detailsTrains[0] is stored at the end of the first pass.
                                    detailsTrain.setPriceLKR2(detailsTrains[0].getPriceLKR2());
                                    detailsTrain.setPriceLKR3(detailsTrains[0].getPriceLKR3());
                                    detailsTrain.setDistanceKM(detailsTrains[0].getDistanceKM());
                                }
                                // Storing each train at the end of its own pass is what lets later
                                // passes copy fares from index 0.
                                detailsTrains[trainIndex] = detailsTrain;
                            }
                        }
                        // For a SUCCESS other than "true" nothing is parsed and detailsTrains
                        // keeps its earlier value.
                        return success;
                    }
                    catch (final NullPointerException r){
                        // Toasts are shown from the main thread.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(),r.toString() ,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                catch (JSONException j)
                {
                    // Malformed or incomplete JSON leads to the null return below.
                    j.printStackTrace();
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }

            }
            // Reached after any caught failure, and also when keyToken names neither mode.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the main thread, so the controls disabled in onPreExecute are restored here.
            mBTNSearch.setEnabled(true);
            pbSearch.setVisibility(View.GONE);
            if (result != null)
            {
                // The form collapses only if results exist, either from this search or kept from
                // an earlier one.
                if(etStartStation.getVisibility() == View.VISIBLE && result != null)
                {
                    if(detailsTrains != null) {
                        etStartStation.setVisibility(View.GONE);
                        etEndStation.setVisibility(View.GONE);
                        mBTNDate.setVisibility(View.GONE);
                        llOne.setVisibility(View.GONE);
                    }
                }

                // A station download, or any reply whose SUCCESS is "false", lands here; the
                // autocomplete adapters are rebuilt over the current station names, and a search
                // answered "false" neither saves history nor replaces the list.
                if(keyToken.equals("LOAD_CITY") || result.equals("false")){
                    copyDataBase();
                    try {
                        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), R.layout.city_row_layout, R.id.rlTVListitem, stationNames);
                        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.city_row_layout, R.id.rlTVListitem, stationNames);
                        // Leaving download mode means the next Validation switches to searching
                        // instead of downloading stations again.
                        keyToken = "success";
                        etStartStation.setAdapter(adapter1);
                        etEndStation.setAdapter(adapter2);
                    }catch (NullPointerException e)
                    {
                        Toast.makeText(getActivity(), "Error Occurred. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
                else if (keyToken.equals("LOAD_TRAINS") || result.equals("false")){
                    insertIntoDatabaseRecentHistory();
                    MyListAdapter myListAdapter = new MyListAdapter(getActivity(), R.layout.train_raw_layout, detailsTrains);
                    // A successful search with no trains yields an empty array: the list is
                    // emptied and a toast explains why.
                    if(detailsTrains.length == 0){
                        myListAdapter.clear();
                        Toast.makeText(getActivity(),"No results found.", Toast.LENGTH_SHORT).show();
                    }
                    // Results now fill the list, so the quote is hidden.
                    removeQuote();
                    setListAdapter(myListAdapter);
                }
            }
            else
            {
                // Any null result, whether from a station download or a train search, ends with
                // this toast.
                Toast.makeText(getActivity(),"No results found", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
