package org.daldelin.oak.core.connection.database;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * <p>
 * PreparedStatement使用クラス
 * </p>
 */
public class PreparedQuery extends Query {

	/** PreparedStatementインスタンス */
	protected PreparedStatement pstmt = null;

	/** タグのセットインデックステーブル */
	protected HashMap tagTable = null;

	/**
	 * The SQL exactly as given, with tags and before any charset conversion. getSQLStatement
	 * returns it and failures report it. It shadows the field of the same name in Query, which
	 * this class never sets.
	 */
	protected String sqlStatement;

	//タグの代入値を格納する。
	protected HashMap sqlParameters = new HashMap();

	/**
	 * コンストラクタ
	 * 
	 * @param db
	 *            コネクションインスタンス
	 * @param tagflag
	 *            タグの使用指定
	 * @param sql
	 *            SQL文
	 * @throws SQLException
	 * 
	 * @see DatabaseConnection
	 */
	public PreparedQuery(DatabaseConnection db, boolean tagflag, String sql)
			throws SQLException {

		// No Statement is created here. The implicit Query() constructor leaves stmt null, so all
		// execution goes through pstmt.
		this.db = db;

		// Must exist before tagDivide runs, which fills it with tag name to placeholder index.
		// Without tagflag it stays empty, so every tag-named setter throws TagNotFoundException.
		tagTable = new HashMap();

		sqlStatement = sql;
		// this.sql becomes the text actually prepared and is rewritten below, while sqlStatement
		// keeps the original.
		this.sql = sql;

		if (tagflag) {
			this.sql = tagDivide(sql);
		}

		Connection conn = this.db.getConnection();

		// Conversion runs after tag replacement, so tags are found in the Unicode text and only
		// the "?" form of the SQL is converted.
		if (this.db.isOdbc()) {
			this.sql = (new UnicodeConvert(this.db.getCharSet())).toLocal(this.sql);
		}

		if (pstmt == null) {
			pstmt = conn.prepareStatement(this.sql);
		}
	}

	public String getSQLStatement() {
		return sqlStatement;
	}

	/**
	 * Returns the live map, not a copy. It holds only values set through the tag-named setters,
	 * keyed by tag name without the colon; the index-based setters record nothing here.
	 */
	public Map getSQLParameters() {
		return sqlParameters;
	}

	/**
	 * @see Query#close()
	 */
	public void close() throws SQLException {
		// Closes any open result set first; stmt is always null in this class, so only rset
		// matters there. Nulling pstmt makes a second close a no-op.
		super.close();

		if (pstmt != null) {
			pstmt.close();
			pstmt = null;
		}

	}

	/**
	 * PreparedStatementのexecuteを実行する。
	 * 
	 * @throws SQLException
	 *             SQLException
	 */
	public void execute() throws SQLException {
		try {
			// The driver error is rethrown together with the tagged SQL and the recorded tag
			// values, so the failing statement and its inputs can be identified.
			pstmt.execute();
		} catch (SQLException sqle) {
			//エラーを出した文を関連づける。
			throw new GenericSQLException(sqle, sqlStatement, sqlParameters);
		}
		return;
	}

	/**
	 * PreparedStatementのexecuteQueryを実行する。
	 * 
	 * @throws SQLException
	 */
	public void executeQuery() throws SQLException {
		// At most one result set is kept open, so the previous one is closed before re-running.
		// As in Query.executeQuery, a failure here is thrown and rset stays null.
		if (rset != null) {
			rset.close();
			rset = null;
		}

		try {
			rset = pstmt.executeQuery();
		} catch (SQLException sqle) {
			//エラーを出した文を関連づける。
			throw new GenericSQLException(sqle, sqlStatement, sqlParameters);
		}

		return;

	}

	/**
	 * PreparedStatementのexecuteUpdateを実行する。
	 * 
	 * @return int 影響を受けた行数
	 * @throws SQLException
	 */
	public int executeUpdate() throws SQLException {
		int count = 0;

		try {
			count = pstmt.executeUpdate();
		} catch (SQLException sqle) {
			//エラーを出した文を関連づける。
			throw new GenericSQLException(sqle, sqlStatement, sqlParameters);
		}

		return count;
	}

	/**
	 * PreparedStatementのsetAsciiStreamを実行する。
	 * 
	 * @param index
	 *            place holderの番号
	 * @param x
	 *            Ascii形式のInputStream
	 * @param length
	 *            バイトの長さ
	 * @throws SQLException
	 */
	public void setAsciiStream(int index, InputStream x, int length)
			throws SQLException {
		pstmt.setAsciiStream(index, x, length);
		return;
	}

	/**
	 * PreparedStatementのsetBinaryStreamを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            InputStream形式のストリーム
	 * @param length
	 *            バイトの長さ
	 * @throws SQLException
	 */
	public void setBinaryStream(int index, InputStream x, int length)
			throws SQLException {
		pstmt.setBinaryStream(index, x, length);
		return;
	}

	/**
	 * PreparedStatementのsetNullを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param sqlType
	 *            Null値に変換するSQLタイプ
	 * @throws SQLException
	 */
	public void setNull(int index, int sqlType) throws SQLException {
		pstmt.setNull(index, sqlType);
		return;
	}

	/**
	 * PreparedStatementのsetBooleanを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            Boolean値
	 * @throws SQLException
	 */
	public void setBoolean(int index, boolean x) throws SQLException {
		pstmt.setBoolean(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetByteを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            byte
	 * @throws SQLException
	 */
	public void setByte(int index, byte x) throws SQLException {
		pstmt.setByte(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetBytesを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            byte値の配列
	 * @throws SQLException
	 */
	public void setBytes(int index, byte x[]) throws SQLException {
		pstmt.setBytes(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetStringを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            String
	 * @throws SQLException
	 */
	public void setString(int index, String x) throws SQLException {

		String converted = null;

		// A new converter is made on each call, and with ODBC the bound value is the
		// charset-encoded text. If the charset is not supported, toLocal throws
		// IllegalArgumentException.
		if (db.isOdbc()) {
			UnicodeConvert uconv = new UnicodeConvert(db.getCharSet());
			converted = uconv.toLocal(x);
		} else {
			converted = x;
		}

		pstmt.setString(index, converted);
		return;
	}

	/**
	 * PreparedStatementのsetShortを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            short値
	 * @throws SQLException
	 */
	public void setShort(int index, short x) throws SQLException {
		pstmt.setShort(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetIntを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            int値
	 * @throws SQLException
	 */
	public void setInt(int index, int x) throws SQLException {
		pstmt.setInt(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetLongを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            long値
	 * @throws SQLException
	 */
	public void setLong(int index, long x) throws SQLException {
		pstmt.setLong(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetDoubleを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            double値
	 * @throws SQLException
	 */
	public void setDouble(int index, double x) throws SQLException {
		pstmt.setDouble(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetFloatを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            float値
	 * @throws SQLException
	 */
	public void setFloat(int index, float x) throws SQLException {
		pstmt.setFloat(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetBigDecimalを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            BigDecimal値
	 * @throws SQLException
	 */
	public void setBigDecimal(int index, BigDecimal x) throws SQLException {
		pstmt.setBigDecimal(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetDateを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            Date値
	 * @throws SQLException
	 */
	public void setDate(int index, Date x) throws SQLException {
		pstmt.setDate(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetTimeを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            Time値
	 * @throws SQLException
	 */
	public void setTime(int index, Time x) throws SQLException {
		pstmt.setTime(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetTimestampを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            Timestamp値
	 * @throws SQLException
	 */
	public void setTimestamp(int index, Timestamp x)
			throws SQLException {
		pstmt.setTimestamp(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetObjectを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            データ値
	 * @throws SQLException
	 */
	public void setObject(int index, Object x) throws SQLException {
		pstmt.setObject(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetObjectを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            データ値
	 * @param targetSqlType
	 *            他のSQLタイプに変換
	 * @throws SQLException
	 */
	public void setObject(int index, Object x, int targetSqlType)
			throws SQLException {
		pstmt.setObject(index, x, targetSqlType);
		return;
	}

	/**
	 * PreparedStatementのsetObjectを実行する。
	 * 
	 * @param index
	 *            place holder
	 * @param x
	 *            データ値
	 * @param targetSqlType
	 *            他のSQLタイプに変換
	 * @param scale
	 *            目標のスケールを指定
	 * @throws SQLException
	 */
	public void setObject(int index, Object x, int targetSqlType, int scale)
			throws SQLException {
		pstmt.setObject(index, x, targetSqlType, scale);
		return;
	}

	/**
	 * PreparedStatementのsetAsciiStreamを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            Ascii形式のInputStream
	 * @param length
	 *            バイトの長さ
	 * @throws SQLException
	 */
	public void setAsciiStream(String tag, InputStream x, int length)
			throws SQLException {

		// Looking up the index first means an unknown tag throws before anything is recorded. The
		// map entry is written before binding, so a value the driver rejects still appears in
		// error reports. Only the length of the stream is recorded; its content is not read here.
		int index = getTagIndex(tag);
		//sqlParametersにAscii文字列を入れる？の代わりに
		sqlParameters.put(tag, "AsciiStream Length = "
				+ Integer.toString(length));
		pstmt.setAsciiStream(index, x, length);
		return;
	}

	/**
	 * PreparedStatementのsetBinaryStreamを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            InputStream形式のストリーム
	 * @param length
	 *            バイトの長さ
	 * @throws SQLException
	 */
	public void setBinaryStream(String tag, InputStream x, int length)
			throws SQLException {

		// As with the ASCII stream, only the length goes into the map and the stream is left
		// unread.
		int index = getTagIndex(tag);
		//sqlParametersにバイナリー文字列を入れる？の代わりに
		sqlParameters.put(tag, "BinaryStream Length = "
				+ Integer.toString(length));
		pstmt.setBinaryStream(index, x, length);
		return;
	}

	/**
	 * PreparedStatementのsetNullを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param sqlType
	 *            Null値に変換するSQLタイプ
	 * @throws SQLException
	 */
	public void setNull(String tag, int sqlType) throws SQLException {
		// The text "null" is only a marker for reports, not a value sent to the database.
		int index = getTagIndex(tag);
		//sqlParametersにnullを入れる？の代わりに
		sqlParameters.put(tag, "null");
		pstmt.setNull(index, sqlType);
		return;
	}

	/**
	 * PreparedStatementのsetBooleanを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            Boolean値
	 * @throws SQLException
	 */
	public void setBoolean(String tag, boolean x) throws SQLException {
		int index = getTagIndex(tag);
		//sqlParametersにbooleanを入れる？の代わりに
		sqlParameters.put(tag, new Boolean(x));
		pstmt.setBoolean(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetByteを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            byte値
	 * @throws SQLException
	 */
	public void setByte(String tag, byte x) throws SQLException {
		int index = getTagIndex(tag);
		//sqlParametersにbyteを入れる？の代わりに
		sqlParameters.put(tag, new Byte(x));
		pstmt.setByte(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetBytesを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            byte値の配列
	 * @throws SQLException
	 */
	public void setBytes(String tag, byte x[]) throws SQLException {
		// The recorded string decodes the bytes with the platform default charset and is for
		// display only; the raw array is what gets bound.
		int index = getTagIndex(tag);
		//sqlParametersにbyteを入れる？の代わりに
		sqlParameters.put(tag, new String(x));
		pstmt.setBytes(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetStringを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            String
	 * @throws SQLException
	 */
	public void setString(String tag, String x) throws SQLException {
		int index = getTagIndex(tag);
		//sqlParametersにstringを入れる？の代わりに
		sqlParameters.put(tag, x);
		// Delegates to setString(int, String) so that the ODBC conversion applies; the map keeps
		// the unconverted value.
		setString(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetShortを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            short値
	 * @throws SQLException
	 */
	public void setShort(String tag, short x) throws SQLException {
		int index = getTagIndex(tag);
		//sqlParametersにshortを入れる？の代わり
		sqlParameters.put(tag, new Short(x));
		pstmt.setShort(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetIntを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            int値
	 * @throws SQLException
	 */
	public void setInt(String tag, int x) throws SQLException {
		int index = getTagIndex(tag);
		//sqlParametersにintを入れる？の代わりに
		sqlParameters.put(tag, new Integer(x));
		pstmt.setInt(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetLongを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            long値
	 * @throws SQLException
	 */
	public void setLong(String tag, long x) throws SQLException {
		int index = getTagIndex(tag);

		//sqlParametersにlongを入れる？の代わりに
		sqlParameters.put(tag, new Long(x));

		pstmt.setLong(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetDoubleを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            double値
	 * @throws SQLException
	 */
	public void setDouble(String tag, double x) throws SQLException {
		int index = getTagIndex(tag);

		//sqlParametersにDoubleを入れる？の代わりに
		sqlParameters.put(tag, new Double(x));

		pstmt.setDouble(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetFloatを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            float値
	 * @throws SQLException
	 */
	public void setFloat(String tag, float x) throws SQLException {
		int index = getTagIndex(tag);

		//sqlParametersにfloatを入れる？の代わりに
		sqlParameters.put(tag, new Float(x));

		pstmt.setFloat(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetBigDecimalを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            BigDecimal値
	 * @throws SQLException
	 */
	public void setBigDecimal(String tag, BigDecimal x) throws SQLException {
		int index = getTagIndex(tag);

		//sqlParametersにBigDecimalを入れる？の代わりに
		sqlParameters.put(tag, x);

		pstmt.setBigDecimal(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetDateを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            Date値
	 * @throws SQLException
	 */
	public void setDate(String tag, Date x) throws SQLException {
		int index = getTagIndex(tag);
		//sqlParametersにDateを入れる？の代わりに
		sqlParameters.put(tag, x);

		pstmt.setDate(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetTimeを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            Time値
	 * @throws SQLException
	 */
	public void setTime(String tag, Time x) throws SQLException {
		int index = getTagIndex(tag);
		//sqlParametersにtimeを入れる？の代わりに
		sqlParameters.put(tag, x);

		pstmt.setTime(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetTimestampを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            Timestamp値
	 * @throws SQLException
	 */
	public void setTimestamp(String tag, Timestamp x)
			throws SQLException {
		int index = getTagIndex(tag);
		//sqlParametersにtimestampを入れる？の代わりに
		sqlParameters.put(tag, x);

		pstmt.setTimestamp(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetObjectを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            データ
	 * @throws SQLException
	 */
	public void setObject(String tag, Object x) throws SQLException {
		int index = getTagIndex(tag);

		//sqlParametersにObjectを入れる？の代わりに
		sqlParameters.put(tag, x);

		pstmt.setObject(index, x);
		return;
	}

	/**
	 * PreparedStatementのsetObjectを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            データ
	 * @param targetSqlType
	 *            他のSQLタイプに変換
	 * @throws SQLException
	 */
	public void setObject(String tag, Object x, int targetSqlType)
			throws SQLException {
		int index = getTagIndex(tag);

		//sqlParametersにObjectを入れる？の代わりに
		sqlParameters.put(tag, x);

		pstmt.setObject(index, x, targetSqlType);
		return;
	}

	/**
	 * PreparedStatementのsetObjectを実行する。
	 * 
	 * @param tag
	 *            place holderのタグ
	 * @param x
	 *            データ
	 * @param targetSqlType
	 *            他のSQLタイプに変換
	 * @param scale
	 *            目標のスケールを指定
	 * @throws SQLException
	 */
	public void setObject(String tag, Object x, int targetSqlType, int scale)
			throws SQLException {
		int index = getTagIndex(tag);

		//sqlParametersにObjectを入れる？の代わりに
		sqlParameters.put(tag, x);

		pstmt.setObject(index, x, targetSqlType, scale);
		return;
	}

	/**
	 * SQL文のタグを切り出す
	 * 
	 * @param original
	 *            SQL文
	 * @return String タグの切り出し処理がすんだ後のSQL文
	 */
	protected String tagDivide(String original) {
		// Delimiters come back as tokens, and ':' is not one, so ":name" stays a single token up
		// to the next delimiter. Example: "where a = :id and b = ':x'" becomes "where a = ? and b
		// = ':x'" with id mapped to 1, and the quoted ":x" is kept.
		StringTokenizer st = new StringTokenizer(original,
				"'!/+-*|{},()<>=\t\n\r\f ", true);

		StringBuffer sb = new StringBuffer();
		// Placeholder indexes start at 1 to match JDBC parameter numbering and follow the order in
		// which tags appear, so ":a ... :b" gives a=1 and b=2.
		int tagCount = 1;
		int isString = 0; // 0:文字列リテラル外, 1:文字列リテラル内

		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			//' で文字列リテラルの内外を切り替える。
			if (token.startsWith("'")) {
				// Every quote token toggles the state, so a doubled quote '' toggles twice and
				// leaves it unchanged. The quote itself is appended in either state.
				if (isString == 1) {
					isString = 0;
				} else {
					isString = 1;
				}
			}

			if (isString == 0) {
				//タグが存在するときの処理
				if (token.startsWith(":") && token.length() > 1) {
					// A tag used twice is overwritten with its later position, so only the last
					// occurrence can be set by tag; earlier placeholders need the index setters. A
					// bare ":" is left as it is.
					tagTable.put(token.substring(1), new Integer(tagCount));
					tagCount++;
					sb.append("?");
				} else {
					sb.append(token);
				}
			} else {
				//文字列内のタグは無視する。
				sb.append(token);
			}
		}
		return sb.toString();
	}

	/**
	 * タグに対応する集合インデックスを返す。
	 * 
	 * @param tag
	 *            タグ定数です。
	 * @return int タグに対応する集合インデックス
	 * @throws SQLException
	 */
	protected int getTagIndex(String tag) throws SQLException {
		int index = 0;
		try {
			// A missing tag gives null, and the NullPointerException from intValue() is caught and
			// turned into TagNotFoundException. Because that is a SQLException, callers catching
			// SQLException also get it. Tags are looked up without their leading colon.
			index = ((Integer) tagTable.get(tag)).intValue();
		} catch (Exception e) {

			//タグが見つからない場合はTagNotFoundExceptionを投げる
			throw new TagNotFoundException("SQL文の中に" + tag
					+ "というタグは存在しません。");
		}
		return index;
	}
}
