/*
 * Adds index-based reads to a LinkedHashMap by walking its entry iterator, so each lookup takes
 * time proportional to the index.
 */
package com.norrolio.testamcatlib.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LinkedHashMap with positional access in insertion order. An index outside 0..size()-1 gives
 * null.
 */
public class MyLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public MyLinkedHashMap() {
        super();
    }

    public Map.Entry<K, V> getEntry(int index) {
        if (index < 0 || index >= size()) {
            return null;
        }
        Iterator<Map.Entry<K, V>> iterator = entrySet().iterator();
        // Skips index entries: with index 2 the loop advances twice and the next call below
        // returns the third inserted entry.
        for (int i = 0; i < index; i++) {
            iterator.next();
        }
        return iterator.next();
    }

    public K getKey(int index) {
        Map.Entry<K, V> entry = getEntry(index);
        // A stored null key also gives null, which callers cannot tell apart from an out-of-range
        // index.
        return entry == null ? null : entry.getKey();
    }

    public V getValue(int index) {
        Map.Entry<K, V> entry = getEntry(index);
        return entry == null ? null : entry.getValue();
    }
}
