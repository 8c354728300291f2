// Stand-in for Cloud Firestore (a server): collections of documents kept in memory.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private final Map<String, CollectionReference> collections = new ConcurrentHashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String name) {
        // No path check, unlike Firestore.
        return collections.computeIfAbsent(name, key -> new CollectionReference());
    }
}
