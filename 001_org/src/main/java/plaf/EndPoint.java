package plaf;

/**
 * One accepted connection's end point, as a connector hands it on.
 */
public interface EndPoint {
}
