// Stand-in for Google Cast: a session with a cast device (made by SessionManager.connectDevice),
// with its media control.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
  private final String deviceName;
  private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

  CastSession(String deviceName) {
    this.deviceName = deviceName;
  }

  public RemoteMediaClient getRemoteMediaClient() {
    return remoteMediaClient;
  }
}
