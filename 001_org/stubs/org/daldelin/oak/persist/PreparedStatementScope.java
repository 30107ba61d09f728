// Stand-in for a prepared statement of the embedded store with its package scope (its core is not
// in this tree): a JDBC prepared statement of a served engine.
package org.daldelin.oak.persist;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class PreparedStatementScope {

	final String sql;
	final Packages.Entry packageEntry;
	final PreparedStatement statement;
	boolean open = true;
	int id;

	PreparedStatementScope(String sql, Packages.Entry packageEntry, PreparedStatement statement) {
		this.sql = sql;
		this.packageEntry = packageEntry;
		this.statement = statement;
	}

	void close() {
		open = false;
		try {
			statement.close();
		} catch (SQLException e) {
			// closing is best effort
		}
	}
}
