/*
 * Keeps the app's persistent settings in one static SharedPreferences instance, with typed getters
 * and setters bound to fixed string keys. The field preferencias must be assigned before any
 * method runs, since every method dereferences it. Setters write through edit().apply(), so the
 * new value is readable at once while the disk write finishes later. Getters fall back to false, 0
 * or "" when a key is absent. A few getters derive a value instead of returning what is stored: a
 * status compared to "Activo", a key compared to Constant.KeyApp, one URL picked at random from a
 * list, and two subscription flags combined.
 */
package io.github.bralerel.tvperuplay.util;

import android.content.SharedPreferences;
import android.util.Base64;

import java.util.Random;

import org.jsoup.Jsoup;

public class SharedPrefs {

    /**
     * Shared by the whole app through static access; until it is set, every call here throws a
     * NullPointerException.
     */
    public static SharedPreferences preferencias;

    public static void setIsInit(Boolean value){
        preferencias.edit().putBoolean("IsInit",value).apply();
    }

    public static Boolean getIsInit(){
        return preferencias.getBoolean("IsInit",false);
    }

    /**
     * Takes no argument and always stores true.
     */
    public static void setIsFirst(){ preferencias.edit().putBoolean("IsFirst",true).apply(); }

    public static Boolean getIsFirst(){
        return preferencias.getBoolean("IsFirst",false);
    }

    public static void setUserCodigo(Integer value){
        preferencias.edit().putInt("UserCodigo",value).apply();
    }

    public static Integer getUserCodigo(){
        return preferencias.getInt("UserCodigo",0);
    }

    public static void setUserEstado(String value){
        preferencias.edit().putString("UserEstado",value).apply();
    }

    /**
     * True only when the stored string is exactly "Activo", case included; the "" default gives
     * false.
     */
    public static Boolean getUserEstado(){
        return preferencias.getString("UserEstado","").equals("Activo");
    }

    /**
     * Stores a boolean rather than the number: 1 becomes true and any other value, such as 0 or 2,
     * becomes false; a null argument throws when it is unboxed for the comparison.
     */
    public static void setUserVerificado(Integer value){
        preferencias.edit().putBoolean("UserVerificado",(value==1)).apply();
    }

    public static Boolean getUserVerificado(){
        return preferencias.getBoolean("UserVerificado",false);
    }

    public static void setUserFHFin(String value){
        preferencias.edit().putString("UserFHFin",value).apply();
    }

    public static String getUserFHFin(){
        return preferencias.getString("UserFHFin","");
    }

    /**
     * Uses the key "UsuarioToken", which is separate from the "token" key that setToken writes.
     */
    public static void setUserToken(String value){
        preferencias.edit().putString("UsuarioToken",value).apply();
    }

    public static String getUserToken(){
        return preferencias.getString("UsuarioToken","");
    }

    public static void setSincronizado(Boolean value){ preferencias.edit().putBoolean("Sincronizado",value).apply();}

    public static Boolean getSincronizado(){ return preferencias.getBoolean("Sincronizado",false);}

    public static void setIsSuscriptionPay(Boolean value){
        preferencias.edit().putBoolean("IsSuscriptionPay",value).apply();
    }

    public static Boolean getIsSuscriptionPay(){
        return preferencias.getBoolean("IsSuscriptionPay",false);
    }

    public static void setIsSuscriptionGoogle(Boolean value){
        preferencias.edit().putBoolean("IsSuscriptionGoogle",value).apply();
    }

    public static Boolean getIsSuscriptionGoogle(){
        return preferencias.getBoolean("IsSuscriptionGoogle",false);
    }

    /**
     * True when either the Google flag or the other payment flag is set.
     */
    public static Boolean IsSuscriptionActive(){
        return getIsSuscriptionGoogle() || getIsSuscriptionPay();
    }

    public static void setCodTipoLicencia(Integer value){
        preferencias.edit().putInt("CodTipoLicencia",value).apply();
    }

    public static Integer getCodTipoLicencia(){
        return preferencias.getInt("CodTipoLicencia",0);
    }


    public static void setKey(String value){
        preferencias.edit().putString("key",value).apply();
    }

    public static void setTerminos(Boolean value){
        preferencias.edit().putBoolean("terminos",value).apply();
    }

    public static Boolean getTerminos(){
        return preferencias.getBoolean("terminos",false);
    }

    /**
     * Never returns the stored key; it only reports whether it equals Constant.KeyApp, so an unset
     * key gives false.
     */
    public static Boolean getKey(){
        return preferencias.getString("key","").equals(Constant.KeyApp);
    }

    public static void setProxy(String value){
        preferencias.edit().putString("proxy",value).apply();
    }

    public static String getProxy(){
        return preferencias.getString("proxy","");
    }

    public static void setPackage(String value){ preferencias.edit().putString("package",value).apply(); }

    public static String getPackage(){ return preferencias.getString("package",""); }

    public static void setUrlApi(String value){
        preferencias.edit().putString("url_api",value).apply();
    }

    /**
     * The stored value may hold several comma-separated URLs, and each call picks one at random,
     * so "a,b" returns "a" or "b". An unset value splits to one empty element, so the result is
     * "".
     */
    public static String getUrlApi(){
        String url = preferencias.getString("url_api","");
        if (url!=null) {
            Random r = new Random();
            String[] urls = url.split(",");
            return urls[r.nextInt(urls.length)];
        }
        return "";
    }

    public static void setMonedas(Integer value){
        preferencias.edit().putInt("monedas",value).apply();
    }

    public static Integer getMonedas(){ return preferencias.getInt("monedas",0); }

    /**
     * Runs on a new thread because Android forbids network calls on the main thread. The method
     * returns at once, so getToken keeps returning "" until the fetch finishes, or indefinitely if
     * it fails.
     */
    public static void setToken(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                org.jsoup.nodes.Document doc = null;
                try {
                    // The response body text of this service is the caller's public IP address.
                    doc = Jsoup.connect("http://api.ipify.org/").get();
                    String ipUser = doc.text();
                    // Applies Base64 three times, each pass encoding the UTF-8 bytes of the
                    // previous output. Because DEFAULT wraps lines, the newlines from one pass are
                    // encoded by the next.
                    String token = Base64.encodeToString(Base64.encodeToString(Base64.encodeToString(ipUser.getBytes("UTF-8"),Base64.DEFAULT).getBytes("UTF-8"),Base64.DEFAULT).getBytes("UTF-8"),Base64.DEFAULT);
                    preferencias.edit().putString("token",token).apply();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String getToken(){
        return preferencias.getString("token","");
    }

    public static void setLatinoWeb(Boolean value){ preferencias.edit().putBoolean("isLatinoWeb",value).apply(); }

    public static Boolean getLatinoWeb(){ return preferencias.getBoolean("isLatinoWeb",false);}

    public static void setTickets(Integer value){ preferencias.edit().putInt("tickets",value).apply(); }

    public static Integer getTickets(){ return preferencias.getInt("tickets",0);}

    public static void setReloadLatina(Boolean value){ preferencias.edit().putBoolean("reloadLatina",value).apply(); }

    public static Boolean getReloadLatina(){ return preferencias.getBoolean("reloadLatina",false);}

    public static void setKeyCategoria(String value){ preferencias.edit().putString("keyCategoria",value).apply(); }

    public static String getKeyCategoria(){ return preferencias.getString("keyCategoria","");}

    public static void setPlayerConfig(Integer value){ preferencias.edit().putInt("playerConfig",value).apply(); }

    public static Integer getPlayerConfig(){ return preferencias.getInt("playerConfig",0);}

    public static void setIndexSizePlayer(Integer value){ preferencias.edit().putInt("indexSizePlayer",value).apply(); }

    public static Integer getIndexSizePlayer(){ return preferencias.getInt("indexSizePlayer",0);}
}
