package org.daldelin.oak.core.connection.database;

/**
 * This exception indicates illegal database conection specified.
 * 
 */
public class IllegalDatabaseConnectionException extends Exception {

  /**
   * Default constructor.
   */
  public IllegalDatabaseConnectionException() {
  }

  /**
   * Constructs an exception with a reason String.
   * 
   * @param s The reason String
   */
  public IllegalDatabaseConnectionException(String s) {
    // The reason is returned by getMessage. This is a checked exception, so callers must catch or
    // declare it.
    super(s);
  }

}
