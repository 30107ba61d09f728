/*
 * Holds a calendar date either as a java.util.Date or as separate year, month and day strings, and
 * converts between the two forms. setDate splits a Date into the strings through a
 * GregorianCalendar. getDate parses the strings through getYear, getMonth and getDay, builds a
 * non-lenient calendar from them and caches the result in date. Once date is non-null, getDate
 * returns it and the isNull checks report every part as present, so later string setters do not
 * change what getDate returns. validate wraps getDate and turns its exceptions into false.
 */
package org.daldelin.oak.core.utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateContainer implements Serializable {

	protected Date date = null;
	protected String year = null;
	protected String month = null;
	protected String day = null;

	public void setYear(String year) {
		this.year = year;
	}

	public void setYear(int year) {
		this.year = Integer.toString(year);
	}

	/**
	 * isNarrow rejects a null year with BadDateException. An empty string passes isNarrow, but
	 * parseInt then throws NumberFormatException. A year of zero is accepted.
	 */
	public int getYear() throws NumberFormatException, BadDateException {
		if (!isNarrow(year)) {
			throw new BadDateException("Year = " + year);
		}
		int y = Integer.parseInt(year);
		if (y < 0) {
			throw new BadDateException("Year = " + year);
		}
		return y;
	}

	public String getYearString() {
		return year;
	}

	public boolean isNull() {
		if (isNullYear() && isNullMonth() && isNullDay()) {
			return true;
		}
		return false;
	}

	public boolean isNullYear() {
		if (date != null) {
			return false;
		}
		if (year == null || year.trim().length() == 0) {
			return true;
		}
		return false;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setMonth(int month) {
		this.month = Integer.toString(month);
	}

	public int getMonth() throws NumberFormatException, BadDateException {
		if (!isNarrow(month)) {
			throw new BadDateException("Month = " + month);
		}
		int m = Integer.parseInt(month);
		if (m < 1 || m > 12) {
			throw new BadDateException("Month = " + month);
		}
		return m;
	}

	public String getMonthString() {
		return month;
	}

	public boolean isNullMonth() {
		if (date != null) {
			return false;
		}
		if (month == null || month.trim().length() == 0) {
			return true;
		}
		return false;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setDay(int day) {
		this.day = Integer.toString(day);
	}

	public int getDay() throws NumberFormatException, BadDateException {
		if (!isNarrow(day)) {
			throw new BadDateException("Day = " + day);
		}
		int d = Integer.parseInt(day);
		// Only the 1 to 31 range is checked here. A day past the end of its month, such as day
		// "30" with month "2", passes this check and is rejected later by getDate's non-lenient
		// calendar.
		if (d < 1 || d > 31) {
			throw new BadDateException("Day = " + day);
		}
		return d;
	}

	public String getDayString() {
		return day;
	}

	public boolean isNullDay() {
		if (date != null) {
			return false;
		}
		if (day == null || day.trim().length() == 0) {
			return true;
		}
		return false;
	}

	public void setDate(Date date) {
		this.date = date;
		try {
			Calendar cal = new GregorianCalendar();
			// Calendar.setTime throws for a null date, so setDate(null) ends in the catch and
			// clears all three strings as well as date.
			cal.setTime(date);
			year = Integer.toString(cal.get(Calendar.YEAR));
			// Calendar months count from 0, so one is added here and subtracted again in getDate;
			// a Date in January gives month "1".
			month = Integer.toString(cal.get(Calendar.MONTH) + 1);
			day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		} catch (Throwable t) {
			year = null;
			month = null;
			day = null;
		}
	}

	public Date getDate() throws NumberFormatException, BadDateException {
		if (date != null) {
			return date;
		}
		int y = getYear();
		int m = getMonth() - 1;
		int d = getDay();
		try {
			Calendar cal = new GregorianCalendar(y, m, d);
			// With leniency off, getTime throws IllegalArgumentException for an out-of-range
			// combination instead of rolling it over into the next month, and that exception is
			// reported as BadDateException.
			cal.setLenient(false);
			date = cal.getTime();
			return date;
		} catch (IllegalArgumentException iae) {
			throw new BadDateException("Year = " + year + ", Month = " + month + ", Day = " + day);
		}
	}

	public boolean validate() {
		try {
			getDate();
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		} catch (BadDateException bde) {
			return false;
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("year = ");
			sb.append(getYearString());
			sb.append(", ");
			sb.append("month = ");
			sb.append(getMonthString());
			sb.append(", ");
			sb.append("day = ");
			sb.append(getDayString());
		} catch (Throwable t) {
			return "OmDateContainer toString() Exception";
		}
		return sb.toString();
	}

	// true if every character encodes to a single byte in MS932
	protected boolean isNarrow(String str) {
		if (str == null) {
			return false;
		}
		int len = str.length();
		for (int i = 0; i < len; ++i) {
			byte bytes[];
			try {
				Character character = Character.valueOf(str.charAt(i));
				String s = character.toString();
				bytes = s.getBytes("MS932");
			} catch (UnsupportedEncodingException uee) {
				return false;
			}
			if (bytes.length > 1) {
				return false;
			}
		}
		return true;
	}
}
