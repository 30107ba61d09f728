package org.daldelin.oak.core.connection.database;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class wraps a CallableStatement class.
 * 
 */
public class PreparedCall {

  /** The DatabaseConnection object which created this object. */
  protected DatabaseConnection db = null;

  /** The Connection object which db uses. */
  protected Connection conn = null;

  /** The CallableStatement object. */
  protected CallableStatement cstmt = null;

  /** Table which associates a tagname and an index. */
  protected HashMap tagTable = null;

  /** Internal SQL statement. */
  protected String sql = null;
 
  /**
   * The statement exactly as passed in, before tag replacement and conversion. It is the text
   * reported in GenericSQLException.
   */
  protected String sqlStatement;
  /**
   * Filled only by the tag-named setters, for error reporting. Values set by index never appear
   * here.
   */
  protected HashMap sqlParameters = new HashMap();

  /**
   * Constructor.
   * 
   * @param db DatabaseConnection object.
   * @param haveTags If tags are used, it must be set to true.
   * @param sqlStatement The callable method invocation string.
   * @exception java.sql.SQLEception
   * @see #db
   */
  public PreparedCall(DatabaseConnection db, boolean haveTags, String sqlStatement)
    throws SQLException
  {
    this.db = db;
    this.tagTable = new HashMap();
    this.sqlStatement = sqlStatement;
    this.sql = sqlStatement;

    if (haveTags) {
      // Tags must be found in the caller's text before conversion. The driver only ever sees the
      // "?" form.
      this.sql = this.tagDivide(sqlStatement);
    }

    this.conn = db.getConnection();
    // Conversion runs after tag replacement and before prepareCall, so the converted text is what
    // gets prepared.
    if (this.db.isOdbc()) {
      this.sql = (new UnicodeConvert(this.db.getCharSet())).toLocal(this.sql);
    }
    // The statement is prepared on the connection the database holds at construction time.
    // Reopening the database later does not affect this call.
    this.cstmt = conn.prepareCall(sql);
  }

  /**
   * Returns the SQL statement.
   */
  public String getSQLStatement() {
    return sqlStatement;
  }

  /**
   * Returns the SQL parameters set by tag name.
   */
  public Map getSQLParameters() {
    return sqlParameters;
  }

  /**
   * Closes this object.
   * 
   * @exception java.sql.SQLEception
   */
  public void close() throws SQLException {
    // cstmt is nulled so a second close is a no-op. Any other method used after close throws
    // NullPointerException.
    if (this.cstmt != null) {
      this.cstmt.close();
      this.cstmt = null;
    }
  }

  /**
   * Runs the callable method invocation represented by
   * this Prepared Statement object.
   * 
   * @exception java.sql.SQLEception
   */
  public void execute() throws SQLException {

    try {
      cstmt.execute();
    } catch(SQLException e) {
      // Every SQLException is rewrapped with the original statement and the tag-set parameters so
      // failures show what was run.
      throw new GenericSQLException(e,sqlStatement,sqlParameters);
    }
  }

  /**
   * <en>Sets the designated input or output parameter to the given Java InputStream value.</en>
   * <ja>引数で指定された入出力パラメータにJavaのInputStreamがセットされます。</ja>
   * 
   * @param parameterIndex <en>The parameter place holder index.</en>
   *                       <ja>インデックス</ja>
   * @param stm <en>InputStream object.</en>
   *            <ja>InputStream</ja>
   * @param len <en>Stream length.</en>
   *            <ja>ストリーム長</ja>
   * @exception java.sql.SQLEception
   */
  public void setAsciiStream(int parameterIndex, InputStream stm, int len)
    throws SQLException
  {
    cstmt.setAsciiStream(parameterIndex,stm,len);
  }

  /**
   * <en>Sets the designated input or output parameter to the given Java InputStream value.</en>
   * <ja>引数で指定された入出力パラメータにJavaのInputStreamがセットされます。</ja>
   * 
   * @param parameterIndex <en>The parameter place holder index.</en>
   *                       <ja>インデックス</ja>
   * @param stm <en>InputStream object.</en>
   *            <ja>InputStream</ja>
   * @param len <en>Stream length.</en>
   *            <ja>ストリーム長</ja>
   * @exception java.sql.SQLEception
   */
  public void setBinaryStream(int parameterIndex, InputStream stm, int len)
    throws SQLException
  {
    cstmt.setBinaryStream(parameterIndex,stm,len);
  }

  /**
   * Sets the designated parameter to SQL NULL. <br>
   * This is a place holder for DBMS-specific NULL type.<br>
   * <en>
   * Since this method is implemented in JDBC CallableStatement interface,
   * it makes no sense to use this method for Prepared Statement.
   * But the functionality is provided for convinience reason.
   * </en>
   * <ja>
   * ターゲットのSQL型を指定して、NULL値を設定します。<br>
   * JDBC標準メソッドのためPreparedStatementにおいての使用は無意味です。<br>
   * (PreparedStatementでは数値や日付型は実際の値を明示的に指定するしかない)
   * </ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @param type <en>SQL type code (java.sql.Types.xx) included in this
   *             CallableStatement interface.</en>
   *             <ja>SQLのタイプコード(java.sql.Typesで整数定数が定義されている)</ja>
   * @exception java.sql.SQLEception
   * @see java.sql.Types
   */
  public void setNull(int idx, int type) throws SQLException {
    cstmt.setNull(idx,type);
  }

  /**
   * Sets the designated parameter to a Java boolean value.
   * 
   * @param idx Index
   * @param b Value
   * @exception java.sql.SQLEception
   */
  public void setBoolean(int idx, boolean b) throws SQLException {
    cstmt.setBoolean(idx, b);
  }

  /**
   * <en>Retrieve a parameter as a Java boolean.</en>
   * <ja>引数で指定されたインデックス位置の出力用パラメータの値を取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @return <en>The Java boolean.</en>
   *         <ja>JavaのBoolean</ja>
   * @exception java.sql.SQLEception
   */
  public boolean getBoolean(int idx) throws SQLException {
    return cstmt.getBoolean(idx);
  }

  /**
   * <en>Sets the designated parameter to a Java byte value.</en>
   * <ja>引数で指定された入出カパラメータに、JavaのByte値が設定されます。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @param b <en>Value.</en>
   *          <ja>Byte</ja>
   * @exception java.sql.SQLEception
   */
  public void setByte(int idx, byte b) throws SQLException {
    cstmt.setByte(idx, b);
  }

  /**
   * <en>Retrieve a parameter as a Java byte.</en>
   * <ja>引数で指定された入出力パラメータの値を、JavaのByte値として取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @return <en>The Java byte.</en>
   *         <ja>Byte</ja>
   * @exception java.sql.SQLEception
   */
  public byte getByte(int idx) throws SQLException {
    return cstmt.getByte(idx);
  }

  /**
   * <en>Sets the designated parameter to a Java byte array value.</en>
   * <ja>引数で指定された入出カパラメータに、JavaのByte配列がセットされます。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @param b <en>Value.</en>
   *          <ja>Byte配列</ja>
   * @exception java.sql.SQLEception
   */
  public void setBytes(int idx, byte [] b) throws SQLException {
    cstmt.setBytes(idx, b);
  }

  /**
   * <en>Get a parameter as a byte array.</en>
   * <ja>引数で指定された入出力パラメータの値をByte配列として取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @return <en>Java array of byte.</en>
   *         <ja>Byte配列</ja>
   * @exception java.sql.SQLEception
   */
  public byte [] getBytes(int idx) throws SQLException {
    return cstmt.getBytes(idx);
  }

  /**
   * <en>Sets the designated parameter to a Java String value.</en>
   * <ja>引数で指定された入出力パラメータに文字列がセットされます。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @param s <en>Value.</en>
   *          <ja>文字列</ja>
   * @exception java.sql.SQLEception
   */
  public void setString(int idx, String s) throws SQLException {
    if (this.db.isOdbc()) {
      s = (new UnicodeConvert(this.db.getCharSet())).toLocal(s);
    }
    cstmt.setString(idx, s);
  }

  /**
   * <en>Retrieve a parameter as a String.</en>
   * <ja>引数で指定された入出力パラメータの値を文字列として取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @return <en>Java string.</en>
   *         <ja>文字列</ja>
   * @exception java.sql.SQLEception
   */
  public String getString(int idx) throws SQLException {
    return cstmt.getString(idx);
  }

  /**
   * <en>Sets the designated parameter to a Java short value.</en>
   * <ja>引数で指定された入出力パラメータに、ショート型の値がセットされます。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @param s <en>Value.</en>
   *          <ja>ショート型</ja>
   * @exception java.sql.SQLEception
   */
  public void setShort(int idx, short s) throws SQLException {
    cstmt.setShort(idx, s);
  }

  /**
   * <en>Retrieve a parameter as a Java short.</en>
   * <ja>引数で指定された入出力パラメータの値を、ショート型の値として取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @return <en>The Java short.</en>
   *         <ja>ショート型</ja>
   * @exception java.sql.SQLEception
   */
  public short getShort(int idx) throws SQLException {
    return cstmt.getShort(idx);
  }

  /**
   * <en>Sets the designated parameter to a Java integer value.</en>
   * <ja>引数で指定された入出力パラメータに、整数の値がセットされます。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @param i <en>Java int value.</en>
   *          <ja>整数</ja>
   * @exception java.sql.SQLEception
   */
  public void setInt(int idx, int i) throws SQLException {
    cstmt.setInt(idx, i);
  }

  /**
   * <en>Retrieve a parameter as a Java integer.</en>
   * <ja>引数で指定された入出力パラメータの値を、整数の値として取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @return <en>The Java integer.</en>
   *         <ja>整数型</ja>
   * @exception java.sql.SQLEception
   */
  public int getInt(int idx) throws SQLException {
    return cstmt.getInt(idx);
  }

  /**
   * <en>Sets the designated parameter to a Java long value.</en>
   * <ja>引数で指定された入出力パラメータに、ロング型の値がセットされます。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @param l <en>Java long value.</en>
   *          <ja>ロング型</ja>
   * @exception java.sql.SQLEception
   */
  public void setLong(int idx, long l) throws SQLException {
    cstmt.setLong(idx, l);
  }

  /**
   * <en>Retrieve a parameter as a Java long.</en>
   * <ja>引数で指定された入出力パラメータの値を、ロング型の値として取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @return <en>The Java long.</en>
   *         <ja>ロング型</ja>
   * @exception java.sql.SQLEception
   */
  public long getLong(int idx) throws SQLException {
    return cstmt.getLong(idx);
  }

  /**
   * <en>Sets the designated parameter to a java.math.BigDecimal value.</en>
   * <ja>引数で指定された入出力パラメータに、JavaのBigDecimal値をセットします。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @param bd <en>java.math.BigDecimal</en>
   *           <ja>BigDecimal</ja>
   * @exception java.sql.SQLEception
   */
  public void setBigDecimal(int idx, BigDecimal bd) throws SQLException {
    cstmt.setBigDecimal(idx, bd);
  }

  /**
   * <en>Retrieve a parameter as a java.math.BigDecimal.</en>
   * <ja>引数で指定された入出力パラメータの値を、BigDecimalとして取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @return <en>BigDecimal object.</en>
   *         <ja>BigDecimal</ja>
   * @exception java.sql.SQLEception
   */
  public BigDecimal getBigDecimal(int idx) throws SQLException {
    return cstmt.getBigDecimal(idx);
  }

  /**
   * <en>Gets the value of a parameter ans a java.math.BigDecimal object in the Java programming language.</en>
   * <ja>指定された入出力パラメータの値をBigDecimalオブジェクトとしてJavaプログラミングにおいて取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>入出力パラメータのインデックス(最初の入出力パラメータの値は「1」)</ja>
   * @param scale <en>The number of digits to the right of the decimal point.</en>
   *              <ja>小数点の右に表示される桁数</ja>
   * @return <en>A BigDecimal object in the Java programming language.</en>
   *         <ja>Javaプログラミング言語のBigDecimalオブジェクト</ja>
   * @exception java.sql.SQLEception
   */
  public BigDecimal getBigDecimal(int idx, int scale) throws SQLException {
    return cstmt.getBigDecimal(idx, scale);
  }

  /**
   * <en>Sets the designated parameter to a Java double value.</en>
   * <ja>引数で指定された入出力パラメータに、Java標準の倍精度浮動小数点数値がセットされます。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @param d <en>Java standard double value.</en>
   *          <ja>Java標準の倍精度浮動小数点数</ja>
   * @exception java.sql.SQLEception
   */
  public void setDouble(int idx, double d) throws SQLException {
    cstmt.setDouble(idx, d);
  }

  /**
   * <en>Retrieve a parameter as a Java double.</en>
   * <ja>引数で指定された入出力パラメータの値を、Javaの倍精度浮動小数点数値として取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   *            <ja>インデックス</ja>
   * @return <en>Java standard double value.</en>
   *         <ja>Javaの倍精度浮動小数点数値</ja>
   * @exception java.sql.SQLEception
   */
  public double getDouble(int idx) throws SQLException {
    return cstmt.getDouble(idx);
  }

  /**
   * <en>Sets the designated parameter to a Java float value.</en>
   * <ja>指定された入出力パラメータに、JavaのFloat値がセットされます。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   * @param f <en>Java float value.</en>
   * @exception java.sql.SQLEception
   * @see #getFloat
   */
  public void setFloat(int idx, float f) throws SQLException {
    cstmt.setFloat(idx, f);
  }

  /**
   * <en>Retrieve a parameter as a Java float.</en>
   * <ja>指定されたパラメータの値をJavaのFloat値を取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   * @return <en>Java float value.</en>
   * @exception java.sql.SQLEception
   * @see #setFloat
   */
  public float getFloat(int idx) throws SQLException {
    return cstmt.getFloat(idx);
  }

  /**
   * <en>Sets the designated parameter to a Java java.sql.Date value.</en>
   * <ja>引数で指定された入出力パラメータに、JavaのDate値がセットされます。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   * @param d <en>Java date value.</en>
   * @exception java.sql.SQLEception
   * @see #getDate
   */
  public void setDate(int idx, Date d) throws SQLException {
    cstmt.setDate(idx, d);
  }

  /**
   * <en>Retrieve a parameter as a Java java.sql.Date.</en>
   * <ja>引数で指定された入出力パラメータの値をJavaのDate値として取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   * @return <en>Java date value.</en>
   * @exception java.sql.SQLEception
   * @see #setDate
   */
  public Date getDate(int idx) throws SQLException {
    return cstmt.getDate(idx);
  }

  /**
   * <en>Sets the designated parameter to a Java java.sql.Time value.</en>
   * <ja>引数で指定された入出力パラメータに、JavaのTime値がセットされます。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   * @param t <en>Java time value.</en>
   * @exception java.sql.SQLEception
   * @see #getTime
   */
  public void setTime(int idx, Time t) throws SQLException {
    cstmt.setTime(idx, t);
  }

  /**
   * <en>Retrieve a parameter as a Java java.sql.Time.</en>
   * <ja>引数で指定された入出力パラメータの値をJavaのTime値として取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   * @return <en> Java time value.</en>
   * @exception java.sql.SQLEception
   */
  public Time getTime(int idx) throws SQLException {
    return cstmt.getTime(idx);
  }

  /**
   * <en>Sets the designated parameter to a Java java.sql.Timestamp value.</en>
   * <ja>引数で指定された入出力パラメータにJavaのTimestamp値がセットされます。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   * @param ts <en>Java timestamp value.</en>
   * @exception java.sql.SQLEception
   * @see #getTimestamp
   */
  public void setTimestamp(int idx, Timestamp ts) throws SQLException {
    cstmt.setTimestamp(idx, ts);
  }

  /**
   * <en>Retrieve a parameter as a Java java.sql.Timestamp.</en>
   * <ja>引数で指定された入出力パラメータの値をJavaのTimestamp値として取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   * @return <en>Java timestamp value.</en>
   * @exception java.sql.SQLEception
   * @see #setTimestamp
   */
  public Timestamp getTimestamp(int idx) throws SQLException {
    return cstmt.getTimestamp(idx);
  }

  /**
   * <en>Sets the designated parameter to a Java Object value.</en>
   * <ja>引数で指定された入出力パラメータにJavaのObject値がセットされます。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   * @param obj <en>Java Object value.</en>
   * @exception java.sql.SQLEception
   * @see #getObject
   */
  public void setObject(int idx, Object obj) throws SQLException {
    cstmt.setObject(idx, obj);
  }

  /**
   * <en>Sets the designated parameter to a Java Object value.</en>
   * <ja>引数で指定された入出力パラメータにJavaのObject値がセットされます。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   * @param obj <en>Java Object type.</en>
   * @param targetSqlType <en>An SQL type defined in java.sql.Types interface.</en>
   * @exception java.sql.SQLEception
   * @see #getObject
   */
  public void setObject(int idx, Object obj, int targetSqlType)
    throws SQLException
  {
    cstmt.setObject(idx, obj, targetSqlType);
  }

  /**
   * <en>Sets the designated parameter to a Java Object value.</en>
   * <ja>引数で指定された入出力パラメータにJavaのObject値がセットされます。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   * @param obj <en>Java Object value.</en>
   * @param targetSqlType <en>An SQL type defined in java.sql.Types interface.</en>
   * @param scale <en>The scale for decimal types.</en>
   * @exception java.sql.SQLEception
   * @see #getObject
   */
  public void setObject(int idx, Object obj, int targetSqlType, int scale)
    throws SQLException
  {
    cstmt.setObject(idx, obj, targetSqlType, scale);
  }

  /**
   * <en>Retrieve a parameter as a Java Object.</en>
   * <ja>引数で指定された入出力パラメータの値をJavaのObject値として取得します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   * @return <en>Java object.</en>
   * @exception java.sql.SQLEception
   */
  public Object getObject(int idx) throws SQLException {
    return cstmt.getObject(idx);
  }

  /**
   * <en>Registers the OUT parameter in ordinal position idx to the JDBC type sqlType.</en>
   * <ja>引数で指定されたJDBC型をOUTパラメータに登録します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   * @param sqlType <en>The JDBC sql type code defined by java.sql.Types.</en>
   * @exception java.sql.SQLEception
   */
  public void registerOutParameter(int idx, int sqlType)
    throws SQLException
  {
    cstmt.registerOutParameter(idx, sqlType);
  }

  /**
   * <en>Registers the designated output parameter.</en>
   * <ja>引数で指定の出力用パラメータを登録します。</ja>
   * 
   * @param idx <en>The parameter place holder index.</en>
   * @param sqlType <en>An SQL type defined by java.sql.Types.</en>
   * @param scale <en>The desired number of digits to the right
   *                  of the decimal point.</en>
   * @exception java.sql.SQLEception
   */
  public void registerOutParameter(int idx, int sqlType, int scale)
    throws SQLException
  {
    cstmt.registerOutParameter(idx, sqlType, scale);
  }

  /**
   * Stores an ASCII stream as a parameter.
   * 
   * @param tag Tag name.
   * @param stm Stream instance.
   * @param len Stream length.
   * @exception java.sql.SQLEception
   */
  public void setAsciiStream(String tag, InputStream stm, int len)
    throws SQLException
  {
    int idx = this.getTagIndex(tag);
    // Only the length is recorded, because the stream content is consumed by the driver.
    sqlParameters.put(tag, "AsciiStream Length = " + Integer.toString(len));
    cstmt.setAsciiStream(idx, stm, len);
  }

  /**
   * Stores an binary stream as a parameter.
   * 
   * @param tag Tag name.
   * @param stm Stream instance.
   * @param len Stream length.
   * @exception java.sql.SQLEception
   */
  public void setBinaryStream(String tag, InputStream stm, int len)
    throws SQLException
  {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, "BinaryStream Length = " + Integer.toString(len));
    cstmt.setBinaryStream(idx, stm, len);
  }

  /**
   * Stores a SQL null as a parameter.
   * 
   * @param tag Tag name.
   * @param type SQL type code.
   * @exception java.sql.SQLEception
   */
  public void setNull(String tag, int type) throws SQLException {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, "null");
    cstmt.setNull(idx, type);
  }

  /**
   * Stores a java boolean as a parameter.
   * 
   * @param tag Tag name.
   * @param b boolean
   * @exception java.sql.SQLEception
   */
  public void setBoolean(String tag, boolean b) throws SQLException {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, new Boolean(b));
    cstmt.setBoolean(idx, b);
  }

  /**
   * Retrieve a parameter as a Java boolean.
   * 
   * @param tag The parameter place holder index.
   * @return Java boolean.
   * @exception java.sql.SQLEception
   */
  public boolean getBoolean(String tag) throws SQLException {
    // Getters look up the tag directly rather than through getTagIndex. An unknown tag therefore
    // surfaces as NullPointerException, not TagNotFoundException.
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getBoolean(idx);
  }

  /**
   * Stores a java byte as a parameter.
   * 
   * @param tag Tag name.
   * @param b byte
   * @exception java.sql.SQLEception
   */
  public void setByte(String tag, byte b) throws SQLException {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, new Byte(b));
    cstmt.setByte(idx, b);
  }

  /**
   * Retrieve a parameter as a Java byte.
   * 
   * @param tag The parameter place holder index.
   * @return Java byte.
   * @exception java.sql.SQLEception
   */
  public byte getByte(String tag) throws SQLException {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getByte(idx);
  }

  /**
   * Stores a java array of bytes as a parameter.
   * 
   * @param tag Tag name.
   * @param b Java array of bytes.
   * @exception java.sql.SQLEception
   */
  public void setBytes(String tag, byte[] b) throws SQLException {
    int idx = this.getTagIndex(tag);
    // Recorded as a String built with the platform default charset. This is for display only; the
    // raw bytes are what gets bound.
    sqlParameters.put(tag, new String(b));
    cstmt.setBytes(idx, b);
  }

  /**
   * Get a parameter as a byte array.
   * 
   * @param tag The parameter place holder index.
   * @return Java array of bytes.
   * @exception java.sql.SQLEception
   */
  public byte[] getBytes(String tag) throws SQLException {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getBytes(idx);
  }

  /**
   * Stores a java string as a parameter.
   * 
   * @param tag Tag name.
   * @param s String
   * @exception java.sql.SQLEception
   */
  public void setString(String tag, String s) throws SQLException {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, s);
    // Delegates to the index-based setString, so the character-set handling there also applies to
    // tagged values.
    this.setString(idx, s);
  }

  /**
   * Retrieve a parameter as a String.
   * 
   * @param tag The parameter place holder index.
   * @return Java string.
   * @exception java.sql.SQLEception
   */
  public String getString(String tag) throws SQLException {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getString(idx);
  }

  /**
   * Stores a java short as a parameter.
   * 
   * @param tag Tag name.
   * @param s Java short.
   * @exception java.sql.SQLEception
   */
  public void setShort(String tag, short s) throws SQLException {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, new Short(s));
    cstmt.setShort(idx, s);
  }

  /**
   * Retrieve a parameter as a Java short.
   * 
   * @param tag The parameter place holder index.
   * @return Java short.
   * @exception java.sql.SQLEception
   */
  public short getShort(String tag) throws SQLException {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getShort(idx);
  }

  /**
   * Stores a java integer as a parameter.
   * 
   * @param tag Tag name.
   * @param i Java int value.
   * @exception java.sql.SQLEception
   */
  public void setInt(String tag, int i) throws SQLException {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, new Integer(i));
    cstmt.setInt(idx, i);
  }

  /**
   * Retrieve a parameter as a Java integer.
   * 
   * @param tag The parameter place holder index.
   * @return Java integer.
   * @exception java.sql.SQLEception
   */
  public int getInt(String tag) throws SQLException {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getInt(idx);
  }

  /**
   * Stores a java long as a parameter.
   * 
   * @param tag Tag name.
   * @param l Java long value.
   * @exception java.sql.SQLEception
   */
  public void setLong(String tag, long l) throws SQLException {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, new Long(l));
    cstmt.setLong(idx, l);
  }

  /**
   * Retrieve a parameter as a Java long.
   * 
   * @param tag The parameter place holder index.
   * @return Java long.
   * @exception java.sql.SQLEception
   */
  public long getLong(String tag) throws SQLException {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getLong(idx);
  }

  /**
   * Stores a java BigDecimal as a parameter.
   * 
   * @param tag Tag name.
   * @param d java.math.BigDecimal
   * @exception java.sql.SQLEception
   */
  public void setBigDecimal(String tag, BigDecimal d)
    throws SQLException
  {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, d);
    cstmt.setBigDecimal(idx, d);
  }

  /**
   * Retrieve a parameter as a java.math.BigDecimal.
   * 
   * @param tag The parameter place holder index.
   * @return BigDecimal.
   * @exception java.sql.SQLEception
   */
  public BigDecimal getBigDecimal(String tag) throws SQLException {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getBigDecimal(idx);
  }

  /**
   * Gets the value of a parameter ans a java.math.BigDecimal object in the Java programming language.
   * 
   * @param tag Tag name.
   * @param scale The number of digits to the right of the decimal point.
   * @return A BigDecimal object in the Java programming language.
   * @exception java.sql.SQLEception
   */
  public BigDecimal getBigDecimal(String tag, int scale) throws SQLException {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getBigDecimal(idx, scale);
  }

  /**
   * Stores a java double as a parameter.
   * 
   * @param tag Tag name.
   * @param d Java double value.
   * @exception java.sql.SQLEception
   */
  public void setDouble(String tag, double d) throws SQLException {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, new Double(d));
    cstmt.setDouble(idx, d);
  }

  /**
   * Retrieve a parameter as a Java double.
   * 
   * @param tag The parameter place holder index.
   * @return Java standard double value.
   * @exception java.sql.SQLEception
   */
  public double getDouble(String tag) throws SQLException {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getDouble(idx);
  }

  /**
   * Stores a java float as a parameter.
   * 
   * @param tag Tag name.
   * @param f Java float value.
   * @exception java.sql.SQLEception
   * @see #getFloat
   */
  public void setFloat(String tag, float f) throws SQLException {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, new Float(f));
    cstmt.setFloat(idx, f);
  }

  /**
   * Retrieve a parameter as a Java float.
   * 
   * @param tag The parameter place holder index.
   * @return Java float value.
   * @exception java.sql.SQLEception
   * @see #setFloat
   */
  public float getFloat(String tag) throws SQLException {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getFloat(idx);
  }

  /**
   * Stores a java.sql.Date as a parameter.
   * 
   * @param tag Tag name.
   * @param d Java date value.
   * @exception java.sql.SQLEception
   * @see #getDate
   */
  public void setDate(String tag, Date d) throws SQLException {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, d);
    cstmt.setDate(idx, d);
  }

  /**
   * Retrieve a parameter as a Java java.sql.Date.
   *
   * @param tag The parameter place holder index.
   * @return Java date value.
   * @exception java.sql.SQLEception
   * @see #setDate
   */
  public Date getDate(String tag) throws SQLException {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getDate(idx);
  }

  /**
   * Stores a java.sql.Time as a parameter.
   * 
   * @param tag Tag name.
   * @param t Java time value.
   * @exception java.sql.SQLEception
   */
  public void setTime(String tag, Time t) throws SQLException {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, t);
    cstmt.setTime(idx, t);
  }

  /**
   * Retrieve a parameter as a Java java.sql.Time.
   *
   * @param tag The parameter place holder index.
   * @return Java time value.
   * @exception java.sql.SQLEception
   */
  public Time getTime(String tag) throws SQLException {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getTime(idx);
  }

  /**
   * Stores a java.sql.Timestamp as a parameter.
   * 
   * @param tag Tag name.
   * @param ts Java timestamp value.
   * @exception java.sql.SQLEception
   * @see #getTimestamp
   */
  public void setTimestamp(String tag, Timestamp ts)
    throws SQLException
  {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, ts);
    cstmt.setTimestamp(idx, ts);
  }

  /**
   * Retrieve a parameter as a Java java.sql.Timestamp.
   *
   * @param tag The parameter place holder index.
   * @return Java timestamp value.
   * @exception java.sql.SQLEception
   * @see #setTimestamp
   */
  public Timestamp getTimestamp(String tag) throws SQLException {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getTimestamp(idx);
  }

  /**
   * Stores a java object as a parameter.
   * 
   * @param tag Tag name.
   * @param obj Java Object type.
   * @exception java.sql.SQLEception
   * @see #getObject
   */
  public void setObject(String tag, Object obj) throws SQLException {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, obj);
    cstmt.setObject(idx, obj);
  }

  /**
   * Stores a java object as a parameter.
   * 
   * @param tag Tag name.
   * @param obj Java Object type.
   * @param targetSqlType An SQL type defined in java.sql.Types interface.
   * @exception java.sql.SQLEception
   * @see #getObject
   */
  public void setObject(String tag, Object obj, int targetSqlType)
    throws SQLException
  {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, obj);
    cstmt.setObject(idx, obj, targetSqlType);
  }

  /**
   * Stores a java object as a parameter.
   * 
   * @param tag Tag name.
   * @param obj Java Object value.
   * @param targetSqlType An SQL type defined in java.sql.Types interface.
   * @param scaleOrLength The scale for decimal types.
   * @exception java.sql.SQLEception
   * @see #getObject
   */
  public void setObject(String tag, Object obj, int targetSqlType, int scaleOrLength)
    throws SQLException
  {
    int idx = this.getTagIndex(tag);
    sqlParameters.put(tag, obj);
    cstmt.setObject(idx, obj, targetSqlType, scaleOrLength);
  }

  /**
   * Retrieve a parameter as a Java Object.
   * 
   * @param tag The parameter place holder index.
   * @return Java object.
   * @exception java.sql.SQLEception
   */
  public Object getObject(String tag) throws SQLException {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    return cstmt.getObject(idx);
  }

  /**
   * Registers the OUT parameter named parameterName to the JDBC type sqlType.
   * 
   * @param tag The parameter place holder index.
   * @param sqlType The JDBC sql type code defined by java.sql.Types.
   * @exception java.sql.SQLEception
   */
  public void registerOutParameter(String tag, int sqlType)
    throws SQLException
  {
    // Out parameters are registered by tag with the same direct lookup, so the tag must appear in
    // the statement.
    int idx = ((Integer)tagTable.get(tag)).intValue();
    cstmt.registerOutParameter(idx, sqlType);
  }

  /**
   * Registers the designated output parameter.
   * 
   * @param tag The parameter place holder index.
   * @param sqlType An SQL type defined by java.sql.Types.
   * @param scale The desired number of digits to the right
   *              of the decimal point.
   * @exception java.sql.SQLEception
   */
  public void registerOutParameter(String tag, int sqlType, int scale)
    throws SQLException
  {
    int idx = ((Integer)tagTable.get(tag)).intValue();
    cstmt.registerOutParameter(idx, sqlType, scale);
  }

  /**
   * Replaces each ":tag" outside quotes with "?" and records its index.
   */
  protected String tagDivide(String sqlStatement) {

    // The quote character and the operators are delimiters, and ":" is not, so ":name" arrives as
    // a single token. Characters such as "." or ";" are not delimiters either, so they become part
    // of the tag name.
    String delimit = "'!/+-*|{},()<>=\t\n\r\f ";
    // Delimiters are returned as tokens, so appending every token rebuilds the statement with only
    // the tags replaced.
    StringTokenizer st = new StringTokenizer(sqlStatement, delimit, true);
    
    StringBuffer sb = new StringBuffer();
    // Placeholder indexes are 1-based, matching JDBC parameter numbering.
    int cnt = 1;
    int quote = 0;

    while (st.hasMoreTokens()) {
      String t = st.nextToken();
      // Every "'" is its own token and toggles the quoted state. A doubled quote toggles twice and
      // leaves the state unchanged.
      if (t.startsWith("'")) {
        if (quote == 1) {
          quote = 0;
        } else {
          quote = 1;
        }
      }
      // The closing quote token is appended by this branch, because the toggle has already reset
      // quote to 0.
      if (quote == 0) {
        // A lone ":" is kept as text. Example: "a = :id AND b = ':x'" becomes "a = ? AND b =
        // ':x'", with id mapped to 1.
        if (t.startsWith(":") && t.length() > 1) {
          // A repeated tag overwrites its earlier index but still consumes a new "?". Only its
          // last occurrence can be set by name, and earlier positions must be set by index.
          tagTable.put(t.substring(1), new Integer(cnt));
          cnt++;
          sb.append("?");
        } else {
          sb.append(t);
        }
      } else { // in quote
        sb.append(t);
      }
    }
    return sb.toString();
  }

  protected int getTagIndex(String tag) throws SQLException {
    try {
      // A tag missing from the statement makes get return null and the unboxing throw. Either way
      // it is reported as TagNotFoundException naming the tag.
      return ((Integer)tagTable.get(tag)).intValue();
    } catch (Exception ex) {
      throw new TagNotFoundException("SQL文の中に" + tag + "というタグは存在しません。");
    }
  }

}
