// Stand-in for Cloud Firestore's CollectionReference: its documents, by id, in insertion order.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {
    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();

    public synchronized Task<DocumentReference> add(Object data) {
        // Ids here are 32 hex digits, while Firestore's automatic ids are 20 alphanumeric
        // characters.
        DocumentReference document = document(UUID.randomUUID().toString().replace("-", ""));
        document.set(data);
        return new Task<>(document, null);
    }

    public synchronized Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> snapshots = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            snapshots.add(new QueryDocumentSnapshot(entry.getKey(), entry.getValue()));
        }
        return new Task<>(new QuerySnapshot(snapshots), null);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(this, id);
    }
}
