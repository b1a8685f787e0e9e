/*
 * Tests how CanalActivity loads each category type from the local server at B and lists the
 * result. The static helpers open, cards, texts and tap are shared with the other screen tests.
 * open starts the activity with a category's extras, and cards waits for the grid to lay out.
 * texts reads a view's text off each card in order, and tap clicks a card and returns the intent
 * it started, or null when it started none.
 */
package io.github.bralerel.tvperuplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.github.bralerel.tvperuplay.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w600dp-h2000dp")
public class CanalActivityTest extends AppTestBase {
    /**
     * Address of ReplacementServer, which AppTestBase starts before each test.
     */
    static final String B = "http://127.0.0.1:18089";

    /** Starts CanalActivity with the extras CategoriaADT sends (after MainActivity set the preferences). */
    static CanalActivity open(int codigo, String name, String url, int type) {
        Application app = RuntimeEnvironment.getApplication();
        // CanalActivity itself never sets the static SharedPrefs field, so the helper sets it
        // before building the activity.
        SharedPrefs.preferencias = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        Intent intent = new Intent(app, CanalActivity.class).putExtra("getCodigo", codigo).putExtra("getName", name)
                .putExtra("getUrl", url).putExtra("getImageDetail", B + "/img/detalle.png").putExtra("getType", type);
        return Robolectric.buildActivity(CanalActivity.class, intent).setup().get();
    }

    static RecyclerView cards(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // The load runs in a background task, so the grid has no children until await has idled
        // the main looper past onPostExecute.
        await(() -> rv.getChildCount() > 0);
        return rv;
    }

    static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static Intent tap(Activity activity, RecyclerView rv, int card) {
        rv.getChildAt(card).performClick();
        // Also consumes the recorded start, so each call sees only activities started since the
        // previous call.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void feedCategoryListsItsChannelsWithTheirSignalCount() {
        RecyclerView rv = cards(open(0, "Señal Abierta", B + "/canales/abierta", 0), R.id.rvCanales);
        assertEquals(Arrays.asList("Canal Uno", "Canal Dos", "Canal Tres", "Canal Oro"), texts(rv, R.id.name));
        // The feed gives each channel its signal count, zero included, shown as "0 señales" for
        // Canal Tres.
        assertEquals(Arrays.asList("1 señales", "3 señales", "0 señales", "1 señales"), texts(rv, R.id.streams));
    }

    /** The encrypted list builds live addresses from its user/pass config; the plain one renames its keys. */
    @Test
    public void externalListsGiveTheStreamAddresses() {
        // Type 2 takes a JSON url holding the list's address and a key flag; with key true, card 1
        // plays from /live/u1/p1/102.m3u8.
        CanalActivity crypt = open(3, "Externa", "{\"url\":\"" + B + "/externa/crypt\",\"key\":true}", 2);
        RecyclerView rv = cards(crypt, R.id.rvCanales);
        assertEquals(Arrays.asList("Externa Uno", "Externa Dos"), texts(rv, R.id.name));
        assertEquals(B + "/live/u1/p1/102.m3u8", tap(crypt, rv, 1).getStringExtra("getStream"));

        CanalActivity plain = open(4, "Externa Libre", "{\"url\":\"" + B + "/externa/plain\",\"key\":false}", 2);
        rv = cards(plain, R.id.rvCanales);
        assertEquals(Arrays.asList("Libre Uno", "Libre Dos"), texts(rv, R.id.name));
        assertEquals(B + "/hls/libre-dos.m3u8", tap(plain, rv, 1).getStringExtra("getStream"));
    }

    @Test
    public void krakenAppendsTheApiChannelsAfterTheFeed() {
        CanalActivity activity = open(5, "Kraken", B + "/canales/kraken", 3);
        RecyclerView rv = cards(activity, R.id.rvCanales);
        // Type 3 lists the feed's one channel first, then the two API channels; tapping an API
        // channel also passes its referer and user agent.
        assertEquals(Arrays.asList("Kraken Uno", "Api Uno", "Api Dos"), texts(rv, R.id.name));
        Intent api = tap(activity, rv, 1);
        assertEquals(B + "/hls/api-uno.m3u8", api.getStringExtra("getStream"));
        assertEquals(B + "/pages/kraken", api.getStringExtra("getReferer"));
        assertEquals("KrakenAgent/1.0", api.getStringExtra("getUseragent"));
    }

    @Test
    public void unreachableLatinoListSaysSo() {
        // An empty url with type 1 cannot be reached; the screen shows the error toast yet still
        // binds an adapter, with no items.
        CanalActivity activity = open(2, "Latino", "", 1);
        await(() -> "Error al obtener canales".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView rv = activity.findViewById(R.id.rvCanales);
        await(() -> rv.getAdapter() != null);
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
