/*
 * Contract for an object tied to a Server that handles an HTTP servlet request and response, along
 * with a string and an integer argument.
 */
package plaf;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RequestHandler {

    public Server getServer();

    public void handle(String s, HttpServletRequest request, HttpServletResponse response, int i)
            throws IOException, ServletException;

    // configuration
    public void setServer(Server server);
}
