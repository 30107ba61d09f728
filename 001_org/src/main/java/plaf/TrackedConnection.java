package plaf;

/**
 * A finished connection as the connector's statistics see it.
 */
public interface TrackedConnection {

	public int getByteCount();

	public long getStartTime();

	public void release();
}
