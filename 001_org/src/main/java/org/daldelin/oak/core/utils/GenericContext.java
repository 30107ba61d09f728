package org.daldelin.oak.core.utils;

import java.sql.SQLException;

import javax.naming.Context;

import org.daldelin.oak.core.connection.database.DatabaseConnection;

/**
 * Application or Session Context Interface
 *
 */
public interface GenericContext {
	/**
	 * Getter
	 *
	 * @param key another context parameter key
	 * @return context parameter for specified key(in case of no context parameter, null)
	 */
	public String getEnvironment(String key);

	/**
	 * Getter
	 *
	 * @param key another context parameter key
	 * @param defaultValue default value
	 * @return context parameter for specified key(in case of no context parameter, default value)
	 */
	public String getEnvironment(String key, String defaultValue);


	/**
	 * Setter
	 *
	 * @param key another context parameter key
	 * @param value another context parameter value
	 */
	public void setEnvironment(String key, String value);

	/**
	 * Getter
	 *
	 * @return database connection(in case of no database connection, new default database connection)
	 * @throws SQLException SQL Error
	 */
	public DatabaseConnection getDatabaseConnection() throws SQLException;

	/**
	 * Getter
	 *
	 * @param name database resource name
	 * @return database connection(in case of no database connection, new database connection)
	 * @throws SQLException SQL Error
	 */
	public DatabaseConnection getDatabaseConnection(String name) throws SQLException;

	/**
	 * Setter
	 *
	 * @param connection database connection
	 */
	public void setDatabaseConnection(DatabaseConnection connection);

	/**
	 * Setter
	 *
	 * @param name database resource name
	 * @param connection database connection
	 */
	public void setDatabaseConnection(String name, DatabaseConnection connection);

	/**
	 * Database Disconnector
	 *
	 */
	public void detachDatabaseConnection();

	/**
	 * Database Disconnector
	 *
	 * @param name database resource name
	 */
	public void detachDatabaseConnection(String name);

	/**
	 * Getter
	 *
	 * @return default JNDI context
	 */
	public Context getJNDIContext();

	/**
	 * Getter
	 *
	 * @return JNDI context for specified name
	 */
	public Context getJNDIContext(String name);

	/**
	 * Detacher for default JNDI context
	 *
	 */
	public void detachJNDIContext();

	/**
	 * Detacher for Named JNDI context
	 *
	 * @param name JNDI context name
	 */
	public void detachJNDIContext(String name);
}
