package org.daldelin.oak.core.connection.database;

import java.io.UnsupportedEncodingException;

public class UnicodeConvert {

	protected String charSet = null;

	/**
	 * コンストラクタ
	 * 
	 * @param cs
	 */
	public UnicodeConvert(String cs) {

		charSet = cs;

	}

	/**
	 * unicodeから指定文字コードに変換します。
	 * 
	 * 
	 * @param srcStr
	 * @return
	 */
	public String toLocal(String srcStr) {

		String returnString = new String();

		try {
			// Encodes in charSet and maps each byte to one ISO-8859-1 char, so a character of two
			// bytes becomes two chars. An unsupported charset throws IllegalArgumentException.
			returnString = new String(srcStr.getBytes(charSet), "8859_1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}

		return returnString;

	}

	/**
	 * 指定文字コードからunicodeに変換します。
	 * 
	 * 
	 * @param srcStr
	 * @return
	 */
	public String toUnicode(String srcStr) {

		String returnString = new String();

		try {
			returnString = new String(srcStr.getBytes("8859_1"), charSet);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}

		return returnString;

	}
}
