package org.daldelin.oak.persist;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;

/**
 * Built-in functions: the public static methods here, each known by its qualified name and a
 * code. They take the session's connection first.
 */
public final class BuiltinFunctions {

	private static final String PREFIX = BuiltinFunctions.class.getName() + '.';
	private static final Map<String, Integer> CODES = Map.of(PREFIX + "curtime", 9, PREFIX + "curdate", 10,
		PREFIX + "database", 11, PREFIX + "autocommit", 19, PREFIX + "readonly", 29, PREFIX + "now", 42,
		PREFIX + "user", 64);

	private BuiltinFunctions() {}

	/** The code of a qualified name, or -1 when it names no built-in. */
	static int getFunctionCode(String name) {
		return CODES.getOrDefault(name, -1);
	}

	/** A failure inside the function comes as an InvocationTargetException, as from a method. */
	static Object invoke(int code, Object[] args) throws InvocationTargetException {
		Connection c = (Connection) args[0];
		try {
			switch (code) {
			case 9: return curtime(c);
			case 10: return curdate(c);
			case 11: return database(c);
			case 19: return autocommit(c);
			case 29: return readonly(c);
			case 42: return now(c);
			case 64: return user(c);
			default: throw new IllegalArgumentException("function code " + code);
			}
		} catch (SQLException e) {
			throw new InvocationTargetException(e);
		}
	}

	public static Time curtime(Connection c) {
		return new Time(System.currentTimeMillis());
	}

	public static Date curdate(Connection c) {
		return Date.valueOf(java.time.LocalDate.now());
	}

	public static Timestamp now(Connection c) {
		return new Timestamp(System.currentTimeMillis());
	}

	public static String database(Connection c) throws SQLException {
		return c.getMetaData().getURL();
	}

	public static boolean autocommit(Connection c) throws SQLException {
		return c.getAutoCommit();
	}

	public static boolean readonly(Connection c) throws SQLException {
		return c.isReadOnly();
	}

	public static String user(Connection c) throws SQLException {
		return c.getMetaData().getUserName();
	}
}
