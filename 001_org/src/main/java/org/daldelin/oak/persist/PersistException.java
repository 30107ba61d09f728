package org.daldelin.oak.persist;

/**
 * A failure of the store, with its error code (0 when none).
 */
public class PersistException extends Exception {

	private static final long serialVersionUID = 1L;

	public final int code;

	public PersistException(String message) {
		this(0, message);
	}

	public PersistException(int code, String message) {
		super(message);
		this.code = code;
	}
}
