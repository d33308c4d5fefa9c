/*
 * Tests of a first start. The splash screen must not open MainActivity at once, but only after its
 * station download finishes, and MainActivity then offers the six stored stations as suggestions
 * in both station fields. The second test shows that default stations saved before a first launch
 * still lead to a working search.
 */
package com.tallatra.android.traintime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

  /** A first start as a user makes it: the station download runs on the app's own executor. */
  @Test
  public void firstStartOpensMainActivityWhichStoresAndSuggestsTheStations() throws Exception {
    // No task queue is set up here, so the loops below poll the main looper until the background
    // work posts its result.
    TestSupport.startRailway();
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Nothing has been started yet, while the download is still running.
    assertNull(shadowOf(splash).getNextStartedActivity());

    Intent next = null;
    // The loop polls every 100 ms for up to 5 s, and idling the looper runs whatever the download
    // has posted back.
    long deadline = System.currentTimeMillis() + 5000;
    while (next == null && System.currentTimeMillis() < deadline) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
      next = shadowOf(splash).getNextStartedActivity();
    }
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());

    MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    AutoCompleteTextView end = activity.findViewById(R.id.fmETEndStation);
    deadline = System.currentTimeMillis() + 20000;
    // The loop waits up to 20 s for the end field to get an adapter before the table is read.
    while (end.getAdapter() == null && System.currentTimeMillis() < deadline) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    List<Cities> stored = TestSupport.stations(activity);
    assertEquals(6, stored.size());
    assertEquals("CENTRAL", stored.get(0).getCity_Name());
    // The sixth stored station has ID 6, parsed from text by Cities.setCity_Id.
    assertEquals(6, stored.get(5).getCity_Id());

    for (int field : new int[] {R.id.fmETStartStation, R.id.fmETEndStation}) {
      AutoCompleteTextView station = activity.findViewById(field);
      // Typing LAK narrows each field's suggestions to its one match.
      station.setText("LAK");
      assertEquals(1, station.getAdapter().getCount());
      assertEquals("LAKEVIEW", station.getAdapter().getItem(0));
    }
  }

  @Test
  public void firstStartWithSavedDefaultStationsLoadsTheStationsBeforeSearching() throws Exception {
    // MainActivity's preferences file turns the defaults on with CENTRAL to LAKEVIEW, written
    // before the first launch.
    RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
        .edit().putBoolean("KEY_IS_CHECKED", true).putString("KEY_START_STATION", "CENTRAL")
        .putString("KEY_END_STATION", "LAKEVIEW").commit();
    MainActivity activity = TestSupport.launch();
    assertEquals(6, TestSupport.stations(activity).size());

    // After two Search clicks the result list must start with Morning Express, which needs the
    // stations that launch stored.
    TestSupport.click(activity, R.id.fmBTNSearch);
    TestSupport.click(activity, R.id.fmBTNSearch);
    ListView trains = activity.findViewById(android.R.id.list);
    assertEquals("Morning Express", ((DetailsTrain) trains.getAdapter().getItem(0)).getTrainName());
  }
}
