/*
 * Checks that Home is the first screen, and that the favourites, settings and Home action bar
 * items, tapped in turn, each put their own fragment in the container.
 */
package com.tallatra.android.traintime;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void actionBarReachesEveryScreen() throws Exception {
    MainActivity activity = TestSupport.launch();
    assertTrue(TestSupport.screen(activity) instanceof HomeFragment);

    TestSupport.menu(activity, R.id.action_favourites);
    assertTrue(TestSupport.screen(activity) instanceof FavouriteFragment);
    TestSupport.menu(activity, R.id.action_settings);
    assertTrue(TestSupport.screen(activity) instanceof SettingFragment);
    TestSupport.menu(activity, R.id.action_home);
    assertTrue(TestSupport.screen(activity) instanceof HomeFragment);
  }
}
