// Stand-in for Cloud Firestore's DocumentReference.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final CollectionReference collection;
    private final String id;

    DocumentReference(CollectionReference collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (collection) {
            return new Task<>(new DocumentSnapshot(id, collection.documents.get(id)), null);
        }
    }

    /** Replaces the document with a copy of the map given. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        synchronized (collection) {
            // Only a Map is accepted here, as anything else throws ClassCastException, while
            // Firestore also takes a plain object.
            collection.documents.put(id, new LinkedHashMap<>((Map<String, Object>) data));
        }
        return new Task<>(null, null);
    }
}
