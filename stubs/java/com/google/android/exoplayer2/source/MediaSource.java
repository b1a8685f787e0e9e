// Stand-in for ExoPlayer: a media source. Here a source only knows how to open its media once,
// which the stand-in player does on a worker thread when it is prepared.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
  /** Opens the media; throws when it cannot be had. Called off the main thread. */
  void open() throws IOException;
}
