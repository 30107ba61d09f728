package plaf;

/**
 * The server's thread pool, as the connectors use it.
 */
public interface ThreadPool extends org.eclipse.jetty.util.thread.ThreadPool {

	/**
	 * Runs the job on a pool thread; false when the pool refuses it.
	 */
	public boolean dispatch(Runnable job);
}
