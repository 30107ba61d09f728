package plaf;

import java.io.IOException;
import java.security.Principal;

/**
 * Authenticates a request; gives the principal, or null after answering the challenge.
 */
public interface Authenticator {

	public Principal authenticate(AuthRequest login, String value, AuthServletRequest req,
			AuthResponse res) throws IOException;
}
