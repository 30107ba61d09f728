/*
 * Declares a name-to-object attribute store with set, get, remove, clear and name enumeration.
 */
package org.daldelin.oak.common.utils;

import java.util.Enumeration;

/** AttributeContainer.
 */
public interface Attributes
{
    public void removeAttribute(String name);
    public void setAttribute(String name, Object attribute);
    public Object getAttribute(String name);
    public Enumeration getAttributeNames();
    public void clearAttributes();
}
