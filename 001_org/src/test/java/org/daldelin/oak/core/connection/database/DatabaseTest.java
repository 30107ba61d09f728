/*
 * Exercises DefaultDatabase and its statement wrappers against a fresh in-memory HSQLDB for each
 * test. The databases are named db1, db2 and so on from a static counter, so no test sees
 * another's rows. The tests cover named-tag and indexed statements, Query, stored procedure calls,
 * transactions with metadata, and character set conversion. count runs a tagged count(*) over note
 * with an optional where clause.
 */
package org.daldelin.oak.core.connection.database;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DatabaseTest {

	static int dbCount = 0;
	String name;
	DefaultDatabase db;

	@BeforeEach
	void setUp() throws Exception {
		// The counter is static, so each new test instance JUnit creates still gets a new database
		// name.
		name = "db" + (++dbCount);
		TestDb.create(name);
		db = TestDb.open(name);
	}

	@AfterEach
	void tearDown() throws Exception {
		// transactionsAndMetadata closes db itself, so closing it again is skipped.
		if (db.isOpened()) {
			db.close();
		}
	}

	int count(String where) throws Exception {
		PreparedQuery q = db.prepareTagStatement("select count(*) from note " + where);
		q.executeQuery();
		q.next();
		int n = q.getInt(1);
		q.close();
		return n;
	}

	@Test
	void taggedStatements() throws Exception {
		PreparedQuery insert = db.prepareTagStatement("insert into note(name, memo) values (:name, :memo)");
		insert.setString("name", "a");
		insert.setNull("memo", Types.VARCHAR);
		assertEquals(1, insert.executeUpdate());

		// ':x' sits inside a string literal and is not a tag, so setting x throws
		// TagNotFoundException.
		PreparedQuery select = db.prepareTagStatement("select id, name, memo from note where name = :name and ':x' <> name");
		select.setString("name", "a");
		select.executeQuery();
		assertTrue(select.next());
		assertEquals("a", select.getString(2));
		// A SQL NULL comes back from getString as an empty string; isNull tells the two apart.
		assertEquals("", select.getString("memo"));
		assertTrue(select.isNull("memo"));
		int id = select.getInt("id");
		assertFalse(select.next());
		assertThrows(TagNotFoundException.class, () -> select.setString("x", "b"));

		// Inserting the id just read a second time violates the key, and the exception keeps the
		// tagged SQL text and the bound values by tag name.
		PreparedQuery duplicate = db.prepareTagStatement("insert into note(id, name) values (:id, :name)");
		duplicate.setInt("id", id);
		duplicate.setString("name", "b");
		GenericSQLException e = assertThrows(GenericSQLException.class, duplicate::executeUpdate);
		assertEquals("insert into note(id, name) values (:id, :name)", e.getSQLStatement());
		assertEquals("b", e.getSQLParameters().get("name"));
		assertNotNull(e.getSQLState());
	}

	@Test
	void indexedStatementsAndQuery() throws Exception {
		PreparedQuery insert = db.prepareStatement("insert into note(name, memo) values (?, ?)");
		insert.setString(1, "a");
		insert.setString(2, "m");
		insert.executeUpdate();
		Query query = new Query(db, "select name, memo from note");
		query.executeQuery();
		assertTrue(query.next());
		assertEquals("m", query.getString("memo"));
		query.close();
		// The Query is built before assertThrows runs, so this shows that an unknown column fails
		// at executeQuery, not at construction.
		assertThrows(SQLException.class, new Query(db, "select nothing from note")::executeQuery);
	}

	@Test
	void procedureAndFunctionCalls() throws Exception {
		PreparedCall tagged = db.prepareTagCall("{call add_note(:name, :count)}");
		tagged.setString("name", "a");
		// Out parameters are registered by tag name as well; count is read back after execute.
		tagged.registerOutParameter("count", Types.INTEGER);
		tagged.execute();
		assertEquals(1, tagged.getInt("count"));
		tagged.close();

		// HSQLDB has no "{? = call f(?)}" form, so the function twice is reached through twice_of.
		PreparedCall indexed = db.prepareCall("{call twice_of(?, ?)}");
		indexed.setInt(1, 21);
		indexed.registerOutParameter(2, Types.INTEGER);
		indexed.execute();
		// 21 goes in and 42 comes out through the twice_of procedure.
		assertEquals(42, indexed.getInt(2));
	}

	@Test
	void transactionsAndMetadata() throws Exception {
		db.setAutoCommit(false);
		assertFalse(db.isAutoCommit());
		PreparedQuery insert = db.prepareStatement("insert into note(name) values (?)");
		insert.setString(1, "a");
		insert.executeUpdate();
		// With autocommit off, rollback undoes the insert, so the count on the same connection is
		// 0.
		db.rollback();
		assertEquals(0, count(""));
		insert.setString(1, "b");
		insert.executeUpdate();
		db.commit();
		// countNotes reads on a connection of its own, so 1 there shows the commit, not only
		// visibility within this session.
		assertEquals(1, TestDb.countNotes(name));

		db.setReadOnly(true);
		assertTrue(db.isReadOnly());
		assertTrue(db.getCatalogs().contains("PUBLIC"));
		assertTrue(db.getSchemas().contains("PUBLIC"));
		db.close();
		assertTrue(db.isClosed());
		assertFalse(db.isOpened());
		// a commit that fails, here on a lost connection, is not taken as done
		assertThrows(SQLException.class, db::commit);
	}

	@Test
	void charSetConversion() throws Exception {
		db.setCharSet("UTF-8");
		// The literal in the SQL and the bound value must be converted the same way, exactly once.
		PreparedQuery insert = db.prepareTagStatement("insert into note(name, memo) values (:name, '\u00e9')");
		insert.setString("name", "\u00e9");
		insert.executeUpdate();
		assertEquals(1, count("where name = memo"));

		PreparedCall call = db.prepareTagCall("{call add_note(:name, :count)}");
		call.setString("name", "\u00e9");
		call.registerOutParameter("count", Types.INTEGER);
		call.execute();
		// The count query's literal is converted as well, so it matches both stored rows.
		assertEquals(2, count("where name = '\u00e9'"));

		Query query = new Query(db, "select name from note");
		query.executeQuery();
		query.next();
		// Values read back are not converted: the raw string becomes é again only through
		// UnicodeConvert.toUnicode.
		assertEquals("\u00e9", new UnicodeConvert("UTF-8").toUnicode(query.getString(1)));

		// After switching to UTFS the same literal no longer matches the stored rows, so the count
		// is 0.
		db.setCharSet("UTFS");
		assertEquals(0, count("where name = '\u00e9'"));
	}
}
