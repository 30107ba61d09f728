// Stand-in for a session of the embedded store (its core is not in this tree): a JDBC connection
// of a served engine with the session's database, package entry, flags and trigger table.
package org.daldelin.oak.persist;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

class Session {

	final Packages.Entry packageEntry;
	private final Database database;
	private final Connection connection;
	private final int flags;
	private final int tableId;
	private final boolean cacheable;
	/** The identity the session last generated, as the store core sets it. */
	Object lastIdentity;

	Session(Database database, Connection connection, Packages.Entry packageEntry, int flags, int tableId,
			boolean cacheable) {
		this.database = database;
		this.connection = connection;
		this.packageEntry = packageEntry;
		this.flags = flags;
		this.tableId = tableId;
		this.cacheable = cacheable;
	}

	Time getCurrentTime() {
		return new Time(System.currentTimeMillis());
	}

	Date getCurrentDate() {
		return Date.valueOf(java.time.LocalDate.now());
	}

	Timestamp getCurrentTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	Object getLastIdentity() {
		return lastIdentity;
	}

	String getUserName() throws PersistException {
		try {
			return connection.getMetaData().getUserName();
		} catch (SQLException e) {
			throw new PersistException(e.toString());
		}
	}

	boolean isAutoCommit() throws PersistException {
		try {
			return connection.getAutoCommit();
		} catch (SQLException e) {
			throw new PersistException(e.toString());
		}
	}

	boolean isReadOnly() throws PersistException {
		try {
			return connection.isReadOnly();
		} catch (SQLException e) {
			throw new PersistException(e.toString());
		}
	}

	Database getDatabase() {
		return database;
	}

	Connection getConnection() {
		return connection;
	}

	int getTableId() {
		return tableId;
	}

	boolean isCacheable() {
		return cacheable;
	}

	int getFlags() {
		return flags;
	}

	PreparedStatementScope prepare(String sql) throws SQLException {
		return new PreparedStatementScope(sql, packageEntry, connection.prepareStatement(sql));
	}
}
