/*
 * Fetches a web page and scans its HTML for a playable stream reference, handing the result to a
 * StreamingCallback. getStream queues one GET on a Volley queue that is static and shared by every
 * instance, created with the first activity passed in. On success the body is matched against two
 * patterns: a "channel=" match wins and reports the page url itself, otherwise the first quoted
 * string containing "m3u8" is reported. On a network error the activity is handed to
 * PrevActivity.notStream instead.
 */
package io.github.bralerel.tvperuplay.scraping;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.github.bralerel.tvperuplay.PrevActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Streaming {

    private String url;
    private Activity activity;
    private static RequestQueue queue;

    public Streaming(Activity activity, String url){
        this.activity = activity;
        this.url = url;
        // Only the first construction creates the queue; later instances reuse it with whatever
        // activity built it.
        if (queue == null) queue = Volley.newRequestQueue(this.activity);
    }

    public void getStream(final StreamingCallback callback) {

        final StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseStreamPage(response);
            }

            public void parseStreamPage(String response) {
                String regex = "['|\"]([^'\"]*?m3u8[^'\"]*?)['|\"]";
                String regexmips = "channel=('|\")(.*?)('|\")";
                Matcher mt  = Pattern.compile(regex).matcher(response);
                Matcher mtm = Pattern.compile(regexmips).matcher(response);

                // The channel check runs first, so a page containing both forms reports "mips"
                // with the page url; when neither matches, only a toast is shown and the callback
                // is never called.
                if(mtm.find()){
                    callback.onSuccess("mips", url);
                }else if(mt.find()) {
                    callback.onSuccess("m3u8", mt.group(1) );
                }else{
                    Toast.makeText(activity, "No encuentra", Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                PrevActivity.notStream(activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The request goes out with a desktop browser user agent and the page's own url as
                // referer.
                headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36");
                headers.put("Referer", url);

                return headers;
            }
        };
        // 30000 × 120 = 3,600,000 ms, a one-hour timeout per attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000 * 120,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so each call reloads the page.
        request.setShouldCache(false);
        queue.add(request);
    }

    public interface StreamingCallback {
        void onSuccess(String type, String url);
    }
}
