/*
 * Writes debug messages through a SimpleLogger and makes store errors that carry only a code.
 */
package org.daldelin.oak.persist;

import org.grlea.log.SimpleLogger;

/**
 * The store's debug log.
 */
public final class Trace {

	private static final SimpleLogger log = new SimpleLogger(Trace.class);

	private Trace() {}

	public static void log(String message) {
		log.debug(message);
	}

	public static void log(String message, long value) {
		// The value follows the message with no separator, so ("rows ", 5) logs rows 5.
		log.debug(message + value);
	}

	public static PersistException error(int code) {
		return Errors.error(code);
	}
}
