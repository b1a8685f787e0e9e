// Stand-in for Google Mobile Ads: the ad event listener, with empty callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdLoaded() {}

  public void onAdFailedToLoad(int errorCode) {}

  public void onAdClosed() {}

  public void onAdClicked() {}

  public void onAdLeftApplication() {}
}
