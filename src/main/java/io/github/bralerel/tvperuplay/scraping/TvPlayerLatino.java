/*
 * Turns a stream url into one carrying a guid fetched from a separate JSON endpoint. getStream
 * reads that endpoint's address from the remote config key "tvplayerlatino", queues a GET on a
 * queue shared by all instances, and on success passes the original url with the guid appended to
 * the Callback. A failure, whether an HTTP error or a missing "guid" field, only shows a toast,
 * and the callback is not called.
 */
package io.github.bralerel.tvperuplay.scraping;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import io.github.bralerel.tvperuplay.util.mFirebaseRemoteConfig;

import org.json.JSONObject;

public class TvPlayerLatino {

    Activity activity;
    String url;

    static RequestQueue queue;

    public TvPlayerLatino(final Activity activity, String url) {
        this.activity = activity;
        this.url = url;
        // Turns off Volley's debug logging process-wide, on every construction.
        VolleyLog.DEBUG=false;
        if (queue == null) queue = Volley.newRequestQueue(activity);
    }

    public void getStream(final Callback callback)
    {
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, new mFirebaseRemoteConfig().firebaseconfig.getString("tvplayerlatino"), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleGuidResponse(response);
            }

            public void handleGuidResponse(JSONObject response){
                try {
                    String guid  = response.getString("guid");
                    callback.onSuccess(url+"?"+guid+"&proxy" );

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Error al obtener guid", Toast.LENGTH_SHORT).show();

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "Error al obtener guid", Toast.LENGTH_SHORT).show();
            }
        });

        // Same one-hour timeout (3,600,000 ms) as the other requests; caching is left at Volley's
        // default here.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000 * 120,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    public interface Callback {
        void onSuccess(String url);
    }
}
