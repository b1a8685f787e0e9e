// Stand-in for ExoPlayer: the one constant the app reads (the track type of the video renderer).
package com.google.android.exoplayer2;

public final class C {
  public static final int TRACK_TYPE_VIDEO = 2;

  private C() {}
}
