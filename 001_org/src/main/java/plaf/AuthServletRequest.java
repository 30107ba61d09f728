package plaf;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

/**
 * A request that an authenticator can mark as authenticated.
 */
public interface AuthServletRequest extends HttpServletRequest {

	public void setAuthType(String authType);

	public void setUserPrincipal(Principal principal);
}
