package com.tallatra.android.traintime;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import railway.RailwayService;

/** Starts the app as a user does, against the stand-in railway service. */
final class TestSupport {

  private TestSupport() {
  }

  /** The stand-in listens on the port that the JVM's proxy setting names, once a JVM. */
  static void startRailway() throws IOException {
    try {
      RailwayService.start(Integer.getInteger("http.proxyPort"), RailwayService.TIMETABLE);
    } catch (BindException alreadyRunning) {
      // Started by an earlier test class.
    }
  }

  /** Background work waits here until waitForTasks, as it waits for the network on a device. */
  private static final List<Runnable> pending = new ArrayList<>();

  /** MainActivity with Home shown and its first requests answered by the stand-in. */
  static MainActivity launch() throws Exception {
    startRailway();
    pending.clear();
    ShadowPausedAsyncTask.overrideExecutor(pending::add);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    waitForTasks();
    return activity;
  }

  /** Lets every AsyncTask started so far finish and deliver its result. */
  static void waitForTasks() throws Exception {
    shadowOf(Looper.getMainLooper()).idle();
    while (!pending.isEmpty()) {
      Thread background = new Thread(pending.remove(0));
      background.start();
      background.join(20000);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  static void click(MainActivity activity, int id) throws Exception {
    activity.findViewById(id).performClick();
    waitForTasks();
  }

  static void menu(MainActivity activity, int id) throws Exception {
    shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
    waitForTasks();
  }

  static void offline(MainActivity activity) {
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
  }

  /** The stations stored in table cities. */
  static List<Cities> stations(MainActivity activity) throws Exception {
    CommentsDataSource cities = new CommentsDataSource(activity);
    cities.open();
    List<Cities> stored = cities.getAllContacts();
    cities.close();
    return stored;
  }

  static Fragment screen(MainActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }
}
