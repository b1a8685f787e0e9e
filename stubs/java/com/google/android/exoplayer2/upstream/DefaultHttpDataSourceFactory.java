// Stand-in for ExoPlayer: the HTTP data source factory. open() requests the address with
// HttpURLConnection, sending the user agent and the default request properties (null values are
// skipped), and fails with an IOException naming the response code unless the answer is 2xx.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
  private static final int TIMEOUT_MILLIS = 8000;
  private final String userAgent;
  private final Map<String, String> requestProperties = new LinkedHashMap<>();

  public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
    this.userAgent = userAgent;
  }

  public synchronized void setDefaultRequestProperty(String name, String value) {
    requestProperties.put(name, value);
  }

  @Override
  public void open(Uri uri) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
    try {
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);
      connection.setRequestProperty("User-Agent", userAgent);
      synchronized (this) {
        for (Map.Entry<String, String> property : requestProperties.entrySet()) {
          if (property.getValue() != null) {
            connection.setRequestProperty(property.getKey(), property.getValue());
          }
        }
      }
      int code = connection.getResponseCode();
      if (code < 200 || code > 299) {
        throw new IOException("Response code: " + code);
      }
    } finally {
      connection.disconnect();
    }
  }
}
