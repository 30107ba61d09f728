// Stand-in for the embedded store driver's statement base (its core is not in this tree): a
// PreparedStatement that hands every call on to a statement of the served engine behind
// OakConnection; for a CALL, the parameter names come from the engine's procedure metadata.
package plaf;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements PreparedStatement by handing each call unchanged to one CallableStatement prepared on
 * the wrapped engine connection; the forwarding methods never consult the closed flag, so after
 * close the inner statement decides how calls behave.
 */
public abstract class BaseStatement implements PreparedStatement {

	/**
	 * Matches from the start of the text, ignoring case, optional leading blanks and an optional
	 * JDBC escape brace, then captures a name of word characters and dots: "{ call app.proc(?) }"
	 * captures app.proc, while "select 1" does not match and info stays null.
	 */
	private static final Pattern CALL = Pattern.compile("(?i)^\\s*\\{?\\s*call\\s+([\\w.]+)");

	/** The statement's description: for a call, its parameter names in order. */
	public static final class Info {
		public final Metadata metadata = new Metadata();
	}

	public static final class Metadata {
		/**
		 * names[i] holds the name of parameter i + 1; a slot stays null when the procedure
		 * metadata has no column at that position.
		 */
		public String[] names;
	}

	/**
	 * Null unless the SQL matched CALL; protected, so subclasses can see it.
	 */
	protected Info info;
	private final CallableStatement stmt;
	/**
	 * Set only by close; read by checkOpen and isClosed.
	 */
	private boolean closed;

	protected BaseStatement(OakConnection conn, String sql, int maxRows) throws SQLException {
		// Every statement, call or not, is prepared with prepareCall on the engine connection held
		// by OakConnection, and maxRows is applied right after.
		stmt = conn.connection.prepareCall(sql);
		stmt.setMaxRows(maxRows);
		Matcher m = CALL.matcher(sql);
		if (m.find()) {
			// The name is upper-cased and split at its last dot: APP.PROC gives schema APP and
			// procedure PROC; with no dot, dot is -1, the schema pattern is null so no schema
			// narrows the search, and substring(0) keeps the whole name.
			String name = m.group(1).toUpperCase();
			int dot = name.lastIndexOf('.');
			// The array is sized by the driver's parameter count, so metadata rows are kept only
			// for positions 1 to count; position 0, which getProcedureColumns uses for a return
			// value, is skipped.
			int count = stmt.getParameterMetaData().getParameterCount();
			info = new Info();
			info.metadata.names = new String[count];
			// The null catalog and the "%" column pattern leave catalog and column name
			// unrestricted; try-with-resources closes the result set even when reading it fails.
			try (ResultSet rs = conn.connection.getMetaData().getProcedureColumns(null,
					dot < 0 ? null : name.substring(0, dot), name.substring(dot + 1), "%")) {
				while (rs.next()) {
					int pos = rs.getInt("ORDINAL_POSITION");
					// With count 2, rows at positions 1 and 2 fill names[0] and names[1]; if
					// several procedures match, as when no schema narrows the search, a later row
					// overwrites an earlier one at the same position.
					if (pos >= 1 && pos <= count) {
						info.metadata.names[pos - 1] = rs.getString("COLUMN_NAME");
					}
				}
			}
		}
	}

	/**
	 * For subclasses: throws once close has run; none of the forwarding methods here call it.
	 */
	protected final void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException("statement closed");
		}
	}

	/**
	 * Reports the local flag, not the inner statement's state.
	 */
	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * The flag is set before the inner close, so isClosed answers true even when that close
	 * throws.
	 */
	public void close() throws SQLException {
		closed = true;
		stmt.close();
	}

	/**
	 * From here on each method passes its arguments to the inner statement and returns its result
	 * unchanged; no value is converted or checked on the way.
	 */
	public ResultSet executeQuery() throws SQLException { return stmt.executeQuery(); }
	public int executeUpdate() throws SQLException { return stmt.executeUpdate(); }
	public void setNull(int a0, int a1) throws SQLException { stmt.setNull(a0, a1); }
	public void setBoolean(int a0, boolean a1) throws SQLException { stmt.setBoolean(a0, a1); }
	public void setByte(int a0, byte a1) throws SQLException { stmt.setByte(a0, a1); }
	public void setShort(int a0, short a1) throws SQLException { stmt.setShort(a0, a1); }
	public void setInt(int a0, int a1) throws SQLException { stmt.setInt(a0, a1); }
	public void setLong(int a0, long a1) throws SQLException { stmt.setLong(a0, a1); }
	public void setFloat(int a0, float a1) throws SQLException { stmt.setFloat(a0, a1); }
	public void setDouble(int a0, double a1) throws SQLException { stmt.setDouble(a0, a1); }
	public void setBigDecimal(int a0, BigDecimal a1) throws SQLException { stmt.setBigDecimal(a0, a1); }
	public void setString(int a0, String a1) throws SQLException { stmt.setString(a0, a1); }
	public void setBytes(int a0, byte[] a1) throws SQLException { stmt.setBytes(a0, a1); }
	public void setDate(int a0, Date a1) throws SQLException { stmt.setDate(a0, a1); }
	public void setTime(int a0, Time a1) throws SQLException { stmt.setTime(a0, a1); }
	public void setTimestamp(int a0, Timestamp a1) throws SQLException { stmt.setTimestamp(a0, a1); }
	public void setAsciiStream(int a0, InputStream a1, int a2) throws SQLException { stmt.setAsciiStream(a0, a1, a2); }
	public void setUnicodeStream(int a0, InputStream a1, int a2) throws SQLException { stmt.setUnicodeStream(a0, a1, a2); }
	public void setBinaryStream(int a0, InputStream a1, int a2) throws SQLException { stmt.setBinaryStream(a0, a1, a2); }
	/**
	 * Clears only the values held by the inner statement; the parameter names in info are
	 * unaffected.
	 */
	public void clearParameters() throws SQLException { stmt.clearParameters(); }
	public void setObject(int a0, Object a1, int a2) throws SQLException { stmt.setObject(a0, a1, a2); }
	public void setObject(int a0, Object a1) throws SQLException { stmt.setObject(a0, a1); }
	public boolean execute() throws SQLException { return stmt.execute(); }
	/**
	 * Batched parameter sets are kept by the inner statement, and executeBatch returns its update
	 * counts.
	 */
	public void addBatch() throws SQLException { stmt.addBatch(); }
	public void setCharacterStream(int a0, Reader a1, int a2) throws SQLException { stmt.setCharacterStream(a0, a1, a2); }
	public void setRef(int a0, Ref a1) throws SQLException { stmt.setRef(a0, a1); }
	public void setBlob(int a0, Blob a1) throws SQLException { stmt.setBlob(a0, a1); }
	public void setClob(int a0, Clob a1) throws SQLException { stmt.setClob(a0, a1); }
	public void setArray(int a0, Array a1) throws SQLException { stmt.setArray(a0, a1); }
	public ResultSetMetaData getMetaData() throws SQLException { return stmt.getMetaData(); }
	public void setDate(int a0, Date a1, Calendar a2) throws SQLException { stmt.setDate(a0, a1, a2); }
	public void setTime(int a0, Time a1, Calendar a2) throws SQLException { stmt.setTime(a0, a1, a2); }
	public void setTimestamp(int a0, Timestamp a1, Calendar a2) throws SQLException { stmt.setTimestamp(a0, a1, a2); }
	public void setNull(int a0, int a1, String a2) throws SQLException { stmt.setNull(a0, a1, a2); }
	public void setURL(int a0, URL a1) throws SQLException { stmt.setURL(a0, a1); }
	public ParameterMetaData getParameterMetaData() throws SQLException { return stmt.getParameterMetaData(); }
	public void setRowId(int a0, RowId a1) throws SQLException { stmt.setRowId(a0, a1); }
	public void setNString(int a0, String a1) throws SQLException { stmt.setNString(a0, a1); }
	public void setNCharacterStream(int a0, Reader a1, long a2) throws SQLException { stmt.setNCharacterStream(a0, a1, a2); }
	public void setNClob(int a0, NClob a1) throws SQLException { stmt.setNClob(a0, a1); }
	public void setClob(int a0, Reader a1, long a2) throws SQLException { stmt.setClob(a0, a1, a2); }
	public void setBlob(int a0, InputStream a1, long a2) throws SQLException { stmt.setBlob(a0, a1, a2); }
	public void setNClob(int a0, Reader a1, long a2) throws SQLException { stmt.setNClob(a0, a1, a2); }
	public void setSQLXML(int a0, SQLXML a1) throws SQLException { stmt.setSQLXML(a0, a1); }
	public void setObject(int a0, Object a1, int a2, int a3) throws SQLException { stmt.setObject(a0, a1, a2, a3); }
	public void setAsciiStream(int a0, InputStream a1, long a2) throws SQLException { stmt.setAsciiStream(a0, a1, a2); }
	public void setBinaryStream(int a0, InputStream a1, long a2) throws SQLException { stmt.setBinaryStream(a0, a1, a2); }
	public void setCharacterStream(int a0, Reader a1, long a2) throws SQLException { stmt.setCharacterStream(a0, a1, a2); }
	public void setAsciiStream(int a0, InputStream a1) throws SQLException { stmt.setAsciiStream(a0, a1); }
	public void setBinaryStream(int a0, InputStream a1) throws SQLException { stmt.setBinaryStream(a0, a1); }
	public void setCharacterStream(int a0, Reader a1) throws SQLException { stmt.setCharacterStream(a0, a1); }
	public void setNCharacterStream(int a0, Reader a1) throws SQLException { stmt.setNCharacterStream(a0, a1); }
	public void setClob(int a0, Reader a1) throws SQLException { stmt.setClob(a0, a1); }
	public void setBlob(int a0, InputStream a1) throws SQLException { stmt.setBlob(a0, a1); }
	public void setNClob(int a0, Reader a1) throws SQLException { stmt.setNClob(a0, a1); }
	/**
	 * The String-taking execute forms run the given SQL on the same inner statement instead of the
	 * prepared text; their results come straight from the engine.
	 */
	public ResultSet executeQuery(String a0) throws SQLException { return stmt.executeQuery(a0); }
	public int executeUpdate(String a0) throws SQLException { return stmt.executeUpdate(a0); }
	public int getMaxFieldSize() throws SQLException { return stmt.getMaxFieldSize(); }
	public void setMaxFieldSize(int a0) throws SQLException { stmt.setMaxFieldSize(a0); }
	public int getMaxRows() throws SQLException { return stmt.getMaxRows(); }
	/**
	 * Replaces the maxRows value set in the constructor.
	 */
	public void setMaxRows(int a0) throws SQLException { stmt.setMaxRows(a0); }
	public void setEscapeProcessing(boolean a0) throws SQLException { stmt.setEscapeProcessing(a0); }
	public int getQueryTimeout() throws SQLException { return stmt.getQueryTimeout(); }
	public void setQueryTimeout(int a0) throws SQLException { stmt.setQueryTimeout(a0); }
	public void cancel() throws SQLException { stmt.cancel(); }
	public SQLWarning getWarnings() throws SQLException { return stmt.getWarnings(); }
	public void clearWarnings() throws SQLException { stmt.clearWarnings(); }
	public void setCursorName(String a0) throws SQLException { stmt.setCursorName(a0); }
	public boolean execute(String a0) throws SQLException { return stmt.execute(a0); }
	public ResultSet getResultSet() throws SQLException { return stmt.getResultSet(); }
	public int getUpdateCount() throws SQLException { return stmt.getUpdateCount(); }
	public boolean getMoreResults() throws SQLException { return stmt.getMoreResults(); }
	public void setFetchDirection(int a0) throws SQLException { stmt.setFetchDirection(a0); }
	public int getFetchDirection() throws SQLException { return stmt.getFetchDirection(); }
	public void setFetchSize(int a0) throws SQLException { stmt.setFetchSize(a0); }
	public int getFetchSize() throws SQLException { return stmt.getFetchSize(); }
	public int getResultSetConcurrency() throws SQLException { return stmt.getResultSetConcurrency(); }
	public int getResultSetType() throws SQLException { return stmt.getResultSetType(); }
	public void addBatch(String a0) throws SQLException { stmt.addBatch(a0); }
	public void clearBatch() throws SQLException { stmt.clearBatch(); }
	public int[] executeBatch() throws SQLException { return stmt.executeBatch(); }
	/**
	 * Returns the engine's Connection held by the inner statement, not the OakConnection this
	 * statement was built from.
	 */
	public Connection getConnection() throws SQLException { return stmt.getConnection(); }
	public boolean getMoreResults(int a0) throws SQLException { return stmt.getMoreResults(a0); }
	public ResultSet getGeneratedKeys() throws SQLException { return stmt.getGeneratedKeys(); }
	public int executeUpdate(String a0, int a1) throws SQLException { return stmt.executeUpdate(a0, a1); }
	public int executeUpdate(String a0, int[] a1) throws SQLException { return stmt.executeUpdate(a0, a1); }
	public int executeUpdate(String a0, String[] a1) throws SQLException { return stmt.executeUpdate(a0, a1); }
	public boolean execute(String a0, int a1) throws SQLException { return stmt.execute(a0, a1); }
	public boolean execute(String a0, int[] a1) throws SQLException { return stmt.execute(a0, a1); }
	public boolean execute(String a0, String[] a1) throws SQLException { return stmt.execute(a0, a1); }
	public int getResultSetHoldability() throws SQLException { return stmt.getResultSetHoldability(); }
	public void setPoolable(boolean a0) throws SQLException { stmt.setPoolable(a0); }
	public boolean isPoolable() throws SQLException { return stmt.isPoolable(); }
	public void closeOnCompletion() throws SQLException { stmt.closeOnCompletion(); }
	public boolean isCloseOnCompletion() throws SQLException { return stmt.isCloseOnCompletion(); }
	/**
	 * Both are answered by the inner statement, so they see the engine driver's classes rather
	 * than this one.
	 */
	public <T> T unwrap(Class<T> a0) throws SQLException { return stmt.unwrap(a0); }
	public boolean isWrapperFor(Class<?> a0) throws SQLException { return stmt.isWrapperFor(a0); }
}
