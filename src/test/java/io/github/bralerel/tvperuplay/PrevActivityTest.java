/*
 * Exercises PrevActivity, which turns a tapped channel into a playable address and hands it on.
 * tap() builds a CanalActivity for the Resolvers category and returns the intent its channel card
 * starts. prev() runs PrevActivity on that intent, and handOff() waits for the intent PrevActivity
 * starts next. PlayerActivityTest imports these helpers and B statically, so their signatures and
 * the channel positions they rely on are shared. Tests cover ads versus subscribers, each
 * channel's resolver, web pages, the external player, Cast and resolver dead ends.
 */
package io.github.bralerel.tvperuplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import io.github.bralerel.tvperuplay.util.Constant;
import io.github.bralerel.tvperuplay.util.SharedPrefs;
import io.github.bralerel.tvperuplay.util.mFirebaseRemoteConfig;

import java.util.Collections;

import localserver.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class PrevActivityTest extends AppTestBase {
    /**
     * Short alias for the local server's base address. Most expected URLs here and in
     * PlayerActivityTest are built from it.
     */
    static final String B = ReplacementServer.BASE;

    /** Keeps the WebView that PrevActivity creates and hands a client to. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so a test can reach the WebView with no handle on PrevActivity. It holds
         * whichever WebView last received a client.
         */
        static WebView last;
        /**
         * Robolectric injects the WebView this shadow belongs to.
         */
        @RealObject WebView real;

        @Implementation
        protected void setWebViewClient(WebViewClient client) {
            // Calling super keeps ShadowWebView's own record, so getWebViewClient() still returns
            // this client.
            super.setWebViewClient(client);
            last = real;
        }
    }

    /** Opens the "Resolvers" category and taps the channel at this position; returns the PrevActivity intent. */
    static Intent tap(int position) {
        // Starts the category screen with the name and list address it reads from its extras. The
        // position passed in indexes the channel list served at that address.
        Intent category = new Intent(RuntimeEnvironment.getApplication(), CanalActivity.class)
                .putExtra("getName", "Resolvers").putExtra("getUrl", B + "/canales/resolvers");
        CanalActivity canales = Robolectric.buildActivity(CanalActivity.class, category).setup().get();
        RecyclerView list = canales.findViewById(R.id.rvCanales);
        await(() -> list.getAdapter() != null);
        // RecyclerView binds only rows in view. The position is scrolled to and awaited before its
        // holder is looked up; otherwise a far position gives a null holder.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cvcanal).performClick();
        // getNextStartedActivity removes the intent from the queue, so a second call on the same
        // CanalActivity would not see it again.
        return shadowOf(canales).getNextStartedActivity();
    }

    static PrevActivity prev(Intent intent) {
        return Robolectric.buildActivity(PrevActivity.class, intent).setup().get();
    }

    /** Waits for the screen PrevActivity hands the stream to. */
    static Intent handOff(PrevActivity prev) {
        // peek leaves the intent queued while polling, and the get below then takes it.
        await(() -> shadowOf(prev).peekNextStartedActivity() != null);
        return shadowOf(prev).getNextStartedActivity();
    }

    @Test
    public void channelTapResolvesAfterNoFillOrAtOnceForSubscriber() {
        Intent tapped = tap(0);
        assertEquals("mobile", tapped.getStringExtra("getTypePlayer"));
        PrevActivity prev = prev(tapped);
        // With no subscription, an interstitial is created. The hand-off waits for its no-fill,
        // and PrevActivity then finishes itself.
        assertNotNull(getField(prev, "interstitialAd"));
        Intent player = handOff(prev);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(B + "/hls/directo.m3u8", player.getStringExtra("getUrl"));
        assertTrue(prev.isFinishing());

        // With the Google subscription flag set, no ad is created. The intent is already started
        // during create(), since it is read without any wait.
        SharedPrefs.setIsSuscriptionGoogle(true);
        prev = Robolectric.buildActivity(PrevActivity.class, tapped).create().get();
        assertNull(getField(prev, "interstitialAd"));
        assertEquals(B + "/hls/directo.m3u8", shadowOf(prev).getNextStartedActivity().getStringExtra("getUrl"));
    }

    @Test
    public void eachMimeReachesThePlayerWithItsUrl() {
        Context app = RuntimeEnvironment.getApplication();
        // Binds SharedPrefs to the app's private preferences before the proxy value is stored.
        SharedPrefs.preferencias = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        SharedPrefs.setProxy(new mFirebaseRemoteConfig().firebaseconfig.getString("proxy"));
        // Each row pairs a channel position with the URL its resolver must produce. Row 5 points
        // outside B at a fixed HTTPS address. Row 6 is a regular expression, because its
        // 36-character id changes between runs; the escaped question mark matches a literal one.
        String[][] cases = {
                {"1", B + "/hls/mips.m3u8?pk=mips1"},
                {"2", B + "/hls/scrapmips.m3u8?pk=dos1"},
                {"3", B + "/hls/scrap.m3u8"},
                {"4", B + "/hls/latinoweb.m3u8"},
                {"5", "https://127.0.0.1:18089/hls/live/video01/dm.m3u8?auth=dm1"},
                {"6", B + "/hls/tvplayerlatino.m3u8\\?[0-9a-f-]{36}&proxy"},
                {"7", B + "/hls/newtvplayer.m3u8?proxy=local"},
                {"8", B + "/hls/latina.m3u8"},
        };
        for (String[] c : cases) {
            Intent tapped = tap(Integer.parseInt(c[0]));
            Intent player = handOff(prev(tapped));
            String url = player.getStringExtra("getUrl");
            // The message shows both the expected and the actual URL when the check fails.
            assertTrue(c[1] + " <> " + url, c[0].equals("6") ? url.matches(c[1]) : url.equals(c[1]));
            // Every resolver must also pass the channel's original stream address on as
            // refererDefault.
            assertEquals(tapped.getStringExtra("getStream"), player.getStringExtra("refererDefault"));
        }
        // At least one resolver fetched /api/guid along the way.
        assertTrue(ReplacementServer.requests().stream().anyMatch(r -> r.path().equals("/api/guid")));
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void webRegexPlaysTheFirstMatchingResource() {
        // Channel 11 resolves by loading a page in a WebView and watching the resources that page
        // loads.
        PrevActivity prev = prev(tap(11));
        await(() -> RecordingWebView.last != null);
        WebView web = RecordingWebView.last;
        ShadowWebView shadow = shadowOf(web);
        assertEquals(B + "/pages/webregex", shadow.getLastLoadedUrl());
        // A resource that is not a stream only makes the page run a script that starts its video
        // element; nothing is handed on yet.
        shadow.getWebViewClient().onLoadResource(web, B + "/css/page.css");
        assertEquals("javascript:document.querySelector('video').play();", shadow.getLastLoadedUrl());
        assertNull(shadowOf(prev).peekNextStartedActivity());
        // The first matching resource wins: the WebView is destroyed and that URL is handed on.
        // The second match is dropped, so exactly one intent is queued.
        shadow.getWebViewClient().onLoadResource(web, B + "/hls/webregex.m3u8");
        shadow.getWebViewClient().onLoadResource(web, B + "/hls/webregex.m3u8?otra");
        assertTrue(shadow.wasDestroyCalled());
        assertEquals(B + "/hls/webregex.m3u8", shadowOf(prev).getNextStartedActivity().getStringExtra("getUrl"));
        assertNull(shadowOf(prev).getNextStartedActivity());
    }

    @Test
    public void webStreamOpensWebActivityWithItsHeaders() {
        // Channel 10 goes to WebActivity instead of a player. WebActivity loads the page with the
        // channel's extra headers and uses the channel name as its title.
        Intent web = handOff(prev(tap(10)));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        ShadowWebView shadow = shadowOf((WebView) page.findViewById(R.id.webView));
        assertEquals(B + "/pages/web", shadow.getLastLoadedUrl());
        assertEquals(Collections.singletonMap("X-Canal", "web"), shadow.getLastAdditionalHttpHeaders());
        assertEquals("Web", page.getTitle().toString());
    }

    @Test
    public void resolverFailuresShowTheirToast() {
        // Channel 17 yields no stream, so the toast appears and PrevActivity closes. Channel 9's
        // resolver instead fails with an "Error: " toast and starts nothing.
        PrevActivity empty = prev(tap(17));
        await(() -> "Señal no disponible".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(empty.isFinishing());
        PrevActivity limpi = prev(tap(9));
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertNull(shadowOf(limpi).peekNextStartedActivity());
    }

    /** Resolvers that find no stream give up after a bounded number of fetches and close with their toast. */
    @Test
    public void resolverDeadEndsCloseWithTheirToast() {
        prev(tap(18));
        // String.valueOf turns a missing toast, whose text is null, into "null" so the wait does
        // not throw.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error:"));
        // The resolver stops after three fetches of its page instead of looping.
        assertEquals(3, count("/pages/latina-403"));

        PrevActivity iframe = prev(tap(19));
        await(iframe::isFinishing);
        assertEquals("Señal no disponible", ShadowToast.getTextOfLatestToast());
        assertEquals(3, count("/pages/mips-vacio"));

        // A source without "=", a player with neither a source nor an "ea" value, a page that can't be had.
        for (int channel : new int[] {20, 21, 22}) {
            PrevActivity p = prev(tap(channel));
            await(p::isFinishing);
            assertEquals("Señal no disponible", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Counts every logged request to this exact path, whatever its method.
     */
    static long count(String path) {
        return ReplacementServer.requests().stream().filter(r -> r.path().equals(path)).count();
    }

    @Test
    public void externalPlayerGetsTheSameExtras() {
        Intent tapped = tap(0);
        // Player config 1 selects the external player. Its intent targets that package and
        // activity but carries the same extras as the built-in player.
        SharedPrefs.setPlayerConfig(1);
        Intent player = handOff(prev(tapped));
        assertEquals(new ComponentName(Constant.PackagePlayer, Constant.PackagePlayerAct), player.getComponent());
        assertEquals(B + "/hls/directo.m3u8", player.getStringExtra("getUrl"));
        assertEquals("Directo", player.getStringExtra("getName"));
        assertEquals("Resolvers", player.getStringExtra("getCategoria"));
    }

    @Test
    public void castSessionSendsTheResolvedStreamToTheTv() {
        // A Cast session connected before the tap makes PrevActivity send the resolved stream to
        // the receiver instead of starting any screen.
        CastSession session = CastContext.getSharedInstance(RuntimeEnvironment.getApplication())
                .getSessionManager().connectDevice("Sala");
        Intent tapped = tap(4);
        assertEquals("tv", tapped.getStringExtra("getTypePlayer"));
        PrevActivity prev = prev(tapped);
        await(() -> session.getRemoteMediaClient().getMediaInfo() != null);
        MediaInfo media = session.getRemoteMediaClient().getMediaInfo();
        // The media sent carries the resolved URL as its content id and the channel name as its
        // title.
        assertEquals(B + "/hls/latinoweb.m3u8", media.getContentId());
        assertEquals("Latino Web", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertNull(shadowOf(prev).peekNextStartedActivity());

        // The session ends while the stream is resolved: nothing is sent, and nothing breaks.
        Intent late = tap(4);
        // The session is ended after the tap but before PrevActivity is built, so there is no
        // session left when the stream resolves.
        CastContext.getSharedInstance(prev).getSessionManager().endCurrentSession(true);
        PrevActivity ended = prev(late);
        await(ended::isFinishing);
        assertNull(shadowOf(ended).peekNextStartedActivity());
    }
}
