// Stand-in for ExoPlayer: the bandwidth meter (used only as an argument; nothing is measured).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
