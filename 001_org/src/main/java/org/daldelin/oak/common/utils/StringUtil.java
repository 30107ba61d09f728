package org.daldelin.oak.common.utils;

/** String constants and helpers (Jetty 6's StringUtil).
 */
public class StringUtil extends org.mortbay.util.StringUtil
{
}
