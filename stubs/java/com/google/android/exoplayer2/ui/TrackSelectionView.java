// Stand-in for ExoPlayer: the track choice view and its dialog. The view lists nothing here (the
// stand-in player has no real tracks); it keeps the two option flags it is given.
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class TrackSelectionView extends LinearLayout {
  private boolean showDisableOption;
  private boolean allowAdaptiveSelections;

  public TrackSelectionView(Context context) {
    super(context);
  }

  public static Pair<AlertDialog, TrackSelectionView> getDialog(Activity activity, CharSequence title,
      DefaultTrackSelector trackSelector, int rendererIndex) {
    TrackSelectionView view = new TrackSelectionView(activity);
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle(title)
        .setView(view)
        .setPositiveButton(android.R.string.ok, null)
        .setNegativeButton(android.R.string.cancel, null)
        .create();
    return Pair.create(dialog, view);
  }

  public void setShowDisableOption(boolean showDisableOption) {
    this.showDisableOption = showDisableOption;
  }

  public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
    this.allowAdaptiveSelections = allowAdaptiveSelections;
  }
}
