// Stand-in for the embedded store (its core is not in this tree): it opens sessions on one JDBC
// connection of a served engine.
package org.daldelin.oak.persist;

import java.sql.Connection;

class Store {

	final SessionFactory sessionFactory;

	Store(Database database, Connection connection) {
		sessionFactory = new SessionFactory(database, connection);
	}

	static final class SessionFactory {
		private final Database database;
		private final Connection connection;

		SessionFactory(Database database, Connection connection) {
			this.database = database;
			this.connection = connection;
		}

		/** A cacheable session in the catalog's package, for no trigger table (0). */
		Session newSession(String catalog, int flags) {
			return new Session(database, connection, new Packages.Entry(catalog), flags, 0, true);
		}
	}
}
