// Stand-in for the ExoPlayer RTMP extension: there is no RTMP library here, so opening always
// fails with an IOException.
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class RtmpDataSourceFactory implements DataSource.Factory {
  @Override
  public void open(Uri uri) throws IOException {
    throw new IOException("RTMP is not available here");
  }
}
