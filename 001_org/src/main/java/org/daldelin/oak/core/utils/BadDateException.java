/*
 * Declares a checked exception that carries an optional message and nothing more.
 */
package org.daldelin.oak.core.utils;

public class BadDateException extends Exception {

    public BadDateException() {

    }

    public BadDateException(String message) {
        super(message);
    }

}
