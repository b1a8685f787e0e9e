/*
 * Checks the news screen against the feed served by ReplacementServer. The list fills
 * asynchronously, so the first test waits for both rows, reads their texts, then taps each row and
 * inspects the AlertDialog it opens. The second test calls NewDAL directly, with no activity
 * involved.
 */
package io.github.bralerel.tvperuplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import io.github.bralerel.tvperuplay.DAL.NewDAL;

import localserver.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NewsActivityTest extends AppTestBase {

    /**
     * Finds a view by id inside one row and reads its text. The cast fails with ClassCastException
     * if the id names a view that is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The feed's items are listed; only the item whose button flag is true offers its link. */
    @Test
    public void listsTheFeedAndOpensTheTutorialLink() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lstNews);
        // Rows exist only after the feed has loaded and the adapter is bound, so reading children
        // earlier would see none.
        await(() -> list.getChildCount() == 2);
        assertEquals("Bienvenido", text(list.getChildAt(0), R.id.ModTxtTitle));
        assertEquals("Mira como elegir una señal & verla.", text(list.getChildAt(0), R.id.ModTxtDescription));
        assertEquals("Mantenimiento", text(list.getChildAt(1), R.id.ModTxtTitle));
        assertEquals("Algunas señales \"en vivo\" vuelven pronto.", text(list.getChildAt(1), R.id.ModTxtDescription));

        // Row 0 carries a link. Its dialog shows the description as the message, plus a neutral
        // button that should start an ACTION_VIEW intent for the tutorial page.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mira como elegir una señal & verla.", shadowOf(dialog).getMessage().toString());
        assertEquals("Ver Tutorial", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs the tasks the click posted to the main looper, so the started intent is recorded
        // before getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ReplacementServer.BASE + "/pages/tutorial", view.getDataString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Algunas señales \"en vivo\" vuelven pronto.", shadowOf(dialog).getMessage().toString());
        // Row 1 has no link, so the neutral button exists but is hidden. assertNotEquals accepts
        // either INVISIBLE or GONE.
        assertNotEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }

    /** A feed address the server answers 404 leaves the list empty without throwing. */
    @Test
    public void missingFeedLeavesTheListEmpty() {
        // The check right after getJsoup relies on lstNews being filled, or left empty, within the
        // call itself.
        NewDAL dal = new NewDAL();
        dal.getJsoup(ReplacementServer.BASE + "/news-missing");
        assertTrue(dal.lstNews.isEmpty());
    }
}
