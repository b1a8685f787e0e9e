/*
 * Launches the outside screens a navigation drawer offers: store rating, messaging, support mail,
 * sharing, the app's own settings and news screens, and several social pages. Most methods first
 * try an app-specific URI and, if starting it throws (typically because no installed app handles
 * that scheme), fall back to the matching web URL in a browser. The fallback launch is not
 * wrapped, so if nothing can open it the exception reaches the caller. All launches go through the
 * one Activity held.
 */
package io.github.bralerel.tvperuplay.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import io.github.bralerel.tvperuplay.NewsActivity;
import io.github.bralerel.tvperuplay.SettingsActivity;

import java.util.List;

public class ActionDrawer {

    private Activity activity;

    public ActionDrawer(Activity activity) {
        this.activity = activity;
    }

    public void califApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme opens the store app on this package's page; the https store link is
        // the fallback when no store app can handle it.
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    public void sendMessage() {
        try {
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("fb://messaging/100000000000000"))
            );
        } catch (Exception e) {
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://m.me/examplepage")
                    )
            );
        }
    }

    public void sendMail() {
        try {
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            final PackageManager pm = activity.getPackageManager();
            // Lists every activity that accepts a text/html ACTION_SEND, so the loop can look for
            // the one mail package it targets.
            List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            String className = null;
            // Look for the Gmail app to send the support mail with it
            for (final ResolveInfo info : matches) {
                // A matching entry with a non-empty class name ends the search; a null or empty
                // name is kept but the loop continues, so a later match can replace it.
                if (info.activityInfo.packageName.equals("com.google.android.gm")) {
                    className = info.activityInfo.name;
                    if (className != null && !className.isEmpty()) {
                        break;
                    }
                }
            }

            // An empty class name left by the loop still passes this check; only the case of no
            // matching package at all shows the toast.
            if (className != null) {
                // Naming the class explicitly skips the chooser and opens that mail app directly
                // with recipient and subject filled in.
                emailIntent.setClassName("com.google.android.gm", className);
                emailIntent.setData(Uri.parse("soporte@mail.example"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"soporte@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Soporte TV PERU PLAY - v.1.4");
                activity.startActivity(emailIntent);
            } else {
                Utils.showToast(activity, "Es necesario tener Gmail instalado");
            }
        }catch (Exception e)
        {
            // Any failure while querying or launching is printed and swallowed; the user gets no
            // message.
            e.printStackTrace();
        }
    }

    public void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Descarga TV PERU PLAY desde http://www.tvapp.example/ ";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "TV PERU PLAY");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // No chooser is created, so the system decides how to present the share targets.
        activity.startActivity(sharingIntent);
    }

    public void settingsAct() {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public void newsAct() {
        activity.startActivity(new Intent(activity, NewsActivity.class));
    }

    public void openFacebookFansPage() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"))
            );
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")));
        }
    }

    public void openFacebookGroupPublish(String url) {
        try {
            // The given url is inserted unencoded as the href of the app's web-modal link; without
            // the app, the same url opens directly.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + url))
            );
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void openFacebookGroup() {
        try {
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/200000000000000"))
            );
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/examplegroup")));
        }
    }

    public void openGooglePlus() {
        // This link and the one below have no app-specific attempt and go straight to ACTION_VIEW.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/u/0/communities/100000000000000000000")
        ));
    }

    public void openYoutube() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000")
        ));
    }
}
