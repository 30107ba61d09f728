/*
 * Holds a DatabaseConnection for business code. The setter only stores the reference, and nothing
 * here opens, commits or closes it, so whoever supplies the connection keeps control of its
 * lifetime.
 */
package org.daldelin.oak.core.business;

import org.daldelin.oak.core.connection.database.DatabaseConnection;

public class BusinessBase {

	protected DatabaseConnection	databaseConnection;

	//*****************************************************************************
	// SETTING
	//*****************************************************************************

	public void setDatabaseConnection(DatabaseConnection databaseConnection ) {
		this.databaseConnection = databaseConnection;
	}

	// *****************************************************************************
	// REFERENCING
	// *****************************************************************************

	public DatabaseConnection getDatabaseConnection () {
		return databaseConnection;
	}
}
