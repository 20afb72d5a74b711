// Stand-in for Cloud Firestore (not served by any registry here): answers queries over the documents of a
// JSON file named by the system property "firestore.documents", read anew for each query. The file maps
// each collection to its documents by id: {"articles": {"a01": {"id": 1, "tags": ["Habits"]}}}.
package com.google.firebase.firestore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final String DOCUMENTS_SETTING = "firestore.documents";
    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null)
            instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** The documents of one collection, as the file holds them now. */
    static List<DocumentSnapshot> documents(String collection) throws Exception {
        String file = System.getProperty(DOCUMENTS_SETTING);
        if (file == null)
            throw new IOException("no documents file: set " + DOCUMENTS_SETTING);
        JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        List<DocumentSnapshot> documents = new ArrayList<>();
        JSONObject docs = root.optJSONObject(collection);
        if (docs != null) {
            for (Iterator<String> ids = docs.keys(); ids.hasNext(); ) {
                String id = ids.next();
                documents.add(new DocumentSnapshot(id, toMap(docs.getJSONObject(id))));
            }
        }
        return documents;
    }

    private static Map<String, Object> toMap(JSONObject object) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object json) throws Exception {
        if (json instanceof JSONObject)
            return toMap((JSONObject) json);
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++)
                list.add(toValue(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
