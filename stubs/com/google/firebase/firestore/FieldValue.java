/* Stand-in for Cloud Firestore's field value sentinels (see FirebaseFirestore): an increment only. */
package com.google.firebase.firestore;

public class FieldValue {
    final long delta;

    private FieldValue(long delta) {
        this.delta = delta;
    }

    /** Adds delta to the stored number when the write is applied; a missing field counts as 0. */
    public static FieldValue increment(long delta) {
        return new FieldValue(delta);
    }
}
