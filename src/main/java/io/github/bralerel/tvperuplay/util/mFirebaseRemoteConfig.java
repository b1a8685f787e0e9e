/*
 * Wraps the Firebase Remote Config singleton, installing the in-app defaults and settings with
 * developer mode off when the object is constructed. The field is public, so callers fetch and
 * read values through it.
 */
package io.github.bralerel.tvperuplay.util;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.github.bralerel.tvperuplay.R;

public class mFirebaseRemoteConfig {

    public FirebaseRemoteConfig firebaseconfig = FirebaseRemoteConfig.getInstance();

    public mFirebaseRemoteConfig(){
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        // These defaults answer every key until fetched values are activated, and they still cover
        // keys that the server does not send.
        firebaseconfig.setDefaults(R.xml.remote_config_defaults);
        firebaseconfig.setConfigSettings(configSettings);
    }
}
