package org.daldelin.oak.core.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextUtilsTest {

    @Test
    void csvReaderReadsQuotedFieldsOverLines(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("in.csv");
        Files.write(file, "あ;\"b;\"\"c\"\"\nd\";;\n\"\"\nlast".getBytes(Charset.forName("MS932")));
        CsvFileReader r = new CsvFileReader();
        r.setColumnSeparator(';');
        r.open(file.toString(), "MS932");
        assertArrayEquals(new String[] {"あ", "b;\"c\"" + System.lineSeparator() + "d", "", ""}, r.readCsvLine());
        assertArrayEquals(new String[] {""}, r.readCsvLine());
        assertArrayEquals(new String[] {"last"}, r.readCsvLine());
        assertNull(r.readCsvLine());
        r.close();
        r.close();
    }

    public static class Row {
        public String getName() { return "x"; }
        public Integer getAge() { return null; }
    }

    @Test
    void stringNumberDateJsonAndSqlHelpers() throws Throwable {
        assertEquals("it''s", FormatString.OperateString("it's"));
        assertEquals("50\\%\\_a''b\\\\", FormatString.OperateDbString("50%_a'b\\"));
        assertFalse(FormatString.CheckEntryString("a,b"));
        assertEquals("1.23", FormatString.toStringFormat(new BigDecimal("1.2300")));
        assertEquals("1.0", FormatString.toStringFormat("1.000"));
        assertEquals("00012", FormatString.formatZero("12", 5, 0));
        assertEquals("[-, 0, 5]", FormatString.splitNumber("-.5").toString());
        assertEquals("a+b+c", FormatString.replaceString("a-b-c", "-", "+"));
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertEquals("ab", FormatString.replaceString("ab", "", "+")));
        assertEquals("あい", FormatString.substringByte("あいう", 5));

        assertEquals("\"a\\\"<\\/b>\\n\\u0001\"", CommonUtil.quote("a\"</b>\n\u0001"));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("k", "v");
        m.put("n", null);
        assertEquals("{\"k\":\"v\",\"n\":\"\"}", CommonUtil.makeHashString(m));
        assertEquals("1,234,567.50", CommonUtil.insertComma("1234567.50"));
        assertEquals("", CommonUtil.insertComma("12a"));
        assertEquals("ba", CommonUtil.replaceString("aaa", "aa", "b"));
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertEquals("ab", CommonUtil.replaceString("ab", "", "+")));
        assertEquals("007|234|abxx", CommonUtil.lpad("7", '0', 3) + "|" + CommonUtil.lpad("1234", '0', 3)
                + "|" + CommonUtil.rpad("ab", 'x', 4));
        assertEquals("2024-03-05", CommonUtil.date2String(CommonUtil.string2Date("20240305")));
        assertEquals("2024-04-01", CommonUtil.date2String(CommonUtil.addDay(CommonUtil.string2Date("2024-3-5"), 27)));
        assertEquals("0005/03/0930", CommonUtil.getFullYear("5") + "/" + CommonUtil.getFullMonth("3") + "/"
                + CommonUtil.time2String(new BigDecimal(930)));

        StringBuffer update = new StringBuffer("NAME=:Name, AGE=:Age, X=1");
        CommonUtil.renewUpdateStatement(update, new Row());
        assertEquals("NAME=:Name,AGE=NULL,X=1", update.toString());
        update = new StringBuffer("NAME=:Name,AGE=:Age");
        CommonUtil.renewUpdateStatementIgnoreNull(update, new Row());
        assertEquals("NAME=:Name", update.toString());
        StringBuffer names = new StringBuffer("A,B,C");
        StringBuffer values = new StringBuffer("1,:Name,:Age");
        CommonUtil.renewInsertStatement(names, values, new Row());
        assertEquals("A,B / 1,:Name", names + " / " + values);
    }
}
