/*
 * Checks that leaving the app through an interstitial earns one coin, from both the category grid
 * and the preview screen. Each time the ad listener's onAdLeftApplication fires, a POST to /coin
 * carries the amount and the user code. The stored count rises only after the server answers. With
 * the API address pointed at a closed port, the count stays where it was.
 */
package io.github.bralerel.tvperuplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;

import io.github.bralerel.tvperuplay.util.SharedPrefs;

import java.util.List;
import java.util.stream.Collectors;

import localserver.ReplacementServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class CoinTest extends AppTestBase {

    /**
     * Bodies of the POST /coin requests the server recorded since clearRequests ran before the
     * test.
     */
    private static List<String> coinPosts() {
        return ReplacementServer.requests().stream().filter(r -> r.method().equals("POST") && r.path().equals("/coin"))
                .map(ReplacementServer.Request::body).collect(Collectors.toList());
    }

    /** Leaving the app through the category or the preview interstitial earns a coin, only when the API answers success. */
    @Test
    public void leavingThroughAnAdEarnsACoin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefs.preferencias = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        SharedPrefs.setUserCodigo(7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rvCategorias);
        await(() -> rv.getAdapter() != null);
        // The ads are read from private fields by reflection, so renaming interstitialAd in
        // CategoriaADT or PrevActivity breaks this test.
        InterstitialAd categoryAd = ReflectionHelpers.getField(rv.getAdapter(), "interstitialAd");
        categoryAd.getAdListener().onAdLeftApplication();
        await(() -> SharedPrefs.getMonedas() == 1);
        JSONObject body = new JSONObject(coinPosts().get(0));
        assertEquals(1, body.getInt("Cantidad"));
        assertEquals(7, body.getInt("CodUser"));

        Intent intent = new Intent(app, PrevActivity.class).putExtra("canalName", "Canal Uno").putExtra("getMime", "m3u8")
                .putExtra("getStream", ReplacementServer.BASE + "/hls/uno.m3u8").putExtra("getTypePlayer", "android");
        PrevActivity prev = Robolectric.buildActivity(PrevActivity.class, intent).setup().get();
        InterstitialAd prevAd = ReflectionHelpers.getField(prev, "interstitialAd");
        prevAd.getAdListener().onAdLeftApplication();
        await(() -> SharedPrefs.getMonedas() == 2);
        assertEquals(2, coinPosts().size());

        // Port 1 on the loopback address refuses the connection, so the coin request fails.
        SharedPrefs.setUrlApi("http://127.0.0.1:1");
        prevAd.getAdListener().onAdLeftApplication();
        // The check is that nothing changes, which await cannot wait for, so the looper is idled
        // for about one second (50 times 20 ms) before asserting.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, (int) SharedPrefs.getMonedas());
    }
}
