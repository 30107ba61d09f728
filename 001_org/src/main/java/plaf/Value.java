package plaf;

/**
 * Base of the platform's value wrappers (ConfigString), handed out by a Provider.
 */
public class Value {
}
