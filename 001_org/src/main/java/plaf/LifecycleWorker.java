package plaf;

/**
 * Extends Handler without adding methods.
 */
public interface LifecycleWorker extends Handler {

	
}
