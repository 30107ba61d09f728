package org.daldelin.oak.core.connection.database;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/** In-memory HSQLDB databases holding the schema of oak-test.sql. */
public final class TestDb {

	public static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";

	/** Oracle syntax lets the pool's "select count(*) from dual" run; MVCC keeps readers from waiting on open transactions. */
	public static String url(String name) {
		return "jdbc:hsqldb:mem:" + name + ";sql.syntax_ora=true;hsqldb.tx=mvcc";
	}

	public static void create(String name) throws Exception {
		String script = new String(TestDb.class.getResourceAsStream("/oak-test.sql").readAllBytes(), StandardCharsets.UTF_8);
		try (Connection c = DriverManager.getConnection(url(name), "SA", ""); Statement st = c.createStatement()) {
			for (String sql : script.split("(?m)^/\\s*$")) {
				if (!sql.isBlank()) {
					st.execute(sql);
				}
			}
		}
	}

	/** Committed rows of note, read on a connection of its own. */
	public static int countNotes(String name) throws Exception {
		try (Connection c = DriverManager.getConnection(url(name), "SA", "");
				ResultSet rs = c.createStatement().executeQuery("select count(*) from note")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	public static DefaultDatabase open(String name) throws Exception {
		DefaultDatabase db = new DefaultDatabase();
		db.loadDriver(DRIVER);
		db.open(url(name), "SA", "");
		return db;
	}
}
