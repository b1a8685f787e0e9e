// Stand-in for Google Cast: the overlay that introduces the cast button. There is no cast UI here:
// show() shows the title text as a Toast (once per installation when setSingleTime() was asked),
// and remove() tells the dismissed listener.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.Toast;

public interface IntroductoryOverlay {
  void show();

  void remove();

  interface OnOverlayDismissedListener {
    void onOverlayDismissed();
  }

  class Builder {
    private final Activity activity;
    private int titleText;
    private int overlayColor;
    private boolean singleTime;
    private OnOverlayDismissedListener listener;

    /**
     * The menu item is ignored here; Google Cast anchors its overlay to it.
     */
    public Builder(Activity activity, MenuItem menuItem) {
      this.activity = activity;
    }

    public Builder setTitleText(int stringResourceId) {
      titleText = stringResourceId;
      return this;
    }

    /**
     * Kept but never read, since no overlay is drawn; Google Cast colours the overlay with it.
     */
    public Builder setOverlayColor(int colorResourceId) {
      overlayColor = colorResourceId;
      return this;
    }

    public Builder setSingleTime() {
      singleTime = true;
      return this;
    }

    public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
      this.listener = listener;
      return this;
    }

    public IntroductoryOverlay build() {
      final Activity activity = this.activity;
      final int titleText = this.titleText;
      final boolean singleTime = this.singleTime;
      final OnOverlayDismissedListener listener = this.listener;
      return new IntroductoryOverlay() {
        @Override
        public void show() {
          SharedPreferences shown = activity.getSharedPreferences("cast_introductory_overlay", Context.MODE_PRIVATE);
          if (singleTime && shown.getBoolean("shown", false)) {
            return;
          }
          shown.edit().putBoolean("shown", true).apply();
          Toast.makeText(activity, titleText, Toast.LENGTH_LONG).show();
        }

        @Override
        public void remove() {
          if (listener != null) {
            listener.onOverlayDismissed();
          }
        }
      };
    }
  }
}
