// Stand-in for a stored row of the embedded store: its oid, its stored size in bytes and the oids
// of the rows it points to.
package org.daldelin.oak.persist;

import plaf.ByteSink;
import plaf.PointerMap;

public class Row {

	private final int oid;
	private final int size;
	private final int[] links;

	public Row(int oid, int size, int... links) {
		this.oid = oid;
		this.size = size;
		this.links = links;
	}

	public int getOid() {
		return oid;
	}

	public int getSize() {
		return size;
	}

	/** Writes each link as its row's position in map (-1 when absent), zero-padded to the size. */
	public void write(ByteSink out, PointerMap map) {
		int start = out.size();
		for (int link : links) {
			int i = map.indexOfKey(link);
			out.writeInt(i < 0 ? -1 : map.valueAt(i));
		}
		while (out.size() - start < size) {
			out.write(0);
		}
	}
}
