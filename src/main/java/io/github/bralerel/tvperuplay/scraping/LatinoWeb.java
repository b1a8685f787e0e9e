/*
 * Downloads the page with a mobile User-Agent, parses it with Jsoup and tests each script element,
 * in document order, against one regular expression. The static queue is created on the first
 * getStream call and shared by all instances. Volley delivers both listeners on the main thread,
 * so the callback and PrevActivity.notStream run there.
 */
package io.github.bralerel.tvperuplay.scraping;

import android.app.Activity;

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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Reports the value of the first `file: "..."` found in a script tag of the page. On error or when
 * nothing matches, PrevActivity.notStream closes the calling screen instead.
 */
public class LatinoWeb {

    Activity activity;
    /**
     * referer is stored from the constructor, while the Referer header sends url.
     */
    String url, referer;
    private static RequestQueue queue;

    public LatinoWeb(Activity _activity, String _url, String _referer) {
        activity = _activity;
        referer = _referer;
        url = _url;
    }

    public void getStream(final LatinoWebCallback callback) {

        if (queue == null) queue = Volley.newRequestQueue(activity);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Document doc = Jsoup.parse(response);
                        Elements scripts = doc.select("script");

                        // The first script that matches wins, and the return keeps notStream from
                        // running after a success.
                        for (Element script : scripts) {

                            // Patron de busqueda
                            Pattern p = Pattern.compile("file:\\s\"([^\\\"]+)\"");
                            Matcher m = p.matcher(script.html());

                            if(m.find()) {
                                callback.onSuccess(m.group(1));
                                return;
                            }

                        }
                        // Reached when the page has no script element or none of them matches.
                        PrevActivity.notStream(activity);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PrevActivity.notStream(activity);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36");
                headers.put("Content-Type", "UTF-8");
                // The page's own address is sent as its Referer.
                headers.put("Referer", url);
                return headers;
            }
        };

        // One-hour initial timeout, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(3600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    /**
     * onSuccess gets the captured value exactly as written in the script, with no unescaping.
     */
    public interface LatinoWebCallback {
        void onSuccess(String stream);
    }

}
