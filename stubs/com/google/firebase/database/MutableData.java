package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's MutableData: a place inside the copy that a transaction works on; what is
 * set here is written to the tree when the transaction succeeds.
 */
public class MutableData {
    final Object[] root;
    private final String[] segs;

    MutableData(Object[] root, String[] segs) {
        this.root = root;
        this.segs = segs;
    }

    public MutableData child(String path) {
        String[] more = Tree.segments(path);
        String[] all = new String[segs.length + more.length];
        System.arraycopy(segs, 0, all, 0, segs.length);
        System.arraycopy(more, 0, all, segs.length, more.length);
        return new MutableData(root, all);
    }

    public Iterable<MutableData> getChildren() {
        List<MutableData> children = new ArrayList<>();
        Object value = Tree.at(root[0], segs);
        if (value instanceof Map)
            for (Object key : ((Map<?, ?>) value).keySet()) children.add(child((String) key));
        return children;
    }

    public long getChildrenCount() {
        Object value = Tree.at(root[0], segs);
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /**
     * Maps through Gson by field name, unlike Firebase, whose mapper also reads public getters and
     * setters and honours its annotations.
     */
    public <T> T getValue(Class<T> valueType) {
        return Tree.convert(Tree.at(root[0], segs), valueType);
    }

    public void setValue(Object value) {
        root[0] = Tree.put(root[0], segs, 0, Tree.normalize(value));
    }
}
