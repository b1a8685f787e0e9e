/*
 * Tests the settings screen. open() stores a user code, starts SettingsActivity and waits for its
 * five rows, and tap() clicks a row by position. Results are read from SharedPrefs, dialogs,
 * started intents, the POSTs logged by ReplacementServer, and Snackbar text found by walking the
 * view tree.
 */
package io.github.bralerel.tvperuplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;

import io.github.bralerel.tvperuplay.util.Constant;
import io.github.bralerel.tvperuplay.util.SharedPrefs;
import io.github.bralerel.tvperuplay.util.mFirebaseRemoteConfig;

import localserver.ReplacementServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ListView creates views only for rows that fit on screen. A 2000dp-tall screen makes all five
 * rows children at once, so getChildAt(i) is the row at position i.
 */
@Config(qualifiers = "w600dp-h2000dp")
public class SettingsActivityTest extends AppTestBase {

    private SettingsActivity activity;
    private ListView list;

    private void open() {
        Context app = RuntimeEnvironment.getApplication();
        // Binds SharedPrefs to the app's private preferences before the user code is written
        // through it.
        SharedPrefs.preferencias = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        SharedPrefs.setUserCodigo(42);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        list = activity.findViewById(R.id.lstConfiguracion);
        // Rows appear asynchronously, and tap() and the assertions index children, so all five
        // must exist first.
        await(() -> list.getChildCount() == 5);
    }

    private void tap(int position) {
        // The position doubles as the row id. With no scrolling, child index and adapter position
        // are the same.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a Snackbar text view showing exactly this message. Starting from the
     * decor view covers the whole window the Snackbar is attached to.
     */
    private static boolean snackbarShows(View v, String message) {
        // The id is checked first, so the cast to TextView runs only on the Snackbar's text view.
        if (v.getId() == com.google.android.material.R.id.snackbar_text && ((TextView) v).getText().toString().equals(message)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (snackbarShows(((ViewGroup) v).getChildAt(i), message)) return true;
            }
        }
        return false;
    }

    private void awaitSnackbar(String message) {
        await(() -> snackbarShows(activity.getWindow().getDecorView(), message));
    }

    private long posts(String path) {
        // Only POSTs count, so a GET to the same path is not counted.
        return ReplacementServer.requests().stream().filter(r -> r.method().equals("POST") && r.path().equals(path)).count();
    }

    /** The signed-in profile and the five settings items. */
    @Test
    public void showsProfileAndItems() {
        open();
        assertEquals("Usuario Local", text(activity.getWindow().getDecorView(), R.id.txtNombreUsuario));
        assertEquals("Correo: usuario@local.test", text(activity.getWindow().getDecorView(), R.id.txtEmailUsuario));
        assertEquals("Código de usuario: 42", text(activity.getWindow().getDecorView(), R.id.txtCodigoUsuario));
        String[] titles = activity.getResources().getStringArray(R.array.arrSettingsT);
        String[] lines = activity.getResources().getStringArray(R.array.arrSettingsM);
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], text(list.getChildAt(i), android.R.id.text1));
            assertEquals(lines[i], text(list.getChildAt(i), android.R.id.text2));
        }
    }

    /** "Player Go" is stored only once its package is installed; until then the install prompt shows. */
    @Test
    public void playerChoiceNeedsThePackage() {
        open();
        tap(0);
        // activity.dialog is the player-choice list, and item 1 is Player Go. With its package
        // absent, OK opens a second alert, stores nothing and leaves the choice open.
        AlertDialog choice = activity.dialog;
        ListView options = (ListView) shadowOf(choice).getView();
        // A null view is enough here; the click is identified by its position.
        options.performItemClick(null, 1, 1);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Necesita tener instalado PLAYER GO", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, (int) SharedPrefs.getPlayerConfig());
        assertTrue(choice.isShowing());

        // Once a package with the player's name is installed, the same OK stores 1 and closes the
        // choice.
        PackageInfo info = new PackageInfo();
        info.packageName = Constant.PackagePlayer;
        shadowOf(activity.getPackageManager()).installPackage(info);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, (int) SharedPrefs.getPlayerConfig());
        assertFalse(choice.isShowing());
    }

    /** Buy and Coins open their screens. */
    @Test
    public void buyAndCoinsOpenTheirScreens() {
        open();
        // Positions 1 and 3 open the Buy and Coins screens. Positions 2 (sync) and 4 (logout) are
        // covered by the tests below.
        tap(1);
        assertEquals(BuyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(3);
        assertEquals(InkaCoinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sync: unreachable API, refused licence (paid flag cleared, Google checked), then a stored Google subscription. */
    @Test
    public void syncsTheSubscription() throws Exception {
        open();
        // Port 1 on localhost refuses connections, so the sync fails and shows the manual-sync
        // error.
        SharedPrefs.setUrlApi("http://127.0.0.1:1");
        tap(2);
        awaitSnackbar(activity.getString(R.string.syncAccountErrorManual));

        // Points the API back at the local server, sets the paid flag and marks the annual VIP SKU
        // subscribed in the billing client.
        SharedPrefs.setUrlApi(new mFirebaseRemoteConfig().firebaseconfig.getString("url_api"));
        SharedPrefs.setIsSuscriptionPay(true);
        BillingClient.setSubscribed(Constant.VIP_ANUAL, true);
        tap(2);
        awaitSnackbar("Sincronizado Correctamente");
        // The refused licence clears the paid flag, and the billing check then marks the Google
        // subscription.
        assertFalse(SharedPrefs.getIsSuscriptionPay());
        assertTrue(SharedPrefs.getIsSuscriptionGoogle());
        ReplacementServer.Request sync = ReplacementServer.requests().stream().filter(r -> r.path().equals("/getUserSuscription")).findFirst().get();
        // The POST body is JSON carrying the user code that open() stored.
        assertEquals(42, new JSONObject(sync.body()).getInt("CodUser"));

        // With the log cleared, a third sync must be answered from the stored Google subscription
        // without sending any new POST.
        ReplacementServer.clearRequests();
        tap(2);
        awaitSnackbar(activity.getString(R.string.AccountGoogleLicence));
        assertEquals(0, posts("/getUserSuscription"));
    }

    /** Logout signs out, forgets the stored user and closes the screen. */
    @Test
    public void logoutSignsOutAndCloses() {
        open();
        tap(4);
        // Logout leaves no signed-in Firebase user and resets the stored user code to 0.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(0, (int) SharedPrefs.getUserCodigo());
        assertTrue(activity.isFinishing());
    }
}
