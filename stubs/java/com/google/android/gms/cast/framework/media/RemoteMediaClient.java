// Stand-in for Google Cast: the media control of a cast session. load() keeps what the device was
// asked to play.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {
  private MediaInfo mediaInfo;
  private boolean autoplay;
  private long playPosition;

  public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
    this.mediaInfo = mediaInfo;
    this.autoplay = autoplay;
    this.playPosition = playPosition;
  }

  public MediaInfo getMediaInfo() {
    return mediaInfo;
  }
}
