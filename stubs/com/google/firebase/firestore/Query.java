// Stand-in for Cloud Firestore's Query (see FirebaseFirestore): one orderBy, which leaves out the
// documents that lack the field and breaks ties by document id, then limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A later orderBy replaces the earlier one; Firestore adds it as a tie-breaking order.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath, String orderField, Direction direction, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, collectionPath, field, direction, limit);
    }

    /**
     * Firestore throws on a limit below one; here 0 finds nothing.
     */
    public Query limit(long limit) {
        return new Query(firestore, collectionPath, orderField, direction, limit);
    }

    /**
     * Reads the store even offline; Firestore would answer from its cache.
     */
    public Task<QuerySnapshot> get() {
        List<Map.Entry<String, Map<String, Object>>> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents(collectionPath).entrySet()) {
            if (orderField == null || document.getValue().get(orderField) != null) found.add(document);
        }
        if (orderField != null) {
            Comparator<Map.Entry<String, Map<String, Object>>> byField =
                    (a, b) -> compare(a.getValue().get(orderField), b.getValue().get(orderField));
            if (direction == Direction.DESCENDING) byField = byField.reversed();
            found.sort(byField.thenComparing(Map.Entry::getKey));
        }
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : found) {
            if (documents.size() == limit) break;
            documents.add(new QueryDocumentSnapshot(new HashMap<>(document.getValue())));
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
