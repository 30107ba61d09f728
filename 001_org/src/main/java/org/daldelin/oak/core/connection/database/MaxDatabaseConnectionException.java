package org.daldelin.oak.core.connection.database;

/**
 * This exception indicates maximum database connection.
 * 
 */
public class MaxDatabaseConnectionException extends Exception {
  /**
   * Default constructor.
   */
  public MaxDatabaseConnectionException() {
  }

  /**
   * Constructs an exception with a reason String.
   * 
   * @param s The reason String
   */
  public MaxDatabaseConnectionException(String s) {
    // The reason is returned by getMessage. This is a checked exception, so callers must catch or
    // declare it.
    super(s);
  }
}
