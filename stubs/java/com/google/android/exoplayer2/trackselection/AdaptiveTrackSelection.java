// Stand-in for ExoPlayer: the adaptive track selection factory (used only to build the selector).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {
  private AdaptiveTrackSelection() {}

  public static final class Factory {
    public Factory(DefaultBandwidthMeter bandwidthMeter) {}
  }
}
