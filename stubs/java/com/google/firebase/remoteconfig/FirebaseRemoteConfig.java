// Stand-in for Firebase Remote Config: there is no Remote Config server here, so values come from
// the defaults set with setDefaults(xml), read from that XML resource of the application
// (<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>). A key with no
// value gives "".
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
  private static FirebaseRemoteConfig instance;

  private Map<String, String> defaults = new HashMap<>();
  private FirebaseRemoteConfigSettings configSettings;

  private FirebaseRemoteConfig() {}

  public static synchronized FirebaseRemoteConfig getInstance() {
    if (instance == null) {
      instance = new FirebaseRemoteConfig();
    }
    return instance;
  }

  /**
   * Settings are kept but never read here; Firebase applies them to fetching.
   */
  public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    configSettings = settings;
  }

  public synchronized void setDefaults(int resourceId) {
    Map<String, String> values = new HashMap<>();
    XmlResourceParser parser = currentApplication().getResources().getXml(resourceId);
    try {
      String key = null;
      String value = null;
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlPullParser.START_TAG && parser.getName().equals("key")) {
          key = parser.nextText();
        } else if (event == XmlPullParser.START_TAG && parser.getName().equals("value")) {
          value = parser.nextText();
        } else if (event == XmlPullParser.END_TAG && parser.getName().equals("entry")) {
          if (key != null && value != null) {
            values.put(key, value);
          }
          key = null;
          value = null;
        }
      }
    } catch (Exception e) {
      // Throws here, where Firebase logs the parse error and keeps the entries read so far.
      throw new IllegalArgumentException("cannot read the defaults resource " + resourceId, e);
    } finally {
      parser.close();
    }
    defaults = values;
  }

  public synchronized String getString(String key) {
    String value = defaults.get(key);
    return value != null ? value : "";
  }

  /** The running application, as the framework knows it (getInstance takes no Context). */
  private static Application currentApplication() {
    Application application = null;
    try {
      // Found by reflection here; Firebase takes its context from the default FirebaseApp.
      application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (application == null) {
      throw new IllegalStateException("no application is running");
    }
    return application;
  }
}
