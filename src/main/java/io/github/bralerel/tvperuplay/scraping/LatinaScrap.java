/*
 * Loads the page with a desktop User-Agent, reads the player attribute with Jsoup, and probes the
 * address on a background thread before reporting it. getStream and checkStream call each other:
 * every refetch goes through getStream again on the same instance, so retryCount spans the whole
 * load and one instance should serve one load. The callback runs on the UI thread through
 * runOnUiThread.
 */
package io.github.bralerel.tvperuplay.scraping;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;

/**
 * Reads the stream address from the data-stream attribute of #player and probes it. The page is
 * fetched again, up to two times, when the probe gets a 403 or throws.
 */
public class LatinaScrap {

    private Activity activity;
    private String url;
    /**
     * Created by the first constructor call and shared by every instance.
     */
    private static RequestQueue requestQueue;
    /**
     * Counts the failed probes of this load, whose refetches run on this same instance.
     */
    private int retryCount = 0;

    public LatinaScrap(Activity _activity, String _url) {
        activity = _activity;
        url = _url;
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
    }

    public void getStream(final LatinaScrapCall callback) {

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Jsoup's attr returns an empty string when #player or its data-stream attribute
                // is missing; new URL then throws and the catch path in checkStream runs.
                String stream = Jsoup.parse(response)
                                     .select("#player")
                                     .attr("data-stream");

                checkStream(stream, callback);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failed page request is not retried here; the screen closes right after the
                // toast.
                Toast.makeText(activity, "Error al obtener señal", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
                return headers;
            }

        };

        // One-hour initial timeout, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(
                new DefaultRetryPolicy(3600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);

    }

    private void checkStream(final String stream, final LatinaScrapCall callback) {
        // A network call on the main thread is refused by Android, so the probe runs on
        // AsyncTask's background executor.
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    URL streamUrl = new URL(stream);
                    HttpURLConnection conn = (HttpURLConnection) streamUrl.openConnection();
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    conn.disconnect();

                    // A 403 refetches the page, like an exception, while fewer than two failures
                    // have been counted; after that it takes the exception path.
                    if(responseCode == 403) {
                        if(retryCount >= 2) throw new IOException("HTTP 403");
                        // The refetch is queued before the counter rises; the increment still
                        // happens on this thread right after.
                        getStream(callback);
                        retryCount++;
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(stream);
                            }
                        });
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    // Trace: failures seen with retryCount 0 and 1 refetch the page; the third, at
                    // count 2, including a 403 thrown above, only shows the toast, and the screen
                    // stays open with no stream. The toast reads retryCount when it runs on the UI
                    // thread, which may be after the increment below.
                    if(retryCount < 2) {
                        getStream(callback);
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Error:  " + retryCount, Toast.LENGTH_SHORT).show();
                        }
                    });

                    retryCount++;
                }
            }
        });
    }

    /**
     * onSuccess gets the probed address on the UI thread.
     */
    public interface LatinaScrapCall {
        void onSuccess(String stream);
    }

}
