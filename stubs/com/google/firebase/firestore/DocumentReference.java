/* Stand-in for Cloud Firestore's document reference (see FirebaseFirestore). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + FirebaseFirestore.normalize(collectionPath));
    }

    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            return Tasks.forResult(new DocumentSnapshot(db, getId(), db.documents.get(path)));
        }
    }

    /**
     * Ignores the source, whereas Firestore reads only its local cache for CACHE and only the
     * server for SERVER.
     */
    public Task<DocumentSnapshot> get(Source source) {
        return get();
    }

    public Task<Void> set(Object data) {
        return db.batch().set(this, data).commit();
    }

    /** Leaves the document's subcollections, as Firestore does. */
    public Task<Void> delete() {
        synchronized (db) {
            db.documents.remove(path);
        }
        return Tasks.forResult(null);
    }
}
