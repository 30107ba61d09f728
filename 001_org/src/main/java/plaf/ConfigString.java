/*
 * Holds a configuration string and undoes a reversible encoding for values given with an "OBF:"
 * prefix. An instance compares equal to another ConfigString or to a plain String with the same
 * text. promptValue reads a system property and, when it is absent or empty, asks on the console,
 * then wraps whatever it obtained.
 */
package plaf;

import java.io.IOException;

/**
 * A wrapper for a string that has bean obfusted. Note that the obfuscation is
 * not intended to secure the string by any means. The purpose of obfuscation is
 * simply to prevent the casual observation of the string.
 */
public final class ConfigString extends Value {
    
    private String  value;
    
    /**
     * construct with the obfuscated string.
     *
     * @param o
     *            an obfuscated string.
     */

    public ConfigString(String o) {

        value = o;

        // Decoding repeats while the result still carries the prefix, so nested encodings are
        // fully unwrapped. A null argument leaves value null.
        while (value != null && value.startsWith("OBF:")) {

            String s;
            
            if ((s = value).startsWith("OBF:")) {
                s = s.substring(4);
            }
    
            // Each four-character base-36 group yields one byte, so an array of half the text
            // length is larger than needed and l counts the bytes actually filled. A length that
            // is not a multiple of four makes substring throw, and non-base-36 characters make
            // parseInt throw.
            byte[] bb = new byte[s.length() / 2];
            int l = 0;
            
            for (int i = 0; i < s.length(); i += 4) {
                
                String x = s.substring(i, i + 4);
                int i0 = Integer.parseInt(x, 36);
                int i1 = (i0 / 256);
                int i2 = (i0 % 256);
                bb[l++] = (byte) ((i1 + i2 - 254) / 2);
            }
            
            // Bytes are turned into text with the platform default charset.
            value = new String(bb, 0, l);
        }
    }

    /**
     * @return String
     */
    @Override
    public final String toString() {
        return value;
    }

    @Override
    public final boolean equals(Object other) {
        
        if (this == other) {
            return true;
        }
        
        if (null == other) {
            return false;
        }

        if (other instanceof ConfigString) {
            
            ConfigString o;

            // The reference check first accepts identical or both-null values. A null value
            // against a non-null one then returns false.
            if ((o = ((ConfigString) other)).value != value) {
                
                if (null == value || !value.equals(o.value)) {
                    return false;
                }
            }
            
            return true;
        }
        
        if (other instanceof String) {
            return other.equals(value);
        }
        
        return false;
    }

    @Override
    public final int hashCode() {
        
        if (null == value) {
            // With a null value, the identity hash is used.
            return super.hashCode();
        }

        return value.hashCode();
    }

    public static ConfigString promptValue(final String propertyName, final String propertyDefault, final String where) {
        
        String s;
    
        // A non-empty property value is used as is. Otherwise a single console read of at most 512
        // bytes is trimmed. Read errors are ignored, and an empty result becomes null, so the
        // ConfigString holds null.
        if ((s = System.getProperty(propertyName, propertyDefault)) == null || s.length() == 0) {
            
            try {
                
                System.out.print(propertyName + " : ");
                System.out.flush();
        
                byte[] bb = new byte[512];
                int l;
        
                if ((l = System.in.read(bb)) > 0) {
                    s = new String(bb, 0, l).trim();
                }
                
            } catch (IOException x) {
                ;
            }
            
            if ((s == null) || (s.length() == 0)) {
                s = null;
            }
        }
        
        return new ConfigString(s);
    }
}
