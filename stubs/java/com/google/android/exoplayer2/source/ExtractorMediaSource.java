// Stand-in for ExoPlayer: a source for a single media file (e.g. an MPEG-TS stream), opened
// through its data source factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {
  private final DataSource.Factory dataSourceFactory;
  private final Uri uri;

  private ExtractorMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
    this.dataSourceFactory = dataSourceFactory;
    this.uri = uri;
  }

  @Override
  public void open() throws IOException {
    dataSourceFactory.open(uri);
  }

  public static class Factory {
    private final DataSource.Factory dataSourceFactory;

    public Factory(DataSource.Factory dataSourceFactory) {
      this.dataSourceFactory = dataSourceFactory;
    }

    public ExtractorMediaSource createMediaSource(Uri uri) {
      return new ExtractorMediaSource(dataSourceFactory, uri);
    }
  }
}
