/*
 * Stand-in for Firebase's DataSnapshot: the value at one path of the in-memory tree when it was
 * read. A path that holds nothing gives null and no children.
 */
package com.google.firebase.database;

import java.util.Collections;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.read(value, Collections.singletonList(path)));
    }

    /** A string or number as stored, a map of the children for a node, or null. */
    public Object getValue() {
        return FirebaseDatabase.normalize(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(getValue());
    }
}
