// Stand-in for ExoPlayer: the player's states and its event listener.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
  int STATE_BUFFERING = 2;
  int STATE_READY = 3;

  /**
   * Only four callbacks here; ExoPlayer's listener also has others, such as onTimelineChanged and
   * onLoadingChanged.
   */
  interface EventListener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPositionDiscontinuity(int reason);

    void onPlayerError(ExoPlaybackException error);

    void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);
  }

  abstract class DefaultEventListener implements EventListener {
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

    @Override
    public void onPositionDiscontinuity(int reason) {}

    @Override
    public void onPlayerError(ExoPlaybackException error) {}

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
  }
}
