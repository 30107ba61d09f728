/*
 * Checked exception that carries only a message string.
 */
package org.daldelin.oak.core.servlet;

public final class PageException extends java.lang.Exception {

  public PageException( String msg ) {
    super( msg );
  }
}
