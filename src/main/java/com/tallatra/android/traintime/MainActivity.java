/*
 * Hosts one screen fragment at a time in R.id.container. onCreate shows Home only on a fresh
 * start, because after recreation the fragment manager restores the last screen itself. Each
 * action bar item replaces the current screen with a new fragment through show, and any other item
 * goes to the default handling.
 */
package com.tallatra.android.traintime;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Holds the screens in R.id.container, Home first, and switches them from the action bar.
 */
public class MainActivity extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    if (savedInstanceState == null) {
      show(new HomeFragment());
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_home:
        show(new HomeFragment());
        return true;
      case R.id.action_favourites:
        show(new FavouriteFragment());
        return true;
      case R.id.action_settings:
        show(new SettingFragment());
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void show(Fragment fragment) {
    // No back stack entry is added here, so Back does not undo a switch made from the action bar.
    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
  }
}
