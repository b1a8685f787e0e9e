/*
 * Resolves a TV channel's stream and hands it to a player. onCreate reads the channel fields from
 * the launching intent and shows the name over a blurred background image. It then calls
 * startPlayer at once when a subscription is active; otherwise it loads an interstitial ad, and
 * closing the ad or a no-fill result calls startPlayer. startPlayer builds the player intent and
 * passes it to dispatchStream, which picks a resolver by the mime extra. Most resolvers put the
 * final URL in "getUrl" from an asynchronous callback and then call openPlayer, which finishes
 * this screen and either loads the URL on the current Cast session or starts the player intent.
 */
package io.github.bralerel.tvperuplay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import io.github.bralerel.tvperuplay.scraping.Dmotion;
import io.github.bralerel.tvperuplay.scraping.LatinaScrap;
import io.github.bralerel.tvperuplay.scraping.LatinoWeb;
import io.github.bralerel.tvperuplay.scraping.Limpi;
import io.github.bralerel.tvperuplay.scraping.Mips;
import io.github.bralerel.tvperuplay.scraping.StreamEmbed;
import io.github.bralerel.tvperuplay.scraping.Streaming;
import io.github.bralerel.tvperuplay.scraping.TvPlayerLatino;
import io.github.bralerel.tvperuplay.util.ApiServer;
import io.github.bralerel.tvperuplay.util.Constant;
import io.github.bralerel.tvperuplay.util.SharedPrefs;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONObject;

public class PrevActivity extends AppCompatActivity {
    /**
     * One instance for the whole process, installed as the default java.net CookieHandler in
     * onCreate. Connections made through java.net afterwards store and send cookies through it, so
     * cookies set while one request resolves a stream reach the later requests.
     */
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * Copied from the intent extras in onCreate and read later by startPlayer, dispatchStream and
     * openPlayer, often from asynchronous callbacks after onCreate has returned.
     */
    String channelName,
            category,
            type,
            stream,
            mime,
            playerType,
            signal,
            regex,
            headers;
    Activity activity;
    Boolean android;
    private InterstitialAd interstitialAd;
    /**
     * Set when the ad is closed, so an onAdLoaded that arrives afterwards does not show the ad a
     * second time after the player has already been started.
     */
    private Boolean adClosed = false;
    /**
     * Guards the webregex path. It is reset at the start of that case and set by the first
     * matching resource, so later resources and page finishes neither open the player again nor
     * inject the script again.
     */
    Boolean regexFound = false;
    /**
     * Off-screen WebView created only by the webregex case; it is kept in a field so onDestroy can
     * release it if the activity ends before a match.
     */
    WebView byWeb;

    static {
        // ACCEPT_ORIGINAL_SERVER only stores cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prev);
        activity = this;

        // set cookie for requests
        if (CookieHandler.getDefault() != cookieManager) {
            // The identity check keeps an already installed manager in place when this screen is
            // created again; any other default handler is replaced.
            CookieHandler.setDefault(cookieManager);
        }

        // These extra keys are the contract with the launching screen, and startPlayer forwards
        // several of them unchanged to the player.
        channelName = getIntent().getStringExtra("canalName");
        category = getIntent().getStringExtra("getCategoria");
        type = getIntent().getStringExtra("getType");
        stream = getIntent().getStringExtra("getStream");
        mime = getIntent().getStringExtra("getMime");
        playerType = getIntent().getStringExtra("getTypePlayer");
        signal = getIntent().getStringExtra("getSenial");
        android = getIntent().getBooleanExtra("getAndroid", false);
        regex = getIntent().getStringExtra("getRegex");
        headers = getIntent().getStringExtra("getHeaders");
        TextView name = findViewById(R.id.txtNameCanal);
        name.setText(channelName);

        ImageView mBackground = findViewById(R.id.mBackground);
        // Cancels any earlier Glide request on the view before the new load, so a stale image
        // cannot land on it.
        Glide.with(this).clear(mBackground);
        // BlurTransformation(25, 4) blurs with radius 25 after downsampling the image by a factor
        // of 4.
        Glide.with(this)
                .load(getIntent().getStringExtra("canalImage"))
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 4)))
                .into(mBackground);

        // SharedPrefs works through this static field, so the field must be assigned before
        // IsSuscriptionActive or any later getter runs.
        SharedPrefs.preferencias = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Subscribers go straight to the player; everyone else reaches startPlayer only through
        // the ad listener below.
        if (SharedPrefs.IsSuscriptionActive()) {
            startPlayer();
        } else {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.PrevChannel));

            // onAdClosed and a no-fill failure both call startPlayer. Other load error codes do
            // not call it.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // Leaving the app through the ad reports one coin to the server. The local
                    // count is raised by 1, for example from 10 to 11, only when the response's
                    // "success" field is true.
                    ApiServer.setApiCoin(activity, 1, new ApiServer.ApiServerCallback() {
                        @Override
                        public void onSuccess(Boolean exito, JSONObject result) {
                            try {
                                if (result.getBoolean("success")) {
                                    SharedPrefs.setMonedas(SharedPrefs.getMonedas() + 1);
                                }
                            } catch (Exception e) {
                                // A response without a boolean "success" field ends here and is
                                // only logged, so the local coin count stays as it was.
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // onAdLoaded can arrive after the ad was already closed; adClosed prevents a
                    // second show in that case.
                    if (!adClosed)
                        interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                    adClosed = true;
                    startPlayer();
                }

                @Override
                public void onAdFailedToLoad(int codigoError) {
                    super.onAdFailedToLoad(codigoError);
                    // Only the no-fill code continues to the player.
                    if (codigoError == AdRequest.ERROR_CODE_NO_FILL) {
                        startPlayer();
                    }
                }
            });
            // Nothing after this call starts the player; the listener callbacks above drive the
            // rest.
            loadAd();
        }
    }

    /**
     * Config 0 and any unknown value open the in-app PlayerActivity, while 1 targets the external
     * player's activity. In every case the channel fields are forwarded, and "refererDefault"
     * starts as the stream URL; the limpi resolver can replace it.
     */
    private void startPlayer() {
        Intent intent = new Intent();
        switch (SharedPrefs.getPlayerConfig()) {
            case 0:
                intent = new Intent(activity, PlayerActivity.class);
                break;
            case 1:
                // Explicit component, so the intent opens that package's activity directly.
                // SettingsActivity only saves config 1 after checking that the package is
                // installed.
                intent.setComponent(new ComponentName(Constant.PackagePlayer, Constant.PackagePlayerAct));
                break;
            default:
                intent = new Intent(activity, PlayerActivity.class);
                break;
        }
        intent.putExtra("getCategoria", category);
        intent.putExtra("getType", type);
        intent.putExtra("getName", channelName);
        intent.putExtra("getMime", mime);
        intent.putExtra("getAndroid", android);
        intent.putExtra("refererDefault", stream);
        intent.putExtra("getReferer", getIntent().getStringExtra("getReferer"));
        intent.putExtra("getUseragent", getIntent().getStringExtra("getUseragent"));
        intent.putExtra("getHeaders", headers);
        dispatchStream(intent);
    }

    /**
     * The test device id comes from a string resource; that device is served test ads.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(activity.getString(R.string.testDevice))
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Switches on the "getMime" extra, which startPlayer copied from mime. Resolver cases put the
     * resolved URL into "getUrl" inside their callback before calling openPlayer. The web case
     * instead finishes and starts WebActivity.
     */
    private void dispatchStream(final Intent intent) {
        String streamUrl = stream;
        switch (intent.getStringExtra("getMime")) {
            case "limpi":
                Limpi limpi = new Limpi(activity, streamUrl);
                // Limpi returns both a URL and a referer; the referer overwrites the stream URL
                // that startPlayer stored as the default.
                limpi.requestEmbed(new Limpi.LimpiCallback() {
                    @Override
                    public void onSuccess(String url,String ref) {
                        intent.putExtra("getUrl", url);
                        intent.putExtra("refererDefault", ref);
                        openPlayer(intent);
                    }
                });
                break;
            case "scrap":
                Streaming streaming = new Streaming(activity, streamUrl);
                // Streaming reports which kind of source it found. "mips" resolves the original
                // stream again with Mips and ignores data. "m3u8" uses data as the playable URL.
                // "streamembed" hands the stream to StreamEmbed without a callback here.
                streaming.getStream(new Streaming.StreamingCallback() {
                    @Override
                    public void onSuccess(String typePlayer, String data) {
                        switch (typePlayer) {
                            case "mips":
                                Mips mips = new Mips(activity, stream);
                                mips.getStream(new Mips.MipsCallback() {
                                    @Override
                                    public void onSuccess(String streamUrl) {
                                        intent.putExtra("getUrl", streamUrl);
                                        openPlayer(intent);
                                    }
                                });
                                break;
                            case "m3u8":
                                intent.putExtra("getUrl", data);
                                openPlayer(intent);
                                break;
                            case "streamembed":
                                StreamEmbed streamEmbed = new StreamEmbed(activity, stream);
                                streamEmbed.getStream();
                                break;
                        }
                    }
                });
                break;
            case "mips":
                Mips mips = new Mips(activity, streamUrl);
                mips.getStream(new Mips.MipsCallback() {
                    @Override
                    public void onSuccess(String streamUrl) {
                        intent.putExtra("getUrl", streamUrl);
                        openPlayer(intent);
                    }
                });
                break;
            case "latinoWeb":
                // LatinoWeb and Dmotion are both constructed with an empty third argument.
                LatinoWeb latinoWeb = new LatinoWeb(activity, streamUrl, "");
                latinoWeb.getStream(new LatinoWeb.LatinoWebCallback() {
                    @Override
                    public void onSuccess(String streamUrl) {
                        intent.putExtra("getUrl", streamUrl);
                        openPlayer(intent);
                    }
                });
                break;
            case "youtube":
            case "regex":
                break;
            case "dailymotion":
                Dmotion dailymotion = new Dmotion(activity, streamUrl, "");
                dailymotion.getStream(new Dmotion.DmotionCallback() {
                    @Override
                    public void onSuccess(String streamUrl) {
                        intent.putExtra("getUrl", streamUrl);
                        openPlayer(intent);
                    }
                });
                break;
            case "tvplayerlatino":
                TvPlayerLatino tvPlayerLatino = new TvPlayerLatino(activity, streamUrl);
                tvPlayerLatino.getStream(new TvPlayerLatino.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        intent.putExtra("getUrl", response);
                        openPlayer(intent);
                    }
                });
                break;
            case "newtvplayer":
                // The proxy setting is appended as a query string, so a stream value S and a proxy
                // value P give the URL S?P.
                intent.putExtra("getUrl", streamUrl + "?" + SharedPrefs.getProxy());
                openPlayer(intent);
                break;
            case "latina":
                LatinaScrap latinaScrap = new LatinaScrap(activity, streamUrl);
                latinaScrap.getStream(new LatinaScrap.LatinaScrapCall() {
                    @Override
                    public void onSuccess(String streamUrl) {
                        intent.putExtra("getUrl", streamUrl);
                        openPlayer(intent);
                    }
                });
                break;
            case "web":
                // Finishes and opens WebActivity with the URL, headers and channel name; the
                // prepared player intent is not used on this path.
                finish();
                Intent webIntent = new Intent(activity, WebActivity.class);
                webIntent.putExtra("url", streamUrl);
                webIntent.putExtra("headers", headers);
                webIntent.putExtra("getNameCanal", channelName);
                startActivity(webIntent);
                break;
            case "webregex":
                regexFound = false;
                // Loads the page in an off-screen WebView with JavaScript enabled and a fixed
                // desktop-browser user agent, then watches the page's resource requests for a URL
                // matching the pattern.
                byWeb = new WebView(activity);
                byWeb.getSettings().setJavaScriptEnabled(true);
                byWeb.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.132 Safari/537.36");
                byWeb.loadUrl(streamUrl);

                // "<javascript>>><url regex>"
                String[] splitRegex = regex.split(">>");
                // Splitting on ">>" gives the script in element 0 and the URL pattern in element
                // 1. For example "play()>>\.m3u8" gives the script "play()" and the pattern
                // "\.m3u8". Without ">>" the pattern stays empty, and an empty pattern finds a
                // match in every URL.
                final String js = splitRegex[0];
                String regApl = "";
                if (splitRegex.length > 1)
                    regApl = splitRegex[1];

                final String regexApl = regApl;
                byWeb.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        super.shouldOverrideUrlLoading(view, url);
                        return true;
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        super.onLoadResource(view, url);
                        // Each resource URL is tested against the pattern. The first match clears
                        // and destroys the WebView and opens the player with that URL. A resource
                        // that does not match injects the script again, so the script runs
                        // repeatedly while the page loads.
                        if (Pattern.compile(regexApl).matcher(url).find() && !regexFound) {
                            regexFound = true;
                            view.clearHistory();
                            view.clearCache(true);
                            view.destroy();
                            intent.putExtra("getUrl", url);
                            openPlayer(intent);
                        } else if (!regexFound) {
                            // A "javascript:" URL runs the script in the current page instead of
                            // navigating.
                            view.loadUrl("javascript:" + js);
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (!regexFound) {
                            // Also injects the script once the page has finished, in case no
                            // resource matched while it was loading.
                            view.loadUrl("javascript:" + js);
                        }
                    }

                });
                break;
            default:
                // Any other mime value is treated as directly playable, and the stream URL is used
                // unchanged.
                intent.putExtra("getUrl", streamUrl);
                openPlayer(intent);
                break;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView that the webregex case created; a match may already have destroyed
        // it.
        if (byWeb != null) {
            byWeb.destroy();
        }
    }

    private void openPlayer(Intent intent) {
        // The screen finishes before either branch, so back navigation from the player skips it.
        finish();
        // "tv" routes playback to the current Cast session instead of a local player.
        if (playerType.equals("tv")) {
            CastContext mCastContext = CastContext.getSharedInstance(this);
            CastSession mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            // The session may have ended while the stream was resolved.
            RemoteMediaClient remoteMediaClient = mCastSession != null ? mCastSession.getRemoteMediaClient() : null;

            if (remoteMediaClient != null) {
                Toast.makeText(activity, "Transmitiendo mediante ChromeCast....", Toast.LENGTH_LONG).show();

                MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                metadata.putString(MediaMetadata.KEY_TITLE, channelName);
                metadata.putString(MediaMetadata.KEY_SUBTITLE, category);
                metadata.addImage(new WebImage(Uri.parse(getString(R.string.movie_poster))));
                metadata.addImage(new WebImage(Uri.parse(getString(R.string.movie_poster))));

                // The resolved URL is sent as an HLS buffered stream, with the channel name as
                // title and the category as subtitle.
                MediaInfo mediaInfo = new MediaInfo.Builder(intent.getStringExtra("getUrl"))
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("application/x-mpegURL")
                        .setMetadata(metadata)
                        .build();

                // autoplay is true and playback starts at position 0.
                remoteMediaClient.load(mediaInfo, true, 0);
            }
        } else {
            startActivity(intent);
        }
    }

    /**
     * Lets resolvers end the given activity and show the default unavailable-signal toast.
     */
    public static void notStream(Activity act) {
        act.finish();
        Toast.makeText(act, "Señal no disponible", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as above, with a caller-supplied message.
     */
    public static void notStream(Activity act, String message) {
        act.finish();
        Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
    }
}
