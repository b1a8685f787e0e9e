/*
 * Reads profile data of the Firebase user who is signed in when the object is created. The name,
 * email, id and photo getters prefer the last entry of the user's provider data and fall back to
 * the user's own fields. getUserProvider chooses between the Facebook and Google providers, and
 * getUsuarioPhotoLarge uses that choice to build a larger photo URL. Only getUserProvider checks
 * for a null user.
 */
package io.github.bralerel.tvperuplay.util;

import android.net.Uri;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

public class mFirebase {

    /**
     * Captured once, so a later sign-in or sign-out is not seen by this object.
     */
    private FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

    // Obtenemos el Email del usuario
    public String getUsuarioEmail()
    {
        // Only the email treats an empty string as missing; the other getters fall back only on
        // null.
        if (getLastProviderInfo().getEmail()!=null && !getLastProviderInfo().getEmail().equals("")) {
            return getLastProviderInfo().getEmail();
        }else{
            return user.getEmail();
        }
    }

    public String getUid(){
        return user.getUid();
    }

    // Obtenemos el id del usuario
    public String getUsuarioId()
    {
        if (getLastProviderInfo().getUid()!=null) {
            return getLastProviderInfo().getUid();
        }else{
            return user.getUid();
        }
    }

    // Obtenemos el nombre del usuario
    public String getUsuarioNombre()
    {
        if (getLastProviderInfo().getDisplayName()!=null) {
            return getLastProviderInfo().getDisplayName();
        }else{
            return user.getDisplayName();
        }
    }

    // Obtenemos la foto del usuario
    public Uri getUsuarioPhoto()
    {
        if (getLastProviderInfo().getPhotoUrl()!=null) {
            return getLastProviderInfo().getPhotoUrl();
        }else{
            return user.getPhotoUrl();
        }
    }

    public Uri getUsuarioPhotoLarge()
    {
        // Asks for a 400-pixel image by appending a query, so ".../photo.jpg" becomes
        // ".../photo.jpg?sz=400". For a Facebook user this is replaced by a Graph URL built from
        // getUsuarioId.
        Uri photo = user.getPhotoUrl() == null ? null : Uri.parse(user.getPhotoUrl() + "?sz=400");
        if (getUserProvider().equals(Constant.FacebookProvider)) {
            photo = Uri.parse("https://graph.facebook.com/"+getUsuarioId()+"/picture?height=400");
        }
        return photo;
    }

    //Obtenemos nuestro proveedor de usuarios
    public String getUserProvider() {
        // Stays "firebase" when there is no user or neither provider is linked. Facebook is
        // checked first, so it wins when both are linked.
        String provider = "firebase";
        if (user!=null && user.getProviders()!=null){
            if (user.getProviders().contains(Constant.FacebookProvider)) {
                provider = Constant.FacebookProvider;
            } else if (user.getProviders().contains(Constant.GoogleProvider)) {
                provider = Constant.GoogleProvider;
            }
        }
        return provider;
    }

    /**
     * Picks the last entry, so a size of 3 gives index 2. With an empty list the index stays 0,
     * and get(0) throws.
     */
    private UserInfo getLastProviderInfo(){
        Integer userPosition = 0;
        if (user.getProviderData().size()>0) {
            userPosition = user.getProviderData().size()-1;
        }
        return user.getProviderData().get(userPosition);
    }
}
