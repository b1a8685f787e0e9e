/*
 * Loads channel lists from remote JSON sources into public list fields that callers read after a
 * method returns. Each method first replaces lstCanal with a new list (two also replace
 * lstCanalHiden), then parses its source into CanalBE objects, each carrying its StreamBE sources.
 * Errors are caught and printed, so a failed load keeps the entries added before the failure.
 * Callers learn of the failure only from the list contents, except in getLatino, which also shows
 * a toast.
 */
package io.github.bralerel.tvperuplay.DAL;

import android.app.Activity;
import android.widget.Toast;

import io.github.bralerel.tvperuplay.BE.CanalBE;
import io.github.bralerel.tvperuplay.BE.StreamBE;
import io.github.bralerel.tvperuplay.util.JsoupParser;
import io.github.bralerel.tvperuplay.util.SharedPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class CanalDAL {
    /**
     * Filled by whichever load method ran last; null until one runs.
     */
    public ArrayList<CanalBE> lstCanal = null;
    /**
     * Subset of lstCanal holding channels whose required flag is false. Only getJsoup and
     * getKraken reset and fill it, so after getLatino or getExterna it still holds an earlier
     * load's entries.
     */
    public ArrayList<CanalBE> lstCanalHiden = null;


    /**
     * Reads the encrypted channel feed at url and fills both lists. Each element of the streams
     * array gives one channel, whose sources field is a string parsed again as a JSON array of
     * streams. Example: an item with required 0 and two sources yields a channel with two streams,
     * added to lstCanal and to lstCanalHiden.
     */
    public void getJsoup(String url) {
        try {
            lstCanalHiden = new ArrayList<>();
            lstCanal = new ArrayList<>();

            JSONObject json = JsoupParser.readJsonCryptFromUrl(url);

            // The array is looked up again on every pass; a missing streams key throws at once and
            // leaves both lists empty.
            for (int i = 0; i < json.getJSONArray("streams").length(); i++) {
                JSONObject item = json.getJSONArray("streams").getJSONObject(i);
                CanalBE canal = new CanalBE();

                canal.setCodCanal(item.getInt("CodCanal"));
                canal.setName(item.getString("name"));
                canal.setImage(item.getString("image"));
                // Flags arrive as integers: only exactly 1 gives true, so 0, 2 or -1 all give
                // false.
                canal.setAvailable(item.getInt("available") == 1);
                canal.setRequired(item.getInt("required") == 1);
                // sources holds JSON encoded inside a string, so it is read with getString and
                // then parsed a second time.
                JSONArray streamJSON = new JSONArray(item.getString("sources"));
                ArrayList<StreamBE> streams = new ArrayList<>();

                for (int k = 0; k < streamJSON.length(); k++) {
                    JSONObject object = streamJSON.getJSONObject(k);
                    StreamBE streamBE = new StreamBE();
                    streamBE.setCodStream(object.getInt("CodStream"));
                    streamBE.setUrl(object.getString("url"));
                    streamBE.setMime(object.getString("mime"));
                    streamBE.setType(object.getString("type"));
                    streamBE.setSenial(object.getString("senial"));
                    streamBE.setAvailable(object.getInt("available") == 1);
                    streamBE.setAndroid(object.getInt("android") == 1);
                    streamBE.setRegex(object.getString("regex"));

                    // The headers key must exist, or getString throws. Its value is stored only
                    // when it is not the text null; otherwise the eight-argument constructor
                    // leaves headers null.
                    if (object.getString("headers") != null && !object.getString("headers").equals("null")) {
                        streamBE.setHeaders(object.getString("headers"));
                        // The filled temporary is copied into a new StreamBE through the
                        // constructor, and only the copy goes into the list.
                        streams.add(new StreamBE(streamBE.getCodStream(), streamBE.getMime(), streamBE.getType(), streamBE.getUrl(), streamBE.getSenial(), streamBE.getAvailable(), streamBE.getAndroid(), streamBE.getRegex(), streamBE.getHeaders()));
                    } else {
                        streams.add(new StreamBE(streamBE.getCodStream(), streamBE.getMime(), streamBE.getType(), streamBE.getUrl(), streamBE.getSenial(), streamBE.getAvailable(), streamBE.getAndroid(), streamBE.getRegex()));
                    }
                }

                canal.setStreams(streams);

                // The same canal2 object goes into both lists, so the hidden list shares its
                // entries with lstCanal.
                CanalBE canal2 = new CanalBE(canal.getCodCanal(), canal.getName(), canal.getImage(), canal.getAvailable(), canal.getRequired(), canal.getStreams());
                lstCanal.add(canal2);
                if (!canal.getRequired()){
                    lstCanalHiden.add(canal2);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the saved token to a fixed list endpoint and turns each entry of the Canales array
     * into a channel with one stream. Jsoup's text() returns the text of the parsed response
     * document, so the body must be JSON as plain text. Unlike the other loaders, it leaves
     * codCanal and required null.
     */
    public void getLatino(final Activity activity, String query){
        // Reset outside the try, so on failure callers see an empty list or the entries added
        // before the error.
        lstCanal = new ArrayList<>();
        try {

            JSONObject json = new JSONObject(Jsoup.connect("https://lista.example/lista.php").data("token", SharedPrefs.getToken()).post().text());

            JSONArray jsonArray = json.getJSONArray("Canales");
            for (int i = 0; i < jsonArray.length(); i++) {
                CanalBE canal = new CanalBE();
                canal.setName(jsonArray.getJSONObject(i).getString("tv-name"));
                canal.setAvailable(true);
                canal.setImage(jsonArray.getJSONObject(i).getString("tv-logo"));

                ArrayList<StreamBE> streams = new ArrayList<>();
                // Each channel gets a single free m3u8 SD stream with id 0, marked available and
                // not android, with an empty regex.
                streams.add(new StreamBE(0,"m3u8","free",jsonArray.getJSONObject(i).getString("tv-url"),"SD",true,false,""));

                canal.setStreams(streams);
                lstCanal.add(canal);
            }

        }catch (Exception e){
            e.printStackTrace();
            // Loaders run off the main thread, where a toast can't be shown.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,"Error al obtener canales",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The parameter is parsed as a JSON string, not fetched: its url names the real source and key
     * says which reader loads it. That source's config object may rename the name, image and
     * stream keys. It may also supply server details, in which case each stream URL is built from
     * them.
     */
    public void getExterna(String url) {
        try {
            lstCanal = new ArrayList<>();
            JSONObject json = new JSONObject(url);

            String urlNew = json.getString("url");
            // getBoolean throws if key is missing, ending the load with lstCanal empty.
            Boolean key = json.getBoolean("key");

            JSONObject config;
            if(key){
                // A true key selects the crypt reader, and false selects the plain one.
                config = JsoupParser.readJsonCrypt(urlNew);
            }else {
                config = JsoupParser.readJsonFromUrl(urlNew);
            }

            JSONArray itemsJSON = config.getJSONArray("channels");

            JSONObject configJSON = config.getJSONObject("config");

            String keyName;
            String keyImage;
            String keyStream;
            Boolean type;
            // Each lookup key falls back to a default when config lacks it: name, image and url
            // respectively.
            if (configJSON.has("keyName") && configJSON.getString("keyName") != null){
                keyName = configJSON.getString("keyName");
            }else {
                keyName = "name";
            }

            if (configJSON.has("keyImage") && configJSON.getString("keyImage") != null){
                keyImage = configJSON.getString("keyImage");
            }else {
                keyImage = "image";
            }

            if (configJSON.has("keyStream") && configJSON.getString("keyStream") != null){
                keyStream = configJSON.getString("keyStream");
            }else {
                keyStream = "url";
            }

            // type is true only when config has url, user and pass together. extension is then
            // read for every item and must exist, or getString throws and the load stops.
            if (configJSON.has("url") && configJSON.has("user") && configJSON.has("pass")){
                type = true;
            }else {
                type = false;
            }

            for (int i = 0; i < itemsJSON.length(); i++) {
                JSONObject item = itemsJSON.getJSONObject(i);
                CanalBE canal = new CanalBE();

                // Ids are the item's index, so they are unique only within this load.
                canal.setCodCanal(i);
                canal.setName(item.getString(keyName));
                canal.setImage(item.getString(keyImage));
                canal.setAvailable(true);
                canal.setRequired(false);

                ArrayList<StreamBE> streamBEList = new ArrayList<>();
                // Example with type true: config url h, user u, pass p, extension ts and an item
                // stream value of 42 give the path h/live/u/p/42.ts after the http scheme. With
                // type false, the item's stream value is used as the URL unchanged.
                streamBEList.add(new StreamBE(i, "m3u8", "free", type ? "http://"+configJSON.getString("url")+"/live/"+configJSON.getString("user")+"/"+configJSON.getString("pass")+"/"+item.getString(keyStream)+"."+configJSON.getString("extension") : item.getString(keyStream),"Se\u00f1al TV PERU PLAY",true, false,""));
                canal.setStreams(streamBEList);

                CanalBE canal2 = new CanalBE(canal.getCodCanal(), canal.getName(), canal.getImage(), canal.getAvailable(),canal.getRequired() ,canal.getStreams());
                lstCanal.add(canal2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Combines two sources in one list: first the encrypted feed at url, parsed as in getJsoup and
     * also filling lstCanalHiden, then the streams array read from url2. Both run in one try, so a
     * failure in the second part keeps every first-part channel plus any second-part ones added
     * before the error.
     */
    public void getKraken(String url, String url2) {
        try {

            lstCanalHiden = new ArrayList<>();
            lstCanal = new ArrayList<>();

            JSONObject json = JsoupParser.readJsonCryptFromUrl(url);

            for (int i = 0; i < json.getJSONArray("streams").length(); i++) {
                JSONObject item = json.getJSONArray("streams").getJSONObject(i);
                CanalBE canal = new CanalBE();

                canal.setCodCanal(item.getInt("CodCanal"));
                canal.setName(item.getString("name"));
                canal.setImage(item.getString("image"));
                canal.setAvailable(item.getInt("available") == 1);
                canal.setRequired(item.getInt("required") == 1);
                JSONArray streamJSON = new JSONArray(item.getString("sources"));
                ArrayList<StreamBE> streams = new ArrayList<>();

                for (int k = 0; k < streamJSON.length(); k++) {
                    JSONObject object = streamJSON.getJSONObject(k);
                    StreamBE streamBE = new StreamBE();
                    streamBE.setCodStream(object.getInt("CodStream"));
                    streamBE.setUrl(object.getString("url"));
                    streamBE.setMime(object.getString("mime"));
                    streamBE.setType(object.getString("type"));
                    streamBE.setSenial(object.getString("senial"));
                    streamBE.setAvailable(object.getInt("available") == 1);
                    streamBE.setAndroid(object.getInt("android") == 1);
                    streamBE.setRegex(object.getString("regex"));

                    if (object.getString("headers") != null && !object.getString("headers").equals("null")) {
                        streamBE.setHeaders(object.getString("headers"));
                        streams.add(new StreamBE(streamBE.getCodStream(), streamBE.getMime(), streamBE.getType(), streamBE.getUrl(), streamBE.getSenial(), streamBE.getAvailable(), streamBE.getAndroid(), streamBE.getRegex(), streamBE.getHeaders()));
                    } else {
                        streams.add(new StreamBE(streamBE.getCodStream(), streamBE.getMime(), streamBE.getType(), streamBE.getUrl(), streamBE.getSenial(), streamBE.getAvailable(), streamBE.getAndroid(), streamBE.getRegex()));
                    }
                }

                canal.setStreams(streams);

                CanalBE canal2 = new CanalBE(canal.getCodCanal(), canal.getName(), canal.getImage(), canal.getAvailable(), canal.getRequired(), canal.getStreams());
                lstCanal.add(canal2);
                if (!canal.getRequired()){
                    lstCanalHiden.add(canal2);
                }

            }

            // Channels from this second source get required false but are not added to
            // lstCanalHiden. Their ids restart at 0, so they can repeat ids from the first part.
            JSONObject jsonObject = JsoupParser.readJsonFromApi(url2);

            for (int i = 0; i < jsonObject.getJSONArray("streams").length(); i++){
                JSONObject item = jsonObject.getJSONArray("streams").getJSONObject(i);
                CanalBE canal = new CanalBE();

                canal.setCodCanal(i);
                canal.setName(item.getString("name"));
                canal.setImage(item.getString("thumb"));
                canal.setAvailable(true);
                canal.setRequired(false);

                ArrayList<StreamBE> streams = new ArrayList<>();
                StreamBE streamBE = new StreamBE();
                streamBE.setCodStream(i);
                streamBE.setUrl(item.getString("url"));
                streamBE.setMime("m3u8");
                streamBE.setType("free");
                streamBE.setSenial("sd");
                streamBE.setAvailable(true);
                streamBE.setAndroid(false);
                streamBE.setRegex("");
                // Optional fields default to an empty string, not null, when the item lacks them.
                streamBE.setReferer(item.has("referer") ? item.getString("referer") : "");
                streamBE.setUseragent(item.has("useragent") ? item.getString("useragent") : "");
                streamBE.setHeaders(item.has("headers") ? item.getString("headers") : "");

                // Uses the eleven-argument constructor, the only one that carries referer and
                // useragent.
                streams.add(new StreamBE(streamBE.getCodStream(), streamBE.getMime(), streamBE.getType(), streamBE.getUrl(), streamBE.getSenial(), streamBE.getAvailable(), streamBE.getAndroid(), streamBE.getRegex(), streamBE.getReferer(), streamBE.getUseragent(), streamBE.getHeaders()));

                canal.setStreams(streams);

                CanalBE canal2 = new CanalBE(canal.getCodCanal(), canal.getName(), canal.getImage(), canal.getAvailable(), canal.getRequired(), canal.getStreams());
                lstCanal.add(canal2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
