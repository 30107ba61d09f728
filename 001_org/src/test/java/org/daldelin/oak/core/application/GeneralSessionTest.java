/*
 * Drives GeneralSession.callProcedure against an in-memory HSQLDB configured through the
 * SystemContext database settings. AddNote inserts a row on the connection the session hands it
 * and records that connection, so the test can check afterwards whether the session closed it. The
 * calls run in order: a normal insert, a failing one that must roll back, the reused session,
 * request data marked for serialization, and a connection supplied by the caller that must stay
 * open. Every successful call raises the note count by one.
 */
package org.daldelin.oak.core.application;

import static org.junit.jupiter.api.Assertions.*;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.daldelin.oak.core.business.BusinessBase;
import org.daldelin.oak.core.connection.database.DatabaseConnection;
import org.daldelin.oak.core.connection.database.PreparedQuery;
import org.daldelin.oak.core.connection.database.TestDb;
import org.daldelin.oak.core.relay.DefaultInput;
import org.daldelin.oak.core.relay.DefaultResult;
import org.daldelin.oak.core.relay.Input;
import org.daldelin.oak.core.utils.SystemContext;
import org.junit.jupiter.api.Test;

class GeneralSessionTest {

	/** Inserts the input's "name" through a BusinessBase; the name "fail" fails after the insert. */
	static class AddNote extends GeneralSession {
		/**
		 * Connection seen by the last execute; read after callProcedure returns to check whether
		 * it was closed.
		 */
		DatabaseConnection used;

		protected void execute() throws Throwable {
			BusinessBase business = new BusinessBase();
			// The session's connection is passed through a BusinessBase, so used is exactly what
			// business code receives.
			business.setDatabaseConnection(databaseConnection);
			used = business.getDatabaseConnection();
			String name = ((DefaultInput) input).getString("name");
			PreparedQuery insert = used.prepareTagStatement("insert into note(name) values (:name)");
			insert.setString("name", name);
			insert.executeUpdate();
			insert.close();
			// The insert runs before the throw, so a count that stays unchanged shows the
			// rollback.
			if (name.equals("fail")) {
				throw new IllegalStateException(name);
			}
			result = new DefaultResult();
		}
	}

	static Input input(String name) {
		Map map = new HashMap();
		map.put("name", name);
		DefaultInput input = new DefaultInput();
		input.setRequestData(map, false);
		return input;
	}

	@Test
	void callProcedure() throws Exception {
		TestDb.create("session");
		SystemContext context = new SystemContext();
		// Driver, URL and credentials go into the shared environment; with no connection set on
		// the session, callProcedure opens one from these.
		context.setEnvironment(SystemContext.DB_DRIVER_KEY, TestDb.DRIVER);
		context.setEnvironment(SystemContext.DB_URL_KEY, TestDb.url("session"));
		context.setEnvironment(SystemContext.DB_USER_KEY, "SA");
		context.setEnvironment(SystemContext.DB_PASSWORD_KEY, "");

		AddNote session = new AddNote();
		assertNotNull(session.callProcedure(input("a")));
		assertEquals(1, TestDb.countNotes("session"));
		assertTrue(session.used.isClosed());

		// A failed call is rolled back and its connection closed; the reused session commits only its own work.
		assertThrows(RemoteException.class, () -> session.callProcedure(input("fail")));
		assertTrue(session.used.isClosed());
		session.callProcedure(input("b"));
		assertEquals(2, TestDb.countNotes("session"));
		// Request data kept for serialization is read the same way.
		Input serialized = input("s");
		serialized.setRequestData(serialized.getRequestData(), true);
		session.callProcedure(serialized);
		assertEquals(3, TestDb.countNotes("session"));

		// A connection given by the caller stays open.
		DatabaseConnection given = TestDb.open("session");
		session.setDatabaseConnection(given);
		session.callProcedure(input("c"));
		assertSame(given, session.used);
		assertFalse(given.isClosed());
		assertEquals(4, TestDb.countNotes("session"));
		given.close();
	}
}
