/* Stand-in for Cloud Firestore's collection reference (see FirebaseFirestore). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path + "/" + FirebaseFirestore.normalize(id));
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference reference = document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        synchronized (db) {
            // Serialized by Gson from the object's fields, whereas Firestore maps objects through
            // their getters and public fields.
            db.documents.put(reference.path, db.gson.toJsonTree(data).getAsJsonObject());
        }
        return Tasks.forResult(reference);
    }
}
