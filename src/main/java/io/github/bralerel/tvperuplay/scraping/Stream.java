package io.github.bralerel.tvperuplay.scraping;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

/**
 * Constructing the first one creates the static queue shared by all instances; each turns off
 * Volley debug logging app-wide.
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

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
    }

}
