/*
 * Attaches a screen to the Cast framework: it tracks the current cast session and shows a one-time
 * hint over the cast button. The constructor builds a cast-state listener and a session listener,
 * then registers both on the shared CastContext. Session callbacks keep mCastSession pointing at
 * the live session and invalidate the activity's options menu so the cast icon is redrawn. The
 * hint appears only once mediaRouteMenuItem, which this class never assigns, holds a visible item;
 * removeListeners undoes the registration.
 */
package io.github.bralerel.tvperuplay.util;

import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import io.github.bralerel.tvperuplay.R;

public class ChromeCastUtils {


    private IntroductoryOverlay introductoryOverlay;
    public CastStateListener mListener;
    public MenuItem mediaRouteMenuItem;
    public CastSession mCastSession;
    public SessionManagerListener<CastSession> mSessionManagerListener;
    public CastContext mCastContext;
    private AppCompatActivity activity;

    public ChromeCastUtils(AppCompatActivity activity) {
        this.activity = activity;
        this.mListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                // Any state other than having no devices asks for the hint;
                // showIntroductoryOverlay itself filters out a missing or hidden button.
                if (newState != CastState.NO_DEVICES_AVAILABLE) {
                    showIntroductoryOverlay();
                }
            }
        };

        // Must run before setupCastContext, which registers mSessionManagerListener and would
        // otherwise pass null.
        initSessionManagerListener();
        setupCastContext();
    }


    private void setupCastContext() {
        // If the shared context cannot be obtained, the error is printed and mCastContext stays
        // null, leaving the screen without casting.
        try {
            mCastContext = CastContext.getSharedInstance(activity);
            mCastContext.addCastStateListener(mListener);
            mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes this screen's listeners off the shared cast context; the screen calls it when it is
     * destroyed.
     */
    public void removeListeners() {
        // The null check covers the case where setupCastContext failed and nothing was registered.
        if (mCastContext != null) {
            mCastContext.removeCastStateListener(mListener);
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
    }

    private void initSessionManagerListener() {
        // Raw SessionManagerListener type; each callback casts the Session to CastSession,
        // matching the CastSession.class filter used at registration.
        mSessionManagerListener = new SessionManagerListener() {
            @Override
            public void onSessionStarting(Session session) {
                onSessionStartingNoop((CastSession) session);
            }

            @Override
            public void onSessionStarted(Session session, String sessionId) {
                setSessionOnStarted((CastSession) session, sessionId);
            }

            @Override
            public void onSessionStartFailed(Session session, int i) {
                clearSessionOnStartFailed((CastSession) session, i);
            }

            @Override
            public void onSessionEnding(Session session) {
                onSessionEndingNoop((CastSession) session);
            }

            @Override
            public void onSessionEnded(Session session, int error) {
                clearSessionOnEnded((CastSession) session, error);
            }

            @Override
            public void onSessionResuming(Session session, String s) {
                onSessionResumingNoop((CastSession) session, s);
            }

            @Override
            public void onSessionResumed(Session session, boolean wasSuspended) {
                setSessionOnResumed((CastSession) session, wasSuspended);
            }

            @Override
            public void onSessionResumeFailed(Session session, int i) {
                clearSessionOnResumeFailed((CastSession) session, i);
            }

            @Override
            public void onSessionSuspended(Session session, int reason) {
                onSessionSuspendedNoop((CastSession) session, reason);
            }

            public void onSessionStartingNoop(CastSession session) {
                // Session is starting
            }

            public void onSessionEndingNoop(CastSession session) {
                // Session is ending
            }

            public void onSessionResumingNoop(CastSession session, String s) {
                // Session is resuming
            }

            public void onSessionSuspendedNoop(CastSession session, int i) {
                // Session has become suspended
            }

            public void clearSessionOnEnded(CastSession session, int error) {
                // The field is cleared only when the ended session is the one held, so an end
                // event for an older session cannot wipe a newer one.
                if (session == mCastSession) {
                    mCastSession = null;
                }
                activity.invalidateOptionsMenu();
            }

            public void setSessionOnResumed(CastSession session, boolean wasSuspended) {
                // Started and resumed sessions both become the current one, replacing any held
                // before.
                mCastSession = session;
                activity.invalidateOptionsMenu();
            }

            public void clearSessionOnResumeFailed(CastSession session, int i) {
                if (session == mCastSession) {
                    mCastSession = null;
                }
                activity.invalidateOptionsMenu(); // Update cast device icon
            }

            public void setSessionOnStarted(CastSession session, String s) {
                mCastSession = session;
                activity.invalidateOptionsMenu(); // Update cast device icon
            }

            public void clearSessionOnStartFailed(CastSession session, int i) {
                if (session == mCastSession) {
                    mCastSession = null;
                }

                activity.invalidateOptionsMenu(); // Update cast device icon
            }
        };
    }

    public void showIntroductoryOverlay() {
        // Drops any hint already on screen before deciding whether to show a new one.
        if (introductoryOverlay != null) {
            introductoryOverlay.remove();
        }
        // Without a visible cast button the builder has no anchor, so nothing is shown.
        if ((mediaRouteMenuItem != null) && mediaRouteMenuItem.isVisible()) {
            // The no-argument Handler uses the current thread's looper, so the overlay is built
            // after the current message finishes rather than inside the cast-state callback.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    introductoryOverlay = new IntroductoryOverlay.Builder(activity, mediaRouteMenuItem).setTitleText(R.string.connect_to_cast).setOverlayColor(R.color.colorPrimary)
                            .setSingleTime()
                            .setOnOverlayDismissedListener(
                                    new IntroductoryOverlay.OnOverlayDismissedListener() {
                                        @Override
                                        public void onOverlayDismissed() {
                                            // Clearing the reference on dismiss keeps the next
                                            // call from removing an overlay that is already gone.
                                            introductoryOverlay = null;
                                        }
                                    })
                            .build();
                    introductoryOverlay.show();
                }
            });
        }
    }

}
