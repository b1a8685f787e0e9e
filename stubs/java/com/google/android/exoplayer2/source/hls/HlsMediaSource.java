// Stand-in for ExoPlayer: an HLS source. Here the playlist is not parsed: its address is opened
// through the data source factory like a single media file's.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource {
  private HlsMediaSource() {}

  public static final class Factory extends ExtractorMediaSource.Factory {
    public Factory(DataSource.Factory dataSourceFactory) {
      super(dataSourceFactory);
    }
  }
}
