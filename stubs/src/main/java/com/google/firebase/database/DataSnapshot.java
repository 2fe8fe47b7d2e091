// Stand-in for the Firebase Realtime Database SDK (not available here): wraps a parsed JSON value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) list.add(new DataSnapshot(o.opt(it.next())));
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) list.add(new DataSnapshot(a.opt(i)));
        }
        return list;
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(name) : null);
    }

    /**
     * Nested values come back as JSONObject or JSONArray here, where Firebase gives a Map or List.
     */
    public Object getValue() {
        return value;
    }
}
