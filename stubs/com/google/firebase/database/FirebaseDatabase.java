package com.google.firebase.database;

import java.util.Collections;

/**
 * Stand-in for the Firebase Realtime Database client (not served) and its server (not reachable):
 * every reference works on one in-memory {@link Tree}, where ".info/connected" reads true.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Tree tree = new Tree();

    private FirebaseDatabase() {
        tree.write(Collections.<String, Object>singletonMap(".info/connected", true));
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** The in-memory tree is the only copy, so there is nothing more to keep. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /**
     * From now on transactions on that place and below fail with "Permission denied", as the
     * server's security rules can make them; only a test calls this.
     */
    public void refuse(String path) {
        tree.refused.add(Tree.join("", path));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(tree, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(tree, Tree.join("", path));
    }
}
