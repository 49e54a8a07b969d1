/*
 * Builds small read-only maps and sets, choosing the backing collection by expected size. Each
 * public factory creates a sized container through the private helpers, adds the given entries in
 * argument order, and returns it wrapped as unmodifiable, so callers can read the result but not
 * change it. The varargs set factory picks a path by element count and reuses the three-element
 * factory for exactly three.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class zze {
    /**
     * Keys are put in argument order, so a repeated key keeps the value given last; for example
     * a("x", 1, "x", 2, "y", 3) yields {x=2, y=3}.
     */
    public static <K, V> Map<K, V> a(K k, V v, K k2, V v2, K k3, V v3) {
        Map createMap = b(3, false);
        createMap.put(k, v);
        createMap.put(k2, v2);
        createMap.put(k3, v3);
        return Collections.unmodifiableMap(createMap);
    }

    public static <K, V> Map<K, V> a(K k, V v, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        Map createMap = b(6, false);
        createMap.put(k, v);
        createMap.put(k2, v2);
        createMap.put(k3, v3);
        createMap.put(k4, v4);
        createMap.put(k5, v5);
        createMap.put(k6, v6);
        return Collections.unmodifiableMap(createMap);
    }

    // up to 256 entries use the support library set, larger ones a HashSet
    private static <T> Set<T> a(int i, boolean z) {
        // The load factor of 1.0 means filling the HashSet to the expected count never triggers a
        // resize; for 300 elements it is built as HashSet(300, 1.0f).
        return i <= 256 ? new ArraySet(i) : new HashSet(i, 1.0f);
    }

    public static <T> Set<T> a(T t, T t2, T t3) {
        Set createSet = a(3, false);
        createSet.add(t);
        createSet.add(t2);
        createSet.add(t3);
        return Collections.unmodifiableSet(createSet);
    }

    /**
     * Zero and one element return the shared empty set and a singleton, with no backing
     * collection; duplicates collapse, so a("a", "a") has size 1.
     */
    public static <T> Set<T> a(T... tArr) {
        switch (tArr.length) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(tArr[0]);
            case 2:
                T t = tArr[0];
                T t2 = tArr[1];
                Set createSet = a(2, false);
                createSet.add(t);
                createSet.add(t2);
                return Collections.unmodifiableSet(createSet);
            case 3:
                return a(tArr[0], tArr[1], tArr[2]);
            case 4:
                t = tArr[0];
                t2 = tArr[1];
                Object obj = tArr[2];
                T t3 = tArr[3];
                Set createSet2 = a(4, false);
                createSet2.add(t);
                createSet2.add(t2);
                createSet2.add(obj);
                createSet2.add(t3);
                return Collections.unmodifiableSet(createSet2);
            default:
                Set createSet3 = a(tArr.length, false);
                Collections.addAll(createSet3, tArr);
                return Collections.unmodifiableSet(createSet3);
        }
    }

    // up to 256 entries use the support library map, larger ones a HashMap
    private static <K, V> Map<K, V> b(int i, boolean z) {
        return i <= 256 ? new ArrayMap(i) : new HashMap(i, 1.0f);
    }
}
