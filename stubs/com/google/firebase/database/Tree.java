package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database's server and its client cache: one in-memory tree of
 * maps, strings, booleans and numbers, and the value listeners registered on its places. Every
 * listener call is posted to the main thread.
 */
final class Tree {
    static final Gson GSON = new Gson();

    /** Firebase's key order: integer keys first, numerically, then the others as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = asInteger(a), y = asInteger(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    final Set<String> refused = Collections.synchronizedSet(new HashSet<String>());

    static Long asInteger(String key) {
        // Keys of up to 18 digits sort as numbers here, so 10000000000 comes before text keys.
        // Firebase ranks a key that way only when it fits a 32-bit integer.
        if (!key.matches("-?\\d{1,18}")) return null;
        return Long.parseLong(key);
    }

    static String[] segments(String path) {
        List<String> list = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) list.add(s);
        return list.toArray(new String[0]);
    }

    static String join(String base, String child) {
        return base.isEmpty() ? String.join("/", segments(child)) : base + "/" + String.join("/", segments(child));
    }

    /** Turns a value into the tree's own kinds; numbers with no fraction become longs. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
            return (d == Math.rint(d) && Math.abs(d) < 9e15) ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (v instanceof Collection) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            int i = 0;
            for (Object o : (Collection<?>) v) map.put(String.valueOf(i++), o);
            return normalize(map);
        }
        // Other objects become maps through plain Gson, which writes private fields and fields
        // marked Exclude. Firebase's mapper writes only public fields and getters, and leaves out
        // what is marked Exclude.
        return normalize(GSON.fromJson(GSON.toJsonTree(v), Object.class));
    }

    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
        return map;
    }

    static Object at(Object node, String[] segs) {
        for (String s : segs) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    /** Returns node with value placed at segs[i..]; empty maps vanish, as in Firebase. */
    @SuppressWarnings("unchecked")
    static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> map = node instanceof Map ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        Object child = put(map.get(segs[i]), segs, i + 1, value);
        if (child == null) map.remove(segs[i]);
        else map.put(segs[i], child);
        return map.isEmpty() ? null : map;
    }

    static <T> T convert(Object value, Class<T> cls) {
        return value == null ? null : GSON.fromJson(GSON.toJsonTree(value), cls);
    }

    synchronized Object get(String path) {
        return copy(at(root, segments(path)));
    }

    synchronized void write(Map<String, Object> pathsAndValues) {
        for (Map.Entry<String, Object> e : pathsAndValues.entrySet())
            root = put(root, segments(e.getKey()), 0, normalize(e.getValue()));
        for (Registration r : new ArrayList<>(registrations)) {
            Object now = r.current();
            if (now == null ? r.last != null : !now.equals(r.last)) {
                r.last = now;
                post(r, now);
            }
        }
    }

    synchronized void add(Registration r) {
        registrations.add(r);
        r.last = r.current();
        post(r, r.last);
    }

    synchronized void remove(Query query, ValueEventListener listener) {
        for (Registration r : new ArrayList<>(registrations))
            if (r.listener == listener && r.query.sameAs(query)) {
                registrations.remove(r);
                r.active = false;
            }
    }

    boolean isRefused(String path) {
        synchronized (refused) {
            for (String r : refused) if (path.equals(r) || path.startsWith(r + "/")) return true;
        }
        return false;
    }

    void post(Runnable task) {
        main.post(task);
    }

    private void post(final Registration r, final Object value) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!r.active) return;
                if (r.single) remove(r.query, r.listener);
                r.listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    /** A value listener on a place, or on a query's children there. */
    final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;
        boolean active = true;
        Object last;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }

        Object current() {
            return copy(query.filter(at(root, segments(query.path))));
        }
    }
}
