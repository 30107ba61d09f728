/*
 * Checks that named parameters of a callable statement over HSQLDB map to the procedure's
 * positions and that the call runs; the names are set out of order to show binding is by name.
 */
package plaf;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class OakCallableStatementTest {

	@Test
	void namedSettersBindAndTheCallRuns() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:callable", "SA", "");
				Statement s = c.createStatement()) {
			s.execute("CREATE TABLE T(A INT, B VARCHAR(10))");
			s.execute("CREATE PROCEDURE P(IN X INT, IN Y VARCHAR(10)) MODIFIES SQL DATA INSERT INTO T VALUES (X, Y)");
			OakCallableStatement cs = new OakCallableStatement(new OakConnection(c), "CALL P(?, ?)", 0);
			cs.setString("Y", "b");
			cs.setInt("X", 7);
			cs.execute();
			try (ResultSet rs = s.executeQuery("SELECT A, B FROM T")) {
				assertTrue(rs.next());
				assertEquals(7, rs.getInt(1));
				assertEquals("b", rs.getString(2));
			}

			// An unknown name fails with error code 28 naming it, on set or get; reading by name
			// is unsupported. Closing twice is allowed, and a setter afterwards throws.
			SQLException e = assertThrows(SQLException.class, () -> cs.setInt("Z", 1));
			assertEquals(28, e.getErrorCode());
			assertTrue(e.getMessage().contains("Z"));
			assertThrows(SQLFeatureNotSupportedException.class, () -> cs.getInt("X"));
			assertEquals(28, assertThrows(SQLException.class, () -> cs.getObject("Z", Integer.class)).getErrorCode());

			cs.close();
			cs.close();
			assertTrue(cs.isClosed());
			assertThrows(SQLException.class, () -> cs.setInt("X", 1));
		}
	}
}
