/* Stand-in for Firebase Auth's provider data of a user (see FirebaseAuth). */
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();

    String getUid();
}
