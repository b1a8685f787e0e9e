// Stand-in for Google Cast: the description of the media sent to the cast device.
package com.google.android.gms.cast;

public final class MediaInfo {
  public static final int STREAM_TYPE_BUFFERED = 1;

  private final String contentId;
  private int streamType;
  private String contentType;
  private MediaMetadata metadata;

  private MediaInfo(String contentId) {
    this.contentId = contentId;
  }

  public String getContentId() {
    return contentId;
  }

  public String getContentType() {
    return contentType;
  }

  public MediaMetadata getMetadata() {
    return metadata;
  }

  public static final class Builder {
    private final MediaInfo mediaInfo;

    /**
     * Takes any content ID here, even null or empty; Google Cast's builder throws
     * IllegalArgumentException.
     */
    public Builder(String contentId) {
      mediaInfo = new MediaInfo(contentId);
    }

    public Builder setStreamType(int streamType) {
      mediaInfo.streamType = streamType;
      return this;
    }

    public Builder setContentType(String contentType) {
      mediaInfo.contentType = contentType;
      return this;
    }

    public Builder setMetadata(MediaMetadata metadata) {
      mediaInfo.metadata = metadata;
      return this;
    }

    public MediaInfo build() {
      return mediaInfo;
    }
  }
}
