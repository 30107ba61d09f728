package plaf;

/**
 * Provides a handle on the current value.
 */
public interface Provider {
	public Value getHandle();
}
