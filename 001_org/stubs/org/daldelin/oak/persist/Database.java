// Stand-in for the embedded store's database (its catalog of tables, its indexes, its path and
// read-only state); the store core is not in this tree.
package org.daldelin.oak.persist;

import java.util.Comparator;

import plaf.RowList;

public class Database {

	public final Catalog catalog = new Catalog();
	public final Indexes indexes = new Indexes();
	public boolean readOnly;
	boolean filesReadOnly;
	String path;

	public String getPath() {
		return path;
	}

	public boolean isFilesReadOnly() {
		return filesReadOnly;
	}

	public static final class Catalog {
		private final RowList tables = new RowList();

		public RowList getTables() {
			return tables;
		}
	}

	public static final class Indexes {
		private final Index byOid = new Index(Comparator.comparingInt(Row::getOid));

		/** Orders rows by oid. */
		public Index getDefault() {
			return byOid;
		}
	}
}
