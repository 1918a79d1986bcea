// Stand-in for Cloud Firestore's CollectionReference (see FirebaseFirestore).
package com.google.firebase.firestore;

/**
 * document() accepts a null id; Firestore throws.
 */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String collectionPath) {
        super(firestore, collectionPath, null, Direction.ASCENDING, Long.MAX_VALUE);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath, documentPath);
    }
}
