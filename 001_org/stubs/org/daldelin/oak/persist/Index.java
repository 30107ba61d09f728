// Stand-in for an index of the embedded store: the order in which it yields a table's rows.
package org.daldelin.oak.persist;

import java.util.Comparator;

public class Index {

	final Comparator<Row> order;

	public Index(Comparator<Row> order) {
		this.order = order;
	}
}
