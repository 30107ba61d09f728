package plaf;

import java.security.Principal;

/**
 * The login an authenticator checks a request against.
 */
public interface AuthRequest {

	/** The principal for these credentials, or null. */
	public Principal getPrincipal(String username, String password);

	public String getRealm();
}
