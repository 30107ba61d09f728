package plaf;

import org.daldelin.oak.persist.Row;

/**
 * Iterates the rows of a table in index order.
 */
public interface RowIterator {

	boolean hasNext();

	Row next();
}
