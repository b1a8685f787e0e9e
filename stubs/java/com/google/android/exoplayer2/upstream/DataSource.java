// Stand-in for ExoPlayer: data sources. Here a factory opens an address once and checks that the
// media can be had.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
  interface Factory {
    /** Opens uri; throws when it cannot be opened or is not answered with success. */
    void open(Uri uri) throws IOException;
  }
}
