/*
 * Stand-in for Cloud Firestore's query (see FirebaseFirestore). Whatever order the calls come in,
 * a query filters, orders, skips past its startAfter value, then limits, as Firestore does.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {ASCENDING, DESCENDING}

    final FirebaseFirestore db;
    final String path;
    private final Map<String, Object> filters = new LinkedHashMap<>();
    private String orderField;
    private Direction direction = Direction.ASCENDING;
    private Object startAfter;
    private long limit = -1;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(db, path);
        query.filters.putAll(filters);
        query.orderField = orderField;
        query.direction = direction;
        query.startAfter = startAfter;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.put(field, value);
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Query startAfter(Object... fieldValues) {
        Query query = copy();
        // Only the first value counts, and without an ordering it is ignored, whereas Firestore
        // throws when there are more values than orderBy clauses.
        query.startAfter = fieldValues[0];
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> result = new ArrayList<>();
        synchronized (db) {
            String prefix = path + "/";
            for (Map.Entry<String, JsonObject> entry : db.documents.entrySet()) {
                String key = entry.getKey();
                if (!key.startsWith(prefix) || key.indexOf('/', prefix.length()) >= 0 || !matches(entry.getValue()))
                    continue;
                result.add(new DocumentSnapshot(db, key.substring(prefix.length()), entry.getValue()));
            }
        }
        if (orderField != null) {
            int sign = direction == Direction.DESCENDING ? -1 : 1;
            result.sort((a, b) -> sign * compare(a.fields().get(orderField), b.fields().get(orderField)));
            if (startAfter != null) {
                JsonElement cursor = db.gson.toJsonTree(startAfter);
                result.removeIf(snapshot -> sign * compare(snapshot.fields().get(orderField), cursor) <= 0);
            }
        }
        // A limit of 0 gives an empty result here, whereas Firestore rejects any limit that is not
        // positive.
        if (limit >= 0 && result.size() > limit)
            result = new ArrayList<>(result.subList(0, (int) limit));
        return Tasks.forResult(new QuerySnapshot(result));
    }

    /** The equality filters hold, and the ordering field is present. */
    private boolean matches(JsonObject fields) {
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            if (!db.gson.toJsonTree(filter.getValue()).equals(fields.get(filter.getKey())))
                return false;
        }
        return orderField == null || fields.has(orderField);
    }

    /** Numbers by value, anything else by its text. */
    private static int compare(JsonElement a, JsonElement b) {
        if (isNumber(a) && isNumber(b))
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        // Non-numbers compare by their JSON text, whereas Firestore orders values of different
        // types by type before value.
        return a.toString().compareTo(b.toString());
    }

    private static boolean isNumber(JsonElement element) {
        return element instanceof JsonPrimitive && ((JsonPrimitive) element).isNumber();
    }
}
