/*
 * Runs each client call inside one database transaction. The constructor calls create to set up
 * the SystemContext. callProcedure goes through procedure: init takes a connection from the
 * context and turns off auto-commit, dispatchExecute runs execute, and finish commits. release
 * always rolls back whatever is left, then closes and detaches the connection unless it came from
 * setDatabaseConnection. Subclasses override execute to do the work.
 */
package org.daldelin.oak.core.application;

import java.rmi.RemoteException;
import java.sql.SQLException;

import org.daldelin.oak.core.connection.database.DatabaseConnection;
import org.daldelin.oak.core.relay.CallProcedure;
import org.daldelin.oak.core.relay.Input;
import org.daldelin.oak.core.relay.RemoteLogicException;
import org.daldelin.oak.core.relay.Result;

public class GeneralSession extends AbstractSession implements CallProcedure {

	protected static final int METHOD_CALLPROCEDURE = 0;

	protected DatabaseConnection databaseConnection = null;

	/** Set through setDatabaseConnection; it belongs to the caller, so release does not close it. */
	protected DatabaseConnection givenConnection = null;

	/**
	 * Any failure from create becomes an unchecked IllegalStateException whose message is the full
	 * stack trace text.
	 */
	public GeneralSession() {
		try {
			create();
		} catch (Throwable throwable) {
			throw new IllegalStateException(getStackTrace(throwable));
		}
	}

	protected void init(int method) throws Throwable {
		super.init(method);
		databaseConnection = systemContext.getDatabaseConnection();
		databaseConnection.setAutoCommit(false);
	}

	protected void finish(int method) throws Throwable {
		super.finish(method);
		databaseConnection.commit();
	}

	protected void release(int method) {
		super.release(method);
		if (databaseConnection != null) {
			try {
				// After finish() committed there is nothing left, so this only undoes a failed call.
				databaseConnection.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Compared by identity, so a connection handed in through setDatabaseConnection stays
			// open and attached to the context for its owner.
			if (databaseConnection != givenConnection) {
				try {
					databaseConnection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				systemContext.detachDatabaseConnection();
			}
			databaseConnection = null;
		}
	}

	public void setDatabaseConnection(DatabaseConnection databaseConnection) {
		givenConnection = databaseConnection;
		systemContext.setDatabaseConnection(databaseConnection);
	}

	// *****************************************************************************
	// CLIENT METHOD
	// *****************************************************************************

	public Result callProcedure(Input input) throws RemoteLogicException, RemoteException {

		// Passes null as the result, so callProcedure returns whatever execute assigned to the
		// result field, or null if it assigned nothing.
		procedure(METHOD_CALLPROCEDURE, input, null);

		return result;
	}

	// *****************************************************************************
	// SERVICE METHOD TEMPLATE
	// *****************************************************************************

	protected void dispatchExecute(int method) throws Throwable {
		// Only METHOD_CALLPROCEDURE is dispatched; any other code runs nothing, and the call still
		// commits.
		switch (method) {
		case METHOD_CALLPROCEDURE:
			execute();
		}
	}

	protected void execute() throws Throwable {
	}
}
