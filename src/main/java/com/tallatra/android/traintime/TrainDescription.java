/*
 * Shows one train from an array passed in the fragment's arguments, lets the user mark or unmark
 * it as a favourite, and shares a summary as plain text. onCreateView reads the array and an
 * index, asks getDataFromDatabase whether the train's ID is already stored to pick the bookmark
 * icon, then fills the text views from that entry and loads a banner and an interstitial ad.
 * onClick calls getDataFromDatabase again to choose between deleteDataFromDatabase and
 * insertIntoDatabase, each of which opens and closes its own FavDataSource. The share path reads
 * the text back from the views, so it depends on onCreateView having filled them.
 */
package com.tallatra.android.traintime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for both buttons, so onClick picks its action by the
 * clicked view's ID.
 */
public class TrainDescription  extends Fragment implements View.OnClickListener {


	/**
	 * Holds the trains passed under "keyListItemDate"; position picks the one shown, and every
	 * database method indexes it without a bounds check.
	 */
	DetailsTrain[] detailsTrain;
	Context myContext;
	/**
	 * Read from "keyListItemNo"; getInt gives 0 when the key is absent.
	 */
	private Integer position;
	private InterstitialAd interstitial;
	private ArrayList<String> allTrainID = new ArrayList<String>();
	/**
	 * Value returned by getDataFromDatabase: set true on a matching ID, and set back to false by
	 * onClick after a delete.
	 */
	private Boolean bookmark = false;

	private TextView TVLocation;
	private TextView trainFrequncy;
	private TextView startStationName;
	private TextView trainNo;
	private TextView arrivalTime;
	private TextView endStationName;
	private TextView arrivalTimeEndStation;
	private TextView depatureTime;
	private TextView trainType;
	private TextView trainName;
	private TextView finalStationName;
	private TextView arrivalTimeFinalStation;
	private TextView price1;
	private TextView price2;
	private TextView price3;
	private TextView distance;
	
	private Button  bookmarkBtn;
	private Button  mBtnShare;

	private TextView trainID;
	/**
	 * Each database method replaces this with a new instance before opening it.
	 */
	private FavDataSource datasource;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, 
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_traindescription, container, false);

		TVLocation = (TextView)rootView.findViewById(R.id.ftTVLocation);
		trainFrequncy = (TextView)rootView.findViewById(R.id.ftTVtrainFrequncy);
		startStationName = (TextView)rootView.findViewById(R.id.ftTVstartStationName);
		trainNo = (TextView)rootView.findViewById(R.id.ftTVtrainNo);
		arrivalTime = (TextView)rootView.findViewById(R.id.ftTVarrivalTime);
		endStationName = (TextView)rootView.findViewById(R.id.ftTVendStationName);
		arrivalTimeEndStation = (TextView)rootView.findViewById(R.id.ftTVarrivalTimeEndStation);
		depatureTime = (TextView)rootView.findViewById(R.id.ftTVdepatureTime);
		trainType = (TextView)rootView.findViewById(R.id.ftTVtrainType);
		trainName = (TextView)rootView.findViewById(R.id.ftTVtrainName);
		finalStationName = (TextView)rootView.findViewById(R.id.ftTVfinalStationName);
		arrivalTimeFinalStation = (TextView)rootView.findViewById(R.id.ftTVarrivalTimeFinalStation);
		
		price1 = (TextView)rootView.findViewById(R.id.ftTVprice1);
		price2 = (TextView)rootView.findViewById(R.id.ftTVprice2);
		price3 = (TextView)rootView.findViewById(R.id.ftTVprice3);
		distance = (TextView)rootView.findViewById(R.id.ftTVdistance);
		

		
		bookmarkBtn = (Button) rootView.findViewById(R.id.ftdFavButton);
		mBtnShare = (Button) rootView.findViewById(R.id.ftBTNShare);

		bookmarkBtn.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		
		// A null arguments bundle or a null field in the chosen entry throws NullPointerException,
		// which is ignored; views filled before the failure keep their new text and the rest stay
		// as laid out.
		try {
			detailsTrain = (DetailsTrain[]) getArguments().getParcelableArray("keyListItemDate");
			position = getArguments().getInt("keyListItemNo");

			if(getDataFromDatabase()){
				bookmarkBtn.setBackgroundDrawable(getActivity().getResources().getDrawable((R.drawable.favourite_true)));  
			} else {
				bookmarkBtn.setBackgroundDrawable(getActivity().getResources().getDrawable((R.drawable.favourite_false)));  
			}

			// Builds a header in four lines, e.g. "A-B", the train name, "(Express)" and "Train
			// No: 1005".
			TVLocation.setText(detailsTrain[position].getStartStationName().toString() + "-" + detailsTrain[position].getEndStationName().toString() + 
					"\n" + detailsTrain[position].getTrainName().toString() + "\n(" + detailsTrain[position].getTrainType().toString() +
					")\nTrain No: " + detailsTrain[position].getTrainNo().toString());

			trainFrequncy.setText(detailsTrain[position].getTrainFrequncy().toString());
			finalStationName.setText(detailsTrain[position].getFinalStationName().toString());
			trainNo.setText(detailsTrain[position].getTrainNo().toString());
			arrivalTime.setText(detailsTrain[position].getArrivalTime().toString());
			endStationName.setText(detailsTrain[position].getEndStationName().toString());
			arrivalTimeEndStation.setText(detailsTrain[position].getArrivalTimeEndStation().toString());
			depatureTime.setText(detailsTrain[position].getDepatureTime().toString());
			trainType.setText(detailsTrain[position].getTrainType().toString());
			trainName.setText(detailsTrain[position].getTrainName().toString());
			startStationName.setText(detailsTrain[position].getStartStationName().toString());
			arrivalTimeFinalStation.setText(detailsTrain[position].getArrivalTimeFinalStation().toString());
			// Distance is shown with the suffix, e.g. "120Km".
			distance.setText(detailsTrain[position].getDistanceKM().toString()+"Km");
			
			
			// A price view is filled and made visible only when its class name is non-null;
			// otherwise it keeps the text and visibility from the layout.
			if(detailsTrain[position].getClassName1() != null){
				price1.setText("Class 1: \n" +detailsTrain[position].getPriceLKR1().toString());
				price1.setVisibility(View.VISIBLE);
			} 
			
			if(detailsTrain[position].getClassName2() != null){
				price2.setText("Class 2: \n" +detailsTrain[position].getPriceLKR2().toString());
				price2.setVisibility(View.VISIBLE);
			}
			
			if(detailsTrain[position].getClassName3() != null){
				price3.setText("Class 3: \n" +detailsTrain[position].getPriceLKR3().toString());
				price3.setVisibility(View.VISIBLE);
			}

		} catch (NullPointerException e) {
		}
		
		// Create the interstitial.
		interstitial = new InterstitialAd(getActivity());
		interstitial.setAdUnitId("ca-app-pub-123456789/123456789");

		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// One request object serves both the banner and the interstitial.
		interstitial.loadAd(adRequest);
		// Shows the interstitial as soon as it loads, with no user action needed.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});

		return rootView;
	}
	
	/**
	 * isLoaded() guards show(), so a call made before loading finishes does nothing.
	 */
	private void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public void onClick(View v) {		

		switch (v.getId()) {

		case R.id.ftdFavButton:
			
			// Queries the store on every click rather than reusing an earlier result, so the
			// toggle follows what is actually saved.
			if(getDataFromDatabase()){
				deleteDataFromDatabase();
				bookmarkBtn.setBackgroundDrawable(getActivity().getResources().getDrawable((R.drawable.favourite_false)));  
				bookmark = false;
			} else {
				insertIntoDatabase();
				bookmarkBtn.setBackgroundDrawable(getActivity().getResources().getDrawable((R.drawable.favourite_true)));  
			}
			break;
			
		case R.id.ftBTNShare:
			
			try {
				// The text comes from the views rather than from detailsTrain, so it matches the
				// screen, including the layout text of any price view that was never filled.
				String shareBody = "Start: " + startStationName.getText().toString() + " - " + depatureTime.getText().toString()
						+ "\nEND: " + endStationName.getText().toString() + " - " + arrivalTimeEndStation.getText().toString() 
						+ "\n" + price1.getText().toString() + "\n" + price2.getText().toString() + "\n" + price3.getText().toString();
				
				//****************************************** SHARE ************************************************************
				//****************************************** SHARE ************************************************************
				//****************************************** SHARE ************************************************************
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Train Time");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				// createChooser lets the user pick the receiving app; the subject is used only by
				// apps that read EXTRA_SUBJECT.
				startActivity(Intent.createChooser(sharingIntent,getResources().getString(R.string.share_using)));

			} catch (NullPointerException e) {
			}
			break;
		}

	}

	/**
	 * If open throws SQLException, the exception is only printed and the delete still runs.
	 */
	private void deleteDataFromDatabase() {
		datasource = new FavDataSource(getActivity());
		try {
			datasource.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		datasource.deleteTrainFav(detailsTrain[position]);
		datasource.close();
	}

	private void insertIntoDatabase() {

		datasource = new FavDataSource(getActivity());
		try {
			datasource.open();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}


		// Passes all nineteen fields of the current entry, including any null class names and
		// prices, in the argument order createFavTrains declares.
		datasource.createFavTrains(
				detailsTrain[position].getTrainFrequncy(), 
				detailsTrain[position].getFinalStationName(),
				detailsTrain[position].getTrainID(),
				detailsTrain[position].getTrainNo(),
				detailsTrain[position].getArrivalTime(),
				detailsTrain[position].getEndStationName(),
				detailsTrain[position].getArrivalTimeEndStation(),
				detailsTrain[position].getDepatureTime(),
				detailsTrain[position].getTrainType(),
				detailsTrain[position].getTrainName(),
				detailsTrain[position].getStartStationName(),
				detailsTrain[position].getArrivalTimeFinalStation(),
				detailsTrain[position].getClassName1(),
				detailsTrain[position].getClassName2(),
				detailsTrain[position].getClassName3(),
				detailsTrain[position].getPriceLKR1(),
				detailsTrain[position].getPriceLKR2(),
				detailsTrain[position].getPriceLKR3(),
				detailsTrain[position].getDistanceKM());
		datasource.close();

	}

	/**
	 * Returns the bookmark flag when the database file exists and the query succeeds; returns
	 * false on any other path.
	 */
	private Boolean getDataFromDatabase() {

		try {
			// The file check skips the query when nothing exists at the app's path for
			// "cities.db".
			String mPath1 = getActivity().getDatabasePath("cities.db").getPath();
			File file = new File(mPath1);
			if (file.exists()) {

				datasource = new FavDataSource(getActivity());
				try {
					datasource.open();
					List<DetailsTrain> values1 = datasource.getAllContacts();
					allTrainID.clear();
					for (int i = 0; i < values1.size(); i++) 
					{
						allTrainID.add(values1.get(i).getArrivalTime());
						// Calls equals on the stored ID; a null stored ID throws
						// NullPointerException, which the inner catch takes, so the method ends up
						// returning false.
						if(values1.get(i).getTrainID().equals(detailsTrain[position].getTrainID())){
							bookmark = true;
						}				
					}
					datasource.close();
					// Example: stored favourites with IDs 4, 7 and 9 and a shown ID of 7 set the
					// flag on the second pass, and the method returns true.
					return bookmark;
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (NullPointerException e)  {
				} 
			} 
			// Reached when the file is missing or the query failed; if datasource is still null
			// here, the NullPointerException goes to the outer catch and the result is false.
			datasource.close();
		} catch (NullPointerException e1)  {
		}
		return false;
	}
	
	

}
