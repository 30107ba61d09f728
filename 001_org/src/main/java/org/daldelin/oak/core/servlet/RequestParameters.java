/*
 * Converts request parameters into a sorted, synchronized map. Multi-valued keys map to their
 * String arrays. Single-valued keys map to a String that can be re-decoded with an encoding shared
 * by all callers.
 */
package org.daldelin.oak.core.servlet;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public final class RequestParameters {
    /**
     * 'none', in any letter case, turns re-decoding off. The field is static, so setEncoding
     * changes it for every later request.
     */
    private static String encoding = "none";
    
    protected RequestParameters() {
    }
    
    public static void setEncoding(String encoding) {
        RequestParameters.encoding = encoding;
    }
    
    public static Map getParameterMap(HttpServletRequest httpRequest) {
        Enumeration e = httpRequest.getParameterNames();
        Map resultMap = Collections.synchronizedMap(new TreeMap());
        
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String[] values = httpRequest.getParameterValues(key);
            // Arrays are stored without re-decoding, and only single values pass through the
            // configured encoding.
            if (values.length > 1) {
                resultMap.put(key,  values);
            } else {
                String value = values[0];
                try {
                    if(encoding.toLowerCase().equals("none")) {
                        resultMap.put(key,  value);
                    } else {
                        // re-decode the UTF-8 bytes with the configured encoding
                        resultMap.put(key,  new String(value.getBytes("UTF-8"),encoding));
                    }
                } catch (UnsupportedEncodingException ex) {
                    // An unknown encoding name leaves the value as received.
                    resultMap.put(key,  value);
                }
            }
        }
        
        return resultMap;
    }
}
