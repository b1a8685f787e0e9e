/*
 * Gives every RecyclerView item the same margin, read once from R.dimen.verymin, on all four
 * sides.
 */
package io.github.bralerel.tvperuplay.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.github.bralerel.tvperuplay.R;

public class MarginDecoration extends RecyclerView.ItemDecoration {
    private int margin;

    public MarginDecoration(Context context) {
        margin = context.getResources().getDimensionPixelSize(R.dimen.verymin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items therefore sit two margins apart, while the list edges get one.
        outRect.set(margin, margin, margin, margin);
    }
}
