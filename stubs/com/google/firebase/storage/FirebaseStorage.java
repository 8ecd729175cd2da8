/*
 * Stand-in for Firebase Storage (a server, not served by any registry here): a small working
 * replacement that keeps the stored files in a local folder.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage INSTANCE;

    final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static synchronized FirebaseStorage getInstance() {
        if (INSTANCE == null)
            INSTANCE = new FirebaseStorage();
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Takes a download URL of a stored file; any other URL throws, as Firebase does. */
    public StorageReference getReferenceFromUrl(String url) {
        String prefix = Uri.fromFile(root).toString() + "/";
        if (url == null || !url.startsWith(prefix))
            throw new IllegalArgumentException("Not a URL of this storage: " + url);
        return new StorageReference(this, url.substring(prefix.length()));
    }
}
