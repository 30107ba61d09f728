// Stand-in for the embedded store driver's connection (its core is not in this tree): it hands
// statements on to a JDBC connection of a served engine.
package plaf;

import java.sql.Connection;

public final class OakConnection {

	final Connection connection;

	public OakConnection(Connection connection) {
		this.connection = connection;
	}
}
