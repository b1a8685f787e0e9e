/*
 * Loads the category list from the encrypted feed at a URL into the public lstCategoria field,
 * which callers read after getJsoup returns. Each element of the items array becomes a
 * CategoriaBE. Every key read must be present; a missing one throws, the trace is printed, and the
 * list keeps only the items read before it.
 */
package io.github.bralerel.tvperuplay.DAL;

import io.github.bralerel.tvperuplay.BE.CategoriaBE;
import io.github.bralerel.tvperuplay.util.JsoupParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class CategoriaDAL {
    public ArrayList<CategoriaBE> lstCategoria = null;

    public void getJsoup(String url) {
        try {
            lstCategoria = new ArrayList<>();
            JSONObject json = JsoupParser.readJsonCryptFromUrl(url);
            for (int i = 0; i < json.getJSONArray("items").length(); i++) {
                JSONObject item = json.getJSONArray("items").getJSONObject(i);
                CategoriaBE categoria = new CategoriaBE();
                categoria.setCodCategoria(item.getInt("CodCategoria"));
                categoria.setName(item.getString("name"));
                categoria.setImage(item.getString("image"));
                categoria.setImagedetail(item.getString("imagedetail"));
                categoria.setTimespam(item.getString("timespam"));
                categoria.setResume(item.getString("resume"));
                categoria.setChanges(item.getString("changes"));
                categoria.setUrl(item.getString("url"));
                // Only the integer 1 counts as true for both flags.
                categoria.setAvailable(item.getInt("available") == 1);
                categoria.setParental(item.getInt("parental") == 1);
                categoria.setType(item.getInt("type"));

                // The filled object is copied through the full constructor, and the copy is what
                // is stored.
                lstCategoria.add(new CategoriaBE(categoria.getCodCategoria(), categoria.getName(), categoria.getImage(), categoria.getImagedetail(), categoria.getTimespam(), categoria.getResume(), categoria.getChanges(), categoria.getUrl(), categoria.getAvailable(), categoria.getParental(), categoria.getType()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
