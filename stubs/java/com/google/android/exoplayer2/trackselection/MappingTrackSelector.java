// Stand-in for ExoPlayer: a track selector that keeps the renderer-to-tracks mapping of the
// prepared media. It is null until the stand-in player knows the tracks.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {
  private MappedTrackInfo currentMappedTrackInfo;

  public final MappedTrackInfo getCurrentMappedTrackInfo() {
    return currentMappedTrackInfo;
  }

  /** Stand-in only: set by the stand-in player when the tracks become known (null on prepare). */
  public final void setCurrentMappedTrackInfo(MappedTrackInfo info) {
    currentMappedTrackInfo = info;
  }

  public static final class MappedTrackInfo {
    /** The number of renderers. */
    public final int length;
    private final TrackGroupArray[] trackGroups;

    public MappedTrackInfo(TrackGroupArray[] trackGroups) {
      this.trackGroups = trackGroups;
      this.length = trackGroups.length;
    }

    public TrackGroupArray getTrackGroups(int rendererIndex) {
      return trackGroups[rendererIndex];
    }
  }
}
