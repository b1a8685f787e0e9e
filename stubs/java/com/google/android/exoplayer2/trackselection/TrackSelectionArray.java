// Stand-in for ExoPlayer: the selected tracks handed to onTracksChanged (used only as a type).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
