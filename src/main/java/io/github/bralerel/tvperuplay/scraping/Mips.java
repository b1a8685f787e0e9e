/*
 * Resolves a stream through a chain of Volley requests. getStream fetches the channel page and
 * looks for a player script by its src, or falls back to the first iframe. requestPlayerEmbed
 * turns the player script into a membedplayer page address. parsePage reads a base address and
 * path pieces from that page's scripts, then either builds the final address itself or has
 * requestSourceUrl fetch the middle piece. resolveFinalUrl probes the result on a background
 * thread and calls onSuccess on the UI thread. baseUrl, redirectCount and emptyPageCount change
 * during a load, so one instance should serve one load.
 */
package io.github.bralerel.tvperuplay.scraping;

import android.app.Activity;
import android.os.AsyncTask;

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

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Mips {

    private Activity activity;
    private String url, baseUrl;
    /**
     * Allows a single https retry after a 301 reply from the player script request.
     */
    private Integer redirectCount;
    /**
     * Refetches of a page that came back without script tags; two are allowed per instance.
     */
    private int emptyPageCount = 0;
    /**
     * Created by the first constructor call and shared by every instance.
     */
    private static RequestQueue requestQueue;

    public Mips(Activity _activity, String _url) {
        baseUrl = "http://";
        redirectCount = 0;
        activity = _activity;
        url = _url;

        //hide the request debugging logs
        VolleyLog.DEBUG = false;

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
    }

    /**
     * referer is only handed on to requestSourceUrl; the Referer header of this request is always
     * the channel url.
     */
    private void parsePage(final String pageUrl, final String referer, final MipsCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, pageUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                //define the stream and baseStreamURL
                String finalUrl = null;
                String streamUrl = "";
                String baseStreamURL = "";

                Document doc = Jsoup.parse(response);

                Elements scripts = doc.select("script");

                // Each response without script tags issues another request, with url as the new
                // referer, up to two times; then there is no stream.
                if(scripts.isEmpty()) {
                    // page without scripts: request it again
                    if (emptyPageCount++ < 2) {
                        // The retry passes url as the referer to hand on, not the referer given to
                        // this call.
                        parsePage(pageUrl, url, callback);
                    } else {
                        PrevActivity.notStream(activity);
                    }
                } else {

                    Pattern pattern = Pattern.compile("url: ('|\")(.*?)('|\")");
                    Matcher matcher = pattern.matcher(response);
                    if (matcher.find()) {
                        streamUrl = matcher.group(2);
                    }
                    for (Element script : scripts) {
                        String scriptHtml = script.html();
                        // Only the first script with an ea assignment sets baseStreamURL; later
                        // ones are ignored.
                        if (baseStreamURL.equals("")) {
                          pattern = Pattern.compile("ea = ['|\"](.*?)['|\"]");
                          matcher = pattern.matcher(scriptHtml);
                          if (matcher.find()) {
                              baseStreamURL = matcher.group(1);
                          }
                        }
                        Pattern pattern1 = Pattern.compile("source\\.setAttribute.\"src\",\\s\"([^\\\"]+)\".([^\\\"]+).([^\\\"]+)\"..");
                        Matcher matcher1 = pattern1.matcher(scriptHtml);

                        Pattern pattern2 = Pattern.compile("src.=\\s\"([^\\\"]+)\".([^\\\"]+).([^\\\"]+)");
                        Matcher matcher2 = pattern2.matcher(scriptHtml);

                        // Groups 1 and 3 are used as in the other patterns. Group 5 is appended to
                        // the path below only when it is longer than 10 characters.
                        Pattern pattern3 = Pattern.compile("hlsUrl.=\\s\"([^\\\"]+)\".([^\\\"]+).([^\\\"]+).([^\\(]+)..([^\\\")]+)");
                        Matcher matcher3 = pattern3.matcher(scriptHtml);
                        // Within a script the three patterns are tried in order. Once finalUrl is
                        // set, later scripts change nothing, so baseUrl and finalUrl always come
                        // from the same match.
                        if (finalUrl == null) {
                            if (matcher1.find()) {
                                baseUrl = matcher1.group(1);
                                finalUrl = matcher1.group(3);
                            } else if (matcher2.find()) {
                                baseUrl = matcher2.group(1);
                                finalUrl = matcher2.group(3);
                            } else if (matcher3.find()) {
                                baseUrl = matcher3.group(1);
                                finalUrl = matcher3.group(3);
                                if (matcher3.group(5).length() > 10) {
                                    finalUrl = finalUrl + matcher3.group(5);
                                }
                            }
                        }
                    }
                    // With no finalUrl, or with neither a "url:" nor an "ea" value, there is no
                    // stream.
                    if (finalUrl != null) {
                        // The address is built directly when no "url:" value was found but an "ea"
                        // value was. A "url:" value goes through requestSourceUrl.
                        if (streamUrl.equals("")) {
                            if(baseStreamURL.equals("")) {
                                PrevActivity.notStream(activity);
                            } else {
                                finalUrl = baseUrl + baseStreamURL + finalUrl;
                                resolveFinalUrl(finalUrl, callback);
                            }
                        } else {
                            // The url: value is fetched to supply the middle piece of the address.
                            requestSourceUrl(streamUrl, finalUrl, referer, callback);
                        }
                    } else {
                        PrevActivity.notStream(activity);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the HTTP status when a reply arrived, otherwise the exception message.
                PrevActivity.notStream(activity, "Error: " + (error.networkResponse != null ? error.networkResponse.statusCode : error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.106 Mobile Safari/537.36");
                headers.put("Referer", url);
                return headers;
            }
        };

        request.setRetryPolicy(
            new DefaultRetryPolicy(
                3600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        );

        requestQueue.add(request);
    }

    /**
     * Fetches streamUrl with no extra headers, since this request overrides no getHeaders, and
     * joins baseUrl, the body's value and finalUrl.
     */
    private void requestSourceUrl(String streamUrl, final String finalUrl, final String referer, final MipsCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, streamUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Takes the text between the first and second "=" of the body; "a=def=g" gives
                // "def". A body without it has no stream.
                String[] parts = response.split("=");
                if (parts.length < 2) {
                    PrevActivity.notStream(activity);
                    return;
                }
                String streamSource = parts[1];
                String embedUrl = baseUrl + streamSource + finalUrl;
                resolveFinalUrl(embedUrl, callback);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PrevActivity.notStream(activity, "Error: " + (error.networkResponse != null ? error.networkResponse.statusCode : error.getMessage()));
            }
        });

        request.setRetryPolicy(
            new DefaultRetryPolicy(
                3600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        );

        requestQueue.add(request);

    }

    /**
     * Entry point of a load. With a player script, the page body goes on to requestPlayerEmbed;
     * otherwise the first iframe address goes straight to parsePage.
     */
    public void getStream(final MipsCallback callback) {

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String playerType = "default";
                // Jsoup's attr gives the src of the first matching script, or an empty string when
                // none matches, and that empty string drives the fallbacks below.
                String playerUrl = Jsoup.parse(response)
                        .select("script[src*=/scripts/]")
                        .attr("src");

                if(playerUrl.isEmpty()) {
                    playerUrl = Jsoup.parse(response).select("script[src*=/sharedcdn/]").attr("src");
                    if(playerUrl.isEmpty()) {
                        playerUrl = Jsoup.parse(response).select("script[src*=/pro/]").attr("src");
                    } else {
                        // playerType becomes sharedcdn only through the second selector; a /pro/
                        // script keeps default.
                        playerType = "sharedcdn";
                    }
                }

                if(playerUrl.isEmpty()) {
                    // Takes the first iframe with a src in the raw text; the class ["|'] also
                    // accepts a bar as the quote.
                    Pattern p = Pattern.compile("iframe.+src=[\"|'](.*?)[\"|']");
                    Matcher m = p.matcher(response);

                    if(m.find()) {

                        String iframeUrl = m.group(1);
                        p = Pattern.compile("^(?:https?:\\/\\/)?(?:[^@\\n]+@)?(?:www\\.)?([^:\\/\\n?]+)");
                        m = p.matcher(iframeUrl);
                        if (m.find()) {
                            String iframeHost = m.group(0);
                            parsePage(iframeUrl, iframeHost, callback);
                        }
                    } else {
                        PrevActivity.notStream(activity);
                    }
                } else {
                    // The channel page body is passed along because requestPlayerEmbed looks for
                    // the channel value in its scripts, not in the player script.
                    requestPlayerEmbed(playerType, playerUrl, response, callback);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                PrevActivity.notStream(activity, "Error: " + (error.networkResponse != null ? error.networkResponse.statusCode : error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The channel page is sent as its own Referer.
                headers.put("Referer", url);
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
            3600000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(request);
    }

    /**
     * Inside this method the url parameter, the player script address, hides the url field, and
     * that includes the 301 retry.
     */
    private void requestPlayerEmbed(final String playerType, final String url, final String response, final MipsCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String embedResponse) {
                String channelId = "";
                String canalType = "";
                String streamUrl = url;

                Pattern pattern = Pattern.compile("^(?:https?:\\/\\/)?(?:[^@\\/\\n]+@)?(?:www\\.)?([^:\\/\\n]+)");
                Matcher matcher = pattern.matcher(streamUrl);

                if(matcher.find()) {
                    streamUrl = matcher.group(0);
                }

                // canalType comes from the first id=" in the player script and forms the last
                // segment of the membedplayer path.
                pattern = Pattern.compile("id=\"(.+)\"");
                matcher = pattern.matcher(embedResponse);
                if(matcher.find()) {
                    canalType = matcher.group(1);
                }

                // channelId is the text after the first src= up to the next quote or bar. When it
                // is found, it replaces the host as the base of the embed address.
                pattern = Pattern.compile("src=(.*?)['|\"]");
                matcher = pattern.matcher(embedResponse);
                if(matcher.find()) {
                    channelId = matcher.group(1);
                }

                Document doc = Jsoup.parse(response);
                Elements scripts = doc.select("script");

                for (Element script : scripts) {
                    String scriptHtml = script.html();
                    // The first script with a channel value starts parsePage; the others are not
                    // read. With none, there is no stream.
                    pattern = Pattern.compile("channel=('|\")(.*?)('|\")");
                    matcher = pattern.matcher(scriptHtml);
                    if(matcher.find()) {

                        // Example: channel 'abc' and canalType x give
                        // /membedplayer/abc/1/620/400/x.
                        String urlParam = playerType.equals("sharedcdn") ? "/sharedcdn" : "";
                        String playerPath = "/membedplayer/"+ matcher.group(2) +"/1/620/400/" + canalType;

                        String embedUrl;
                        // With no src= in the player script, the base is the host, plus /sharedcdn
                        // when the script came from that selector.
                        if(channelId.equals("")) {
                            embedUrl = streamUrl + urlParam;
                        } else {
                            embedUrl = channelId;
                        }

                        // Drops one trailing slash so that adding playerPath does not create a
                        // double slash.
                        if(embedUrl.substring(embedUrl.length() -1).equals("/")) {
                            embedUrl = embedUrl.substring(0, embedUrl.length() -1);
                        }

                        embedUrl += playerPath;

                        // The host is passed as the referer, which parsePage hands on to
                        // requestSourceUrl.
                        parsePage(embedUrl, streamUrl, callback);
                        return;
                    }
                }
                PrevActivity.notStream(activity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Only the first 301 retries, with http: swapped for https:. redirectCount belongs
                // to the instance, so a second 301 shows the error.
                if(error.networkResponse != null && error.networkResponse.statusCode == 301 && redirectCount == 0) {
                    requestPlayerEmbed(playerType, url.replace("http:", "https:"), response, callback);
                    redirectCount++;
                } else {
                    PrevActivity.notStream(activity, "Error: " + (error.networkResponse != null ? error.networkResponse.statusCode : error.getMessage()));
                }
            }
        });

        // One-hour initial timeout, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
            3600000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        requestQueue.add(request);
    }

    /**
     * Any exception is printed and reported as no stream on the UI thread; the callback is not
     * called.
     */
    private void resolveFinalUrl(final String url, final MipsCallback callback) {

        // checks the stream in background; drops one character after "pk=" when the content is empty
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String stream = url;
                    URL streamURL = new URL(url);
                    URLConnection streamConnection = streamURL.openConnection();
                    // getContentLength returns -1 when the length is unknown, so the rewrite runs
                    // only for an explicit zero length; reading the length opens the connection.
                    if (streamConnection.getContentLength() == 0) {
                        int pk = url.indexOf("pk=");
                        if (pk >= 0) {
                            // Keeps pk= plus two characters and drops the third: x?pk=abcd gives
                            // x?pk=abd. With fewer than three characters after pk=, substring
                            // throws and the catch reports no stream.
                            stream = url.substring(0, pk + 5) + url.substring(pk + 6);
                        }
                    }
                    ((HttpURLConnection) streamConnection).disconnect();
                    final String finalUrl = stream;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(finalUrl);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PrevActivity.notStream(activity);
                        }
                    });
                }
            }
        });
    }

    /**
     * onSuccess gets the probed, possibly rewritten address on the UI thread.
     */
    public interface MipsCallback {
        void onSuccess(String stream);
    }

}
