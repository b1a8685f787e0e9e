// Stand-in for ExoPlayer: the track groups of a renderer; here only their number is kept.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
  public final int length;

  public TrackGroupArray(int length) {
    this.length = length;
  }
}
