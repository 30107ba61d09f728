/*
 * Exercises the environment and service lookups: properties loaded from files named by system
 * properties, a JNDI context over an in-process RMI registry feeding a database connection, and
 * session creation and expiry. Settings written through setEnvironment land in a shared static
 * environment, so the JNDI test removes what it added in a finally block to keep later tests
 * unaffected.
 */
package org.daldelin.oak.core.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

import javax.naming.Context;

import org.daldelin.oak.core.connection.database.DatabaseConnection;
import org.daldelin.oak.core.connection.database.PreparedQuery;
import org.daldelin.oak.core.connection.database.TestDb;
import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemContextTest {

	@Test
	void propertiesFileAndLocalSets(@TempDir Path dir) throws Exception {
		Path main = Files.writeString(dir.resolve("oak.properties"), "oak.DbUrl=jdbc:main\noak.DbUser=main\n");
		Path local = Files.writeString(dir.resolve("db.properties"), "oak.DbUser=local\n");
		// DefaultEnvironment reads both files when it is constructed, so the system properties can
		// be cleared right after in the finally block.
		System.setProperty("oak.Properties", main.toString());
		System.setProperty("oak.Properties.db", local.toString());
		DefaultEnvironment environment;
		try {
			environment = new DefaultEnvironment();
		} finally {
			System.clearProperty("oak.Properties");
			System.clearProperty("oak.Properties.db");
		}
		// The db set overrides only the keys it names: oak.DbUser comes from db.properties,
		// oak.DbUrl falls back to the main file, and an unknown set name gives the main value.
		assertEquals("main", environment.getProperty("oak.DbUser"));
		assertEquals("local", environment.getLocalProperty("db", "oak.DbUser"));
		assertEquals("jdbc:main", environment.getLocalProperty("db", "oak.DbUrl"));
		assertEquals("main", environment.getLocalProperty("other", "oak.DbUser"));
	}

	/** The JDK's RMI registry serves as the JNDI provider; the HSQLDB DataSource is bound as a Reference. */
	@Test
	void jndiAndDataSource() throws Exception {
		TestDb.create("jndi");
		int port;
		// Opening and closing a ServerSocket on port 0 yields a free port for the registry.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Registry registry = LocateRegistry.createRegistry(port);
		String factory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
		String url = "rmi://localhost:" + port;
		SystemContext context = new SystemContext();
		try {
			context.setEnvironment(SystemContext.JNDI_INITIAL_CONTEXT_FACTORY, factory);
			context.setEnvironment(SystemContext.JNDI_URL_KEY, url);
			assertEquals(url, context.getEnvironment(SystemContext.JNDI_URL_KEY, "none"));
			Context jndi = context.getJNDIContext();
			// getJNDIContext hands back the same context on a second call.
			assertSame(jndi, context.getJNDIContext());
			JDBCDataSource dataSource = new JDBCDataSource();
			dataSource.setUrl(TestDb.url("jndi"));
			dataSource.setUser("SA");
			dataSource.setPassword("");
			jndi.bind("oakDataSource", dataSource);

			// DefaultDatabase.openDataSource looks the name up in the default InitialContext.
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, factory);
			System.setProperty(Context.PROVIDER_URL, url);
			// With a data source name set, getDatabaseConnection gets its connection through that
			// JNDI name; a count of zero shows the query reached the bound database.
			context.setEnvironment(SystemContext.DB_DRIVER_KEY, TestDb.DRIVER);
			context.setEnvironment(SystemContext.DB_DATASOURCE_KEY, "oakDataSource");
			DatabaseConnection connection = context.getDatabaseConnection();
			PreparedQuery query = connection.prepareTagStatement("select count(*) from note");
			query.executeQuery();
			assertTrue(query.next());
			assertEquals(0, query.getInt(1));
			connection.close();
		} finally {
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
			System.clearProperty(Context.PROVIDER_URL);
			// Cleanup edits the shared properties directly, and unexporting the registry releases
			// its port.
			Properties shared = ((DefaultEnvironment) SystemContext.environment).properties;
			shared.remove(SystemContext.JNDI_INITIAL_CONTEXT_FACTORY);
			shared.remove(SystemContext.JNDI_URL_KEY);
			shared.remove(SystemContext.DB_DATASOURCE_KEY);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}

	@Test
	void sessions() throws Exception {
		// Read when SessionController is first used.
		SystemContext context = new SystemContext();
		// With lifetime and check interval at 1, the 1.2-second sleep is enough for getSession to
		// stop returning an unused session, and the loop below waits up to three seconds for the
		// periodic check.
		context.setEnvironment("oak.Session.Lifetime", "1");
		context.setEnvironment("oak.Session.CheckInterval", "1");

		GenericSession session = SessionController.createSession("ns");
		String id = session.getId();
		// Ids are 32 characters; a session made under namespace ns is found only with that
		// namespace, and removeSession returns the session it removed.
		assertEquals(32, id.length());
		assertSame(session, SessionController.getSession(id, "ns"));
		assertNull(SessionController.getSession(id));
		assertSame(session, SessionController.removeSession(id, "ns"));
		assertNull(SessionController.getSession(id, "ns"));

		GenericSession expiring = SessionController.createSession();
		GenericSession checked = SessionController.createSession();
		Thread.sleep(1200);
		assertNull(SessionController.getSession(expiring.getId()));
		long end = System.currentTimeMillis() + 3000;
		while (isKept(checked) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertFalse(isKept(checked));
	}

	/**
	 * Looks at the map itself, not getSession, because getSession returns null for an expired
	 * session either way; only the map shows whether the periodic check removed it.
	 */
	static boolean isKept(GenericSession session) {
		synchronized (SessionController.sessions) {
			return SessionController.sessions.containsValue(session);
		}
	}
}
