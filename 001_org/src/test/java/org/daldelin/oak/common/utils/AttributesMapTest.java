/*
 * Checks that AttributesMap writes through to the map it wraps: setting null removes a name,
 * removeAttribute empties the backing map, and clearAttributes leaves no names to enumerate.
 */
package org.daldelin.oak.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AttributesMapTest {

    @Test
    void storesRemovesAndClearsAttributes() {
        Map backing = new HashMap();
        Attributes a = new AttributesMap(backing);
        a.setAttribute("a", 1);
        a.setAttribute("b", "x");
        // Setting null drops the name, so only b remains in the name list checked below.
        a.setAttribute("a", null);
        assertNull(a.getAttribute("a"));
        assertEquals("x", backing.get("b"));
        assertEquals("[b]", Collections.list(a.getAttributeNames()).toString());
        a.removeAttribute("b");
        assertTrue(backing.isEmpty());
        a.setAttribute("c", 2);
        a.clearAttributes();
        assertFalse(a.getAttributeNames().hasMoreElements());
    }
}
