/*
 * Loads news items from JSON at a URL into the public lstNews field, one NewsBE per entry of the
 * news array. On any error the trace is printed and lstNews holds the items read so far.
 */
package io.github.bralerel.tvperuplay.DAL;

import io.github.bralerel.tvperuplay.BE.NewsBE;
import io.github.bralerel.tvperuplay.util.JsoupParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewDAL {

    public ArrayList<NewsBE> lstNews = null;

    public void getJsoup(String url) {
        try {
            lstNews = new ArrayList<>();

            JSONArray json = JsoupParser.readJsonFromUrl(url).getJSONArray("news");

            for (int i = 0; i < json.length(); i++) {
                JSONObject newJSON = json.getJSONObject(i);
                NewsBE news = new NewsBE();
                // The id is the item's index in the array, not a value from the feed.
                news.setCodNew(i);
                news.setTitle(newJSON.getString("title"));
                news.setDescripcion(newJSON.getString("description"));
                // Read as a boolean rather than compared to the integer 1 as the other loaders'
                // flags are.
                news.setButton(newJSON.getBoolean("button"));
                news.setLink(newJSON.getString("link"));
                lstNews.add(news);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
