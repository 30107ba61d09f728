package plaf;

import org.eclipse.jetty.server.handler.ContextHandlerCollection;

/**
 * The root handler that the web apps are deployed into.
 */
public class Handler extends ContextHandlerCollection {
}
