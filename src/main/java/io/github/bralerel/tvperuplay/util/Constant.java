/*
 * Holds app-wide settings as static fields: other apps' package and activity names, purchase
 * identifiers, handler message codes, font files, a timeout and provider names. Most fields are
 * not final, so code anywhere can reassign them at runtime.
 */
package io.github.bralerel.tvperuplay.util;

public class Constant {

    /**
     * Each package name is paired with an activity class name that lies inside that same package.
     */
    public static String PackagePlayer      = "com.tvperuana.playergo";
    public static String PackagePlayerAct   = "com.tvperuana.playergo.GiraffeActivity";
    public static String PackageTVCompras   = "com.latinperu.tvcompras";
    public static String PackageTVComprasrAct= "com.latinperu.tvcompras.PlayerActivity";

    public static String TAG                = "TVPERUPLAY";
    public static String VIP_SEMANAL        = "semanalvip";
    public static String VIP_SUS            = "mensualvip";
    public static String VIP_ONEMONTH       = "onemonthvip";
    public static String VIP_THREEMONTHS    = "threemonthsvip";
    public static String VIP_SIXMONTHS      = "sixmonthsvip";
    public static String VIP_ANUAL          =  "anualvip";
    /**
     * These five are final compile-time ints, distinct from 1 to 5, so they can serve as switch
     * case labels.
     */
    public static final int MESSAGE_SHOW_PROGRESS   = 1;
    public static final int MESSAGE_FADE_OUT        = 2;
    public static final int MESSAGE_SEEK_NEW_POSITION = 3;
    public static final int MESSAGE_HIDE_CENTER_BOX = 4;
    public static final int MESSAGE_RESTART_PLAY    = 5;
    public static Integer RC_SIGN_IN        = 9001;

    public static String FontLight      = "Montserrat-Light.otf";
    public static String FontBold       = "Montserrat-Bold.otf";
    /**
     * The same bold font file as FontBold, with its folder prefix added.
     */
    public static String PathFontBold   = "fonts/Montserrat-Bold.otf";

    public static int defaultTimeout    = 3000;//3segundos

    public static String KeyApp         = "tvperuplay.app";
    public static String FacebookProvider= "facebook.com";
    public static String GoogleProvider = "google.com";

    public static int[] sizesPlayer     = new int[] { 3, 0 };


}
