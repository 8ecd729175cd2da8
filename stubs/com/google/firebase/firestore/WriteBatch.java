/*
 * Stand-in for Cloud Firestore's write batch (see FirebaseFirestore): all of its writes are
 * applied (sets, updates, increments and deletes), or none when one of them cannot be (an update
 * of a missing document).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore db;
    private final List<Object[]> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch set(DocumentReference reference, Object data) {
        writes.add(new Object[]{reference.path, db.gson.toJsonTree(data).getAsJsonObject()});
        return this;
    }

    public WriteBatch update(DocumentReference reference, String field, Object value) {
        writes.add(new Object[]{reference.path, field, value instanceof FieldValue ? value : db.gson.toJsonTree(value)});
        return this;
    }

    public WriteBatch delete(DocumentReference reference) {
        writes.add(new Object[]{reference.path});
        return this;
    }

    /**
     * Can be called again and applies the same writes again, whereas Firestore throws once a batch
     * has been committed.
     */
    public Task<Void> commit() {
        synchronized (db) {
            Map<String, JsonObject> changed = new HashMap<>();
            for (Object[] write : writes) {
                String path = (String) write[0];
                if (write.length == 1) {
                    changed.put(path, null);
                    continue;
                }
                if (write.length == 2) {
                    changed.put(path, ((JsonObject) write[1]).deepCopy());
                    continue;
                }
                JsonObject document = changed.containsKey(path) ? changed.get(path) : db.documents.get(path);
                if (document == null)
                    return Tasks.forException(new IllegalStateException("NOT_FOUND: no document to update: " + path));
                document = document.deepCopy();
                Object value = write[2];
                if (value instanceof FieldValue) {
                    JsonElement current = document.get((String) write[1]);
                    long base = current != null && current.isJsonPrimitive() && current.getAsJsonPrimitive().isNumber() ? current.getAsLong() : 0;
                    value = new JsonPrimitive(base + ((FieldValue) value).delta);
                }
                // The field name is taken whole, so "a.b" becomes one top-level key, whereas
                // Firestore reads the dots as a path into nested maps.
                document.add((String) write[1], (JsonElement) value);
                changed.put(path, document);
            }
            for (Map.Entry<String, JsonObject> entry : changed.entrySet()) {
                if (entry.getValue() == null)
                    db.documents.remove(entry.getKey());
                else
                    db.documents.put(entry.getKey(), entry.getValue());
            }
        }
        return Tasks.forResult(null);
    }
}
