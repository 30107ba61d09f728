/*
 * Maps Java class names to java.sql.Types codes through one fixed table, and turns codes into JDBC
 * type names.
 */
package org.daldelin.oak.persist;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.Map;

/**
 * SQL type codes (java.sql.Types) and names for Java classes.
 */
final class TypeUtil {

	/**
	 * Each primitive shares its code with its wrapper class, and [B is the class name of byte[].
	 */
	private static final Map<String, Integer> CODES = Map.ofEntries(
		Map.entry("void", Types.NULL),
		Map.entry("boolean", Types.BOOLEAN), Map.entry("java.lang.Boolean", Types.BOOLEAN),
		Map.entry("byte", Types.TINYINT), Map.entry("java.lang.Byte", Types.TINYINT),
		Map.entry("short", Types.SMALLINT), Map.entry("java.lang.Short", Types.SMALLINT),
		Map.entry("int", Types.INTEGER), Map.entry("java.lang.Integer", Types.INTEGER),
		Map.entry("long", Types.BIGINT), Map.entry("java.lang.Long", Types.BIGINT),
		Map.entry("float", Types.REAL), Map.entry("java.lang.Float", Types.REAL),
		Map.entry("double", Types.DOUBLE), Map.entry("java.lang.Double", Types.DOUBLE),
		Map.entry("java.math.BigDecimal", Types.DECIMAL),
		Map.entry("java.lang.String", Types.VARCHAR),
		Map.entry("java.sql.Date", Types.DATE),
		Map.entry("java.sql.Time", Types.TIME),
		Map.entry("java.sql.Timestamp", Types.TIMESTAMP),
		Map.entry("[B", Types.VARBINARY));

	private TypeUtil() {}

	/** Other arrays are ARRAY, other classes OTHER. */
	static int getTypeCode(Class c) {
		Integer code = CODES.get(c.getName());
		return code != null ? code : c.isArray() ? Types.ARRAY : Types.OTHER;
	}

	static String getTypeNameForClass(String className) {
		Integer code = CODES.get(className);
		// Works on the name alone, so an array is recognized by its leading [. For example,
		// java.lang.Long gives BIGINT.
		return getTypeName(code != null ? code : className.startsWith("[") ? Types.ARRAY : Types.OTHER);
	}

	static String getTypeName(int code) {
		// A code with no JDBCType constant makes valueOf throw IllegalArgumentException.
		return JDBCType.valueOf(code).getName();
	}
}
