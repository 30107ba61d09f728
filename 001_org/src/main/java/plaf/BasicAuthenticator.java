/*
 * Reads the Authorization header, base64-decodes the part after the first space as ISO-8859-1,
 * splits it at the first colon into username and password, and asks the login for a principal. On
 * success it marks the request BASIC with that principal; otherwise, when a response is given, it
 * sets a basic realm challenge and sends 401.
 */
package plaf;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.http.HttpServletResponse;

import org.mortbay.util.StringUtil;

/**
 * This Authenticator implements the Basic authentication mechanism for HTTP.
 * 
 */
public final class BasicAuthenticator implements Authenticator {

    /**
     * Perform Basic Authentication.
     */
    public final Principal authenticate(final AuthRequest login, final String value,
            final AuthServletRequest req, final AuthResponse res)
            throws IOException {
        Principal principal = null;
        String credentials = req.getHeader("Authorization");

        if (credentials != null) {

            try {

                // With no space, indexOf gives -1 and the whole header is decoded. Bad base64 or a
                // missing colon throws, and the catch leaves principal null.
                int i = credentials.indexOf(' ');
                String encoded = credentials.substring(i + 1);
                credentials = Codec.decode(encoded, StringUtil.__ISO_8859_1);
                int ic = credentials.indexOf(':');
                String username = credentials.substring(0, ic);
                String password = credentials.substring(ic + 1);

                if ((principal = login.getPrincipal(username, password)) != null) {
                    req.setAuthType("BASIC");
                    req.setUserPrincipal(principal);
                }

            } catch (Exception x) {
                ;
            }
        }

        if (principal == null && res != null) {
            res.setHeader("WWW-Authenticate", "basic realm=\"" + login.getRealm() + '"');
            res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        }

        return principal;
    }
}
