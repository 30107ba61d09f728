package plaf;

/**
 * A key of ObjectCache: a buffer found by its content.
 */
public interface Key {
}
