// Stand-in for Cloud Firestore (not served by any registry here): filters, orders, pages and limits the
// documents of one collection of the documents file (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class Query {
    private final String collection;
    private final List<Filter> filters = new ArrayList<>();
    private final List<String> orderBy = new ArrayList<>();
    private DocumentSnapshot startAfter;
    private long limit = -1;

    Query(String collection) {
        this.collection = collection;
    }

    private Query copy() {
        Query query = new Query(collection);
        query.filters.addAll(filters);
        query.orderBy.addAll(orderBy);
        query.startAfter = startAfter;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(new Filter(field, value, false));
    }

    public Query where(Filter filter) {
        Query query = copy();
        query.filters.add(filter);
        return query;
    }

    /**
     * Documents lacking the field stay in the result, sorting first as null, whereas Firestore
     * leaves out documents without an orderBy field.
     */
    public Query orderBy(String field) {
        Query query = copy();
        query.orderBy.add(field);
        return query;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query query = copy();
        query.startAfter = snapshot;
        return query;
    }

    /**
     * Accepts zero or a negative limit, negative meaning none here, while Firestore throws for a
     * limit that is not positive.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        try {
            // Ordered by the orderBy fields, then by document id, as the cursor is.
            Comparator<DocumentSnapshot> order = (a, b) -> {
                for (String field : orderBy) {
                    int c = compare(a.getData().get(field), b.getData().get(field));
                    if (c != 0)
                        return c;
                }
                return a.getId().compareTo(b.getId());
            };
            List<DocumentSnapshot> result = new ArrayList<>();
            for (DocumentSnapshot document : FirebaseFirestore.documents(collection)) {
                boolean matches = startAfter == null || order.compare(document, startAfter) > 0;
                for (Filter filter : filters)
                    matches &= filter.matches(document.getData());
                if (matches)
                    result.add(document);
            }
            result.sort(order);
            if (limit >= 0 && result.size() > limit)
                result = new ArrayList<>(result.subList(0, (int) limit));
            return Tasks.forResult(new QuerySnapshot(result));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Orders field values: null first, numbers by value, then values of one kind by their natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (Objects.equals(a, b))
            return 0;
        if (a == null || b == null)
            return a == null ? -1 : 1;
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass() == b.getClass())
            return ((Comparable) a).compareTo(b);
        // Values of different kinds sort by Java class name here, not by Firestore's fixed order
        // of value types.
        int c = a.getClass().getName().compareTo(b.getClass().getName());
        return c != 0 ? c : 1;
    }
}
