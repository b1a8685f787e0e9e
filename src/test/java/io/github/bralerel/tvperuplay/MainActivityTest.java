/*
 * Tests the home screen's category grid, its menu and its cast handling. The first test reads the
 * seven category names and checks that an unavailable category only shows a snackbar. It also
 * checks that an available category passes its code, name, url, detail image and type to
 * CanalActivity. The second test drives the menu items through Robolectric's shadows and connects
 * a cast device to see which screens react.
 */
package io.github.bralerel.tvperuplay;

import static io.github.bralerel.tvperuplay.CanalActivityTest.B;
import static io.github.bralerel.tvperuplay.CanalActivityTest.cards;
import static io.github.bralerel.tvperuplay.CanalActivityTest.tap;
import static io.github.bralerel.tvperuplay.CanalActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.framework.CastContext;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@Config(qualifiers = "w600dp-h2000dp")
public class MainActivityTest extends AppTestBase {

    @Test
    public void homeListsTheCategoriesAndOpensTheTappedOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = cards(main, R.id.rvCategorias);
        assertEquals(Arrays.asList("Señal Abierta", "Resolvers", "Latino", "Externa", "Externa Libre", "Kraken", "Deportes"),
                texts(rv, R.id.name));

        // Card 6, Deportes, is not available, so the tap starts no activity and a snackbar shows
        // the message.
        assertNull(tap(main, rv, 6));
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(main.getString(R.string.textNotAvailable), snackbar.getText().toString());

        Intent canal = tap(main, rv, 5);
        assertEquals(CanalActivity.class.getName(), canal.getComponent().getClassName());
        assertEquals(5, canal.getIntExtra("getCodigo", -1));
        assertEquals("Kraken", canal.getStringExtra("getName"));
        assertEquals(B + "/canales/kraken", canal.getStringExtra("getUrl"));
        assertEquals(B + "/img/detalle.png", canal.getStringExtra("getImageDetail"));
        // Kraken's type 3 is what makes CanalActivity append the API channels.
        assertEquals(3, canal.getIntExtra("getType", -1));
    }

    /**
     * The group-post item opens the post in the Facebook app; rate opens the store, or its web page without one;
     * a cast device brings this screen's overlay, and none for a closed screen.
     */
    @Test
    public void menuOpensTheGroupPostAndRateAndCastShowsItsOverlay() {
        // A second home screen is created and fully destroyed first, so its cast listeners must be
        // gone when the device connects.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        closed.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_group_post);
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, post.getAction());
        assertEquals("fb://facewebmodal/f?href=" + main.getString(R.string.urlgrouppost), post.getDataString());

        shadowOf(main).clickMenuItem(R.id.action_rate);
        // With no activity checking, the store link is started as it is.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + main.getPackageName()));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // Activity checking makes a start with no matching activity fail; the store link has none,
        // so rate falls back to the web page registered just above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.action_rate);
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());

        CastContext.getSharedInstance(main).getSessionManager().connectDevice("Sala");
        // The toast must come from this live screen's context; mContext is read by reflection to
        // tell the screens apart.
        await(() -> ShadowToast.showedToast(main.getString(R.string.connect_to_cast)) && shadowOf(RuntimeEnvironment.getApplication())
                .getShownToasts().stream().anyMatch(t -> ReflectionHelpers.getField(t, "mContext") == main));
        // No toast may carry the destroyed screen as its context, which holds only if onDestroy
        // removed that screen's listeners.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> ReflectionHelpers.getField(t, "mContext") == closed.get()));
    }
}
