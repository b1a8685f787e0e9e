package io.github.bralerel.tvperuplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.cast.framework.CastContext;
import com.google.firebase.auth.FirebaseAuth;

import io.github.bralerel.tvperuplay.util.Constant;

import java.util.function.BooleanSupplier;

import localserver.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests: the replacement server, a signed-in local account, and waiting on the main looper.
 * Stand-ins keep their state for the whole JVM, so each test leaves them as it found them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServerAndSignIn() {
        ReplacementServer.start();
        ReplacementServer.clearRequests();
        FirebaseAuth.getInstance().signInLocal("local-1", "Usuario Local", "usuario@local.test", null, Constant.GoogleProvider);
    }

    @After
    public void resetStandIns() {
        CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().endCurrentSession(true);
        FirebaseAuth.getInstance().signOut();
        for (String sku : BuyActivity.skus) {
            BillingClient.setSubscribed(sku, false);
        }
    }

    /** Runs the main looper every 20 ms until the condition holds, for at most 10 s. */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}
