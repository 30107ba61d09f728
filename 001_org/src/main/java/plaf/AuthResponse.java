package plaf;

import java.io.IOException;

/**
 * The response an authenticator answers a challenge on.
 */
public interface AuthResponse {

	public void setHeader(String name, String value);

	public void sendError(int status) throws IOException;
}
