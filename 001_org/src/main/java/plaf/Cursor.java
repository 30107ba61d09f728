package plaf;

/**
 * Iterator handed out by the platform's maps and value sources.
 */
public interface Cursor extends Iterator {
}
