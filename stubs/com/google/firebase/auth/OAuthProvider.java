// Stand-in for Firebase Auth's OAuthProvider (see FirebaseAuth): the stand-in signs in with
// Google alone.
package com.google.firebase.auth;

public class OAuthProvider {

    private OAuthProvider() {
    }

    public static Builder newBuilder(String providerId) {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        public OAuthProvider build() {
            return new OAuthProvider();
        }
    }
}
