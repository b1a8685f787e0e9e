package io.github.bralerel.tvperuplay.DAL;

import io.github.bralerel.tvperuplay.BE.CategoriaBE;
import io.github.bralerel.tvperuplay.util.JsoupParser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Loads categories from the "items" array read by readJsonCryptFromUrl. lstCategoria is replaced
 * first. A parse error stops the loop, keeps the items added so far and is only printed.
 */
public class CategoriaDAL {
    public ArrayList<CategoriaBE> lstCategoria = null;

    public void getJsoup(String url) {
        try {
            lstCategoria = new ArrayList<>();
            JSONObject json = JsoupParser.readJsonCryptFromUrl(url);
            for (int i = 0; i < json.getJSONArray("items").length(); i++) {
                JSONObject item = json.getJSONArray("items").getJSONObject(i);
                CategoriaBE movie = new CategoriaBE();
                movie.setCodCategoria(item.getInt("CodCategoria"));
                movie.setName(item.getString("name"));
                movie.setImage(item.getString("image"));
                movie.setImagedetail(item.getString("imagedetail"));
                movie.setTimespam(item.getString("timespam"));
                movie.setResume(item.getString("resume"));
                movie.setChanges(item.getString("changes"));
                movie.setUrl(item.getString("url"));
                // available and parental are true only for the integer 1.
                movie.setAvailable(item.getInt("available") == 1);
                movie.setParental(item.getInt("parental") == 1);
                movie.setType(item.getInt("type"));

                lstCategoria.add(new CategoriaBE(movie.getCodCategoria(), movie.getName(), movie.getImage(), movie.getImagedetail(), movie.getTimespam(), movie.getResume(), movie.getChanges(), movie.getUrl(), movie.getAvailable(), movie.getParental(), movie.getType()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
