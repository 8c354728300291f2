// Stand-in for Firebase Auth's FirebaseUser: a uid and the providers it signed in with.
package com.google.firebase.auth;

import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final List<UserInfo> providerData;

    FirebaseUser(String uid, List<UserInfo> providerData) {
        this.uid = uid;
        this.providerData = providerData;
    }

    public String getUid() {
        return uid;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }
}
