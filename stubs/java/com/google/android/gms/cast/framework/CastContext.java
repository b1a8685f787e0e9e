// Stand-in for Google Cast: the process-wide cast context. It starts with no devices available
// (NO_DEVICES_AVAILABLE) and follows the sessions its SessionManager starts and ends.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CastContext {
  private static CastContext sharedInstance;

  private final SessionManager sessionManager = new SessionManager(this);
  private final List<CastStateListener> castStateListeners = new ArrayList<>();
  private int castState = CastState.NO_DEVICES_AVAILABLE;

  private CastContext() {}

  /**
   * Context and thread are ignored; Google Cast needs the main thread and a manifest options
   * provider.
   */
  public static synchronized CastContext getSharedInstance(Context context) {
    if (sharedInstance == null) {
      sharedInstance = new CastContext();
    }
    return sharedInstance;
  }

  public SessionManager getSessionManager() {
    return sessionManager;
  }

  public void addCastStateListener(CastStateListener listener) {
    castStateListeners.add(listener);
  }

  public void removeCastStateListener(CastStateListener listener) {
    castStateListeners.remove(listener);
  }

  void setCastState(int newState) {
    if (newState == castState) {
      return;
    }
    castState = newState;
    for (CastStateListener listener : new ArrayList<>(castStateListeners)) {
      listener.onCastStateChanged(newState);
    }
  }
}
