// Stand-in for ExoPlayer: the renderers factory. Nothing is decoded here; the player built with it
// has a single video renderer.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
  public DefaultRenderersFactory(Context context) {}
}
