/*
 * Stand-in for Firebase's Realtime Database, which no registry here serves: one in-memory tree for
 * the whole app, on this device only. Values are strings, numbers or maps; a map is a node whose
 * keys are its children. Listeners and results reach the app on the main looper, as from the
 * real service.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Listening> listeners = new ArrayList<>();
    /** The whole tree. A write replaces the nodes on its path, so a node once read never changes. */
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** Stores value at path, or removes what is there when value is null or an empty map. */
    synchronized void write(List<String> path, Object value) {
        Object before = root;
        root = replace(root, path, 0, normalize(value));
        for (Listening listening : listeners) {
            Object now = read(root, listening.path);
            if (!Objects.equals(read(before, listening.path), now)) {
                deliver(listening, now, false);
            }
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean once) {
        Listening listening = new Listening(path, listener);
        if (!once) {
            listeners.add(listening);
        }
        deliver(listening, read(root, path), once);
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        for (Iterator<Listening> it = listeners.iterator(); it.hasNext(); ) {
            Listening listening = it.next();
            if (listening.listener == listener && listening.path.equals(path)) {
                it.remove();
            }
        }
    }

    private synchronized boolean isListening(Listening listening) {
        return listeners.contains(listening);
    }

    /** A removed listener hears nothing more, not even of changes made before its removal. */
    private void deliver(final Listening listening, final Object value, final boolean once) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (once || isListening(listening)) {
                    listening.listener.onDataChange(new DataSnapshot(value));
                }
            }
        });
    }

    static Object read(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object replace(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> children = new HashMap<>();
        if (node instanceof Map) {
            children.putAll((Map<String, Object>) node);
        }
        Object child = replace(children.get(path.get(depth)), path, depth + 1, value);
        if (child == null) {
            children.remove(path.get(depth));
        } else {
            children.put(path.get(depth), child);
        }
        return children.isEmpty() ? null : children;
    }

    /** Copies maps all the way down, leaving out null children and empty nodes. */
    static Object normalize(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> children = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = normalize(entry.getValue());
            if (child != null) {
                children.put(String.valueOf(entry.getKey()), child);
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static class Listening {
        final List<String> path;
        final ValueEventListener listener;

        Listening(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
