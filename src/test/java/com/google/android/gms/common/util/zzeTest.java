/*
 * Expects zze.a to turn repeated arguments into a map or set with duplicates collapsed, and the
 * set to reject changes.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class zzeTest {
    @Test
    public void buildsUnmodifiableMapsAndSets() {
        // Key "a" appears twice, so two entries remain and the later value, 3, must be the one
        // kept.
        Map<String, Integer> map = zze.a("a", 1, "b", 2, "a", 3);
        assertEquals(2, map.size());
        assertEquals(Integer.valueOf(3), map.get("a"));
        Set<String> set = zze.a("x", "y", "x");
        assertEquals(2, set.size());
        try {
            set.add("z");
            fail("set must be unmodifiable");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
