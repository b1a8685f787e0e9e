// Stand-in for ExoPlayer: the player. Nothing is decoded here. prepare(source) reports
// STATE_BUFFERING, then opens the source's address on a worker thread (HTTP through the source's
// data source factory) and, on the main thread, reports the tracks (one video renderer) and
// STATE_READY when it answers, or a TYPE_SOURCE error carrying the IOException. Reports of an
// earlier prepare, or arriving after release(), are dropped.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
  private final DefaultTrackSelector trackSelector;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final List<EventListener> listeners = new ArrayList<>();
  private boolean playWhenReady;
  private boolean loading;
  private boolean released;
  private int preparation;
  private ExoPlaybackException playbackError;

  SimpleExoPlayer(DefaultTrackSelector trackSelector) {
    this.trackSelector = trackSelector;
  }

  public void addListener(EventListener listener) {
    listeners.add(listener);
  }

  public void prepare(final MediaSource mediaSource) {
    final int current = ++preparation;
    playbackError = null;
    loading = true;
    trackSelector.setCurrentMappedTrackInfo(null);
    for (EventListener listener : new ArrayList<>(listeners)) {
      listener.onPlayerStateChanged(playWhenReady, STATE_BUFFERING);
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        IOException error = null;
        try {
          mediaSource.open();
        } catch (IOException e) {
          error = e;
        }
        final IOException result = error;
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (!released && current == preparation) {
              report(result);
            }
          }
        });
      }
    }).start();
  }

  private void report(IOException error) {
    loading = false;
    if (error != null) {
      playbackError = ExoPlaybackException.createForSource(error);
      for (EventListener listener : new ArrayList<>(listeners)) {
        listener.onPlayerError(playbackError);
      }
      return;
    }
    TrackGroupArray videoGroups = new TrackGroupArray(1);
    trackSelector.setCurrentMappedTrackInfo(new MappingTrackSelector.MappedTrackInfo(new TrackGroupArray[] {videoGroups}));
    for (EventListener listener : new ArrayList<>(listeners)) {
      listener.onTracksChanged(videoGroups, new TrackSelectionArray());
    }
    for (EventListener listener : new ArrayList<>(listeners)) {
      listener.onPlayerStateChanged(playWhenReady, STATE_READY);
    }
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    this.playWhenReady = playWhenReady;
  }

  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  public boolean isLoading() {
    return loading;
  }

  public ExoPlaybackException getPlaybackError() {
    return playbackError;
  }

  /** There is one window (the prepared source). */
  public int getCurrentWindowIndex() {
    return 0;
  }

  /** Nothing is decoded here, so the position stays at the start. */
  public long getContentPosition() {
    return 0;
  }

  /** The single renderer, index 0, is the video renderer. */
  public int getRendererType(int index) {
    if (index != 0) throw new IndexOutOfBoundsException("renderer " + index);
    return C.TRACK_TYPE_VIDEO;
  }

  public void release() {
    released = true;
    loading = false;
    listeners.clear();
  }
}
