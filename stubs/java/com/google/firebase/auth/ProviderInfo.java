// Stand-in for Firebase Auth: one sign-in provider's entry for the signed-in user.
package com.google.firebase.auth;

import android.net.Uri;

class ProviderInfo implements UserInfo {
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
