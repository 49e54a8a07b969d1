// Stand-in for Firebase Auth's FirebaseAuth (sign-in service, not served here): a credential with a
// non-empty token signs its user in until signOut; tasks are real Play services tasks.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed"));
        }
        // Any non-empty token signs in here, and the task is already complete with a fixed name
        // and a hash-based uid, whereas Firebase checks the credential with its server and
        // completes the task later.
        String name = credential.provider.startsWith("twitter") ? "Twitter Reader" : "Facebook Reader";
        String uid = credential.provider.substring(0, credential.provider.indexOf('.')) + ":"
                + Integer.toHexString(credential.token.hashCode());
        currentUser = new FirebaseUser(uid, name, Uri.parse("http://" + credential.provider + "/photos/" + uid + ".png"),
                credential.provider);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
    }
}
