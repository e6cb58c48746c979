/* Stand-in for Firebase Auth's FirebaseUser: see AuthCredential. */
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {

    private final String uid, providerId, displayName, email, photoUrl;

    FirebaseUser(String uid, String providerId, String displayName, String email, String photoUrl) {
        this.uid = uid;
        this.providerId = providerId;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    /**
     * Returns only the provider id in a one-item list, whereas Firebase gives a UserInfo for each
     * linked provider.
     */
    public List<String> getProviderData() {
        return Collections.singletonList(providerId);
    }
}
