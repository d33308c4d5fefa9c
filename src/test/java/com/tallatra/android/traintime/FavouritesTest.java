/*
 * Robolectric tests of the favourites screen. setUp stores one favourite train through
 * FavDataSource, then opens favourites from the action bar so that the list is loaded from that
 * table. The tests open a row into TrainDescription, check its fare lines and favourite star, and
 * toggle the star to delete the row and store it again. They also follow the share button's
 * chooser intent. The helpers read the star's drawable and re-read the table after each change.
 */
package com.tallatra.android.traintime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

  private MainActivity activity;
  private DetailsTrain saved;

  @Before
  public void setUp() throws Exception {
    activity = TestSupport.launch();
    FavDataSource favourites = new FavDataSource(activity);
    favourites.open();
    // The second class label is null while its fare, 464.10, is given, and the details screen then
    // hides ftTVprice2, as the first test checks.
    saved = favourites.createFavTrains("Daily", "Lakeview", "11", "1001", "06:00:00", "Lakeview",
        "07:45:00", "06:00:00", "Express", "Morning Express", "Central", "07:45:00", "1st Class",
        null, "3rd Class", "856.80", "464.10", "249.90", "71.4");
    favourites.close();
    TestSupport.menu(activity, R.id.action_favourites);
  }

  @Test
  public void savedFavouriteIsListedOpensAndItsStarTogglesIt() throws Exception {
    ListView list = activity.findViewById(android.R.id.list);
    // The single row is the train saved in setUp.
    assertEquals(1, list.getAdapter().getCount());
    View row = list.getAdapter().getView(0, null, list);
    // The row title joins the train name and its type as name (type).
    assertEquals("Morning Express (Express)", TestSupport.text(row, R.id.rldTVtrainName));
    assertEquals("11", saved.getTrainID());
    assertEquals("Morning Express", saved.getTrainName());
    assertEquals("71.4", saved.getDistanceKM());
    // The height checks prove that the list was laid out with a visible row, not only given an
    // adapter.
    assertTrue(list.getHeight() > 0);
    assertEquals(1, list.getChildCount());
    assertTrue(list.getChildAt(0).getHeight() > 0);

    View details = open(list, 0);
    // Each fare line is "Class N: ", a newline and the price, and class 2 is hidden because its
    // label was stored as null.
    assertEquals("Class 1: \n856.80", TestSupport.text(details, R.id.ftTVprice1));
    assertEquals(View.GONE, details.findViewById(R.id.ftTVprice2).getVisibility());
    assertEquals("Class 3: \n249.90", TestSupport.text(details, R.id.ftTVprice3));
    assertEquals(R.drawable.favourite_true, star(details));

    // The first click deletes the favourite, leaving the table empty and the star off. The second
    // click stores it again with the same train ID and first fare, and the star turns back on.
    TestSupport.click(activity, R.id.ftdFavButton);
    assertEquals(0, stored().size());
    assertEquals(R.drawable.favourite_false, star(details));
    TestSupport.click(activity, R.id.ftdFavButton);
    assertEquals("11", stored().get(0).getTrainID());
    assertEquals("856.80", stored().get(0).getPriceLKR1());
    assertEquals(R.drawable.favourite_true, star(details));
  }

  @Test
  public void shareSendsTheTrainThroughAChooser() throws Exception {
    open(activity.findViewById(android.R.id.list), 0);
    TestSupport.click(activity, R.id.ftBTNShare);

    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(activity.getString(R.string.share_using),
        chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/plain", send.getType());
    // Visible fare lines are joined by a blank line, and the hidden class 2 fare adds no text
    // between class 1 and class 3.
    assertEquals("Start: Central - 06:00:00\nEND: Lakeview - 07:45:00\nClass 1: \n856.80\n\n"
        + "Class 3: \n249.90", send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void eachFavouriteShowsItsOwnFaresAndDistance() throws Exception {
    FavDataSource favourites = new FavDataSource(activity);
    favourites.open();
    // This second favourite has only a class 3 fare and its own distance. It is opened at position
    // 1, which shows that the details come from that row and not from the first one.
    favourites.createFavTrains("Daily", "Lakeview", "13", "1003", "09:40:00", "Lakeview",
        "10:40:00", "09:40:00", "Local", "Hill Shuttle", "Riverside", "10:40:00", null, null,
        "3rd Class", null, null, "123.90", "35.4");
    favourites.close();
    // Opening favourites again reloads the list with both rows.
    TestSupport.menu(activity, R.id.action_favourites);

    View details = open(activity.findViewById(android.R.id.list), 1);
    assertEquals("Hill Shuttle", TestSupport.text(details, R.id.ftTVtrainName));
    assertEquals("Class 3: \n123.90", TestSupport.text(details, R.id.ftTVprice3));
    assertEquals("35.4Km", TestSupport.text(details, R.id.ftTVdistance));
  }

  /**
   * performItemClick with a null view relies only on position and id. The details load in an
   * AsyncTask, so waitForTasks runs before the screen is checked.
   */
  private View open(ListView list, int position) throws Exception {
    list.performItemClick(null, position, position);
    TestSupport.waitForTasks();
    assertTrue(TestSupport.screen(activity) instanceof TrainDescription);
    return TestSupport.screen(activity).getView();
  }

  private int star(View details) {
    // The star state is identified by the drawable resource its background was created from.
    return shadowOf(details.findViewById(R.id.ftdFavButton).getBackground()).getCreatedFromResId();
  }

  /**
   * Each call opens a fresh FavDataSource so that it reads the rows as they are stored now.
   */
  private List<DetailsTrain> stored() throws Exception {
    FavDataSource favourites = new FavDataSource(activity);
    favourites.open();
    List<DetailsTrain> trains = favourites.getAllContacts();
    favourites.close();
    return trains;
  }
}
