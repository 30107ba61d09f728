package org.daldelin.oak.common.utils;

/** URI path helpers, passed to Jetty 6's URIUtil, which cannot be subclassed.
 */
public final class URIUtil
{
    private URIUtil()
    {
    }

    /** Encodes the characters of a path that are not allowed in a URI. */
    public static String encodePath(String path)
    {
        return org.mortbay.util.URIUtil.encodePath(path);
    }

    /** Decodes %XX escapes of a path. */
    public static String decodePath(String path)
    {
        return org.mortbay.util.URIUtil.decodePath(path);
    }

    /** Resolves "." and ".." segments; null when the path leaves its root. */
    public static String canonicalPath(String path)
    {
        return org.mortbay.util.URIUtil.canonicalPath(path);
    }

    /** Joins two paths with exactly one '/' between them. */
    public static String addPaths(String p1, String p2)
    {
        return org.mortbay.util.URIUtil.addPaths(p1, p2);
    }
}
