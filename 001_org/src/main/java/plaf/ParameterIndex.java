package plaf;

/**
 * Parameter names to their slots.
 */
final class ParameterIndex extends StringIntHashMap {
}
