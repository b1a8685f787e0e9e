/*
 * Wraps Volley calls to the app's API and to a time service, reporting each outcome through a
 * boolean-plus-payload callback. Instance methods share one static request queue; get and post
 * build their address from SharedPrefs.getUrlApi plus an endpoint, which is why the constructor
 * points SharedPrefs.preferencias at this package's private preferences. On a Volley error each
 * request calls back with false and null. sincronizarLicencia compares a fetched current time with
 * the stored licence end, records whether time remains and returns a display message; setApiCoin
 * posts a coin amount for the stored user.
 */
package io.github.bralerel.tvperuplay.util;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ApiServer {

    private Activity activity;
    private static RequestQueue queue;

    public interface ApiServerCallback {
        /**
         * success is true with the parsed JSON object, or false with null on a Volley error.
         */
        void onSuccess(Boolean success, JSONObject json);
    }

    public interface ServerApiCallback {
        /**
         * Same contract as ApiServerCallback, but with the raw response text.
         */
        void onResponse(Boolean success, String response);
    }

    public ApiServer(Activity activity) {
        this.activity = activity;
        if (queue == null) queue = Volley.newRequestQueue(this.activity);
        // Runs on every construction, so each new ApiServer re-reads the preferences through the
        // activity given.
        SharedPrefs.preferencias = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Fetches an absolute url as plain text; unlike get and post it leaves Volley caching on.
     */
    public void getApi(String url, final ServerApiCallback callback) {
        try {
            final StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    handleRawResponse(response);
                }

                public void handleRawResponse(String response) {
                    callback.onResponse(true, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onResponse(false, null);
                    error.printStackTrace();
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000 * 120,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void get(final String endpoint, final ApiServerCallback callback) {
        try {
            final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, SharedPrefs.getUrlApi() + endpoint, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleJsonResponse(response);
                }

                public void handleJsonResponse(JSONObject response) {
                    callback.onSuccess(true, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onSuccess(false, null);
                    error.printStackTrace();
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000 * 120,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void post(final String endpoint, JSONObject body, final ApiServerCallback callback) {
        try {
            // The reply is parsed as a JSON object, so a reply that is not one reaches
            // onErrorResponse as a parse error and reports false.
            final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, SharedPrefs.getUrlApi() + endpoint, body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleJsonResponse(response);
                }

                public void handleJsonResponse(JSONObject response) {
                    callback.onSuccess(true, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onSuccess(false, null);
                    error.printStackTrace();
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000 * 120,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void sincronizarLicencia(final Activity activity, final ApiServerCallback callback) {
        // A fresh queue is built on each call rather than the shared static one, and unlike the
        // constructor this static method does not set SharedPrefs.preferencias.
        RequestQueue queue = Volley.newRequestQueue(activity);
        String url = "https://chronic.herokuapp.com/utc/before+five+hour";
        final StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleLicenseResponse(response);
            }

            public void handleLicenseResponse(String response) {
                // The reply is split on whitespace and its first two tokens are rejoined as "date
                // time", so it must hold at least two tokens in the yy-MM-dd HH:mm:ss pattern
                // parsed below.
                String arrString[] = response.split("\\s");
                String horaString  = arrString[0] + " " + arrString[1];
                try{
                    SimpleDateFormat SDF = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                    Date ahora = SDF.parse(horaString);
                    // The stored end time must use the same pattern; if either parse fails the
                    // catch prints the error and the callback is never called.
                    Date fin   = SDF.parse(SharedPrefs.getUserFHFin());

                    long tiempo = (fin.getTime() - ahora.getTime());

                    // Splits the remaining milliseconds into whole days plus leftover hours,
                    // minutes and seconds; e.g. 90,061,000 ms gives 1 day, 1 h, 1 min, 1 s.
                    long diasDiferencia = (tiempo / (1000 * 60 * 60 * 24) );
                    long horasDiferencia = (tiempo / (1000*60*60)) % 24;
                    long minutosDiferencia = (tiempo / (1000*60)) % 60;
                    long segundosDiferencia = (tiempo / 1000)  % 60;
                    // A zero or negative remainder records the subscription as unpaid.
                    SharedPrefs.setIsSuscriptionPay(tiempo>0);

                    JSONObject resp = new JSONObject("{}");

                    // Default reply for no remaining time; the callback still reports true in that
                    // case, so the flag only means the time check ran, not that a licence is
                    // active.
                    resp.put("mensaje", "No tiene licencia activa");
                    resp.put("title", "");

                    if(tiempo > 0) {
                        resp.put("mensaje", Utils.getMensajeFin(diasDiferencia, horasDiferencia, minutosDiferencia, segundosDiferencia));
                        resp.put("title", "Su licencia vence en:");
                    }
                    callback.onSuccess(true, resp);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onSuccess(false, null);
                error.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000 * 120,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }


    public static void setApiCoin(Activity activity, int cantidad, final ApiServerCallback callback) {
        try {
            JSONObject body = new JSONObject();
            // The body sent is {"Cantidad": amount, "CodUser": stored user code}.
            body.put("Cantidad", cantidad);
            body.put("CodUser", SharedPrefs.getUserCodigo());

            // A throwaway ApiServer is built only to reuse post, which also re-points
            // SharedPrefs.preferencias; if building the body fails the error is printed and the
            // callback is not called.
            new ApiServer(activity).post("/coin", body, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
