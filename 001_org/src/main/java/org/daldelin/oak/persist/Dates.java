package org.daldelin.oak.persist;

import java.sql.Timestamp;

/**
 * Date and time text for SQL.
 */
public final class Dates {

	private Dates() {}

	/** yyyy-mm-dd hh:mm:ss.fffffffff, as the JDBC escape form. */
	public static String format(Timestamp t) {
		return t.toString();
	}
}
