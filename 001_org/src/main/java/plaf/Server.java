package plaf;

import java.util.concurrent.RejectedExecutionException;

import org.eclipse.jetty.util.thread.QueuedThreadPool;

/**
 * The HTTP server: Jetty's server on a pool that the connectors dispatch their acceptors to.
 */
public class Server extends org.eclipse.jetty.server.Server {

	public Server() {
		super(new Pool());
	}

	@Override
	public ThreadPool getThreadPool() {
		return (ThreadPool) super.getThreadPool();
	}

	/**
	 * Managed beans start after the handler (so after the web apps) and stop before it.
	 */
	public void setConnectors(Connector[] connectors) {
		for (Connector connector : connectors) {
			connector.setServer(this);
			addBean(connector, true);
		}
	}

	private static final class Pool extends QueuedThreadPool implements ThreadPool {

		public boolean dispatch(Runnable job) {
			try {
				execute(job);
				return true;
			} catch (RejectedExecutionException e) {
				return false;
			}
		}
	}
}
