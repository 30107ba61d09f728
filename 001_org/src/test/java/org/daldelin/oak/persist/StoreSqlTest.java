/*
 * Checks the persistence layer's SQL function calls, prepared statement cache and chain links
 * against an in-memory HSQLDB connection opened fresh for each test. Public static methods of this
 * class act as the called functions: a leading Connection parameter receives the session's
 * connection, which is why repeat's result ends in the user name SA.
 */
package org.daldelin.oak.persist;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StoreSqlTest {

	private Connection conn;
	private Database db = new Database();

	@BeforeEach
	void open() throws SQLException {
		conn = DriverManager.getConnection("jdbc:hsqldb:mem:storesql", "SA", "");
	}

	@AfterEach
	void close() throws SQLException {
		conn.close();
	}

	/**
	 * Only the table id and the cacheable flag vary; the cache test uses them to count references
	 * per table and to force a fresh prepare.
	 */
	private Session session(int tableId, boolean cacheable) {
		return new Session(db, conn, new Packages.Entry("PUBLIC"), 0, tableId, cacheable);
	}

	public static String repeat(Connection c, String s, int n) throws SQLException {
		return s.repeat(n) + "@" + c.getMetaData().getUserName();
	}

	public static int length(byte[] b) {
		return b.length;
	}

	public static int fail(int n) {
		throw new IllegalStateException("bad " + n);
	}

	@Test
	void sqlFunctionBindsConvertsAndEvaluates() throws Exception {
		String name = StoreSqlTest.class.getName() + ".repeat";
		SqlFunction f = new SqlFunction(name, name, false);
		f.setArg(0, new Expression("ab"));
		f.setArg(1, new Expression(2L));
		// Literal arguments are converted to the method's parameters, the long 2 reaching an int;
		// toSql quotes the function name and renders the arguments as SQL literals, and the return
		// type name follows the String result.
		assertEquals("abab@SA", f.evaluate(session(0, true)));
		assertEquals("\"" + name + "\"('ab',2)", f.toSql());
		assertEquals("VARCHAR", f.getReturnTypeName());

		// a parameter marker binds to the expression at its position
		f.setArg(1, Expression.param(0));
		// The marker at index 0 takes the first expression of the array passed, here 3, so ab
		// repeats three times.
		f.bindArgs(new Expression[] {new Expression(3)}, 0);
		assertEquals("ababab@SA", f.evaluate(session(0, true)));
		// null for a primitive parameter gives SQL null without a call
		f.setArg(1, new Expression(null));
		assertNull(f.evaluate(session(0, true)));

		String failing = StoreSqlTest.class.getName() + ".fail";
		SqlFunction g = new SqlFunction("F", failing, false);
		g.setArg(0, new Expression(4));
		// A method that throws surfaces as PersistException 198 naming the method and carrying its
		// message; an unknown method gives 13 and an unknown class 11, both already at
		// construction.
		PersistException e = assertThrows(PersistException.class, () -> g.evaluate(session(0, true)));
		assertEquals(198, e.code);
		assertTrue(e.getMessage().contains(failing) && e.getMessage().contains("bad 4"));
		assertEquals(13, assertThrows(PersistException.class, () -> new SqlFunction("X", StoreSqlTest.class.getName() + ".none", false)).code);
		assertEquals(11, assertThrows(PersistException.class, () -> new SqlFunction("X", "none", false)).code);

		// built-ins: answered by the session, or run on its connection once arguments are bound
		SqlFunction user = new SqlFunction("USER", BuiltinFunctions.class.getName() + ".user", false);
		assertEquals("SA", user.evaluate(session(0, true)));
		assertEquals("SA", user.evaluateArgs(session(0, true), null));

		// a byte array argument reaches the method unwrapped
		String length = StoreSqlTest.class.getName() + ".length";
		SqlFunction bytes = new SqlFunction(length, length, false);
		bytes.setArg(0, new Expression(new byte[] {1, 2, 3}));
		assertEquals(3, bytes.evaluateArgs(session(0, true), null));
	}

	@Test
	void preparedStatementCacheCountsReferencesPerTable() throws Throwable {
		PreparedStatementCache cache = new PreparedStatementCache(new Store(db, conn));
		String sql = "VALUES (1)";
		PreparedStatementScope a = cache.acquire(session(1, true), sql);
		// One scope serves the same SQL for every session and table, keeping id 1.
		assertSame(a, cache.acquire(session(1, true), sql));
		assertSame(a, cache.acquire(session(2, true), sql));
		assertEquals(1, a.id);

		// Table 1 gives back both its references, yet the scope stays while table 2 still holds
		// one; releaseTable(2) drops that last one and the entry goes.
		cache.release(a.id, 1, false);
		cache.release(a.id, 1, false);
		assertSame(a, cache.getById(session(1, true), a.id));
		cache.releaseTable(2);
		assertNull(cache.getById(session(1, true), a.id));

		PreparedStatementScope b = cache.acquire(session(1, true), sql);
		assertNotSame(a, b);
		assertEquals(2, b.id);
		// a closed entry is prepared again under its id; an uncacheable session always prepares
		b.close();
		PreparedStatementScope c = cache.getById(session(1, true), b.id);
		assertTrue(c.open);
		assertEquals(2, c.id);
		// An uncacheable session gets a new scope under the same id and the cached one is closed;
		// releasing it with true removes the entry.
		PreparedStatementScope d = cache.acquire(session(1, false), sql);
		assertNotSame(c, d);
		assertFalse(c.open);
		assertEquals(2, d.id);
		cache.release(d.id, 1, true);
		assertNull(cache.getById(session(1, true), d.id));

		PreparedStatementScope e = cache.acquire(session(1, true), sql);
		cache.releaseAll();
		assertFalse(e.open);
	}

	@Test
	void chainNodeLinks() throws PersistException {
		ChainNode a = new ChainNode() {}, b = new ChainNode() {};
		assertTrue(a.isEnd());
		a.setNext(b);
		assertFalse(a.isEnd());
		b.setLeft(a);
		assertTrue(a.isEnd());
		a.setIndex(5);
		a.setRight(b);
		a.reset();
		// reset puts the index at -2 and clears the right link and the next node.
		assertEquals(-2, a.index);
		assertNull(a.getRight());
		assertTrue(a.hasNoNext());
	}
}
