package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase's Query: a place in the in-memory {@link Tree}, optionally narrowed to the
 * children whose given child equals a value.
 */
public class Query {
    final Tree tree;
    final String path;
    final String orderByChild;
    final Object equalTo;

    Query(Tree tree, String path, String orderByChild, Object equalTo) {
        this.tree = tree;
        this.path = path;
        this.orderByChild = orderByChild;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String key) {
        return new Query(tree, path, key, null);
    }

    public Query equalTo(String value) {
        return new Query(tree, path, orderByChild, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        tree.add(tree.new Registration(this, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        tree.add(tree.new Registration(this, listener, true));
    }

    public void removeEventListener(ValueEventListener listener) {
        tree.remove(this, listener);
    }

    /** Every place is always in memory here. */
    public void keepSynced(boolean keepSynced) {
    }

    boolean sameAs(Query other) {
        return path.equals(other.path) && String.valueOf(orderByChild).equals(String.valueOf(other.orderByChild))
                && String.valueOf(equalTo).equals(String.valueOf(other.equalTo));
    }

    /**
     * Without equalTo, children come back in key order. Firebase instead orders a query's children
     * by the named child's value.
     */
    Object filter(Object value) {
        if (orderByChild == null || equalTo == null) return value;
        if (!(value instanceof Map)) return null;
        TreeMap<String, Object> result = new TreeMap<>(Tree.KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
            if (equalTo.equals(Tree.at(e.getValue(), Tree.segments(orderByChild))))
                result.put((String) e.getKey(), e.getValue());
        return result.isEmpty() ? null : result;
    }
}
