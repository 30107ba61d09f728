/*
 * Reads a delimited text file one record at a time and splits each record into column strings.
 * open must be called before readCsvLine, which returns null at end of file, and close releases
 * the reader. The column and quote characters can be changed. Quoted columns may contain
 * separators, doubled quote characters and line breaks, and readCsvLine then reads further lines
 * from the shared reader to finish the record.
 */
package org.daldelin.oak.core.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

public class CsvFileReader {
	protected char columnSeparator = ',';
	protected char stringSeparator = '"';
	/**
	 * Inserted where a quoted column spans physical lines, so the original line break is replaced
	 * by the platform separator.
	 */
	protected String lineSeparator = System.getProperty("line.separator");
	protected BufferedReader outReader = null;
	protected String filePath = null;

	public char getColumnSeparator() {                                                   
		return columnSeparator;
	}

	public void setColumnSeparator(char columnSeparator) {
		this.columnSeparator = columnSeparator;
	}

	public char getStringSeparator() {	
		return stringSeparator;	
	}

	public void setStringSeparator(char quoteSeparator) {
		this.stringSeparator = quoteSeparator;
	}

	public void open(String filePath) throws FileNotFoundException {
		open(filePath, System.getProperty("file.encoding"));
	}

	/**
	 * An unsupported encoding name falls back to the platform default instead of failing, while a
	 * missing file still throws FileNotFoundException.
	 */
	public void open(String filePath, String encoding) 
                                throws FileNotFoundException{
		this.filePath = filePath;
		FileInputStream outFileInputStream = new FileInputStream(filePath);
		try {
		    InputStreamReader outReaderEnc = 
			new InputStreamReader(outFileInputStream, encoding);
		    outReader = new BufferedReader(outReaderEnc);
		} catch (UnsupportedEncodingException e1) {
		    InputStreamReader outReaderEnc = 
			new InputStreamReader(outFileInputStream);
		    outReader = new BufferedReader(outReaderEnc);
		}
	}

	public String[] readCsvLine() throws IOException {
		String line;
		String[] columns;
		Vector vectColumn = new Vector();
		boolean isColumnEnd = false;
		boolean isLineEnd = false;

		line = outReader.readLine();
		if (line == null) return null;

		// The separator is also returned as a token, which is how empty columns show up. For a,,b
		// the second comma arrives right after the one consumed with a, and it yields an empty
		// column.
		StringTokenizer st = new StringTokenizer(
			line, String.valueOf(columnSeparator), true);
		while (st.hasMoreTokens() && isLineEnd == false) {
			String t;
			String item = "";

			t = st.nextToken();
			if (t.equals(String.valueOf(columnSeparator))) {
				item = "";
				vectColumn.add(item);
				continue;
			}
			// An unquoted column is taken as it is, and the separator after it is consumed here.
			if (t.indexOf(stringSeparator) != 0) {
				item = t;
				vectColumn.add(item);
				if (st.hasMoreTokens()) {
					st.nextToken();
				} else {
					isLineEnd = true;
				}	
				continue;
			}
			// For a quoted column the opening quote is dropped, and text is gathered until a
			// single closing quote.
			item = "";
			t = t.substring(1);
			isColumnEnd = true;

			// quoted column: continues over separators and lines until the closing quote
			while (isColumnEnd) {
				// Within a token, a doubled quote adds one literal quote. A lone quote followed by
				// text ends the column but keeps that text, and a quote at the token's end also
				// ends the column.
				StringTokenizer st2 = new StringTokenizer(
					t, String.valueOf(stringSeparator), true);
				while (st2.hasMoreTokens()) {
					String t2, next2;

					t2 = st2.nextToken();
					if (t2.equals(String.valueOf(stringSeparator))) {
						if (st2.hasMoreTokens()) {
							next2 = st2.nextToken();
						} else {
							isColumnEnd = false;
							break;
						}
						if (next2.equals(String.valueOf(stringSeparator))) {
							item += String.valueOf(stringSeparator);
						} else {
							item += next2;
							isColumnEnd = false;
						}
					} else {
						item += t2;
					}
				}
				// While the column is still open, the next token is appended, separators included.
				// When the line has no tokens left, the line separator is added and the next line
				// is read, and end of file ends both the column and the record.
				if (isColumnEnd) {
					while (!st.hasMoreTokens()) {
						item += lineSeparator;
						line = outReader.readLine();
						if (line == null) {
							isColumnEnd = false;
							isLineEnd = true;
							break;
						}
						st = new StringTokenizer(
							line, String.valueOf(columnSeparator), true);
					}
					if (st.hasMoreTokens()) {
						t = st.nextToken();
					}
				}
			}
			vectColumn.add(item);
			if (st.hasMoreTokens()) {
				st.nextToken();
			} else {
				isLineEnd = true;
			}
		}
		// A record that ends with a separator gets a final empty column, so a,b, gives a, b and
		// "".
		if (isLineEnd == false) {
			vectColumn.add("");
		}
		columns = new String[vectColumn.size()];
		System.arraycopy(vectColumn.toArray(), 0, columns, 0, vectColumn.size());
		return columns;
	}

	/**
	 * The reader is cleared after closing, so a second close does nothing.
	 */
	public void close() throws IOException {
		if (outReader != null) {
			outReader.close();
			outReader = null;
		}
	}
}
