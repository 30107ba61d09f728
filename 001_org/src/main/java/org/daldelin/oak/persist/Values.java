package org.daldelin.oak.persist;

import java.math.BigDecimal;
import java.sql.Types;

import plaf.ArrayValue;
import plaf.BinaryValue;

/**
 * Converts values to the Java class of an SQL type, and renders them as SQL.
 */
final class Values {

	private Values() {}

	/**
	 * Numbers convert between number classes and from their text, dates and times from a
	 * java.util.Date or their JDBC escape text, binaries and arrays into their store wrappers; other
	 * types keep the value.
	 */
	static Object convertObject(Object o, int type) {
		if (o == null) {
			return null;
		}
		switch (type) {
		case Types.TINYINT: return o instanceof Number ? ((Number) o).byteValue() : Byte.valueOf(o.toString());
		case Types.SMALLINT: return o instanceof Number ? ((Number) o).shortValue() : Short.valueOf(o.toString());
		case Types.INTEGER: return o instanceof Number ? ((Number) o).intValue() : Integer.valueOf(o.toString());
		case Types.BIGINT: return o instanceof Number ? ((Number) o).longValue() : Long.valueOf(o.toString());
		case Types.REAL: return o instanceof Number ? ((Number) o).floatValue() : Float.valueOf(o.toString());
		case Types.FLOAT: case Types.DOUBLE:
			return o instanceof Number ? ((Number) o).doubleValue() : Double.valueOf(o.toString());
		case Types.DECIMAL: case Types.NUMERIC:
			return o instanceof BigDecimal ? o : new BigDecimal(o.toString());
		case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: return o.toString();
		case Types.BIT: case Types.BOOLEAN: return o instanceof Boolean ? o : Boolean.valueOf(o.toString());
		case Types.DATE: return o instanceof java.util.Date
			? new java.sql.Date(((java.util.Date) o).getTime()) : java.sql.Date.valueOf(o.toString());
		case Types.TIME: return o instanceof java.util.Date
			? new java.sql.Time(((java.util.Date) o).getTime()) : java.sql.Time.valueOf(o.toString());
		case Types.TIMESTAMP: return o instanceof java.util.Date
			? new java.sql.Timestamp(((java.util.Date) o).getTime()) : java.sql.Timestamp.valueOf(o.toString());
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
			return o instanceof byte[] ? new BinaryValue((byte[]) o) : o;
		case Types.ARRAY: return o instanceof ArrayValue ? o : new ArrayValue(o);
		default: return o;
		}
	}

	/** 'text' with each quote doubled; NULL for null. */
	static String toQuotedString(String s) {
		return s == null ? "NULL" : "'" + s.replace("'", "''") + "'";
	}
}
