/* Stand-in for Cloud Firestore's read source (see FirebaseFirestore). */
package com.google.firebase.firestore;

public enum Source {
    DEFAULT, SERVER, CACHE
}
