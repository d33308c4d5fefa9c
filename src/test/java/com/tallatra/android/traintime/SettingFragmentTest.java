/*
 * Robolectric tests of the settings screen. They cover updating the station table from the railway
 * service, saving default stations that a new Home picks up, and scheduling and cancelling a daily
 * reminder alarm with its notification. They also check that the alarm time is rebuilt from saved
 * preferences and that recent searches can be cleared. Each test starts from TestSupport.launch
 * and reaches settings through the action bar.
 */
package com.tallatra.android.traintime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

  private MainActivity activity;

  @Before
  public void setUp() throws Exception {
    activity = TestSupport.launch();
  }

  @Test
  public void updateReplacesTheStations() throws Exception {
    CommentsDataSource cities = new CommentsDataSource(activity);
    cities.open();
    // This station is not among the six the service returns. After the update the table holds only
    // those six, so the update replaces the stations instead of adding to them.
    cities.createComment("99", "OLD TOWN");
    cities.close();
    TestSupport.menu(activity, R.id.action_settings);
    // Checking the box enables the station fields used below.
    TestSupport.click(activity, R.id.fsCheckBox);

    TestSupport.click(activity, R.id.fsBTNUpdate);
    assertEquals("Successfully Updated", TestSupport.toast());
    // The start field's suggestions hold the six downloaded stations.
    assertEquals(6, ((AutoCompleteTextView) activity.findViewById(R.id.fsETStartStation))
        .getAdapter().getCount());
    assertEquals("UPDATE", TestSupport.text(activity.getWindow().getDecorView(), R.id.fsBTNUpdate));
    List<Cities> stored = TestSupport.stations(activity);
    assertEquals(6, stored.size());
    assertEquals("CENTRAL", stored.get(0).getCity_Name());

    // Offline, the update only shows a toast.
    TestSupport.offline(activity);
    TestSupport.click(activity, R.id.fsBTNUpdate);
    assertEquals("Please check your internet connection", TestSupport.toast());
  }

  @Test
  public void defaultStationsAreSavedAndFillANewHome() throws Exception {
    TestSupport.menu(activity, R.id.action_settings);
    TestSupport.click(activity, R.id.fsCheckBox);
    AutoCompleteTextView start = activity.findViewById(R.id.fsETStartStation);
    assertTrue(start.isEnabled());
    // The suggestions come from the stations already stored during launch.
    assertEquals(6, start.getAdapter().getCount());
    TestSupport.click(activity, R.id.fsBTNSave);
    // Saving with both station fields empty is refused.
    assertEquals("Please select start and end stations", TestSupport.toast());

    start.setText("CENTRAL");
    ((TextView) activity.findViewById(R.id.fsETEndStation)).setText("LAKEVIEW");
    TestSupport.click(activity, R.id.fsBTNSave);
    assertEquals("Successfully Saved", TestSupport.toast());

    // A new Home reads the saved defaults into its station fields.
    TestSupport.menu(activity, R.id.action_home);
    View home = TestSupport.screen(activity).getView();
    assertEquals("CENTRAL", TestSupport.text(home, R.id.fmETStartStation));
    assertEquals("LAKEVIEW", TestSupport.text(home, R.id.fmETEndStation));

    // Unchecking and saving turns the default stations off again.
    TestSupport.menu(activity, R.id.action_settings);
    TestSupport.click(activity, R.id.fsCheckBox);
    TestSupport.click(activity, R.id.fsBTNSave);
    TestSupport.menu(activity, R.id.action_home);
    assertEquals("", TestSupport.text(TestSupport.screen(activity).getView(),
        R.id.fmETStartStation));
  }

  @Test
  public void reminderSchedulesADailyAlarmThatNotifiesAndUncheckingCancelsIt() throws Exception {
    TestSupport.menu(activity, R.id.action_settings);
    // With the reminder on but no time chosen, saving is refused.
    TestSupport.click(activity, R.id.fsCheckBoxReminder);
    TestSupport.click(activity, R.id.fsBTNSave);
    assertEquals("Please select reminder time", TestSupport.toast());

    TestSupport.click(activity, R.id.fsBTNSetTime);
    TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateTime(7, 30);
    // The picked 7:30 is written as 07:30:00.
    picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
    assertEquals("07:30:00", TestSupport.text(activity.getWindow().getDecorView(),
        R.id.fsBTNSetTime));
    TestSupport.click(activity, R.id.fsBTNSave);

    ShadowAlarmManager alarms =
        shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    // Exactly one alarm is scheduled, and it repeats every AlarmManager.INTERVAL_DAY milliseconds.
    assertEquals(1, alarms.getScheduledAlarms().size());
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    // Sending the alarm's PendingIntent and idling the main looper delivers it, and it posts one
    // notification titled Remind Me.
    alarm.operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    List<Notification> shown = shadowOf((NotificationManager) activity
        .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    assertEquals(1, shown.size());
    assertEquals("Remind Me", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE));

    // Unchecking the reminder cancels the alarm and disables the time button.
    TestSupport.click(activity, R.id.fsCheckBoxReminder);
    assertTrue(alarms.getScheduledAlarms().isEmpty());
    assertFalse(activity.findViewById(R.id.fsBTNSetTime).isEnabled());
  }

  @Test
  public void savedReminderTimeIsWhatARestartedAppSchedules() throws Exception {
    // The preferences are set as an earlier run would leave them, with the reminder on at
    // 07:30:00.
    activity.getPreferences(Context.MODE_PRIVATE).edit()
        .putBoolean("KEY_IS_CHECKED_REMINDER", true).putString("KEY_REMINDER", "07:30:00").commit();
    // A new process has not run the time picker.
    SettingFragment.mHourOfDay = 0;
    SettingFragment.mMinute = 0;
    TestSupport.menu(activity, R.id.action_settings);
    // Save must take the time from the stored string, where 07:30:00 gives hour 7 and minute 30,
    // the values checked on the trigger time.
    TestSupport.click(activity, R.id.fsBTNSave);

    // Calendar.getInstance reads the trigger time in the default time zone.
    Calendar first = Calendar.getInstance();
    first.setTimeInMillis(shadowOf((AlarmManager) activity.getSystemService(
        Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs());
    assertEquals(7, first.get(Calendar.HOUR_OF_DAY));
    assertEquals(30, first.get(Calendar.MINUTE));
  }

  @Test
  public void clearEmptiesTheRecentSearches() throws Exception {
    RecentDataSource recent = new RecentDataSource(activity);
    recent.open();
    DetailsTrain first = recent.createRecent("HARBOUR", "LAKEVIEW", "00:00:00", "23:59:00");
    recent.createRecent("CENTRAL", "LAKEVIEW", "00:00:00", "23:59:00");
    // deleteRecent removes only the given row, so one of the two rows is left.
    recent.deleteRecent(first);
    assertEquals(1, recent.getAllRecent().size());
    recent.close();
    TestSupport.menu(activity, R.id.action_settings);

    // The fragment clears the table itself, and the test reopens its own source to confirm that no
    // rows are left.
    TestSupport.click(activity, R.id.fsBTNClear);
    assertEquals("Successfully deleted", TestSupport.toast());
    recent.open();
    assertTrue(recent.getAllRecent().isEmpty());
    recent.close();
  }
}
