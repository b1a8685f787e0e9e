/*
 * Applies a font loaded from the app's assets/fonts folder to a span of text, both when the text
 * is measured and when it is drawn. The constructor resolves the font by file name through a
 * static cache and loads it from the assets only on a miss, so repeated spans reuse one Typeface.
 */
package io.github.bralerel.tvperuplay.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

public class TypefaceSpan extends MetricAffectingSpan {
    /** An <code>LruCache</code> for previously loaded typefaces. */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

    private Typeface typeface;

    public TypefaceSpan(Context context, String typefaceName) {
        typeface = typefaceCache.get(typefaceName);

        if (typeface == null) {
            // Loads through the application context, so the cached Typeface does not hold a
            // reference to the caller's activity.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", typefaceName));
            // Cache the loaded Typeface
            typefaceCache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {

        // The font is set here as well as in updateDrawState, so the measured widths match the
        // drawn glyphs.
        p.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {

        tp.setTypeface(typeface);
    }
}
