package org.daldelin.oak.core.utils.text;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.daldelin.oak.core.utils.CommonUtil;

/**
 * Formats numeric field values as display text with digit grouping.
 */
public class NumberFormat {

    public static String format(String value) {
        return format(value, null, -1, -1, null);
    }

    public static String format(String value, String newLine) {
        return format(value, newLine, -1, -1, null);
    }

    public static String format(String value, String newLine, int integerSize) {
        return format(value, newLine, integerSize, -1, null);
    }

    public static String format(String value, String newLine, int integerSize, int fractionSize) {
        return format(value, newLine, integerSize, fractionSize, null);
    }

    /**
     * Each line of the value is formatted on its own and the lines are joined with newLine
     * (null keeps "\n"). A numeric line is rounded half up to fractionSize decimals (-1 keeps its
     * own) and grouped by CommonUtil.insertComma; a negative one is led by emphasizeAt instead of
     * "-" when that is given. A line that is not a number, or whose integer part has more than
     * integerSize digits (integerSize &gt; 0), is returned as StringFormat.replaceTag text. Null
     * gives "".
     */
    public static String format(String value, String newLine, int integerSize,
                                int fractionSize, String emphasizeAt) {
        if (value == null) {
            return "";
        }
        String[] lines = value.split("\r\n|\r|\n", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append(newLine != null ? newLine : "\n");
            }
            sb.append(formatLine(lines[i], integerSize, fractionSize, emphasizeAt));
        }
        return sb.toString();
    }

    private static String formatLine(String line, int integerSize,
                                     int fractionSize, String emphasizeAt) {
        if (line.trim().length() == 0) {
            return "";
        }
        BigDecimal number = CommonUtil.string2BigDecimal(line);
        if (number == null) {
            return StringFormat.replaceTag(line);
        }
        if (fractionSize >= 0) {
            number = number.setScale(fractionSize, RoundingMode.HALF_UP);
        }
        BigDecimal abs = number.abs();
        if (integerSize > 0
                && abs.setScale(0, RoundingMode.DOWN).toPlainString().length() > integerSize) {
            return StringFormat.replaceTag(line);
        }
        String text = CommonUtil.insertComma(abs);
        if (number.signum() < 0) {
            return (emphasizeAt != null ? emphasizeAt : "-") + text;
        }
        return text;
    }
}
