// Stand-in for Firebase Realtime Database (not usable here): what a path held when it was read.
// getValue() is the stored value, or a Map of the children for an inner node, or null.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
