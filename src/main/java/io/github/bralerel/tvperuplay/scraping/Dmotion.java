/*
 * Downloads one page through Volley with a mobile browser User-Agent and a fixed Referer, then
 * scans the raw body text with a regular expression instead of parsing HTML. getStream is the only
 * entry point. The queue it uses is static, built on first use and shared by every later instance.
 * Volley delivers both listeners on the main thread, so the callback and PrevActivity.notStream
 * run there.
 */
package io.github.bralerel.tvperuplay.scraping;

import android.app.Activity;

import com.android.volley.AuthFailureError;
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

/**
 * Pulls the first HLS playlist address out of the raw page text and passes it to the callback.
 * When nothing matches or the request fails, PrevActivity.notStream closes the calling screen
 * instead.
 */
public class Dmotion {

    Activity activity;
    String url, name;
    /**
     * Built from the activity of the first getStream call and kept for the life of the process.
     */
    private static RequestQueue queue;

    public Dmotion(Activity _activity, String _url, String _name) {
        activity = _activity;
        url = _url;
        name = _name;
    }

    public void getStream(final DmotionCallback callback) {

        if (queue == null) queue = Volley.newRequestQueue(activity);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Patron de busqueda
                        Pattern p = Pattern.compile("http[s?]:([^\\\"]+)live([^\\\"]+)video..([^\\\"]+).m3u8([^\\\"]+)");

                        // A match needs live, then video plus two more characters, then m3u8 and
                        // at least one more character, with no double quote anywhere in between,
                        // so it stays inside one quoted value; [s?] is a one-character class, so
                        // the scheme must be https: or http?:.
                        Matcher m = p.matcher(response);

                        // Only the first match is used.
                        if (m.find()) {
                            String stream = m.group(0);
                            stream = stream.replace("\\", "");
                            callback.onSuccess(stream);
                        } else {
                            PrevActivity.notStream(activity);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PrevActivity.notStream(activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36");
                headers.put("Content-Type", "UTF-8");
                headers.put("Referer", "https://www.dailymotion.com/");
                return headers;
            }
        };

        queue.add(request);

    }

    /**
     * Receives the matched address after backslash removal; a failed request or a page with no
     * match never reaches it.
     */
    public interface DmotionCallback {
        void onSuccess(String stream);
    }

}
