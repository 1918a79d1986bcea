// Stand-in for Firebase Auth, which no registry here serves (sign-in services are not rebuilt):
// it signs in the device's Google account, the first account of type "com.google" in Android's
// AccountManager, with only the members that the app calls.
package com.google.firebase.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * The account's name is the email, its user data "displayName" and "photoUrl" those fields,
     * and the uid is the same each time for the same account.
     */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        AccountManager accountManager = AccountManager.get(activity);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        if (accounts.length == 0) {
            return Tasks.forException(new Exception("No Google account on this device"));
        }
        Account account = accounts[0];
        String photoUrl = accountManager.getUserData(account, "photoUrl");
        currentUser = new FirebaseUser(
                UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8)).toString(),
                accountManager.getUserData(account, "displayName"),
                account.name,
                photoUrl == null || photoUrl.isEmpty() ? null : Uri.parse(photoUrl));
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
