package org.daldelin.oak.core.connection.database;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * <p>
 * Statement使用クラス
 * </p>
 */
public class Query {

	/** コネクションインスタンス */
	protected DatabaseConnection db = null;

	/** Statementインスタンス */
	protected Statement stmt = null;

	/** ResultSetインスタンス */
	protected ResultSet rset = null;

	/* SQL文 */
	protected String sql = null;

	/**
	 * The SQL as given, before charset conversion; this.sql holds the text that is executed.
	 */
	protected String sqlStatement;

	/**
	 * When true, getString and the stream getters turn SQL NULL into "" or an empty stream, while
	 * isNull and wasNull still report NULL. Set it to false to receive null.
	 */
	protected boolean nullActionFlag = true;

	/**
	 * For subclasses that prepare their own statement; it leaves db, stmt and sql null.
	 */
	protected Query() throws SQLException {
	}

	/**
	 * コンストラクタ
	 * 
	 * @param db
	 * @param sql
	 * @throws SQLException
	 */
	public Query(DatabaseConnection db, String sql) throws SQLException {

		this.db = db;
		Connection conn = this.db.getConnection();
		sqlStatement = sql;

		// With ODBC the SQL is re-encoded into the database charset as one char per byte (see
		// UnicodeConvert.toLocal).
		if (db.isOdbc()) {
			UnicodeConvert uconv = new UnicodeConvert(db.getCharSet());
			this.sql = uconv.toLocal(sql);
		} else {
			this.sql = sql;
		}

		// The Statement is created without SQL, and the text is supplied at each executeQuery, so
		// the same query can be re-run.
		this.stmt = conn.createStatement();
	}

	public String getSQLStatement() {
		return sqlStatement;
	}

	public ResultSet getResultSet() {
		return this.rset;
	}

	/**
	 * StatementのexecuteQueryを実行する。失敗時は結果を持たない。
	 * 
	 * @throws SQLException
	 */
	public void executeQuery() throws SQLException {
		// Closing the previous result set first keeps at most one open per Query.
		if (rset != null) {
			rset.close();
			rset = null;
		}
		// A failed query throws its SQLException and leaves rset null.
		this.rset = this.stmt.executeQuery(sql);
	}

	/**
	 * ResultSetの警告をクリアする。
	 * 
	 * @throws SQLException
	 */
	public void clearWarnings() throws SQLException {
		// Acts on the result set, not the statement, and needs a prior successful executeQuery.
		// The same holds for getWarnings and every column getter.
		rset.clearWarnings();
	}

	/**
	 * ResultSetとステートメントをクローズする。
	 * 
	 * @throws SQLException
	 */
	public void close() throws SQLException {
		// The result set is closed before its statement. Both are nulled, so repeated close calls
		// do nothing.
		if (rset != null) {
			rset.close();
			rset = null;
		}

		if (stmt != null) {
			stmt.close();
			stmt = null;
		}
	}

	/**
	 * Statementのfindcolumnイベントを実行する。
	 * 
	 * @param columnName
	 * @return int
	 * @throws SQLException
	 */
	public int findColumn(String columnName) throws SQLException {
		return rset.findColumn(columnName);
	}

	public void setNullAction(boolean f) {
		nullActionFlag = f;
	}

	public boolean getNullAction() {
		return nullActionFlag;
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return InputStream
	 * @throws SQLException
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		// Column getters need rset set by executeQuery and positioned by next().
		InputStream ins = rset.getAsciiStream(columnIndex);
		//値がnullの場合は空のストリームをかえす。
		//そうでなければそのまま返す。
		if (ins == null && nullActionFlag) {
			// The empty stream's read() returns -1 at once, so callers can read without a null
			// check.
			byte[] b = new byte[] {};
			ins = new ByteArrayInputStream(b);
		}
		return ins;
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @return InputStream
	 * @throws SQLException
	 */
	public InputStream getAsciiStream(String columnName) throws SQLException {
		InputStream ins = rset.getAsciiStream(columnName);
		//値がnullの場合は空のストリームをかえす。
		//そうでなければそのまま返す。
		if (ins == null && nullActionFlag) {
			byte[] b = new byte[] {};
			ins = new ByteArrayInputStream(b);
		}
		return ins;
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return BigDecimal
	 * @throws SQLException
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return rset.getBigDecimal(columnIndex);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @return BigDecimal
	 * @throws SQLException
	 */
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return rset.getBigDecimal(columnName);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnIndex
	 * @param scale
	 * @return BigDecimal
	 * @throws SQLException
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		return rset.getBigDecimal(columnIndex, scale);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @param scale
	 * @return BigDecimal
	 * @throws SQLException
	 */
	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		return rset.getBigDecimal(columnName, scale);
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		InputStream is = rset.getBinaryStream(columnIndex);

		if (is == null && nullActionFlag) {
			byte[] b = new byte[] {};
			is = new ByteArrayInputStream(b);
		}

		return is;
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @return InputStream
	 * @throws SQLException
	 */
	public InputStream getBinaryStream(String columnName) throws SQLException {
		InputStream is = rset.getBinaryStream(columnName);

		if (is == null && nullActionFlag) {
			byte[] b = new byte[] {};
			is = new ByteArrayInputStream(b);
		}

		return is;
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		return rset.getBoolean(columnIndex);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean getBoolean(String columnName) throws SQLException {
		return rset.getBoolean(columnName);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return byte
	 * @throws SQLException
	 */
	public byte getByte(int columnIndex) throws SQLException {
		return rset.getByte(columnIndex);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @return byte
	 * @throws SQLException
	 */
	public byte getByte(String columnName) throws SQLException {
		return rset.getByte(columnName);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return byte[]
	 * @throws SQLException
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		return rset.getBytes(columnIndex);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @return byte[]
	 * @throws SQLException
	 */
	public byte[] getBytes(String columnName) throws SQLException {
		return rset.getBytes(columnName);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @return String
	 * @throws SQLException
	 */
	public String getCursorName() throws SQLException {
		return rset.getCursorName();
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return Date
	 * @throws SQLException
	 */
	public Date getDate(int columnIndex) throws SQLException {
		return rset.getDate(columnIndex);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @return Date
	 * @throws SQLException
	 */
	public Date getDate(String columnName) throws SQLException {
		return rset.getDate(columnName);
	}

	/**
	 * StatementのgetDoubleイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return double
	 * @throws SQLException
	 */
	public double getDouble(int columnIndex) throws SQLException {
		return rset.getDouble(columnIndex);
	}

	/**
	 * StatementのgetDoubleイベントを実行する。
	 * 
	 * @param columnName
	 * @return double
	 * @throws SQLException
	 */
	public double getDouble(String columnName) throws SQLException {
		return rset.getDouble(columnName);
	}

	/**
	 * StatementのgetFloatイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return float
	 * @throws SQLException
	 */
	public float getFloat(int columnIndex) throws SQLException {
		return rset.getFloat(columnIndex);
	}

	/**
	 * StatementのgetFloatイベントを実行する。
	 * 
	 * @param columnName
	 * @return float
	 * @throws SQLException
	 */
	public float getFloat(String columnName) throws SQLException {
		return rset.getFloat(columnName);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return int
	 * @throws SQLException
	 */
	public int getInt(int columnIndex) throws SQLException {
		return rset.getInt(columnIndex);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @return int
	 * @throws SQLException
	 */
	public int getInt(String columnName) throws SQLException {
		return rset.getInt(columnName);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return long
	 * @throws SQLException
	 */
	public long getLong(int columnIndex) throws SQLException {
		return rset.getLong(columnIndex);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @return long
	 * @throws SQLException
	 */
	public long getLong(String columnName) throws SQLException {
		return rset.getLong(columnName);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @return ResultSetMetaData
	 * @throws SQLException
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return rset.getMetaData();
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return Object
	 * @throws SQLException
	 */
	public Object getObject(int columnIndex) throws SQLException {
		return rset.getObject(columnIndex);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @return Object
	 * @throws SQLException
	 */
	public Object getObject(String columnName) throws SQLException {
		return rset.getObject(columnName);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return short
	 * @throws SQLException
	 */
	public short getShort(int columnIndex) throws SQLException {
		return rset.getShort(columnIndex);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @return short
	 * @throws SQLException
	 */
	public short getShort(String columnName) throws SQLException {
		return rset.getShort(columnName);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return String
	 * @throws SQLException
	 */
	public String getString(int columnIndex) throws SQLException {
		String str = rset.getString(columnIndex);
		//値がnullの場合は空の文字列をかえす。
		//そうでなければそのまま返す。
		if (str == null && nullActionFlag) {
			str = "";
		}
		return str;
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @return String
	 * @throws SQLException
	 */
	public String getString(String columnName) throws SQLException {
		String str = rset.getString(columnName);
		//値がnullの場合は空の文字列をかえす。
		//そうでなければそのまま返す。
		if (str == null && nullActionFlag) {
			str = "";
		}
		return str;
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return Time
	 * @throws SQLException
	 */
	public Time getTime(int columnIndex) throws SQLException {
		return rset.getTime(columnIndex);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @return Time
	 * @throws SQLException
	 */
	public Time getTime(String columnName) throws SQLException {
		return rset.getTime(columnName);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return Timestamp
	 * @throws SQLException
	 */
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return rset.getTimestamp(columnIndex);
	}

	/**
	 * Statementのgetイベントを実行する。
	 * 
	 * @param columnName
	 * @return Timestamp
	 * @throws SQLException
	 */
	public Timestamp getTimestamp(String columnName) throws SQLException {
		return rset.getTimestamp(columnName);
	}

	/**
	 * Statementのsetイベントを実行する。
	 * 
	 * @param name
	 * @throws SQLException
	 */
	public void setCursorName(String name) throws SQLException {
		// This applies to the Statement, so it must be called before executeQuery to take effect
		// on the cursor.
		stmt.setCursorName(name);
	}

	public SQLWarning getWarnings() throws SQLException {

		// Returns the warnings of the result set, not of the statement.
		return rset.getWarnings();

	}

	/**
	 * Statementのnextイベントを実行する。
	 * 
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean next() throws SQLException {
		return rset.next();
	}

	/**
	 * Statementのisnullイベントを実行する。
	 * 
	 * @param columnIndex
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean isNull(int columnIndex) throws SQLException {
		// Reads the column as text to test for NULL, regardless of nullActionFlag. Unlike wasNull,
		// it does not depend on which getter ran last.
		String str = rset.getString(columnIndex);
		if (str == null) {
			return true;
		}
		return false;
	}

	/**
	 * Statementのisnullイベントを実行する。
	 * 
	 * @param columnName
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean isNull(String columnName) throws SQLException {
		String str = rset.getString(columnName);
		if (str == null) {
			return true;
		}
		return false;
	}

	/**
	 * StatementのwasNullイベントを実行する。
	 * 
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean wasNull() throws SQLException {
		// Refers to the last getter call on the result set. After getString returned "" for NULL
		// with nullActionFlag on, this still returns true.
		return rset.wasNull();
	}

}
