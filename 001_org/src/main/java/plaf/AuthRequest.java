package plaf;

import java.security.Principal;

/**
 * The login an authenticator checks a request against.
 */
public interface AuthRequest {

	/** The principal logged in, or null. */
	public Principal getPrincipal();

	public String getRealm();
}
