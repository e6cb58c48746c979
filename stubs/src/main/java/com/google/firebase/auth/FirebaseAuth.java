/*
 * Stand-in for Firebase Auth (see AuthCredential). signInWithCredential reads the user from the
 * provider's token, taken as a JSON Web Token (header.payload.signature) whose payload carries
 * sub and, where the user has them, name, email and picture, as Google's id tokens do; it does not
 * check the signature.
 * Any other token fails the sign-in.
 */
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The task is already complete on return, unlike Firebase, which signs in over the network and
     * completes later.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        try {
            String[] parts = credential.token.split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), "UTF-8"));
            currentUser = new FirebaseUser(claims.getString("sub"), credential.provider, claims.optString("name", null),
                    claims.optString("email", null), claims.optString("picture", null));
            source.setResult(new AuthResult(currentUser));
            notifyListeners();
        } catch (Exception e) {
            source.setException(new IllegalArgumentException("The supplied auth credential is malformed", e));
        }
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }
}
