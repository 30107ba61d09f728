// Stand-in for a table of the embedded store: an in-memory list of rows with its id, name, type
// and pointer columns.
package org.daldelin.oak.persist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import plaf.RowIterator;

public class Table {

	public final int id;
	private final int type;
	private final Info info = new Info();
	private final int[] pointerColumns;
	private final List<Row> rows = new ArrayList<>();
	/** As last set by setPointers. */
	public int[] pointers;

	public Table(int id, String name, int type, int[] pointerColumns, Row... rows) {
		this.id = id;
		this.type = type;
		this.info.name = name;
		this.pointerColumns = pointerColumns;
		this.rows.addAll(List.of(rows));
	}

	public static final class Info {
		public String name;
	}

	/** A column holds one value per row. */
	public final class Column {
		public int size() {
			return rows.size();
		}
	}

	public int getType() {
		return type;
	}

	public Info getInfo() {
		return info;
	}

	public Column getColumn(int column) {
		return new Column();
	}

	/** The oids of the rows the pointer columns start at (-1: none); the caller may rewrite them. */
	public int[] getPointerColumns() {
		return pointerColumns;
	}

	public void setPointers(int[] pointers) {
		this.pointers = pointers;
	}

	public RowIterator rows(Index index) {
		List<Row> sorted = new ArrayList<>(rows);
		sorted.sort(index.order);
		Iterator<Row> it = sorted.iterator();
		return new RowIterator() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Row next() {
				return it.next();
			}
		};
	}
}
