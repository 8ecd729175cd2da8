/* Stand-in for Cloud Firestore's document snapshot (see FirebaseFirestore). */
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

import java.util.Map;

public class DocumentSnapshot {
    private final FirebaseFirestore db;
    private final String id;
    private final JsonObject fields;

    DocumentSnapshot(FirebaseFirestore db, String id, JsonObject fields) {
        this.db = db;
        this.id = id;
        this.fields = fields == null ? null : fields.deepCopy();
    }

    public String getId() {
        return id;
    }

    /** Null for a missing document. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        // Gson turns every number into a Double here, whereas Firestore returns whole numbers as
        // Long.
        return fields == null ? null : db.gson.fromJson(fields, Map.class);
    }

    /** Null for a missing document. */
    public <T> T toObject(Class<T> valueType) {
        return fields == null ? null : db.gson.fromJson(fields, valueType);
    }

    JsonObject fields() {
        return fields;
    }
}
