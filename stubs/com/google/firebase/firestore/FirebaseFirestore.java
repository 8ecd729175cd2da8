/*
 * Stand-in for Cloud Firestore (a server, not served by any registry here): a small working
 * database kept in memory. Documents are kept by their path, as JSON objects of their fields.
 */
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore INSTANCE;

    final Gson gson = new Gson();
    final Map<String, JsonObject> documents = new TreeMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (INSTANCE == null)
            INSTANCE = new FirebaseFirestore();
        return INSTANCE;
    }

    /**
     * Takes any path, even one with an even count of segments, which Firestore rejects as a
     * document path.
     */
    public CollectionReference collection(String path) {
        return new CollectionReference(this, normalize(path));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** "comments/" and "comments" name the same collection: empty parts are dropped. */
    static String normalize(String path) {
        StringBuilder builder = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty())
                continue;
            if (builder.length() > 0)
                builder.append('/');
            builder.append(part);
        }
        return builder.toString();
    }
}
