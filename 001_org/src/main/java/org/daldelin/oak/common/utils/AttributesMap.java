/*
 * Implements Attributes over a Map. By default that is a new HashMap; otherwise the caller's map
 * is used directly, so changes show through that map. Setting a null value removes the name.
 */
package org.daldelin.oak.common.utils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** Attributes Map.
 */
public class AttributesMap implements Attributes
{
    private Map _attributes;
    
    public AttributesMap()
    {
        _attributes=new HashMap();
    }
    
    /**
     * @param attributes Map to use as the attribute storage
     */
    public AttributesMap(Map attributes)
    {
        _attributes=attributes;
    }

    public void removeAttribute(String name)
    {
        _attributes.remove(name);
    }

    public void setAttribute(String name, Object attribute)
    {
      // Because a null value removes the name, a null is never stored, and getAttribute returns
      // null only for absent names.
      if (attribute==null)
          _attributes.remove(name);
      else
          _attributes.put(name, attribute);
    }
    
    public Object getAttribute(String name)
    {
        return _attributes.get(name);
    }

    public Enumeration getAttributeNames()
    {
        // The enumeration walks the live key set. Changing attributes during enumeration can throw
        // ConcurrentModificationException when the backing map is a HashMap.
        return Collections.enumeration(_attributes.keySet());
    }

    public void clearAttributes()
    {
        _attributes.clear();
    }
    
    @Override
    public String toString()
    {
        return _attributes.toString();
    }
}
