package org.daldelin.oak.common.utils;

/** Map of String keys, optionally ignoring case, with best-prefix lookup (Jetty 6's StringMap).
 */
public class StringMap extends org.mortbay.util.StringMap
{
    public StringMap(boolean ignoreCase)
    {
        super(ignoreCase);
    }
}
