// Stand-in for Cloud Firestore (not served by any registry here): names a field of a document.
package com.google.firebase.firestore;

public final class FieldPath {
    final String name;

    private FieldPath(String name) {
        this.name = name;
    }

    public static FieldPath of(String... fieldNames) {
        return new FieldPath(String.join(".", fieldNames));
    }
}
