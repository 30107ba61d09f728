package org.daldelin.oak.core.utils.text;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.daldelin.oak.core.utils.BadDateException;
import org.daldelin.oak.core.utils.DateContainer;

/**
 * Formats a DateContainer as display text.
 */
public class DateFormat {

    private static final String DEFAULT_PATTERN = "yyyy/MM/dd";

    public static String format(DateContainer date) {
        return format(date, DEFAULT_PATTERN);
    }

    /**
     * Formats with a SimpleDateFormat pattern (null means DEFAULT_PATTERN). A null or empty
     * container, or one that holds no real date, gives "".
     */
    public static String format(DateContainer date, String pattern) {
        if (date == null || date.isNull()) {
            return "";
        }
        Date d;
        try {
            d = date.getDate();
        } catch (NumberFormatException e) {
            return "";
        } catch (BadDateException e) {
            return "";
        }
        return new SimpleDateFormat(pattern != null ? pattern : DEFAULT_PATTERN).format(d);
    }
}
