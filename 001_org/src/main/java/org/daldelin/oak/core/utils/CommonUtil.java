/*
 * Static helpers, with no instances allowed, cover JSON-style string quoting, numbers with
 * grouping commas, null-tolerant slicing and padding, zero-padded date parts, and conversions
 * between strings and java.util or java.sql dates. The insert and update statement builders use
 * reflection on a data object: they keep or drop comma-separated SQL fragments depending on
 * whether the getter named after a colon returns null. getMessageDataMap merges the message maps
 * of every RemoteData found in a Result. Most methods return null or an empty string for null or
 * blank input rather than throwing.
 */
package org.daldelin.oak.core.utils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.daldelin.oak.core.relay.RemoteData;
import org.daldelin.oak.core.relay.Result;

public class CommonUtil {

    private CommonUtil() {
    }

    public static String quote(String string)
    {
        if (string == null || string.length() == 0) {
            return "\"\"";
        }
    
        char         c = 0;
        int          i;
        StringBuilder sb = new StringBuilder(string.length() + 4);
        String       t;
    
        sb.append('"');
        for (i = 0; i < string.length(); i += 1) {
            // b holds the previous character so that "</" is written as "<\/", and the sequence </
            // never appears in the output.
            char b = c;
            c = string.charAt(i);
            switch (c) {
            case '\\':
            case '"':
                sb.append('\\');
                sb.append(c);
                break;
            case '/':
                if (b == '<') {
                    sb.append('\\');
                }
                sb.append(c);
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\t':
                sb.append("\\t");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '\r':
                sb.append("\\r");
                break;
            default:
                if (c < ' ' || (c >= '\u0080' && c < '\u00a0') ||
                               (c >= '\u2000' && c < '\u2100')) {
                    t = "000" + Integer.toHexString(c);
                    sb.append("\\u" + t.substring(t.length() - 4));
                } else {
                    sb.append(c);
                }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    // Key-Value形式のHashMapから下記形式の文字列を生成する。
    // {"Key":"Value","Key2":"Value2"}
    public static String makeHashString(Map<String,String> data) {
        StringBuilder result = new StringBuilder();
        // OnlyOne suppresses the comma before the first pair only.
        boolean OnlyOne = true;

        // Pairs appear in the map's own iteration order, and a null value is written as "" through
        // quote.
        Iterator<String> keys = data.keySet().iterator();
        result.append("{");
        while (keys.hasNext()) {
            String key   = keys.next();
            String value = data.get(key);
            if ( OnlyOne ){
                OnlyOne = false;
            }else{
                result.append(",");
            }
            result.append(quote(key));
            result.append(":");
            result.append(quote(value));
        }
        result.append("}");
        return result.toString();
    }


    /**
     * Blank text returns "" at once. Text that does not parse leaves bnum null, which the
     * BigDecimal overload also turns into "".
     */
    public static String insertComma(String number) {
        if (number == null || number.trim().length() == 0) {
            return "";
        }
        BigDecimal bnum = null;
        try {
            bnum = string2BigDecimal(number);
        } catch (Throwable th) {

        }
        return insertComma(bnum);
    }

    /**
     * <p>
     * insert comma to number.
     * </p>
     */
    public static String insertComma(BigDecimal bnum) {
        if (bnum == null) {
            return "";
        }
        // One 0 is added per decimal place of the scale, so 1234567.50 (scale 2) uses ###,##0.00
        // and prints 1,234,567.50. A scale of zero or less leaves the pattern without a decimal
        // point.
        StringBuffer format = new StringBuffer("###,##0");
        for (int i = 0; i < bnum.scale(); i++) {
            if (i == 0) {
                format.append(".");
            }
            format.append("0");
        }
        return new DecimalFormat(format.toString()).format(bnum);
    }

    /**
     * Turns null into "" and anything else into its toString.
     */
    public static String object2String(Object obj) {
        if (obj == null) {
            return "";
        }
       return   obj.toString();

    }

    /**
     * Walks the comma-separated names and values in step, stops when either list runs out, and
     * rewrites both buffers in place. A value without a colon is kept as it is. A value with a
     * colon is kept only if the getter named by the text after its first colon exists and returns
     * non-null. For names ID,NAME and values 1,:Name, with getName() returning null, the buffers
     * become ID and 1.
     */
    public static  void renewInsertStatement(StringBuffer nameBuff, StringBuffer  valueBuff,Object dataObj) throws Throwable{
        StringTokenizer nameTk = new StringTokenizer(nameBuff.toString(),",");
        StringTokenizer valueTk = new StringTokenizer(valueBuff.toString(),",");
        StringBuffer nameStatement = new StringBuffer( );
        StringBuffer valueStatement = new StringBuffer( );
        while(nameTk.hasMoreTokens() && valueTk.hasMoreTokens() ){
            String name =nameTk.nextToken().trim();
            String value = valueTk.nextToken().trim();
            int idx = value.indexOf(":");
            // EL式では無い場合は無条件にSQL文に追加
            if ( idx <  0){
                // Commas are added only between kept entries, so a dropped pair leaves no empty
                // slot.
                if ( nameStatement.length() > 0 ){
                    nameStatement.append(",");
                }
                if (valueStatement.length() > 0 ){
                    valueStatement.append(",");
                }
                nameStatement.append(name);
                valueStatement.append(value);
                continue;
            }

            if ( !isNullValue(dataObj,value.substring(idx + 1))){
                if ( nameStatement.length() > 0 ){
                    nameStatement.append(",");
                }
                if (valueStatement.length() > 0 ){
                    valueStatement.append(",");
                }
                nameStatement.append(name);
                valueStatement.append(value);
            }
        }
        // The caller's buffers are cleared and refilled, so the result comes back through the
        // arguments.
        nameBuff.setLength(0);
        nameBuff.append(nameStatement.toString());
        valueBuff.setLength(0);
        valueBuff.append(valueStatement.toString());

    }

    /**
     * A placeholder whose getter returns null is written as column=NULL.
     */
    public static  void renewUpdateStatement(StringBuffer updateBuff,Object dataObj)throws Throwable {
        updateStatement(updateBuff, dataObj, false);
    }
    /**
     * A placeholder whose getter returns null is left out of the list entirely.
     */
    public static  void renewUpdateStatementIgnoreNull(StringBuffer updateBuff,Object dataObj)throws Throwable {
        updateStatement(updateBuff, dataObj, true);
    }

    /**
     * Splits on commas and handles each trimmed token alone, keeping any token without a colon.
     * For a token such as NAME=:Name the getter getName decides. A non-null value keeps the token.
     * A null value either drops the token (ignoreNull) or replaces everything from the colon on
     * with NULL, giving NAME=NULL.
     */
    private static  void updateStatement(StringBuffer updateBuff,Object dataObj,boolean ignoreNull)throws Throwable {
        StringTokenizer updateTk = new StringTokenizer(updateBuff.toString(),",");
        StringBuffer updateStatement = new StringBuffer( );
        while(updateTk.hasMoreTokens()){
            String targetToken = updateTk.nextToken().trim();
            int idx = targetToken.indexOf(":");
            // EL式では無い場合は無条件にSQL文に追加
            if ( idx <  0){
                if ( updateStatement.length() > 0 ){
                    updateStatement.append(",");
                }
                updateStatement.append(targetToken);
                continue;
            }

            if ( isNullValue(dataObj,targetToken.substring(idx + 1))){
                if ( !ignoreNull ){
                    if ( updateStatement.length() > 0 ){
                        updateStatement.append(",");
                    }
                    updateStatement.append(targetToken.substring(0,idx));
                    updateStatement.append("NULL");
                }
            }else{
                if ( updateStatement.length() > 0 ){
                    updateStatement.append(",");
                }
                updateStatement.append(targetToken);
            }
        }
        updateBuff.setLength(0);
        updateBuff.append(updateStatement.toString());

    }

    /**
     * A null argument or an empty oldStr returns sourceStr unchanged. Matches are replaced left to right without
     * overlap: "aaa", "aa", "b" gives "ba".
     */
    public static String replaceString(String sourceStr, String oldStr, String replaceStr) {

        if (sourceStr == null || oldStr == null || oldStr.length() == 0 || replaceStr == null) {
            return sourceStr;
        }

        final int oldStrLen = oldStr.length();
        int nowIdx = 0;
        int oldIdx = 0;
        StringBuffer replaceBuff = new StringBuffer();

        // nowIdx moves past each match, which keeps replacements from overlapping and from
        // rescanning inserted text.
        while ((oldIdx = sourceStr.indexOf(oldStr, nowIdx)) > -1) {
            replaceBuff.append(sourceStr.substring(nowIdx, oldIdx));
            replaceBuff.append(replaceStr);
            nowIdx = oldIdx + oldStrLen;
        }
        replaceBuff.append(sourceStr.substring(nowIdx));
        return replaceBuff.toString();

    }


    /**
     * Clamps both indexes into 0..length and raises endSub to startSub, so out-of-range arguments
     * give a shorter or empty result instead of an exception. substring("abc", -1, 10) gives abc,
     * and substring("abc", 2, 1) gives "".
     */
    public static String substring(String str, int startSub, int endSub) {

        if (str == null) {
            return "";
        }
        if (startSub < 0) {
            startSub = 0;
        }
        if (endSub < 0) {
            endSub = 0;
        }
        int len = str.length();
        if (startSub > len) {
            startSub = len;
        }
        if (endSub > len) {
            endSub = len;
        }
        if (endSub < startSub) {
            endSub = startSub;
        }
        return str.substring(startSub, endSub);
    }

    /**
     * Uses the same clamping with only a start index, so a start past the end gives "".
     */
    public static String substring(String str, int startSub) {
        if (str == null) {
            return "";
        }
        if (startSub < 0) {
            startSub = 0;
        }
        int len = str.length();
        if (startSub > len) {
            startSub = len;
        }

        return str.substring(startSub);
    }

    /**
     * Returns the longest prefix whose size in the platform default charset is at most endByte
     * bytes, never splitting a character; null or a negative limit gives null. With a single-byte
     * charset, substringb("abcdef", 3) gives abc.
     */
    public static String substringb(String str, int endByte) {

        if ((str == null) || (endByte < 0)) {
            return null;
        }

        StringBuffer result = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            String charData = str.substring(i, i + 1);
            // A character that would push the total past the limit ends the loop, so a multi-byte
            // character that only partly fits is left out entirely.
            if ( result.toString().getBytes().length + charData.getBytes().length > endByte ){
                break;
            }
            result.append(charData);
            if ( result.toString().getBytes().length == endByte  ){
                break;
            }
        }
        return result.toString();
    }

    /**
     * Trims and parses the text; blank or unparseable input gives null instead of an exception.
     */
    public static BigDecimal string2BigDecimal(String src) {
        if (src == null || src.trim().length() == 0) {
            return null;
        }
        BigDecimal tmp = null;
        try {
            tmp = new BigDecimal(src.trim());
        } catch (NumberFormatException nfex) {
        }
        return tmp;
    }

    /**
     * Merges the message maps of each RemoteData among the values of the result's data map, then
     * in its data list. Because putAll lets a later key overwrite an earlier one, list entries win
     * over map entries. Other objects and null message maps are skipped. A null result gives null,
     * and anything else gives a map that may be empty.
     */
    public static Map getMessageDataMap(Result result) {
        if (result == null) {
            return null;
        } else {
            Map returnMap = new HashMap();
            Map resultDataMap = result.getResultDataMap();
            if (resultDataMap != null) {
                for (Iterator iter = resultDataMap.values().iterator(); iter.hasNext();) {
                    Object dataObj = iter.next();
                    if (dataObj instanceof RemoteData) {
                        RemoteData rd = (RemoteData) dataObj;
                        Map data = rd.getMessageDataMap();
                        if (data != null) {
                            returnMap.putAll(data);
                        }
                    }
                }

            }

            List resultDataList = result.getResultDataList();
            if (resultDataList != null) {
                for (Iterator iter = resultDataList.iterator(); iter.hasNext();) {
                    Object dataObj = iter.next();
                    if (dataObj instanceof RemoteData) {
                        RemoteData rd = (RemoteData) dataObj;
                        Map data = rd.getMessageDataMap();
                        if (data != null) {
                            returnMap.putAll(data);
                        }
                    }
                }

            }

            return returnMap;
        }

    }

    /**
     * Looks up a no-argument method "get" + name declared directly on dataObj's class, since
     * getDeclaredMethod does not search superclasses. A missing getter counts as null, and
     * exceptions from invoking the getter propagate to the caller.
     */
    private static boolean isNullValue(Object dataObj,String name) throws Throwable {
        Method method = null;
        Object checkValue = null;
        try {
            method = dataObj.getClass().getDeclaredMethod("get" + name);
        }catch(NoSuchMethodException methodEx){
            return true;
        }

        checkValue =  method.invoke(dataObj);
        if ( checkValue == null ){
            return true;
        }
        return false;
    }

    /**
     * Takes the year from a calendar in the default time zone and pads it to four digits.
     */
    public static String getFullYear(java.util.Date src ){
        if ( src == null ){
            return null;
        }
        Calendar  calendar = Calendar.getInstance();
        calendar.setTime(src);
        return getFullYear(String.valueOf(calendar.get(Calendar.YEAR)));
    }

    /**
     * Left-pads with zeros and keeps the last four characters, so 98 gives 0098 while 12345 gives
     * 2345.
     */
    public static String getFullYear(String src) {
        if (src == null || src.trim().length() == 0) {
            return null;
        }
        String tmpYear = "0000" + src.trim();
        return tmpYear.substring(tmpYear.length() - 4);
    }

    /**
     * Pads to two characters: 3 gives 03, and longer input keeps only its last two characters.
     */
    public static String getFullMonth(String src) {
        if (src == null || src.trim().length() == 0) {
            return null;
        }
        String tmpString = "00" + src.trim();
        return tmpString.substring(tmpString.length() - 2);
    }

    public static String getFullMonth(java.util.Date src ){
        if ( src == null ){
            return null;
        }
        Calendar  calendar = Calendar.getInstance();
        calendar.setTime(src);
        // Calendar months count from zero, hence the + 1.
        return getFullMonth(String.valueOf(calendar.get(Calendar.MONTH ) + 1));
    }

    public static String getFullDay(String src ){
        if (src == null || src.trim().length() == 0) {
            return null;
        }
        String tmpString = "00" + src.trim();
        return tmpString.substring(tmpString.length() - 2);
    }

    public static String getFullDay(java.util.Date src ){
        if ( src == null ){
            return null;
        }
        Calendar  calendar = Calendar.getInstance();
        calendar.setTime(src);
        return getFullDay(String.valueOf(calendar.get(Calendar.DATE)));
    }

    /**
     * Parses the three parts as integers and builds the date through createSqlDate; a missing or
     * non-numeric part gives null.
     */
    public static java.sql.Date string2Date(String year, String month, String day) {
        if (year == null || month == null || day == null) {
            return null;
        }
        int tmpYear, tmpMonth, tmpDay;
        try {
            tmpYear = Integer.parseInt(year);
            tmpMonth = Integer.parseInt(month);
            tmpDay = Integer.parseInt(day);
        } catch (NumberFormatException ex) {
            return null;
        }

        return createSqlDate(tmpYear, tmpMonth, tmpDay);
    }

    public static java.util.Date string2UtilDate(String year, String month, String day) {
        if (year == null || month == null || day == null) {
            return null;
        }
        try {

            int tmpYear = Integer.parseInt(year);
            int    tmpMonth = Integer.parseInt(month);
            int    tmpDay = Integer.parseInt(day);

            Calendar cal = new GregorianCalendar();
            // Calendar.set is lenient by default, so out-of-range parts roll over, and month 13
            // becomes January of the following year.
            cal.set(tmpYear, tmpMonth - 1, tmpDay);
            return cal.getTime();

        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * set(year, month, day) changes only those fields, so the result keeps the current time of day
     * of the new calendar. month is 1-based here and is converted to Calendar's 0-based month.
     */
    private static java.sql.Date createSqlDate(int year, int month, int day) {
        Calendar cal = new GregorianCalendar();
        cal.set(year, month - 1, day);
        return new java.sql.Date(cal.getTime().getTime());
    }

    /**
     * Accepts yyyy-[m]m-[d]d through java.sql.Date.valueOf. When that fails, an eight-character
     * string is split 4+2+2 into year, month and day, and anything else gives null.
     */
    public static java.sql.Date string2Date(String src) {
        if (src == null ){
            return null;
        }
        java.sql.Date tmp = null;
        try {
            tmp = java.sql.Date.valueOf(src);

        } catch (IllegalArgumentException ex) {
            if ( src.length() == 8 ){
                return string2Date(src.substring(0,4), src.substring(4,6), src.substring(6,8));
            }
            return null;
        }
        // The parsed date is rebuilt through createSqlDate, so both paths produce a value built
        // the same way.
        Calendar  calendar = Calendar.getInstance();
        calendar.setTime(tmp);

        return  createSqlDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH ) + 1 ,calendar.get(Calendar.DATE));
    }

    public static String trim(String src) {
        if (src != null) {
            return src.trim();
        }
        return null;
    }

    /**
     * Prepends padNum copies of padChar and keeps the last padNum characters, so the result is
     * exactly padNum long. lpad("7", '0', 3) gives 007, lpad("12345", '0', 3) gives 345, and a
     * null src gives only padding.
     */
    public static String lpad(String src,char padChar, int padNum ) {
        StringBuffer replaceStr = new StringBuffer();
        for (int i = 0; i < padNum; i++) {
            replaceStr.append(padChar);
        }
        if (src != null) {
            replaceStr.append(src);
        }
        return replaceStr.substring(Math.max(replaceStr.length() - padNum, 0));
    }

    /**
     * Mirrors lpad by appending the padding and keeping the first padNum characters. rpad("ab",
     * 'x', 4) gives abxx, a longer src is cut on the right, and zero or negative padNum gives "".
     */
    public static String rpad(String src, char padChar, int padNum) {
        StringBuffer replaceStr = new StringBuffer();
        if (src != null) {

            replaceStr.append(src);
        }

        for (int i = 0; i < padNum; i++) {
            replaceStr.append(padChar);
        }
        return replaceStr.substring(0, Math.max(padNum, 0));
    }


    /**
     * Calendar.add carries over month and year ends, and a negative addDay moves backwards. The
     * resulting fields then go as strings through string2Date(year, month, day).
     */
    public static java.sql.Date addDay(java.sql.Date srcDate, int addDay) {
        if (srcDate == null) {
            return null;
        }
          Calendar  calendar = Calendar.getInstance();
          calendar.setTime(srcDate);
          calendar.add(Calendar.DAY_OF_MONTH,addDay);
          String day = CommonUtil.object2String(calendar.get(Calendar.DAY_OF_MONTH));
          String month = CommonUtil.object2String(calendar.get(calendar.MONTH) + 1);
          String year = CommonUtil.object2String(calendar.get(calendar.YEAR));
          return CommonUtil.string2Date(year,month,day);

    }


    /**
     * Null becomes zero; any other value is returned itself.
     */
    public static BigDecimal null2Zero(BigDecimal targetBigDec) throws Throwable {
        if (targetBigDec == null) {
            return new BigDecimal(0);
        } else {
            return targetBigDec;
        }
    }
    /**
     * Formats as yyyy-MM-dd in the default time zone; null gives null.
     */
    public static String date2String(java.sql.Date srcDate) {
        if ( srcDate == null ){
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(srcDate);

    }


    /**
     * Zero-pads to two characters in the same way as getFullMonth.
     */
    public static String getFullHour(String src) {
        if (src == null || src.trim().length() == 0) {
            return null;
        }
        String tmpString = "00" + src.trim();
        return tmpString.substring(tmpString.length() - 2);
    }
    public static String getFullMinute(String src) {
        if (src == null || src.trim().length() == 0) {
            return null;
        }
        String tmpString = "00" + src.trim();
        return tmpString.substring(tmpString.length() - 2);
    }

    /**
     * Left-pads the number's text to four digits, so 930 gives 0930, and longer text keeps its
     * last four characters.
     */
    public static String time2String(BigDecimal src ){
        if (src == null || src.toString().trim().length() == 0) {
            return null;
        }
        String tmpString = "0000" + src.toString().trim();
        return tmpString.substring(tmpString.length() - 4);
    }

    /**
     * Gives today's date as yyyy-MM-dd, built from the year, month and day of a fresh calendar.
     */
    public static String getCurrentDate() {
        GregorianCalendar tmpCal = new GregorianCalendar();
        return date2String(string2Date(object2String(new Integer(tmpCal.get(Calendar.YEAR))),
                object2String(new Integer(tmpCal.get(Calendar.MONTH) + 1)),
                object2String(new Integer(tmpCal.get(Calendar.DATE)))));
    }

}
