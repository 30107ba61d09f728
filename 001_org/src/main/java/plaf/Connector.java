package plaf;

import java.io.IOException;

/**
 * A listening endpoint of the server.
 */
public interface Connector {

	public void setServer(Server server);

	public void open() throws IOException;

	public void close() throws IOException;

	/**
	 * The port the connector listens on, or -1 while it is closed.
	 */
	public int getBoundPort();
}
