/*
 * Describes a wrapper around a JDBC Connection. It covers ways to open it (URL, credentials,
 * properties or a data source name), transaction and read-only control, catalog and schema lists,
 * statement preparation, and trace, charset and null settings. DatabaseConnectionPool creates
 * implementations by class name, opens them, and tests them with prepareTagStatement;
 * GeneralSession commits, rolls back and closes them.
 */
package org.daldelin.oak.core.connection.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import javax.naming.NamingException;

public interface DatabaseConnection {

	void loadDriver (String driverName) throws ClassNotFoundException;

	void open (String url) throws SQLException;

	void open (String url, String userName, String password) throws SQLException;

	void open (String url, Properties properties) throws SQLException;

	void openDataSource (String jndiName) throws SQLException, NamingException;

	void close () throws SQLException;

	void commit () throws SQLException;

	void rollback () throws SQLException;

	boolean isOpened ();

	boolean isClosed () throws SQLException;

	Connection getConnection ();

	void setReadOnly (boolean readOnly) throws SQLException;

	boolean isReadOnly () throws SQLException;

	/**
	 * The pool calls it when creating and when returning connections.
	 */
	void setAutoCommit (boolean autoFlag) throws SQLException;

	boolean isAutoCommit () throws SQLException;

	Vector getCatalogs () throws SQLException;

	Vector getSchemas () throws SQLException;

	void setSQLTrace ( boolean bool );

	boolean isSQLTrace ();

	/**
	 * Returns the PreparedQuery wrapper rather than a JDBC statement; the pool's check closes the
	 * one it gets once its query has run.
	 */
	PreparedQuery prepareStatement (String sql) throws SQLException;

	PreparedCall prepareCall (String sql) throws SQLException;

	PreparedQuery prepareTagStatement (String sql) throws SQLException;

	PreparedCall prepareTagCall (String sql) throws SQLException;

	void traceLog ( String message );

	String getCharSet ();

	void setCharSet (String charset );

	void setNullAction (boolean bool );

	boolean isNullAction ();

	boolean isOdbc();

}
