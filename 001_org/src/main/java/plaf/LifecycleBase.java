package plaf;

import org.eclipse.jetty.util.component.ContainerLifeCycle;

/**
 * Start/stop life cycle of the connectors; their beans start and stop with them.
 */
public abstract class LifecycleBase extends ContainerLifeCycle {
}
