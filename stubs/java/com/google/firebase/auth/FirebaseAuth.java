// Stand-in for Firebase Auth (a sign-in service): signs users in on this device only, with a
// random uid for each sign-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString(), Collections.emptyList());
        // The result is null; Firebase gives an AuthResult holding the signed-in user.
        return new Task<>(null, null);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        UserInfo provider = credential::getProvider;
        currentUser = new FirebaseUser(UUID.randomUUID().toString(), Collections.singletonList(provider));
        return new Task<>(null, null);
    }

    public void signOut() {
        currentUser = null;
    }
}
