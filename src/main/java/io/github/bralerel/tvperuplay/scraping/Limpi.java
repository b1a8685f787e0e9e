/*
 * Resolves a stream in two requests. requestEmbed downloads a fixed player script, takes the first
 * quoted src value from it and appends the last path segment of the channel address. fetchPlayer
 * then loads that player page and searches its scripts for a quoted m3u8 address. The callback
 * gets the stream together with the player page address. A failed first request only shows a toast
 * and leaves the screen open, while a failed or empty second step goes through
 * PrevActivity.notStream.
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
import com.android.volley.VolleyLog;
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

public class Limpi {

    private Activity activity;
    private String url;
    private static RequestQueue requestQueue;

    public Limpi(Activity _activity, String _url) {
        activity = _activity;
        url = _url;
        // VolleyLog.DEBUG is a static flag, so this turns debug logging off for every queue in the
        // app.
        VolleyLog.DEBUG = false;
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
    }

    public void requestEmbed(final LimpiCallback callback) {

        final String embedUrl = "https://player.limpi.tv/embed.js";

        StringRequest request = new StringRequest(Request.Method.GET, embedUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("response: " + response);
                String matchUrl = "";
                String srcUrl = "";

                Pattern pattern = Pattern.compile(".*[\\/](.+)");
                Matcher matcher = pattern.matcher(url);
                if(matcher.find()) {
                    matchUrl = matcher.group(1);
                }

                // Each class ['|"] accepts a single quote, a double quote or a bar, and the lazy
                // group stops at the first of them. With no match srcUrl stays empty and only the
                // segment is requested.
                pattern = Pattern.compile("src=['|\"](.*?)['|\"]");
                matcher = pattern.matcher(response);
                if(matcher.find()) {
                    srcUrl = matcher.group(1);
                }

                fetchPlayer(srcUrl + matchUrl, callback);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP reply arrived, as on a timeout, so only the
                // message is shown.
                if(error.networkResponse != null) {
                    Toast.makeText(activity, "Error " + error.networkResponse.statusCode + " : " + error.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // One-hour initial timeout, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(3600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);

    }

    private void fetchPlayer(final String playerUrl, final LimpiCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, playerUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String stream = null;
                Document doc = Jsoup.parse(response);
                Elements scripts = doc.select("script");

                for (Element script : scripts) {
                    // Patron de busqueda
                    Pattern pattern = Pattern.compile("['|\"]([^'\"]+m3u8[^'\"]+)['|\"]");
                    Matcher matcher = pattern.matcher(script.html());
                    if(matcher.find()) {
                        stream = matcher.group(1);
                        break;
                    }
                }
                // stream stays null when no script matches, which includes a page with no scripts.
                if(stream != null) {
                    callback.onSuccess(stream, playerUrl);
                } else {
                    PrevActivity.notStream(activity, "Error al obtener señal 2");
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
                // url here is the channel address, sent as the Referer of the player page.
                headers.put("Referer", url);
                return headers;
            }
        };

        requestQueue.add(request);
    }

    public interface LimpiCallback {
        void onSuccess(String stream, String playerUrl);
    }
}
