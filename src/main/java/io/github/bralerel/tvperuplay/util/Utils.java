/*
 * Static helpers shared by the screens: a package check, the Google subscription check, sign-out,
 * toasts and a days-to-seconds duration text.
 */
package io.github.bralerel.tvperuplay.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;

import io.github.bralerel.tvperuplay.BuyActivity;

public class Utils {

    public static boolean isPackageInstalled(String packageName, Context context) {
        // getPackageInfo throws NameNotFoundException for a package that is absent, which becomes
        // false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Stores whether any of the VIP SKUs is subscribed through Google billing.
     */
    public static void verifySuscriptionGoogle(Activity activity) {
        BillingClient billingClient = BillingClient.newInstance(activity);
        Boolean subscribed = false;
        for (String sku : BuyActivity.skus) {
            // The short-circuit || stops asking billing once one SKU is subscribed; if the second
            // SKU is subscribed, isSubscribed is called only twice.
            subscribed = subscribed || billingClient.isSubscribed(sku);
        }
        SharedPrefs.setIsSuscriptionGoogle(subscribed);
    }

    /**
     * Signs out, forgets the user's stored data and closes the app's screens.
     */
    public static void logout(Activity activity) {
        FirebaseAuth.getInstance().signOut();
        // SharedPrefs.preferencias must already be set, as the screens do in onCreate; apply
        // writes the cleared store asynchronously.
        SharedPrefs.preferencias.edit().clear().apply();
        activity.finishAffinity();
    }

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static String getMensajeFin(long dias, long horas, long minutos, long segundos) {
        // Calling it with (1, 2, 3, 4) gives "1 días 2 horas 3 minutos 4 segundos"; values are not
        // normalized, so 90 minutes stays 90.
        return dias + " días " + horas + " horas " + minutos + " minutos " + segundos + " segundos";
    }
}
