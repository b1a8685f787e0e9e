/*
 * Adds a SampleSlide built with the news row layout to a bare activity and finds one of that
 * layout's views, showing the fragment inflates the layout it is given. commitNow applies the
 * transaction at once, so the lookup can follow immediately.
 */
package io.github.bralerel.tvperuplay.util;

import static org.junit.Assert.assertNotNull;

import androidx.appcompat.app.AppCompatActivity;

import io.github.bralerel.tvperuplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SampleSlideTest {

    @Test
    public void showsTheLayoutItIsGiven() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SampleSlide.newInstance(R.layout.item_news)).commitNow();
        assertNotNull(activity.findViewById(R.id.ModTxtTitle));
    }
}
