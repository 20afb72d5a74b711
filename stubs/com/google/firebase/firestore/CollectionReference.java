// Stand-in for Cloud Firestore (not served by any registry here): the query over all documents of a collection.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(String collectionPath) {
        super(collectionPath);
    }
}
