/*
 * Static string helpers for quoting text in SQL literals and LIKE patterns, checking entry text
 * for delimiters, trimming zeros from decimal text, zero padding, splitting signed numbers,
 * replacing substrings and cutting text by encoded byte count. The methods hold no state between
 * calls; the char fields below only set the characters the quoting helpers look for. Most helpers
 * turn null input into an empty string.
 */
package org.daldelin.oak.core.utils;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * External Interface for Format Program
 *
 */
public class FormatString {
	private static char[] likeWildcards = {'%', '_'};
	private static char escapeChar = '\\';
	private static char quoteChar = '\'';
	private static char[] entryDelimiters = {'"', ','};

	/**
	 * Doubles each single quote, so "it's" becomes "it''s"; null gives an empty string.
	 */
	public static String OperateString(String str) {
		StringBuffer s = new StringBuffer("");
		if (str == null) {
			return "";
		}

		try {
		int length = str.length();
		for (int i = 0; i < length; i++) {
			char c;
			if ((c = str.charAt(i)) == '\'') {
				s.append(c);
				s.append('\'');
			}
			else {
				s.append(c);
			}
		}
		}
		catch (Exception e) {
			return "";
		}
		return s.toString();
	}

	public static String Upper(String str) {
		if (str == null) {
			return "";
		}
		return str.toUpperCase();
	}

	public static String Lower(String str) {
		if (str == null) {
			return "";
		}
		return str.toLowerCase();
	}

	/**
	 * Doubles the quote char and the escape char and puts the escape char before each LIKE
	 * wildcard, so with a backslash "a%b_c" becomes "a\%b\_c". A space as escapeChar falls back to
	 * the backslash field.
	 */
	private static String escapeWith(String str, char escapeChar) {
		StringBuffer s = new StringBuffer("");
		if (str == null) {
			return "";
		}

		if (escapeChar == ' ') {
			escapeChar = FormatString.escapeChar;
		}

		try {
		int length = str.length();
		for (int i = 0; i < length; i++) {
			char c;
			if ((c = str.charAt(i)) == FormatString.quoteChar) {
				s.append(FormatString.quoteChar);
				s.append(c);
			}
			else if (c == escapeChar) {
				s.append(escapeChar);
				s.append(c);
			}
			else {
				for (int j = 0; j < likeWildcards.length; j++) {
					if (c == likeWildcards[j]) {
						s.append(escapeChar);
						break;
					}
				}
				s.append(c);
			}
		}
		return s.toString();
		}
		catch (Exception e) {
			return "";
		}
	}

	public static String OperateDbString(String str) {
		return escapeWith(str, escapeChar);
	}

	/**
	 * True when the text holds neither a double quote nor a comma; null counts as true.
	 */
	public static boolean CheckEntryString(String str) {
		if (str == null) {
			return true;
		}

		try {
		for (int i = 0; i < entryDelimiters.length; i++) {
			if (str.indexOf(entryDelimiters[i]) != -1) {
				return false;
			}
		}
		}
		catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * format to variable to return varible
	 * @param	p_lv_num	format variable
	 * @return				varibel to format
	 */
	public static String toStringFormat(BigDecimal p_lv_num) {
		BigDecimal lv_code;
		String      lv_tmps;
		int    lv_roop1;
		int    lv_roop2;
		int    lv_beki = 0;

		// A scale below one has no fraction digits, so setScale(0) gives the integer form, e.g.
		// 1E+2 (scale -2) prints as 100.
		if ((lv_beki = p_lv_num.scale()) < 1) {
			lv_code = p_lv_num.setScale(0);
		}
		else {
			lv_roop1 = 0;
			lv_roop2 = 0;
			lv_tmps = p_lv_num.toString();
			int lv_long = lv_tmps.length();
			// Cuts one trailing zero per pass for at most scale-1 passes, so one fraction digit
			// always stays: 1.2300 (scale 4) becomes 1.23 and 1.000 (scale 3) becomes 1.0.
			for(int i=0 ; i < lv_beki-1 ; i++) {
				if (lv_long == (lv_tmps.lastIndexOf("0") + 1)) {
					lv_tmps = lv_tmps.substring(0 , lv_long-1);
					lv_long = lv_tmps.length();
				}
			}
			lv_code = new BigDecimal(lv_tmps);
		}
		return lv_code.toString();
	}

	/**
	 * idem toStringFormat(BigDecimal p_lv_num)
	 * converte String - BigDecimal
	 * @param p_lv_num number string
	 * @return formatted string
	 */
	public static String toStringFormat(String p_lv_num) {
		BigDecimal lv_num = new BigDecimal(p_lv_num);
		BigDecimal lv_code;
		String      lv_tmps;
		int    lv_roop1;
		int    lv_roop2;
		int    lv_beki = 0;

		if ((lv_beki = lv_num.scale()) < 1) {
			lv_code = lv_num.setScale(0);
		}
		else {
			lv_roop1 = 0;
			lv_roop2 = 0;
			// Trims the caller's text, not the BigDecimal's toString form, so the same
			// zero-cutting loop acts on the digits as given.
			lv_tmps = p_lv_num;
			int lv_long = lv_tmps.length();
			for(int i=0 ; i < lv_beki-1 ; i++) {
				if (lv_long == (lv_tmps.lastIndexOf("0") + 1)) {
					lv_tmps = lv_tmps.substring(0 , lv_long-1);
					lv_long = lv_tmps.length();
				}
			}
			lv_code = new BigDecimal(lv_tmps);
		}
		return lv_code.toString();
	}

	/**
	 * Setter of null value permission (has no effect)
	 * @param p_bln null allows or not
	 */
	public static void setNullValuePermit(boolean p_bln) {
	}

	/**
	 * Pads the value with zeros up to the given length
	 * (p_zenzero == 0: at the front, otherwise at the end)
	 *
	 */
	public static String formatZero(
	 String p_vl, int p_length, int p_zenzero)
	 throws Throwable {
		StringBuffer s =
		 new StringBuffer(changeNullToSpace(p_vl));
		// A negative or zero count means the value is already long enough and is returned
		// unpadded; ("42", 5, 0) gives "00042" and ("42", 5, 1) gives "42000".
		int lv_zero = p_length
		 - changeNullToSpace(p_vl).length();

		for (int i= 0; i < lv_zero; i++) {
			if (p_zenzero == 0) {
				s.insert(0, '0');
			}
			else {
				s.append("0");
			}
		}

		return s.toString();
	}

	/**
	 * Splits a number into sign, integer part and fraction part
	 *
	 */
	public static Vector splitNumber(String p_vl)
	 throws Throwable {
		// Always three elements: sign ("-", "+" or ""), integer part and fraction part; null or ""
		// gives three empty strings, and "-.5" gives "-", "0", "5".
		Vector v = new Vector();

		try {
			v.addElement("");
			v.addElement("");
			v.addElement("");
			if (p_vl == null || p_vl.equals("")) {
				return v;
			}

			String lv_fg = p_vl.substring(0, 1);
			if (lv_fg.equals("-") || lv_fg.equals("+")) {
				p_vl = p_vl.substring(1);
				v.setElementAt(lv_fg, 0);
			}
			else {
				v.setElementAt("", 0);
			}

			int lv_pos_point;
			if ((lv_pos_point = p_vl.indexOf('.')) != -1) {
				v.setElementAt(p_vl.substring(0, lv_pos_point), 1);
				v.setElementAt(p_vl.substring(lv_pos_point + 1), 2);
			}
			else {
				v.setElementAt(p_vl, 1);
				v.setElementAt("", 2);
			}

			// An empty integer part, as in ".5", is stored as "0".
			if (((String) v.elementAt(1)).length() == 0) {
				v.setElementAt("0", 1);
			}
		}
		catch (Throwable exc) {
		}

		return v;
	}

	/**
	 * replace string method
	 *
	 */
	public static String replaceString(String p_vl, String p_oldst, String p_newst) throws Throwable {
		String lv_return = null;
		StringBuffer lv_newValue = new StringBuffer("");
		int lv_keta;
		int lv_find;

		// Replaces every occurrence, e.g. ("a-b-c","-","+") gives a+b+c. A null p_newst removes
		// the matches. An empty p_oldst matches nothing.
		if (p_oldst.length() == 0 || (lv_find = p_vl.indexOf(p_oldst)) == -1) {
			lv_return = new String(p_vl);
			return lv_return;
		}

		lv_keta = p_vl.length();
		if (p_newst == null) { p_newst = ""; }

		int i = 0;
		// Each pass copies the text between i and the current match, then the replacement; i moves
		// past the match, and after the loop the tail is appended.
		while (i < lv_keta) {
			lv_newValue.append(p_vl.substring(i , lv_find));
			lv_newValue.append(p_newst);

			i = lv_find + p_oldst.length();
			if (( lv_find = p_vl.indexOf(p_oldst , i)) == -1) {
				break;
			}
		}
		lv_newValue.append(p_vl.substring(i , lv_keta));
		lv_return = lv_newValue.toString();
		return lv_return;
	}

	/**
	 * replace null to space
	 *
	 */
	public static String changeNullToSpace(String strString)
	 throws Throwable {
		String strResult = "";

		strResult = strString;
		// Null and "" both come back as ""; any other value is returned unchanged.
		if (strString == null || strString.length() == 0) {
			strResult = "";
		}

		return strResult;
	}

	/**
	 * substring byte
	 *
	 */
	public static String substringByte(String strTmp , int ln, int lm) throws Throwable {
		int lv_Len = 0;
		String tmp;
		String lv_rtn = new String();
		byte byt[];
		if (strTmp == null) {
			return null;
		}

		// Adds characters from index ln while their summed MS932 byte length stays within lm and
		// stops at the first one that would exceed it; with lm 3 and characters of 1, 2 and 2
		// bytes only the first two are kept.
		for (int i = ln ; i < strTmp.length() ; i++) {
			tmp = strTmp.substring(i, i+1);
			byt = tmp.getBytes("MS932");
			if ((lv_Len += byt.length) > lm) {
				break;
			}
			else {
				lv_rtn = lv_rtn + tmp;
			}
		}
		return lv_rtn;
	}

	/**
	 * substring byte
	 *
	 */
	public static String substringByte(String strTmp , int lm) throws Throwable {
		String lv_rtn;
		lv_rtn = substringByte(strTmp, 0, lm);
		return lv_rtn;
	}

}
