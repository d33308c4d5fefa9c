/*
 * Lists the saved favourite trains and opens the details of one when it is tapped. onCreateView
 * loads a banner and an interstitial ad, reads every favourite row into the detailsTrains array,
 * and gives that array to MyListAdapter. A tap hands the whole array and the tapped index to a new
 * TrainDescription fragment, which replaces the container and goes on the back stack. The same
 * detailsTrains array backs both the list and the click handler, so they stay in step by index.
 */
package com.tallatra.android.traintime;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class FavouriteFragment extends ListFragment {
    /**
     * Stays null until a read succeeds, and is then indexed by list position.
     */
    private DetailsTrain[] detailsTrains;
    private FavDataSource datasource;
    private List<DetailsTrain> values;
	private InterstitialAd interstitial;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId("ca-app-pub-123456789/123456789");
		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		interstitial.loadAd(adRequest);
		// The listener shows the interstitial as soon as it has loaded; displayInterstitial checks
		// isLoaded again before calling show.
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				displayInterstitial();
				}
			 });
        // Must run before the adapter is built, because the adapter receives whatever
        // detailsTrains holds at this point.
        getDataFromDatabase();
        MyListAdapter myListAdapter = new MyListAdapter(getActivity(),
                R.layout.train_raw_layout, detailsTrains);
        setListAdapter(myListAdapter); 
        return rootView;
	}
	 private void displayInterstitial() {
			if (interstitial.isLoaded()) {
				interstitial.show();

			}
		}
@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Fragment fragment = new TrainDescription();
		Bundle bundle = new Bundle();
		// The full array goes along with the position, so the receiving fragment reads its entry
		// by index.
		bundle.putParcelableArray("keyListItemDate", detailsTrains);
		bundle.putInt("keyListItemNo", position);
		fragment.setArguments(bundle);

		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.container, fragment)
				.addToBackStack(null)
				.commit();
}
	/**
	 * Opens the data source only if the app's database file already exists.
	 * Otherwise detailsTrains keeps its earlier value.
	 */
	private void getDataFromDatabase() {
		try {
			// Favourites are read only when the database file already exists on disk.
			String myPath = getActivity().getDatabasePath("cities.db").getPath();
			File f = new File(myPath);

			if (f.exists()) {
				datasource = new FavDataSource(getActivity());
				try {
					datasource.open();
					values = datasource.getAllContacts();
					// The array has the list's size. The field-by-field copy leaves out fav_Id, so
					// each entry has id 0.
					detailsTrains = new DetailsTrain[values.size()];
					for (int i = 0; i < values.size(); i++) {
						DetailsTrain detailsTrain = new DetailsTrain();
						detailsTrain.setTrainFrequncy(values.get(i).getTrainFrequncy());
						detailsTrain.setFinalStationName(values.get(i).getFinalStationName());
						detailsTrain.setTrainID(values.get(i).getTrainID());
						detailsTrain.setTrainNo(values.get(i).getTrainNo());
						detailsTrain.setArrivalTime(values.get(i).getArrivalTime());
						detailsTrain.setEndStationName(values.get(i).getEndStationName());
						detailsTrain.setArrivalTimeEndStation(values.get(i).getArrivalTimeEndStation());
						detailsTrain.setDepatureTime(values.get(i).getDepatureTime());
						detailsTrain.setTrainType(values.get(i).getTrainType());
						detailsTrain.setTrainName(values.get(i).getTrainName());
						detailsTrain.setStartStationName(values.get(i).getStartStationName());
						detailsTrain.setArrivalTimeFinalStation(values.get(i).getArrivalTimeFinalStation());
						detailsTrain.setClassName1(values.get(i).getClassName1());
						detailsTrain.setClassName2(values.get(i).getClassName2());
						detailsTrain.setClassName3(values.get(i).getClassName3());
						detailsTrain.setPriceLKR1(values.get(i).getPriceLKR1());
						detailsTrain.setPriceLKR2(values.get(i).getPriceLKR2());
						detailsTrain.setPriceLKR3(values.get(i).getPriceLKR3());
						detailsTrain.setDistanceKM(values.get(i).getDistanceKM());

						detailsTrains[i] = detailsTrain;
					}
					datasource.close();
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
				}

			}
		} catch (NullPointerException e) {
		}
	}
}
