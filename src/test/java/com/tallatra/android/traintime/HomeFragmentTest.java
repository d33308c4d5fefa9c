/*
 * Robolectric tests of the Home screen against the railway service that TestSupport starts. They
 * cover searching by station names, the toasts for bad input and no network, the date and time
 * pickers that shape a search, the recent-search list and how it runs a search again, swapping and
 * collapsing the inputs, and the train details screen. The search helper types both stations and a
 * fixed date. When an earlier result has collapsed the inputs, it first clicks Search to bring
 * them back. One test routes the fare request to a local HTTP server to check that a failing fare
 * service leaves the train list intact.
 */
package com.tallatra.android.traintime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

  private MainActivity activity;

  @Before
  public void setUp() throws Exception {
    activity = TestSupport.launch();
  }

  @Test
  public void searchListsDirectAndConnectingTrainsAndRemembersIt() throws Exception {
    // The expected order is the direct Morning Express, then Valley Local, whose end station is
    // Riverside, then Hill Shuttle.
    search("CENTRAL", "LAKEVIEW");

    ListAdapter trains = list().getAdapter();
    assertTrue(trains instanceof MyListAdapter);
    assertEquals(3, trains.getCount());
    DetailsTrain direct = (DetailsTrain) trains.getItem(0);
    assertEquals("Morning Express", direct.getTrainName());
    assertEquals("07:45:00", direct.getArrivalTimeEndStation());
    assertEquals("Valley Local", ((DetailsTrain) trains.getItem(1)).getTrainName());
    assertEquals("Riverside", ((DetailsTrain) trains.getItem(1)).getEndStationName());
    assertEquals("Hill Shuttle", ((DetailsTrain) trains.getItem(2)).getTrainName());
    View row = trains.getView(0, null, list());
    assertEquals("Central TO Lakeview", TestSupport.text(row, R.id.rldTVArea));
    // The 06:00:00 departure is shown in 12-hour form, and the area is the two station names from
    // the results joined by TO.
    assertEquals("06:00 AM", TestSupport.text(row, R.id.rldTVarrivalTime));
    // Once results are shown, the station inputs are collapsed.
    assertEquals(View.GONE, activity.findViewById(R.id.fmETStartStation).getVisibility());

    RecentDataSource recent = new RecentDataSource(activity);
    recent.open();
    List<DetailsTrain> searches = recent.getAllRecent();
    recent.close();
    // One recent search is stored with the names as typed in upper case and a start of 00:00:00,
    // which is the whole-day window.
    assertEquals(1, searches.size());
    assertEquals("CENTRAL", searches.get(0).getStartStationName());
    assertEquals("LAKEVIEW", searches.get(0).getEndStationName());
    assertEquals("00:00:00", searches.get(0).getArrivalTime());
  }

  @Test
  public void searchToastsForEmptyFieldUnknownStationNoTrainAndOffline() throws Exception {
    // With empty fields, Search only shows a toast.
    TestSupport.click(activity, R.id.fmBTNSearch);
    assertEquals("All fields are required", TestSupport.toast());
    // An unknown station gives "No results found" without a period. A known route with no trains,
    // LAKEVIEW to HARBOUR, gives the same words with a period, so the two toasts tell the cases
    // apart.
    search("NOWHERE", "HARBOUR");
    assertEquals("No results found", TestSupport.toast());

    search("LAKEVIEW", "HARBOUR");
    assertEquals("No results found.", TestSupport.toast());
    assertEquals(0, list().getAdapter().getCount());
    // An unknown name after a found route is not searched as that route again.
    search("CENTRAL", "LAKEVIEW");
    search("NOWHERE", "LAKEVIEW");
    assertEquals("No results found", TestSupport.toast());

    // With no active network, the search stops at the connection check.
    TestSupport.offline(activity);
    // Reopening Home shows the recent-search list, so the final assertion proves that the offline
    // search put no result adapter in its place.
    TestSupport.menu(activity, R.id.action_home);
    search("CENTRAL", "LAKEVIEW");
    assertEquals("Please check your internet connection", TestSupport.toast());
    assertTrue(list().getAdapter() instanceof MyHistoryListAdapter);
  }

  @Test
  public void pickersWriteTheDateAndWindowThatTheSearchSends() throws Exception {
    TestSupport.click(activity, R.id.fmBTNDate);
    DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // The date picker's month is zero-based, so 11 is written as 12 in the button text.
    date.updateDate(2026, 11, 19);
    date.getButton(Dialog.BUTTON_POSITIVE).performClick();
    TestSupport.click(activity, R.id.fmBTNStartTime);
    TimePickerDialog from = (TimePickerDialog) ShadowDialog.getLatestDialog();
    // Both time buttons show HH:mm:ss with the seconds set to 00.
    from.updateTime(7, 0);
    from.getButton(Dialog.BUTTON_POSITIVE).performClick();
    TestSupport.click(activity, R.id.fmBTNEndTime);
    TimePickerDialog to = (TimePickerDialog) ShadowDialog.getLatestDialog();
    to.updateTime(12, 5);
    to.getButton(Dialog.BUTTON_POSITIVE).performClick();

    View home = TestSupport.screen(activity).getView();
    assertEquals("2026-12-19", TestSupport.text(home, R.id.fmBTNDate));
    assertEquals("07:00:00", TestSupport.text(home, R.id.fmBTNStartTime));
    assertEquals("12:05:00", TestSupport.text(home, R.id.fmBTNEndTime));

    // On a Saturday from 07:00 only the weekend train runs: not the 06:00 express, nor the
    // weekday local.
    setStations("CENTRAL", "RIVERSIDE");
    // Search is clicked directly rather than through search(), so the picked date and time window
    // are kept instead of the helper's fixed date.
    TestSupport.click(activity, R.id.fmBTNSearch);
    // Only one train matches the picked date and the 07:00 to 12:05 window.
    assertEquals(1, list().getAdapter().getCount());
    assertEquals("Weekend Special", ((DetailsTrain) list().getAdapter().getItem(0)).getTrainName());
  }

  @Test
  public void recentSearchIsListedAndSearchesAgain() throws Exception {
    // Before any search, Home shows the quote. Once a recent search exists, the history list
    // replaces it.
    View quote = activity.findViewById(R.id.fmTVquote);
    assertEquals(View.VISIBLE, quote.getVisibility());
    search("CENTRAL", "LAKEVIEW");
    TestSupport.menu(activity, R.id.action_home);

    ListView list = list();
    assertTrue(list.getAdapter() instanceof MyHistoryListAdapter);
    assertEquals(View.GONE, activity.findViewById(R.id.fmTVquote).getVisibility());
    View row = list.getAdapter().getView(0, null, list);
    // The whole-day window, 00:00 to 23:59, is shown in 12-hour form.
    assertEquals("12:00 AM to 11:59 PM", TestSupport.text(row, R.id.hrlTVtrainTime));
    assertEquals("CENTRAL", TestSupport.text(row, R.id.hrlTVarrivalStation));

    // Clearing both fields lets the test show that tapping a recent search fills them again from
    // the stored row.
    setStations("", "");
    // The tap starts a new search, so waitForTasks lets the request finish before the result list
    // is checked.
    list.performItemClick(row, 0, 0);
    TestSupport.waitForTasks();
    assertEquals("CENTRAL", TestSupport.text(activity.findViewById(android.R.id.content),
        R.id.fmETStartStation));
    assertTrue(list().getAdapter() instanceof MyListAdapter);
    assertEquals("Morning Express",
        ((DetailsTrain) list().getAdapter().getItem(0)).getTrainName());
  }

  @Test
  public void swapExchangesStationsAndUpDownHidesAndShowsInputs() throws Exception {
    setStations("CENTRAL", "LAKEVIEW");
    // Swap exchanges the texts of the two station fields.
    TestSupport.click(activity, R.id.fmBTNSwitch);
    View home = TestSupport.screen(activity).getView();
    assertEquals("LAKEVIEW", TestSupport.text(home, R.id.fmETStartStation));
    assertEquals("CENTRAL", TestSupport.text(home, R.id.fmETEndStation));

    // The first click hides the end station and the fmLLOne row, and a second click shows them
    // again.
    TestSupport.click(activity, R.id.fmBTNUpDown);
    assertEquals(View.GONE, home.findViewById(R.id.fmETEndStation).getVisibility());
    assertEquals(View.GONE, home.findViewById(R.id.fmLLOne).getVisibility());
    TestSupport.click(activity, R.id.fmBTNUpDown);
    assertEquals(View.VISIBLE, home.findViewById(R.id.fmETEndStation).getVisibility());
    assertEquals(View.VISIBLE, home.findViewById(R.id.fmBTNDate).getVisibility());
  }

  @Test
  public void tappingATrainShowsItsDetailsWithFaresAndDistance() throws Exception {
    search("CENTRAL", "LAKEVIEW");
    // Opening the details starts a background request that is answered before the details are
    // read.
    list().performItemClick(null, 0, 0);
    TestSupport.waitForTasks();

    assertTrue(TestSupport.screen(activity) instanceof TrainDescription);
    View details = TestSupport.screen(activity).getView();
    // ftTVLocation stacks the route, the train name, the type in brackets and the train number on
    // separate lines.
    assertEquals("Central-Lakeview\nMorning Express\n(Express)\nTrain No: 1001",
        TestSupport.text(details, R.id.ftTVLocation));
    assertEquals("06:00:00", TestSupport.text(details, R.id.ftTVdepatureTime));
    assertEquals("Daily", TestSupport.text(details, R.id.ftTVtrainFrequncy));
    assertEquals("Class 1: \n856.80", TestSupport.text(details, R.id.ftTVprice1));
    assertEquals(View.VISIBLE, details.findViewById(R.id.ftTVprice3).getVisibility());
    assertEquals("71.4Km", TestSupport.text(details, R.id.ftTVdistance));

    // The fare is the route's, so a connecting train shows it too.
    activity.getSupportFragmentManager().popBackStackImmediate();
    // Position 2 is Hill Shuttle, yet it shows 249.90 and 71.4Km, the same figures as the direct
    // train, not figures for its own leg.
    list().performItemClick(null, 2, 2);
    TestSupport.waitForTasks();
    details = TestSupport.screen(activity).getView();
    assertEquals("Hill Shuttle", TestSupport.text(details, R.id.ftTVtrainName));
    assertEquals("Class 3: \n249.90", TestSupport.text(details, R.id.ftTVprice3));
    assertEquals("71.4Km", TestSupport.text(details, R.id.ftTVdistance));
  }

  @Test
  public void trainsStayListedWhenTheFareServiceFailsOrIsDown() throws Exception {
    // A one-element array lets the handler lambda read the answer that each loop round sets.
    String[] fareAnswer = new String[1];
    // Port 0 lets the system choose a free port, and the handler answers every path with status
    // 200 and the current answer.
    HttpServer fares = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    fares.createContext("/", exchange -> {
      byte[] body = fareAnswer[0].getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    fares.start();
    ProxySelector standard = ProxySelector.getDefault();
    // Only requests whose path ends in /ticket/getPrice go to this server as an HTTP proxy. All
    // other requests keep the default selector, so stations and trains still come from the railway
    // service.
    ProxySelector.setDefault(new ProxySelector() {
      @Override
      public List<Proxy> select(URI uri) {
        return uri.getPath().endsWith("/ticket/getPrice")
            ? List.of(new Proxy(Proxy.Type.HTTP, fares.getAddress())) : standard.select(uri);
      }

      @Override
      public void connectFailed(URI uri, SocketAddress address, IOException e) {
      }
    });
    try {
      // The fare service answers that it failed, then answers with no JSON at all.
      for (String answer : new String[] {"{\"SUCCESS\":\"false\",\"RESULTS\":{}}", "down"}) {
        fareAnswer[0] = answer;
        // Home is reopened each round so that the search starts from the history screen.
        TestSupport.menu(activity, R.id.action_home);
        search("CENTRAL", "LAKEVIEW");
        assertTrue(list().getAdapter() instanceof MyListAdapter);
        // For both answers the result adapter still lists three trains and Search stays enabled.
        assertEquals(3, list().getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.fmBTNSearch).isEnabled());
      }
    } finally {
      // The default selector is restored and the server stopped even when an assertion fails, so
      // later tests use the normal routes.
      ProxySelector.setDefault(standard);
      fares.stop(0);
    }
  }

  /** Types the stations and searches on a Thursday over the whole day. */
  private void search(String from, String to) throws Exception {
    // After a search the inputs are collapsed, so Search is clicked first to bring them back
    // before typing.
    if (activity.findViewById(R.id.fmETStartStation).getVisibility() == View.GONE) {
      TestSupport.click(activity, R.id.fmBTNSearch);
    }
    setStations(from, to);
    ((TextView) activity.findViewById(R.id.fmBTNDate)).setText("2026-12-17");
    TestSupport.click(activity, R.id.fmBTNSearch);
  }

  private void setStations(String from, String to) {
    ((TextView) activity.findViewById(R.id.fmETStartStation)).setText(from);
    ((TextView) activity.findViewById(R.id.fmETEndStation)).setText(to);
  }

  private ListView list() {
    return activity.findViewById(android.R.id.list);
  }
}
