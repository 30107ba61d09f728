package plaf;

import java.io.IOException;

/**
 * A failure to accept one connection; the acceptor goes on.
 */
public class AcceptException extends IOException {

	private static final long serialVersionUID = 1L;

	public AcceptException(String message) {
		super(message);
	}
}
