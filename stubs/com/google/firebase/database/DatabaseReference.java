package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's DatabaseReference: reads and writes one place of the in-memory
 * {@link Tree}. Writes never fail, so their tasks have already succeeded.
 */
public class DatabaseReference extends Query {

    DatabaseReference(Tree tree, String path) {
        super(tree, path, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(tree, Tree.join(this.path, path));
    }

    public Task<Void> setValue(Object value) {
        tree.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    /** Keys are paths below this place, such as "/Cards/All/5/remainhome". */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> paths = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) paths.put(Tree.join(path, e.getKey()), e.getValue());
        tree.write(paths);
        return Tasks.forResult(null);
    }

    /**
     * Runs on the main thread after this call returns; an aborted or refused transaction writes
     * nothing.
     */
    public void runTransaction(final Transaction.Handler handler) {
        tree.post(new Runnable() {
            @Override
            public void run() {
                if (tree.isRefused(path)) {
                    handler.onComplete(new DatabaseError("Permission denied"), false, null);
                    return;
                }
                MutableData data = new MutableData(new Object[]{tree.get(path)}, new String[0]);
                Transaction.Result result = handler.doTransaction(data);
                if (result.success) setValue(result.data.root[0]);
                handler.onComplete(null, result.success, new DataSnapshot(tree.get(path)));
            }
        });
    }
}
