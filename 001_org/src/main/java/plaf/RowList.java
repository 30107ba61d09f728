package plaf;

/**
 * A list of rows (tables, parameter rows).
 */
public final class RowList extends java.util.ArrayList<Object> {
}
