/* Stand-in for a Firebase Auth credential (see FirebaseAuth). */
package com.google.firebase.auth;

public class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
