/*
 * Drives the field validators and text formatters through good and bad input. Each handler
 * subclass appends one word per callback, so a single string shows which failures were reported
 * and in what order; in these runs a failing validate fires exactly one callback and a passing one
 * none. String, date and file attributes get handlers with their own callbacks, while the plain
 * handler has only null and invalid.
 */
package org.daldelin.oak.core.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.daldelin.oak.core.utils.text.NumberFormat;
import org.daldelin.oak.core.utils.text.StringFormat;
import org.junit.jupiter.api.Test;

class FieldAttributeTest {

    /** Records every callback, so a test sees which one came and that only one came. */
    static class Log extends InvalidFieldValueHandler {
        final StringBuilder calls = new StringBuilder();
        public void nullValue() { calls.append("null "); }
        public void invalidValue() { calls.append("invalid "); }
    }

    static class StringLog extends InvalidStringFieldValueHandler {
        final StringBuilder calls = new StringBuilder();
        public void nullValue() { calls.append("null "); }
        public void invalidValue() { calls.append("invalid "); }
        public void invalidCharacterType() { calls.append("type "); }
        public void tooShort() { calls.append("short "); }
        public void tooLong() { calls.append("long "); }
    }

    static class DateLog extends InvalidDateFieldValueHandler {
        final StringBuilder calls = new StringBuilder();
        public void nullValue() { calls.append("null "); }
        public void invalidDate() { calls.append("date "); }
    }

    static class FileLog extends InvalidFilePartFieldValueHandler {
        final StringBuilder calls = new StringBuilder();
        public void nullValue() { calls.append("null "); }
        public void emptyValue() { calls.append("empty "); }
        public void invalidContentType() { calls.append("type "); }
        public void invalidFileExtension() { calls.append("ext "); }
        public void tooSmall() { calls.append("small "); }
        public void tooLarge() { calls.append("large "); }
    }

    @Test
    void stringFieldValidatesAndFormats() {
        // The padded value passes a 3 to 4 length limit, so length is measured without the
        // surrounding spaces: ab12 is four.
        StringFieldAttribute f = new StringFieldAttribute("  ab12 ");
        StringLog h = new StringLog();
        f.setInvalidFieldValueHandler(h);
        f.setCharacterType(StringFieldAttribute.TYPE_ALPHABET_NUMERIC);
        f.limitLength(3, 4);
        assertTrue(f.validate());
        // Each failing value below adds one word to the log: the hyphen breaks the character type,
        // abcde is five long and a is only one.
        f.setValue("ab-1");
        assertFalse(f.validate());
        f.setValue("abcde");
        assertFalse(f.validate());
        f.setValue("a");
        assertFalse(f.validate());
        // Under the kana type the half-width ｱ passes, counted as three bytes against the same 3
        // to 4 limit, while あい at six bytes is too long.
        f.setCharacterType(StringFieldAttribute.TYPE_KANA);
        f.setValue("ｱ"); // 3 bytes in UTF-8
        assertTrue(f.validate());
        f.setCharacterType(StringFieldAttribute.TYPE_SJIS);
        f.setValue("あい"); // 6 bytes in UTF-8
        assertFalse(f.validate());
        // With notNull set, a single space is reported as null rather than as too short.
        f.setNotNull(true);
        f.setValue(" ");
        assertFalse(f.validate());
        assertEquals("type long short long null ", h.calls.toString());

        // With the plain handler swapped in, a failing x- arrives as invalidValue, the only
        // non-null failure this log records.
        Log plain = new Log();
        f.setInvalidFieldValueHandler(plain);
        f.setValue("x-");
        assertFalse(f.validate());
        assertEquals("invalid ", plain.calls.toString());

        f.setValue("-1234567.891");
        assertEquals("-1,234,567.89", f.formatNumber(null, 7, 2));
        // Dates are read as yyyyMMdd and printed as yyyy/MM/dd by default; 20230229 is no real
        // day, so the raw value comes back unchanged instead of a formatted date.
        f.setValue("20240229");
        assertEquals("2024/02/29", f.formatDate());
        assertEquals("29.02.2024", f.formatDate("dd.MM.yyyy"));
        f.setValue("20230229");
        assertEquals("20230229", f.formatDate());
        f.setValue("a<b");
        assertEquals("a&lt;b", f.toString());
    }

    @Test
    void textFormatRules() {
        assertEquals("", StringFormat.replaceTag(null));
        assertEquals("&amp;&lt;p&gt;&quot;&#39;", StringFormat.replaceTag("&<p>\"'"));
        assertEquals("", NumberFormat.format(null));
        assertEquals("1,234.50", NumberFormat.format(" 1234.50 "));
        // Line breaks, CRLF or LF, become the given string, and the text is HTML-escaped as well
        // as grouped.
        assertEquals("1,000<br>x&amp;y<br>", NumberFormat.format("1000\r\nx&y\n", "<br>"));
        // 12345 has more integer digits than the limit of 4 and comes back untouched, while 9999
        // fits and is grouped.
        assertEquals("12345", NumberFormat.format("12345", null, 4));
        assertEquals("9,999", NumberFormat.format("9999", null, 4));
        // Zero decimals round -1234.5 to 1235 and the given mark replaces the minus sign; -0.001
        // at two decimals rounds to zero and gets no mark.
        assertEquals("△1,235", NumberFormat.format("-1234.5", null, 4, 0, "△"));
        assertEquals("0.00", NumberFormat.format("-0.001", null, -1, 2, "△"));
    }

    @Test
    void dateFieldValidatesAndFormats() {
        DateContainer d = new DateContainer();
        d.setYear("2024");
        d.setMonth("3");
        d.setDay("5");
        DateFieldAttribute f = new DateFieldAttribute(d);
        DateLog h = new DateLog();
        f.setInvalidFieldValueHandler(h);
        f.setNotNull(true);
        assertTrue(f.validate());
        assertEquals("2024/03/05", f.format());
        assertEquals("05.03.2024", f.format("dd.MM.yyyy"));
        assertEquals("2024/3/5", f.toString());
        assertEquals("3", f.toStringMonth());

        DateContainer bad = new DateContainer();
        bad.setYear("2023");
        bad.setMonth("2");
        bad.setDay("29");
        // 2023-02-29 fails with the date callback and formats as an empty string; an empty
        // container and a null value both count as null under notNull, and with notNull cleared a
        // null value passes.
        f.setValue(bad);
        assertFalse(f.validate());
        assertEquals("", f.format());
        f.setValue(new DateContainer());
        assertFalse(f.validate());
        f.setValue(null);
        assertFalse(f.validate());
        assertEquals("", f.toString());
        assertEquals("date null null ", h.calls.toString());
        f.setNotNull(false);
        assertTrue(f.validate());
    }

    @Test
    void dateContainerIsStrict() throws Exception {
        DateContainer d = new DateContainer();
        d.setYear(2024);
        d.setMonth(2);
        d.setDay(29);
        // Integer setters build a real date whose getTime round-trips through java.sql.Date;
        // setDate fills the parts back in without zero padding.
        assertEquals("2024-02-29", new java.sql.Date(d.getDate().getTime()).toString());

        DateContainer back = new DateContainer();
        back.setDate(d.getDate());
        assertEquals("2024/2/29", back.getYearString() + "/" + back.getMonthString() + "/" + back.getDayString());

        // Each row is refused with BadDateException and fails validate: a non-leap February 29,
        // month 13, a full-width digit and a missing day.
        String[][] bad = {{"2023", "2", "29"}, {"2024", "13", "1"}, {"2024", "２", "1"}, {"2024", "1", null}};
        for (String[] b : bad) {
            DateContainer x = new DateContainer();
            x.setYear(b[0]);
            x.setMonth(b[1]);
            x.setDay(b[2]);
            assertThrows(BadDateException.class, x::getDate, x.toString());
            assertFalse(x.validate());
        }
        DateContainer empty = new DateContainer();
        // An empty year instead escapes as NumberFormatException, so a caller of getDate has two
        // exception types to handle.
        empty.setYear("");
        assertThrows(NumberFormatException.class, empty::getDate);
    }

    @Test
    void filePartFieldValidates() {
        FilePart p = new FilePart();
        p.setOriginalLocalFilename("C:\\docs\\list.csv");
        p.setContentType("text/csv");
        p.setContent(new byte[10], false);
        FilePartFieldAttribute f = new FilePartFieldAttribute(p);
        FileLog h = new FileLog();
        f.setInvalidFieldValueHandler(h);
        f.setAcceptContentType("text/csv");
        f.addAcceptFileExtension("csv");
        // With limitSize(2, 10) the bounds are inclusive: ten bytes pass, eleven are too large and
        // one too small, while zero bytes report empty, not small.
        f.limitSize(2, 10);
        f.setNotNull(true);
        f.setNotEmpty(true);
        assertTrue(f.validate());
        assertEquals("list.csv", p.getFileName());

        p.setContent(new byte[11], true);
        assertFalse(f.validate());
        p.setContent(new byte[1], true);
        assertFalse(f.validate());
        p.setContent(new byte[0], true);
        assertFalse(f.validate());
        p.setContent(new byte[5], true);
        // Then a wrong content type, a wrong extension and an empty file name each fail, the last
        // reported as null.
        p.setContentType("text/plain");
        assertFalse(f.validate());
        p.setContentType("text/csv");
        p.setOriginalLocalFilename("list.txt");
        assertFalse(f.validate());
        p.setOriginalLocalFilename("");
        assertFalse(f.validate());
        assertEquals("large small empty type ext null ", h.calls.toString());
    }
}
