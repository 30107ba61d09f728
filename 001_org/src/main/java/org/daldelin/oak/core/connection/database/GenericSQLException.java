package org.daldelin.oak.core.connection.database;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Map;

/**
 * Wraps a driver SQLException together with the statement text and the bound parameters. Every
 * SQLException accessor is delegated to the wrapped exception, and the superclass's own fields
 * stay unset.
 */
public class GenericSQLException extends SQLException {

  protected SQLException sqlException;
  protected String statement;
  protected Map params;

  /**
   * Wraps the given exception together with its statement and parameters.
   */
  public GenericSQLException(SQLException exception,String stmt, Map p) {
    sqlException = exception;
    statement = stmt;
    params = p;
  }

  /**
   * Returns the SQL statement.
   */
  public String getSQLStatement() {
    return statement;
  }

  /**
   * Returns the SQL parameters.
   */
  public Map getSQLParameters() {
    return params;
  }

  /**
   * Gets the SQL state string.
   */
  public String getSQLState() {
    // A wrapper created with a null exception reports "" as its state, 0 as its error code and
    // null as its message.
    if (sqlException != null) {
      return sqlException.getSQLState();
    } else {
      return "";
    }
  }

  /**
   * Retrieves a vendor-specific exception code for this SQLException object.
   */
  public int getErrorCode() {
    if (sqlException != null) {
      return sqlException.getErrorCode();
    } else {
      return 0;
    }
  }

  /**
   * Returns the SQLException object chained to this SQLException object by
   * setNextException(SQLException ex).
   */
  public SQLException getNextException() {
    if (sqlException != null) {
      return sqlException.getNextException();
    } else {
      return null;
    }
  }

  /**
   * Adds an SQLException object to the end of the chain.
   */
  public synchronized void setNextException(SQLException val) {
    // Appends to the wrapped exception's chain. This is a no-op when there is none.
    if (sqlException != null) {
      sqlException.setNextException(val);
    }
  }

  /**
   * Gets the detail message.
   */
  public String getMessage() {
    if (sqlException != null) {
      return sqlException.getMessage();
    } else {
      return null;
    }
  }

  /**
   * Creates a localized description of this SQLException object.
   */
  public String getLocalizedMessage() {
    if (sqlException != null) {
      return sqlException.getLocalizedMessage();
    } else {
      return null;
    }
  }

  /**
   * Overrides Object#toString() method.
   */
  public String toString() {
    if (sqlException != null) {
      return sqlException.toString();
    } else {
      return "";
    }
  }

  /**
   * Prints stack trace to the stnadard error.
   * You can override this method to do specific job,
   * such as logging.
   */
  public void printStackTrace() {
    if (sqlException != null) {
      // Holding the System.err lock keeps the trace and the two context lines together when
      // several threads print at once.
      synchronized (System.err) {
        // Prints the wrapped exception's trace, not this wrapper's, so the reported frames are
        // where the driver failed.
        sqlException.printStackTrace();
        System.err.println("Statement  = [" + this.statement + "]");
        // params must be non-null whenever an exception is wrapped, because toString is called on
        // it here and in the overloads below.
        System.err.println("Parameters = [" + this.params.toString() + "]");
      }
    }
  }

  /**
   * Prints stack trace to the PrintStream.
   */
  public void printStackTrace(PrintStream s) {
    if (sqlException != null) {
      sqlException.printStackTrace(s);
      s.println("Statement  = [" + this.statement + "]");
      s.println("Parameters = [" + this.params.toString() + "]");
    }
  }

  /**
   * Prints stack trace to the PrintWriter.
   */
  public void printStackTrace(PrintWriter s) {
    if (sqlException != null) {
      sqlException.printStackTrace(s);
      s.println("Statement  = [" + this.statement + "]");
      s.println("Parameters = [" + this.params.toString() + "]");
    }
  }

}
