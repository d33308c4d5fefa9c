/*
 * Stand-in for the ad service's full-screen ad (no ad service is rebuilt here). It serves no ad:
 * loadAd never loads one, so isLoaded stays false and the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void setAdListener(AdListener listener) {
  }

  public void loadAd(AdRequest request) {
  }

  public boolean isLoaded() {
    return false;
  }

  public void show() {
  }
}
