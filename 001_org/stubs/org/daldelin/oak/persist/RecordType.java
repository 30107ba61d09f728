// Stand-in for a record type of the embedded store: the table a record belongs to and the
// java.sql.Types code of each field.
package org.daldelin.oak.persist;

public class RecordType {

	private final Table table;
	private final int[] fieldTypes;

	public RecordType(Table table, int... fieldTypes) {
		this.table = table;
		this.fieldTypes = fieldTypes;
	}

	public Table getTable() {
		return table;
	}

	public int getFieldCount() {
		return fieldTypes.length;
	}

	public int getFieldType(int field) {
		return fieldTypes[field];
	}
}
