// Stand-in for Google Cast: the session manager. There is no cast device here, so there is no
// session until a test connects one with connectDevice(name) (the stand-in's own hook, in the
// user's place). Listeners are told synchronously.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
  private final CastContext castContext;
  private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
  private final List<Class<? extends Session>> listenerClasses = new ArrayList<>();
  private CastSession currentSession;

  SessionManager(CastContext castContext) {
    this.castContext = castContext;
  }

  @SuppressWarnings("unchecked")
  public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
    listeners.add((SessionManagerListener<Session>) listener);
    listenerClasses.add(sessionClass);
  }

  public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
    int index = listeners.indexOf(listener);
    if (index >= 0) {
      listeners.remove(index);
      listenerClasses.remove(index);
    }
  }

  public CastSession getCurrentCastSession() {
    return currentSession;
  }

  /** Test hook: a cast device named deviceName is chosen; its session starts and becomes current. */
  public CastSession connectDevice(String deviceName) {
    if (currentSession != null) {
      endCurrentSession(true);
    }
    CastSession session = new CastSession(deviceName);
    String sessionId = UUID.randomUUID().toString();
    for (SessionManagerListener<Session> listener : listenersFor(session)) {
      listener.onSessionStarting(session);
    }
    currentSession = session;
    for (SessionManagerListener<Session> listener : listenersFor(session)) {
      listener.onSessionStarted(session, sessionId);
    }
    castContext.setCastState(CastState.CONNECTED);
    return session;
  }

  /** Ends the current session, if any; the device stays available (NOT_CONNECTED). */
  public void endCurrentSession(boolean stopCasting) {
    CastSession session = currentSession;
    if (session == null) {
      return;
    }
    for (SessionManagerListener<Session> listener : listenersFor(session)) {
      listener.onSessionEnding(session);
    }
    currentSession = null;
    for (SessionManagerListener<Session> listener : listenersFor(session)) {
      listener.onSessionEnded(session, 0);
    }
    castContext.setCastState(CastState.NOT_CONNECTED);
  }

  private List<SessionManagerListener<Session>> listenersFor(Session session) {
    List<SessionManagerListener<Session>> result = new ArrayList<>();
    for (int i = 0; i < listeners.size(); i++) {
      if (listenerClasses.get(i).isInstance(session)) {
        result.add(listeners.get(i));
      }
    }
    return result;
  }
}
