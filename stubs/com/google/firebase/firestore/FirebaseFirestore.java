// Stand-in for Cloud Firestore, which no registry here serves: one in-process store for the app,
// with only the members that the app calls. A document is a map of fields; whole numbers are kept
// as Long. Each call answers with a Task whose listeners run on the main thread.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    boolean online = true;

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Drops every document this store holds. */
    public Task<Void> clearPersistence() {
        collections.clear();
        return Tasks.forResult(null);
    }

    /** Offline, as with nothing cached: reading a document fails, and writes are still kept. */
    public Task<Void> disableNetwork() {
        online = false;
        return Tasks.forResult(null);
    }

    public Task<Void> enableNetwork() {
        online = true;
        return Tasks.forResult(null);
    }

    Map<String, Map<String, Object>> documents(String collectionPath) {
        return collections.computeIfAbsent(collectionPath, path -> new LinkedHashMap<>());
    }
}
