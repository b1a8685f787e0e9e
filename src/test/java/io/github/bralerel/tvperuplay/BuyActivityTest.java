/*
 * Checks that a gold channel sends the user to the plans screen until a purchase ends paid. Paying
 * with a SKU that is not marked subscribed shows a toast and keeps both the plans open and the
 * gold card locked. Paying with the marked SKU finishes the screen, and the same card then opens
 * the preview with its stream.
 */
package io.github.bralerel.tvperuplay;

import static io.github.bralerel.tvperuplay.CanalActivityTest.B;
import static io.github.bralerel.tvperuplay.CanalActivityTest.cards;
import static io.github.bralerel.tvperuplay.CanalActivityTest.open;
import static io.github.bralerel.tvperuplay.CanalActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import io.github.bralerel.tvperuplay.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall screen lets the grid lay out every card as a child view, which tap reaches by index.
 */
@Config(qualifiers = "w600dp-h2000dp")
public class BuyActivityTest extends AppTestBase {

    /** A gold stream opens the plans until a plan's purchase ends paid. */
    @Test
    public void goldStreamNeedsAPaidPlan() {
        CanalActivity canal = open(0, "Señal Abierta", B + "/canales/abierta", 0);
        RecyclerView rv = cards(canal, R.id.rvCanales);
        Intent buy = tap(canal, rv, 3);
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        BuyActivity activity = Robolectric.buildActivity(BuyActivity.class, buy).setup().get();
        ListView plans = activity.findViewById(R.id.lstPlanes);
        assertEquals(6, plans.getCount());

        // Only Constant.VIP_ANUAL is marked subscribed, so row 0 (VIP_SEMANAL) must end unpaid and
        // row 5 (VIP_ANUAL) paid.
        BillingClient.setSubscribed(Constant.VIP_ANUAL, true);
        plans.performItemClick(plans.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.compraNoRealizada), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(BuyActivity.class.getName(), tap(canal, rv, 3).getComponent().getClassName());

        plans.performItemClick(plans.getChildAt(5), 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Card 3 is Canal Oro; its stream becomes reachable only once the subscription is stored.
        Intent prev = tap(canal, rv, 3);
        assertEquals(PrevActivity.class.getName(), prev.getComponent().getClassName());
        assertEquals(B + "/hls/oro.m3u8", prev.getStringExtra("getStream"));
    }
}
