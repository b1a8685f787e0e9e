// Stand-in for Firebase Auth: the signed-in user, with one UserInfo entry per sign-in provider.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseUser extends ProviderInfo {
  private final List<UserInfo> providerData;

  FirebaseUser(String uid, String displayName, String email, Uri photoUrl, List<UserInfo> providerData) {
    // The user's own entry is the Firebase one.
    super(uid, "firebase", displayName, email, photoUrl);
    this.providerData = Collections.unmodifiableList(new ArrayList<>(providerData));
  }

  public List<String> getProviders() {
    List<String> providers = new ArrayList<>();
    for (UserInfo info : providerData) {
      providers.add(info.getProviderId());
    }
    return providers;
  }

  public List<? extends UserInfo> getProviderData() {
    return providerData;
  }
}
