/*
 * Fetches a page synchronously with Jsoup and turns it into a JSONObject, so callers have to run
 * these off the main thread. Three readers take the text of every content element: two decrypt it
 * with AESCrypt using a password from remote config (keys "keyapp" and "password" respectively)
 * and one reads it as plain JSON. readJsonFromApi parses the whole response body instead. Each
 * failure is printed and replaced by a fallback object, so callers get an object back instead of
 * an exception.
 */
package io.github.bralerel.tvperuplay.util;

import android.app.Application;

import com.scottyab.aescrypt.AESCrypt;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class JsoupParser  extends Application {

    public static JSONObject readJsonCryptFromUrl(String url) throws IOException, JSONException {

        try {
            Document document = Jsoup.connect(url).get();
            return new JSONObject(AESCrypt.decrypt(new mFirebaseRemoteConfig().firebaseconfig.getString("keyapp"), document.select("content").text()));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject("{}");
        }
    }

    public static JSONObject readJsonCrypt(String url) throws IOException, JSONException {

        try {
            Document document = Jsoup.connect(url).get();
            return new JSONObject(AESCrypt.decrypt(new mFirebaseRemoteConfig().firebaseconfig.getString("password"), document.select("content").text()));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject("{}");
        }
    }

    public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {

        try {
            Document document = Jsoup.connect(url).get();
            // Jsoup's text() already decodes one level of entities; this replaces any &quot; still
            // left after that, then parses.
            return new JSONObject(document.select("content").text().replace("&quot;", "\""));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject("{}");
        }
    }

    public static JSONObject readJsonFromApi(String url) throws IOException, JSONException {

        try {
            // ignoreContentType lets Jsoup accept a JSON reply instead of rejecting it as a
            // non-HTML type.
            Document document = Jsoup.connect(url).ignoreContentType(true).header("Accept", "application/json").header("Content-Type", "application/json; charset=UTF-8").get();
            return new JSONObject(document.text());
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback carries an empty "streams" array, so callers reading that key still
            // find it.
            return new JSONObject("{\"streams\":[]}");
        }
    }
}
