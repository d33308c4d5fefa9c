package com.tallatra.android.traintime;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network before a web service call.
 */
public class ConnectionDetect {

  private Context context;

  public ConnectionDetect(Context context) {
    this.context = context;
  }

  public boolean isConnectToInternet() {
    ConnectivityManager connectivity =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = connectivity.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}
