/*
 * Hides the status and navigation bars of the given activity for full-screen playback by setting
 * system UI flags on its decor view. The public Runnable wraps the same call, so it can be posted
 * to run again later, for example after the bars come back.
 */
package io.github.bralerel.tvperuplay.util;

import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class UIBarsLayout {
    private AppCompatActivity activity;
    public Runnable decor_view_settings;

    public UIBarsLayout(AppCompatActivity activity){
        this.activity = activity;
        decor_view_settings = new Runnable() {
            @Override
            public void run() {
                startUIPlayer();
            }
        };
    }

    public void startUIPlayer() {
        // From KitKat on, immersive sticky mode lets a swipe show the bars only briefly, and the
        // layout flags keep the content from resizing. On older versions the bars are only hidden,
        // and the first touch brings them back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
