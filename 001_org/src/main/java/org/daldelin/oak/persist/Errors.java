/*
 * Makes PersistException objects whose code field holds the error code and whose message starts
 * with error and that code.
 */
package org.daldelin.oak.persist;

import java.util.Arrays;

/**
 * Builds the store's PersistExceptions from an error code and its details.
 */
final class Errors {

	private Errors() {}

	static void check(boolean condition, int code, String detail) throws PersistException {
		if (!condition) {
			throw error(code, detail);
		}
	}

	static PersistException error(int code) {
		return new PersistException(code, "error " + code);
	}

	static PersistException error(int code, String detail) {
		return new PersistException(code, "error " + code + ": " + detail);
	}

	static PersistException error(int code, int subCode, Object[] details) {
		// For code 7, subCode 3 and details {a, 1}, the message is error 7/3: [a, 1].
		return new PersistException(code, "error " + code + "/" + subCode + ": " + Arrays.toString(details));
	}
}
