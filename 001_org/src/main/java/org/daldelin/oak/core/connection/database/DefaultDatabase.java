package org.daldelin.oak.core.connection.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.daldelin.oak.OakConfig;

/**
 * Default implementation of the {@link DatabaseConnection}. You can extend this class
 * to provide a customized implementation for a particular product.
 *
 */
public class DefaultDatabase implements DatabaseConnection {

  /** The connection object may be managed by connection pool. */
  protected Connection conn = null;
  /**
   * Names the character set handed to UnicodeConvert. It stays null until setCharSet is called.
   */
  protected String characterSet = null;
  /** If this flag is set, the SQL statement is trace logged. */
  protected boolean trace = false;
  /**
   * Stays false until setCharSet runs, so no SQL conversion happens before a character set is set.
   */
  protected boolean isOdbc = false;
  protected boolean nullActionFlag = true;

  /**
   * Loads driver.
   */
  public void loadDriver(String driverClassName) throws ClassNotFoundException {
    // The context class loader is used so that a driver on the application's class path is found
    // even when this class was loaded by a parent loader.
    Class driverClass = Thread.currentThread().getContextClassLoader().loadClass(driverClassName);
    try {
      // Any failure to create or register the driver is only printed. Only ClassNotFoundException
      // reaches the caller, so a class that loads but cannot be registered goes unnoticed until
      // open fails.
      Driver driver = (Driver)driverClass.newInstance();
      DriverManager.registerDriver(driver);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Opens the database using the specified url
   * and no userid/password.
   */
  public void open(String url) throws SQLException {
    // Each open overwrites conn without closing the previous connection. The URL first has
    // "$oak_home$" expanded by convUrl.
    conn = DriverManager.getConnection(convUrl(url));
  }

  /**
   * Opens the database using the specified url, users
   * and passwords.
   */
  public void open(String url, String user, String password)
    throws SQLException
  {
    conn = DriverManager.getConnection(convUrl(url), user, password);
  }

  /**
   * Opens the database using the specified url and properties.
   */
  public void open(String url, Properties props)
    throws SQLException
  {
    conn = DriverManager.getConnection(convUrl(url), props);
  }

  /**
   * Opens the database using the specified data source.
   */
  public void openDataSource(String rsName)
    throws SQLException, NamingException
  {
    InitialContext ctx = null;
    DataSource ds = null;

    try {

      // The context is closed in the finally block even when the lookup throws. The DataSource and
      // the connection taken from it outlive the closed context.
      ctx = new InitialContext();
      ds = (DataSource)ctx.lookup(rsName);

    } finally {
      if (ctx != null) {
        ctx.close();
      }
    }
    // If the lookup yields null, conn keeps its previous value and no exception is raised.
    if (ds != null) {
      conn = ds.getConnection();
    }
  }

  /**
   * Requires an earlier open; with conn still null this throws NullPointerException. The same
   * holds for rollback, the read-only and auto-commit accessors, and the metadata methods.
   */
  public void close() throws SQLException {
    conn.close();
  }

  public void commit() throws SQLException {
    conn.commit();
  }

  public void rollback() throws SQLException {
    conn.rollback();
  }

  /**
   * Never throws. A null connection, a closed one, or a failing isClosed check all count as not
   * opened.
   */
  public boolean isOpened() {
    if (conn == null) {
      return false;
    }
    try {
      return !conn.isClosed();
    } catch (SQLException ex) {
      return false;
    }
  }

  /**
   * Unlike isOpened, this lets a driver error from isClosed propagate. Only a null connection is
   * treated as closed without asking the driver.
   */
  public boolean isClosed() throws SQLException {
    if (conn == null) {
      return true;
    }
    return conn.isClosed();
  }

  public Connection getConnection() {
    return conn;
  }

  public void setReadOnly(boolean flag) throws SQLException {
    conn.setReadOnly(flag);
  }

  public boolean isReadOnly() throws SQLException {
    return conn.isReadOnly();
  }

  public void setAutoCommit(boolean flag) throws SQLException {
    conn.setAutoCommit(flag);
  }

  public boolean isAutoCommit() throws SQLException {
    return conn.getAutoCommit();
  }

  public Vector getCatalogs() throws SQLException {
    DatabaseMetaData meta = conn.getMetaData();
    Vector v = new Vector();
    try (ResultSet rs = meta.getCatalogs()) {
      while (rs.next()) {
        // Column 1 of DatabaseMetaData.getCatalogs is the catalog name.
        v.addElement(rs.getString(1));
      }
    }
    return v;
  }

  public Vector getSchemas() throws SQLException {
    DatabaseMetaData meta = conn.getMetaData();
    Vector v = new Vector();
    try (ResultSet rs = meta.getSchemas()) {
      while (rs.next()) {
        // Column 1 of DatabaseMetaData.getSchemas is the schema name.
        v.addElement(rs.getString(1));
      }
    }
    return v;
  }

  public void setSQLTrace(boolean flag) {
    trace = flag;
  }

  public boolean isSQLTrace() {
    return trace;
  }

  public PreparedQuery prepareStatement(String sqlStatement)
    throws SQLException
  {
    String sql = sqlStatement;
    this.traceLog(sql);
    PreparedQuery pr = new PreparedQuery(this,false,sql);
    // The null-action flag is copied at creation time, so changing it later does not affect
    // queries already prepared. Calls do not receive it.
    pr.setNullAction(this.nullActionFlag);
    return pr;
  }

  public PreparedCall prepareCall(String sqlStatement)
    throws SQLException
  {
    String sql = sqlStatement;
    this.traceLog(sql);
    PreparedCall pr = new PreparedCall(this,false,sql);
    return pr;
  }

  public PreparedQuery prepareTagStatement(String sqlStatement)
    throws SQLException
  {
    String sql = sqlStatement;
    this.traceLog(sql);
    // true makes the statement parse ":tag" placeholders into "?" positions.
    PreparedQuery pr = new PreparedQuery(this,true,sql);
    pr.setNullAction(this.nullActionFlag);
    return pr;
  }

  public PreparedCall prepareTagCall(String sqlStatement)
    throws SQLException
  {
    String sql = sqlStatement;
    this.traceLog(sql);
    PreparedCall pr = new PreparedCall(this,true,sql);
    return pr;
  }

  /**
   * Hook for trace logging the SQL statement; does nothing by default.
   * You can override this method if you need specific logic.
   */
  public void traceLog(String sql) {
  }

  public String getCharSet()
  {
    return this.characterSet;
  }

  public void setCharSet(String chSet)
  {
      this.characterSet = chSet;
      
      // The comparison is exact and case-sensitive. A null character set, or any value other than
      // "UTFS", turns conversion on.
      if (("UTFS").equals(this.characterSet)) {
          this.isOdbc = false;
      } else {
          this.isOdbc = true;
      }
  }

  public void setNullAction(boolean flg)
  {
    this.nullActionFlag = flg;
  }

  public boolean isNullAction()
  {
    return this.nullActionFlag;
  }

  public boolean isOdbc() {
    return this.isOdbc;
  }

  /**
   * Converts the SQL statement to the local character set when ODBC is used.
   * You can override this method if you need specific logic.
   */
  protected String convSql(String sql) {

    // Statements are converted only when isOdbc is set. Otherwise the text is passed to the driver
    // unchanged.
    if (this.isOdbc()) {
      UnicodeConvert uc = new UnicodeConvert(this.characterSet);
      return uc.toLocal(sql);
    } else {
      return sql;
    }
  }

  protected String convUrl(String url) {
    String result;
    int idx;
    
    // A URL without the marker is returned as is. Null throws NullPointerException.
    idx = url.indexOf("$oak_home$");
    if (idx < 0) {
      result = url;
    } else {
      // String.replace is literal, so "$" is not special, and every occurrence is replaced.
      // Example: "jdbc:x:$oak_home$/db" with home "/opt/oak" becomes "jdbc:x:/opt/oak/db".
      result = url.replace("$oak_home$",OakConfig.getOakHome());
    }
    
    return result;
  }
}
