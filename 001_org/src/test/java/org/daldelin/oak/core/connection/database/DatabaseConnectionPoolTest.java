/*
 * Runs a DatabaseConnectionPool on an in-memory HSQLDB, with two connections made at init and a
 * cap of three in use. It then checks lending, the cap, returning, the background checker and
 * destroy. The pool's poolConnection list is read directly to see which connections are idle.
 */
package org.daldelin.oak.core.connection.database;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseConnectionPoolTest {

	@Test
	void pool(@TempDir Path dir) throws Exception {
		TestDb.create("pool");
		DatabaseConnectionPool pool = new DatabaseConnectionPool();
		pool.setJDBCDriverName(TestDb.DRIVER);
		pool.setDatabaseConnectionURL(TestDb.url("pool"));
		pool.setDatabaseConnectionPoolSize(2);
		pool.setDatabaseConnectionMaxPoolSize(3);
		// A short check interval lets the checker thread act within the 5 second wait below.
		pool.setDatabaseConnectionCheckInterval(1);
		pool.setAutoCommit(false);
		Path log = dir.resolve("pool.log");
		pool.setLogFileName(log.toString());
		pool.init();
		try {
			assertTrue(Files.readString(log).contains("databaseConnectionURL = " + TestDb.url("pool")));
			// Two idle connections after init, matching the pool size.
			assertEquals(2, pool.getCurrentDatabaseConnectionPoolSize());

			DatabaseConnection first = pool.getDatabaseConnection();
			assertFalse(first.isAutoCommit());
			PreparedQuery insert = first.prepareStatement("insert into note(name) values (?)");
			insert.setString(1, "a");
			insert.executeUpdate();
			first.commit();
			pool.getDatabaseConnection();
			DatabaseConnection third = pool.getDatabaseConnection();
			// Two connections were lent from the idle list and a third newly made, so 3 are in
			// use, equal to the max, and a fourth request throws.
			assertEquals(3, pool.getUseDatabaseConnectionPoolSize());
			assertThrows(MaxDatabaseConnectionException.class, pool::getDatabaseConnection);
			pool.closeDatabaseConnection(first);
			// Returned connections go back to the idle list: 0 idle before, 1 after first, then 2
			// after third.
			assertEquals(1, pool.getCurrentDatabaseConnectionPoolSize());
			pool.closeDatabaseConnection(third);
			assertEquals(2, pool.getCurrentDatabaseConnectionPoolSize());

			// The checker thread tests idle connections with "select count(*) from dual" and refills.
			DatabaseConnection idle = (DatabaseConnection) pool.poolConnection.get(0);
			// Closing the JDBC connection underneath makes the next check fail for this pooled
			// object only.
			idle.getConnection().close();
			long end = System.currentTimeMillis() + 5000;
			while (pool.poolConnection.contains(idle) && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertFalse(pool.poolConnection.contains(idle));
			// third is still idle, so only the broken connection was removed.
			assertTrue(pool.poolConnection.contains(third));

			// Connections that fail the test are dropped and closed.
			pool.setDatabaseConnectionTestTable("no_such_table");
			List dropped = new ArrayList(pool.poolConnection);
			pool.checkConnection();
			for (Object connection : dropped) {
				assertFalse(pool.poolConnection.contains(connection));
				assertTrue(((DatabaseConnection) connection).isClosed());
			}
			assertEquals(1, pool.getCurrentDatabaseConnectionPoolSize());
		} finally {
			pool.destroy();
		}
		// destroy sets both lists to null.
		assertTrue(pool.poolConnection == null && pool.usedConnection == null);
	}
}
