// Stand-in for Cloud Firestore (not served by any registry here): a condition on one field of a document.
package com.google.firebase.firestore;

import java.util.List;
import java.util.Map;

public class Filter {
    private final String field;
    private final Object value;
    private final boolean arrayContainsAny;

    Filter(String field, Object value, boolean arrayContainsAny) {
        this.field = field;
        this.value = value;
        this.arrayContainsAny = arrayContainsAny;
    }

    /**
     * Takes a list of any size, while Firestore rejects an empty list or one over its value limit.
     */
    public static Filter arrayContainsAny(FieldPath fieldPath, List<? extends Object> values) {
        return new Filter(fieldPath.name, values, true);
    }

    boolean matches(Map<String, Object> data) {
        Object actual = data.get(field);
        if (!arrayContainsAny)
            return Query.compare(actual, value) == 0;
        if (!(actual instanceof List))
            return false;
        for (Object wanted : (List<?>) value)
            for (Object element : (List<?>) actual)
                if (Query.compare(element, wanted) == 0)
                    return true;
        return false;
    }
}
