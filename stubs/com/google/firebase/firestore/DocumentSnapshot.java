// Stand-in for Cloud Firestore (not served by any registry here): one document, read into an object by
// setting the object's public fields from the document's fields of the same name.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Fills only public non-static fields, converting numbers to int, long or double, while
     * Firestore also maps through setter methods; a field the document lacks keeps its default.
     */
    public <T> T toObject(Class<T> valueType) {
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Field field : valueType.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !data.containsKey(field.getName()))
                    continue;
                Object value = data.get(field.getName());
                Class<?> type = field.getType();
                if (value instanceof Number && (type == int.class || type == Integer.class))
                    value = ((Number) value).intValue();
                else if (value instanceof Number && (type == long.class || type == Long.class))
                    value = ((Number) value).longValue();
                else if (value instanceof Number && (type == double.class || type == Double.class))
                    value = ((Number) value).doubleValue();
                field.set(object, value);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of type " + valueType.getName(), e);
        }
    }
}
