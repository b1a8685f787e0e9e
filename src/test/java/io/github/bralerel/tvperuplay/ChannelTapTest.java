/*
 * Checks what a channel tap does, by signal count, on the open-signal feed. One signal starts
 * PrevActivity with the stream, mime, names and player type. Three signals open a stream choice
 * dialog and start playback only after a row is picked and confirmed. No signals shows a toast.
 */
package io.github.bralerel.tvperuplay;

import static io.github.bralerel.tvperuplay.CanalActivityTest.B;
import static io.github.bralerel.tvperuplay.CanalActivityTest.cards;
import static io.github.bralerel.tvperuplay.CanalActivityTest.open;
import static io.github.bralerel.tvperuplay.CanalActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w600dp-h2000dp")
public class ChannelTapTest extends AppTestBase {

    /** One stream plays at once, several are offered in a dialog, none is reported. */
    @Test
    public void tapOpensTheStreamOrOffersTheChoice() {
        CanalActivity activity = open(0, "Señal Abierta", B + "/canales/abierta", 0);
        RecyclerView rv = cards(activity, R.id.rvCanales);
        Intent prev = tap(activity, rv, 0);
        assertEquals(PrevActivity.class.getName(), prev.getComponent().getClassName());
        assertEquals(B + "/hls/uno.m3u8", prev.getStringExtra("getStream"));
        assertEquals("m3u8", prev.getStringExtra("getMime"));
        assertEquals("Canal Uno", prev.getStringExtra("canalName"));
        assertEquals("Señal Abierta", prev.getStringExtra("getCategoria"));
        assertEquals("mobile", prev.getStringExtra("getTypePlayer"));

        // Card 1 has three signals, so the tap starts nothing and opens the dialog instead.
        assertNull(tap(activity, rv, 1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.selectStream), shadowOf(dialog).getTitle());
        ListView list = (ListView) shadowOf(dialog).getView();
        assertEquals("Movil", ((TextView) list.getAdapter().getView(2, null, list)).getText());
        // Choosing row 2, labelled Movil, before pressing the positive button makes the started
        // stream that row's address.
        list.performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so any work queued by the button runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(B + "/hls/dos-movil.m3u8", shadowOf(activity).getNextStartedActivity().getStringExtra("getStream"));

        // Card 2 has zero signals, so no activity starts and the toast says so.
        assertNull(tap(activity, rv, 2));
        assertEquals("No hay señales disponibles", ShadowToast.getTextOfLatestToast());
    }
}
