package plaf;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * SQLExceptions of the driver, carrying their error code.
 */
final class Errors {

	private Errors() {}

	static SQLException create(int code, String detail) {
		return new SQLException("error " + code + ": " + detail, null, code);
	}

	static SQLException unsupported() {
		return new SQLFeatureNotSupportedException();
	}
}
