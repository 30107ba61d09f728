package org.daldelin.oak.core.utils.text;

/**
 * Turns field values into text for a page.
 */
public class StringFormat {

    /**
     * Makes tag text from a value in no-escape mode: every character that markup would read
     * (&amp; &lt; &gt; " ') is replaced by its entity, so no part of the value passes through as a
     * tag. Null gives "".
     */
    public static String replaceTag(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
