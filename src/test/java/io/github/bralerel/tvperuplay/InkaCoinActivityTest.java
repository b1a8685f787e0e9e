/*
 * Checks that the coin screen shows the count stored in SharedPrefs, which is set before the
 * activity is built so onCreate reads 7.
 */
package io.github.bralerel.tvperuplay;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import io.github.bralerel.tvperuplay.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InkaCoinActivityTest extends AppTestBase {

    @Test
    public void showsTheStoredCoins() {
        Application app = RuntimeEnvironment.getApplication();
        // The static preferences field must point at the app's store before setMonedas can write
        // to it.
        SharedPrefs.preferencias = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        SharedPrefs.setMonedas(7);
        InkaCoinActivity activity = Robolectric.buildActivity(InkaCoinActivity.class).setup().get();
        assertEquals("Monedas: 7", ((TextView) activity.findViewById(R.id.txtMonedas)).getText().toString());
    }
}
