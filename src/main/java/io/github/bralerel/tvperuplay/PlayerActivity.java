/*
 * Plays one stream with ExoPlayer, under a top bar that hides itself after a timeout. The URL,
 * mime, referer, extra headers, title and category all come from intent extras. onCreate reads the
 * extras, sets the titles and wires the buttons. The player, track selector and media source are
 * built in onResume by initializePlayer and dropped by releasePlayer in onPause, onStop and
 * onDestroy, so every resume builds them afresh. PlayerEventListener shows the loading spinner
 * while buffering and retries failed playback a limited number of times before closing. It also
 * records which renderer handles video.
 */
package io.github.bralerel.tvperuplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import io.github.bralerel.tvperuplay.util.Constant;
import io.github.bralerel.tvperuplay.util.SharedPrefs;
import io.github.bralerel.tvperuplay.util.TypefaceSpan;
import io.github.bralerel.tvperuplay.util.UIBarsLayout;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Calendar;

import org.json.JSONObject;

public class PlayerActivity extends AppCompatActivity {
  /**
   * One cookie store shared by every instance. The static block makes it accept cookies only from
   * the server that sent them, and onCreate installs it as the default java.net CookieHandler.
   */
  private static final CookieManager COOKIE_MANAGER = new CookieManager();
  Activity activity;
  LinearLayout topBox;
  PlayerView playerView;
  UIBarsLayout barsLayout;
  Handler handler;
  SimpleExoPlayer player;
  MediaSource mediaSource;
  DefaultTrackSelector trackSelector;
  DefaultTrackSelector.Parameters trackParameters;
  DefaultHttpDataSourceFactory dataSourceFactory;
  Boolean isVideoRenderer = false;
  Boolean controlsVisible = true;
  TrackGroupArray lastTrackGroups;
  Uri uri;
  String name, url, mime, referer, headers;
  /**
   * These are static, so every instance shares them; each onCreate overwrites them from its own
   * intent.
   */
  static String category, type;
  static boolean isAndroid;
  /**
   * Set by onTracksChanged to the last renderer with tracks whose type is video; it stays 0 until
   * then.
   */
  int videoRendererIndex = 0;
  /**
   * Counts errors since playback last reached STATE_READY. Errors at counts 0, 1 and 2 retry; the
   * fourth error in a row, seen at count 3, closes the activity.
   */
  int retryCount = 0;
  ProgressBar loadingProgress;
  /**
   * Bound to the main looper, so the delayed hide runs on the UI thread.
   */
  private Handler hideControlsHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      // MESSAGE_FADE_OUT is the auto-hide timer; only setControlsVisible posts it.
      if (msg.what == Constant.MESSAGE_FADE_OUT) {
        PlayerActivity.this.setControlsVisible(View.GONE);
      }
    }
  };
  // playback state saved when the player is released
  private boolean playWhenReady;
  private int currentWindowIndex;
  private long resumePosition;

  static {
    COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_player);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Assigned before anything reads SharedPrefs: the size button and initializePlayer both call
    // getIndexSizePlayer.
    SharedPrefs.preferencias = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    // The default is replaced only when it is not already this shared manager.
    if (CookieHandler.getDefault() != COOKIE_MANAGER) {
      CookieHandler.setDefault(COOKIE_MANAGER);
    }
    activity = this;
    handler = new Handler();
    barsLayout = new UIBarsLayout(this);

    // The extras are read once here and used later, when onResume builds the player.
    category = getIntent().getStringExtra("getCategoria");
    type = getIntent().getStringExtra("getType");
    name = getIntent().getStringExtra("getName");
    url = getIntent().getStringExtra("getUrl");
    mime = getIntent().getStringExtra("getMime");
    referer = getIntent().getStringExtra("refererDefault");
    isAndroid = getIntent().getBooleanExtra("getAndroid", false);
    headers = getIntent().getStringExtra("getHeaders");

    SpannableString msg = new SpannableString(name);
    // The span covers the whole text, from 0 to its length, so the bold font applies to the full
    // title; the category gets the light font the same way.
    msg.setSpan(new TypefaceSpan(activity, Constant.FontBold), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    SpannableString categorySpan = new SpannableString(category);
    categorySpan.setSpan(new TypefaceSpan(activity, Constant.FontLight), 0, categorySpan.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    loadingProgress = findViewById(R.id.app_video_loading);

    ((TextView) findViewById(R.id.app_video_title)).setText(msg);
    ((TextView) findViewById(R.id.app_video_subtitle)).setText(categorySpan);

    findViewById(R.id.app_video_finish).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.finish();
      }
    });

    findViewById(R.id.app_video_calidad).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog opens only once the selector has mapped tracks, that is, after the player has
        // prepared the stream. It always passes renderer index 0 to getDialog.
        if (trackSelector.getCurrentMappedTrackInfo() != null) {
          Pair<AlertDialog, TrackSelectionView> dialogPair = TrackSelectionView.getDialog(activity, "Video", trackSelector, 0);
          dialogPair.second.setShowDisableOption(true);
          dialogPair.second.setAllowAdaptiveSelections(true);
          dialogPair.first.show();
        }
      }
    });

    findViewById(R.id.app_video_size).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Steps through Constant.sizesPlayer and wraps to 0 after the last entry; with two entries
        // it goes 0, 1, 0. The index is saved, so initializePlayer applies it the next time the
        // player is built. Only indexes 0 and 1 have a label; any other index shows an empty
        // toast.
        int sizePlayer = SharedPrefs.getIndexSizePlayer();
        if (sizePlayer == Constant.sizesPlayer.length - 1)
          sizePlayer = 0;
        else
          sizePlayer++;

        SharedPrefs.setIndexSizePlayer(sizePlayer);
        String size = "";
        switch (sizePlayer) {
          case 0:
            size = "FULLSCREEN";
            break;
          case 1:
            size = "NORMAL";
            break;
        }
        Toast.makeText(activity, size, Toast.LENGTH_SHORT).show();
        playerView.setResizeMode(Constant.sizesPlayer[sizePlayer]);
      }
    });

    findViewById(R.id.app_content_video).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each tap flips the top bar, and setControlsVisible restarts the auto-hide timer.
        if (controlsVisible)
          setControlsVisible(View.GONE);
        else
          setControlsVisible(View.VISIBLE);
      }
    });
    topBox = findViewById(R.id.app_video_top_box);
    playerView = findViewById(R.id.player_view);
    // The built-in controller is turned off; the activity's own top box serves as the controls.
    playerView.setUseController(false);
    playerView.requestFocus();
    setControlsVisible(View.VISIBLE);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      // Volume keys run barsLayout.decor_view_settings again after 500 ms. It is the same runnable
      // posted when the window regains focus.
      handler.postDelayed(barsLayout.decor_view_settings, 500);
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if (hasFocus) {
      handler.post(barsLayout.decor_view_settings);
    }
    super.onWindowFocusChanged(hasFocus);
  }

  private void initializePlayer() {
    // Guards against building a second player; onResume checks the same thing.
    if (player == null) {
      DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
      // The adaptive factory lets the selector switch between stream variants according to the
      // bandwidth it measures; the parameters are left at their defaults.
      AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
      trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
      trackParameters = new DefaultTrackSelector.ParametersBuilder().build();
      trackSelector.setParameters(trackParameters);
      // Cleared so that onTracksChanged treats the first track groups of the new player as
      // changed.
      lastTrackGroups = null;
      player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
      player.addListener(new PlayerEventListener());
      playerView.setPlayer(player);
      playerView.setResizeMode(Constant.sizesPlayer[SharedPrefs.getIndexSizePlayer()]);
      uri = Uri.parse(url);
      String userAgent = Util.getUserAgent(this, "Exo2");
      dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, new DefaultBandwidthMeter());
      // For the newtvplayer mime, the URL's whole query string is sent as a Token header on every
      // request.
      if (mime.equals("newtvplayer"))
        dataSourceFactory.setDefaultRequestProperty("Token", uri.getQuery());
      dataSourceFactory.setDefaultRequestProperty("Referer", referer);
      // The headers extra is JSON of the form {"headers":[{"name":"X-A","value":"1"}]}, and each
      // pair becomes a default request header. If a later entry has the same name, it replaces the
      // earlier value. A parse error is printed and the remaining entries are skipped, but headers
      // already set stay.
      if (headers != null && !headers.equals("")) {
        try {
          JSONObject headersJson = new JSONObject(headers);
          if (headersJson.has("headers"))
            for (int i = 0; i < headersJson.getJSONArray("headers").length(); i++) {
              JSONObject header = headersJson.getJSONArray("headers").getJSONObject(i);
              dataSourceFactory.setDefaultRequestProperty(header.getString("name"), header.getString("value"));
            }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // Checked in this order: a last path segment containing ".ts" uses a plain HTTP extractor,
      // even when mime is rtmp. Otherwise rtmp uses the RTMP source, and anything else is treated
      // as HLS. For example, "/live/chunk.ts" goes to the extractor, while "/index.m3u8" with mime
      // "hls" goes to HLS.
      if (uri.getLastPathSegment() != null && uri.getLastPathSegment().contains(".ts"))
        mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
      else if (mime.equals("rtmp"))
        mediaSource = new ExtractorMediaSource.Factory(new RtmpDataSourceFactory()).createMediaSource(uri);
      else
        mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

      player.prepare(mediaSource);
      player.setPlayWhenReady(true);
    }
  }

  private void releasePlayer() {
    if (player != null) {
      // State is saved before release. The player, source and selector are nulled so the next
      // onResume builds new ones; dataSourceFactory is kept.
      savePlayerState();
      player.release();
      player = null;
      mediaSource = null;
      trackSelector = null;
    }
  }

  private void savePlayerState() {
    if (player != null) {
      playWhenReady = player.getPlayWhenReady();
      currentWindowIndex = player.getCurrentWindowIndex();
      // Math.max keeps the saved position at 0 or above.
      resumePosition = Math.max(0, player.getContentPosition());
    }
  }

  private void setControlsVisible(int visibility) {
    // controlsVisible mirrors the top box and is what the content tap reads to decide the next
    // state.
    controlsVisible = (visibility == View.VISIBLE);
    topBox.setVisibility(visibility);
    // Removing the pending message first keeps at most one fade-out queued. A timeout of 0 turns
    // auto-hide off; otherwise hiding also queues a fade-out, which just sets GONE again.
    hideControlsHandler.removeMessages(Constant.MESSAGE_FADE_OUT);
    if (Constant.defaultTimeout != 0) {
      hideControlsHandler.sendMessageDelayed(hideControlsHandler.obtainMessage(Constant.MESSAGE_FADE_OUT), Constant.defaultTimeout);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (player == null) {
      initializePlayer();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // releasePlayer does nothing when the player is already null, so the calls in onPause, onStop
    // and onDestroy don't release twice.
    releasePlayer();
  }

  @Override
  protected void onStop() {
    super.onStop();
    releasePlayer();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    releasePlayer();
  }

  private class PlayerEventListener extends Player.DefaultEventListener {

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // INVISIBLE rather than GONE keeps the spinner's space in the layout.
      if (playbackState == Player.STATE_BUFFERING)
        loadingProgress.setVisibility(View.VISIBLE);
      else
        loadingProgress.setVisibility(View.INVISIBLE);

      // Reaching READY resets the counter, so a later failure gets its full set of retries again.
      if (playbackState == Player.STATE_READY)
        retryCount = 0;
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
      System.out.println("EXOPLAYER onPositionDiscontinuity");
      // The position is saved only when the player reports an error.
      if (player.getPlaybackError() != null) {
        savePlayerState();
      }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
      e.printStackTrace();
      MediaSource retrySource = null;
      // isLiveStream always returns false, so every error re-prepares the source that was first
      // built, of whatever kind.
      if (isLiveStream()) {
        if (player.isLoading()) {
          Uri cacheUri = Uri.parse(url + "&cache=" + Calendar.getInstance().getTimeInMillis());
          retrySource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(cacheUri);
        }
      } else {
        retrySource = mediaSource;
      }
      player.prepare(retrySource);

      // The toast and finish come after prepare has already been called. At counts 0 to 2 only
      // "Reintentando" is shown.
      if (retryCount > 2) {
        // Each of the three handled types adds its own cause message to the toast; any other type
        // closes the activity without a toast.
        switch (e.type) {
          case ExoPlaybackException.TYPE_SOURCE:
            Toast.makeText(activity, "Error al reproducir esta señal: " + e.getSourceException().getMessage(), Toast.LENGTH_SHORT).show();
            break;
          case ExoPlaybackException.TYPE_RENDERER:
            Toast.makeText(activity, "Error al reproducir esta señal: " + e.getRendererException().getMessage(), Toast.LENGTH_SHORT).show();
            break;
          case ExoPlaybackException.TYPE_UNEXPECTED:
            Toast.makeText(activity, "Error al reproducir esta señal: " + e.getUnexpectedException().getMessage(), Toast.LENGTH_SHORT).show();
            break;
        }
        finish();
      } else
        Toast.makeText(activity, "Reintentando....", Toast.LENGTH_SHORT).show();
      retryCount++;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
      // The scan runs only when a different TrackGroupArray arrives. It walks every renderer that
      // has tracks, so isVideoRenderer ends up describing the last such renderer, and
      // videoRendererIndex the last video one.
      if (trackGroups != lastTrackGroups) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
          return;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
          TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
          if (rendererTrackGroups.length != 0) {
            isVideoRenderer = player.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO;
            if (isVideoRenderer) videoRendererIndex = rendererIndex;
          }
        }
      }
    }

    private boolean isLiveStream() {
      return false;
    }
  }
}
