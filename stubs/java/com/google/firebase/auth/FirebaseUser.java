// Stand-in for Firebase Auth: the signed-in user, with one UserInfo entry per sign-in provider.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {
  private final String uid;
  private final String displayName;
  private final String email;
  private final Uri photoUrl;
  private final List<UserInfo> providerData;

  FirebaseUser(String uid, String displayName, String email, Uri photoUrl, List<UserInfo> providerData) {
    this.uid = uid;
    this.displayName = displayName;
    this.email = email;
    this.photoUrl = photoUrl;
    this.providerData = Collections.unmodifiableList(new ArrayList<>(providerData));
  }

  @Override
  public String getUid() {
    return uid;
  }

  /** The user's own entry is the Firebase one. */
  @Override
  public String getProviderId() {
    return "firebase";
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public String getEmail() {
    return email;
  }

  @Override
  public Uri getPhotoUrl() {
    return photoUrl;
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

  /** One provider's entry. */
  static final class ProviderInfo implements UserInfo {
    private final String uid;
    private final String providerId;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    ProviderInfo(String uid, String providerId, String displayName, String email, Uri photoUrl) {
      this.uid = uid;
      this.providerId = providerId;
      this.displayName = displayName;
      this.email = email;
      this.photoUrl = photoUrl;
    }

    @Override
    public String getUid() {
      return uid;
    }

    @Override
    public String getProviderId() {
      return providerId;
    }

    @Override
    public String getDisplayName() {
      return displayName;
    }

    @Override
    public String getEmail() {
      return email;
    }

    @Override
    public Uri getPhotoUrl() {
      return photoUrl;
    }
  }
}
