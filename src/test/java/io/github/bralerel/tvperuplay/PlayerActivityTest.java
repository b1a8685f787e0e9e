/*
 * Drives PlayerActivity along the user's path. play() taps a Resolvers channel, lets PrevActivity
 * resolve it, and builds the player from the intent PrevActivity starts. Requests the player makes
 * are read back from ReplacementServer's log. Each controller is paused, stopped and destroyed
 * before the next one is built. Tests cover request headers, the on-screen controls, and the
 * retry-then-close path when a stream fails.
 */
package io.github.bralerel.tvperuplay;

import static io.github.bralerel.tvperuplay.PrevActivityTest.B;
import static io.github.bralerel.tvperuplay.PrevActivityTest.handOff;
import static io.github.bralerel.tvperuplay.PrevActivityTest.prev;
import static io.github.bralerel.tvperuplay.PrevActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import io.github.bralerel.tvperuplay.util.SharedPrefs;
import io.github.bralerel.tvperuplay.util.mFirebaseRemoteConfig;

import localserver.ReplacementServer;
import localserver.ReplacementServer.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayerActivityTest extends AppTestBase {

    /**
     * The channel number is an adapter position in the Resolvers list. setup() runs create, start
     * and resume, so the returned controller holds a visible activity.
     */
    static ActivityController<PlayerActivity> play(int channel) {
        return Robolectric.buildActivity(PlayerActivity.class, handOff(prev(tap(channel)))).setup();
    }

    /**
     * Waits until the server has logged a request for this exact path, query string included, then
     * returns the first such request. Later requests to the same path are ignored.
     */
    static Request fetched(String path) {
        await(() -> ReplacementServer.requests().stream().anyMatch(r -> r.path().equals(path)));
        return ReplacementServer.requests().stream().filter(r -> r.path().equals(path)).findFirst().get();
    }

    @Test
    public void playerFetchesWithRefererHeadersAndToken() {
        // Channel 15 carries custom headers. The player must send them, together with a Referer
        // equal to the stream address itself.
        ActivityController<PlayerActivity> headers = play(15);
        Request r = fetched("/hls/cabeceras.m3u8");
        assertEquals(B + "/hls/cabeceras.m3u8", r.header("Referer"));
        assertEquals("abc", r.header("X-Custom"));
        headers.pause().stop().destroy();

        // The proxy value from remote config is stored before channel 7 is played. Its resolved
        // URL then ends in proxy=local, and the Token header must carry that same query.
        SharedPrefs.setProxy(new mFirebaseRemoteConfig().firebaseconfig.getString("proxy"));
        ActivityController<PlayerActivity> token = play(7);
        assertEquals("proxy=local", fetched("/hls/newtvplayer.m3u8?proxy=local").header("Token"));
        token.pause().stop().destroy();
    }

    @Test
    public void controlsShowNameToggleBarCycleSizeAndOpenQuality() {
        ActivityController<PlayerActivity> controller = play(0);
        PlayerActivity player = controller.get();
        // Title and subtitle show the channel name and its category.
        assertEquals("Directo", ((TextView) player.findViewById(R.id.app_video_title)).getText().toString());
        assertEquals("Resolvers", ((TextView) player.findViewById(R.id.app_video_subtitle)).getText().toString());

        View top = player.findViewById(R.id.app_video_top_box);
        // Each tap on the video area flips the top bar, so two taps bring it back to VISIBLE.
        player.findViewById(R.id.app_content_video).performClick();
        assertEquals(View.GONE, top.getVisibility());
        player.findViewById(R.id.app_content_video).performClick();
        assertEquals(View.VISIBLE, top.getVisibility());

        PlayerView view = player.findViewById(R.id.player_view);
        // Resize mode starts at 3, and each size tap steps it and toasts its name: 3 to 0
        // (NORMAL), then back to 3 (FULLSCREEN). The third tap is not checked here; it leaves the
        // stored index at 1, which the new activity below reads back.
        assertEquals(3, view.getResizeMode());
        player.findViewById(R.id.app_video_size).performClick();
        assertEquals("NORMAL", ShadowToast.getTextOfLatestToast());
        assertEquals(0, view.getResizeMode());
        player.findViewById(R.id.app_video_size).performClick();
        assertEquals("FULLSCREEN", ShadowToast.getTextOfLatestToast());
        assertEquals(3, view.getResizeMode());
        player.findViewById(R.id.app_video_size).performClick();

        // The quality dialog needs mapped track info, which appears only once the player has
        // reported its tracks. The tap therefore waits for it.
        await(() -> player.trackSelector.getCurrentMappedTrackInfo() != null);
        player.findViewById(R.id.app_video_calidad).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Video", shadowOf(dialog).getTitle().toString());

        player.findViewById(R.id.app_video_finish).performClick();
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();

        // A fresh activity built from the same intent shows that the size choice persisted in
        // SharedPrefs: index 1 restores resize mode 0.
        ActivityController<PlayerActivity> next = Robolectric.buildActivity(PlayerActivity.class, player.getIntent()).setup();
        assertEquals(1, (int) SharedPrefs.getIndexSizePlayer());
        assertEquals(0, ((PlayerView) next.get().findViewById(R.id.player_view)).getResizeMode());
        next.pause().stop().destroy();
    }

    @Test
    public void failingStreamRetriesThreeTimesThenShowsTheCauseAndCloses() {
        // Channel 16's stream answers 404. Four toasts appear in all: the last names the cause
        // with the response code, and the ones before it include "Reintentando....". After that
        // the activity finishes.
        ActivityController<PlayerActivity> controller = play(16);
        await(() -> controller.get().isFinishing());
        assertEquals("Error al reproducir esta señal: Response code: 404", ShadowToast.getTextOfLatestToast());
        assertEquals(4, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Reintentando...."));
        controller.pause().stop().destroy();

        // An RTMP source is retried as itself, so its own cause shows.
        ActivityController<PlayerActivity> rtmp = play(14);
        // Same flow as above, but the error comes from the RTMP source rather than an HTTP
        // response.
        await(() -> rtmp.get().isFinishing());
        assertEquals("Error al reproducir esta señal: RTMP is not available here", ShadowToast.getTextOfLatestToast());
        rtmp.pause().stop().destroy();
    }
}
