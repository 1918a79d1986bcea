// Stand-in for Cloud Firestore's DocumentReference (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

/**
 * Each set task completes at once, even offline, unlike Firestore, whose write task waits for the
 * server.
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        if (!firestore.online) return Tasks.forException(new IllegalStateException("Failed to get document because the client is offline."));
        Map<String, Object> fields = firestore.documents(collectionPath).get(id);
        return Tasks.forResult(new DocumentSnapshot(fields == null ? null : new HashMap<>(fields)));
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, ?> data) {
        return write(data, new HashMap<>());
    }

    /** With merge, replaces only the fields given and keeps the rest. */
    public Task<Void> set(Map<String, ?> data, SetOptions options) {
        Map<String, Object> stored = firestore.documents(collectionPath).get(id);
        return write(data, stored == null ? new HashMap<>() : new HashMap<>(stored));
    }

    private Task<Void> write(Map<String, ?> data, Map<String, Object> fields) {
        for (Map.Entry<String, ?> field : data.entrySet()) {
            Object value = field.getValue();
            // Float stays Float here; Firestore reads it back as Double.
            boolean whole = value instanceof Integer || value instanceof Short || value instanceof Byte;
            fields.put(field.getKey(), whole ? Long.valueOf(((Number) value).longValue()) : value);
        }
        firestore.documents(collectionPath).put(id, fields);
        return Tasks.forResult(null);
    }
}
