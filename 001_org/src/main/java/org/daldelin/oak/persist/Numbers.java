package org.daldelin.oak.persist;

/**
 * Number text for SQL.
 */
public final class Numbers {

	private Numbers() {}

	/** Java's shortest round-trip form, e.g. 1.5, 1.0E10; an SQL approximate literal. */
	public static String format(double d) {
		return Double.toString(d);
	}
}
