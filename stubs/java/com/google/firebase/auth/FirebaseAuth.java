// Stand-in for Firebase Auth: the process-wide sign-in state. There is no sign-in service here;
// signInLocal(...) (the stand-in's own call, made in the service's place) signs a user in with
// one provider, and signOut() clears it.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;

public class FirebaseAuth {
  private static FirebaseAuth instance;

  private FirebaseUser currentUser;

  private FirebaseAuth() {}

  public static synchronized FirebaseAuth getInstance() {
    if (instance == null) {
      instance = new FirebaseAuth();
    }
    return instance;
  }

  public synchronized FirebaseUser getCurrentUser() {
    return currentUser;
  }

  public synchronized void signOut() {
    currentUser = null;
  }

  /** Signs in a user through the provider providerId (e.g. "google.com"); returns that user. */
  public synchronized FirebaseUser signInLocal(String uid, String displayName, String email, Uri photoUrl, String providerId) {
    UserInfo provider = new ProviderInfo(uid, providerId, displayName, email, photoUrl);
    currentUser = new FirebaseUser(uid, displayName, email, photoUrl, Collections.singletonList(provider));
    return currentUser;
  }
}
