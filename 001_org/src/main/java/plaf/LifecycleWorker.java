package plaf;

/**
 * A worker with a life cycle; it adds no methods.
 */
public interface LifecycleWorker {

	
}
