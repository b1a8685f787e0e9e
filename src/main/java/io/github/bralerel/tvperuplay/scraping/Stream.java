package io.github.bralerel.tvperuplay.scraping;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

/**
 * Constructing one replaces the static queue shared by all instances and turns off Volley debug
 * logging app-wide.
 */
public class Stream {

    Activity activity;
    String url;
    static RequestQueue requestQueue;

    public Stream(Activity _activity, String _url) {
        activity = _activity;
        url = _url;

        //hide the request debugging logs
        VolleyLog.DEBUG = false;

        requestQueue = Volley.newRequestQueue(activity);
    }

}
