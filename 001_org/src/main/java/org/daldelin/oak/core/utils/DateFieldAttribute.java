/*
 * Wraps a DateContainer as a form field that can be required, checked and rendered as text.
 * internalValidate returns one of three codes: no error, a missing required value, or an
 * unparseable date. validate maps that code onto the handler held by FieldAttribute, calling
 * invalidDate only when the handler is an InvalidDateFieldValueHandler. The toString variants pass
 * the raw year, month and day strings through StringFormat.replaceTag.
 */
package org.daldelin.oak.core.utils;

import org.daldelin.oak.core.utils.text.DateFormat;
import org.daldelin.oak.core.utils.text.StringFormat;

public class DateFieldAttribute extends FieldAttribute {

	protected static final int ERROR_NONE = 0;
	protected static final int ERROR_NULL_VALUE = 1;
	protected static final int ERROR_INVALID_DATE = 2;

	protected DateContainer value = null;

	public DateFieldAttribute() {
		super();
	}

	public DateFieldAttribute(DateContainer value) {
		super();
		setValue(value);
	}

	public void setValue(DateContainer value) {
		this.value = value;
	}

	public DateContainer getValue() {
		return value;
	}

	/**
	 * Returns false for any error whether or not a handler is set; the handler is only notified.
	 */
	public boolean validate() {
	    int errno = internalValidate();
	    if (errno == ERROR_NONE) {
	        return true;
	    }
	    InvalidFieldValueHandler ivfh = getInvalidFieldValueHandler();
	    if (ivfh != null) {
	        if (errno == ERROR_NULL_VALUE) {
	            ivfh.nullValue();
	        } else if (ivfh instanceof InvalidDateFieldValueHandler) {
	            InvalidDateFieldValueHandler idfvh = (InvalidDateFieldValueHandler)ivfh;
	            switch (errno) {
	            case ERROR_INVALID_DATE:
	                idfvh.invalidDate();
	                break;
	            default:
	                ivfh.invalidValue();
	                break;
	            }
	        } else {
	            ivfh.invalidValue();
	        }
	    }
	    return false;
	}

	public String format() {
		return DateFormat.format(value);
	}

	public String format(String format) {
		return DateFormat.format(value, format);
	}

	public String toString() {
		if (value == null) {
			return StringFormat.replaceTag(null);
		}
		// StringBuffer appends a null part as the text "null", so a value with only a year set
		// yields the year followed by "/null/null".
		return StringFormat.replaceTag(new StringBuffer().append(value.getYearString())
		.append('/').append(value.getMonthString()).append('/').append(value.getDayString())
		.toString());
	}

	public String toStringYear() {
		if (value == null) {
			return StringFormat.replaceTag(null);
		}
		return StringFormat.replaceTag(value.getYearString());
	}

	public String toStringMonth() {
		if (value == null) {
			return StringFormat.replaceTag(null);
		}
		return StringFormat.replaceTag(value.getMonthString());
	}

	public String toStringDay() {
		if (value == null) {
			return StringFormat.replaceTag(null);
		}
		return StringFormat.replaceTag(value.getDayString());
	}

	protected int internalValidate() {
		//-- notNull or not ----------------------
		if (!isNotNullValue()) {
			if (isNotNull()) {
				return ERROR_NULL_VALUE;
			}
			return ERROR_NONE;
		}
		//-- validate date -----------------------
		try {
			// Besides checking the date, this call caches the built Date inside the container when
			// it succeeds.
			value.getDate();
		} catch (NumberFormatException nfe) {
			return ERROR_INVALID_DATE;
		} catch (BadDateException bde) {
			return ERROR_INVALID_DATE;
		}
		return ERROR_NONE;
	}

	protected boolean isNotNullValue() {
		if (value == null || (value.isNullYear() && value.isNullMonth() && value.isNullDay())) {
			return false;
		}
		return true;
	}

}
