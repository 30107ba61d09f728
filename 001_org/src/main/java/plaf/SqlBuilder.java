/*
 * writeValues drives a row: for each field of the RecordType it calls writeConjunction and
 * setColumn, then either writeNull or beginValue followed by the typed hook. A subclass defines
 * the output form by implementing the hooks. writeLength lets a caller backpatch a four-byte
 * length written earlier.
 */
package plaf;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.daldelin.oak.persist.RecordType;

/**
 * Byte buffer that writes rows of values; each subclass chooses the form of a value through the
 * hooks that writeValues calls.
 */
public abstract class SqlBuilder extends ByteBufferOutput {

	public abstract void begin();
	public abstract void setColumn(int column);
	public abstract void setTable(int table, int colmap);
	public abstract void writeRowId(int rowid);
	public abstract void writeRaw(String v);
	protected abstract void writeConjunction();
	protected abstract void writeTimestamp(Timestamp t);
	protected abstract void writeDouble(Double d);
	protected abstract void writeDate(Date d);
	protected abstract void writeArray(ArrayValue v);
	protected abstract void writeBinary(BinaryValue v);
	protected abstract void writeDecimal(BigDecimal d);
	protected abstract void writeNumber(Number n);
	protected abstract void writeTime(Time d);
	protected abstract void writeLargeNumber(Number n);
	protected abstract void writeSmallNumber(Number n);
	protected abstract void writeBoolean(Boolean b);
	protected abstract void writeNull(int column);
	protected abstract void beginValue(int column);
	protected abstract void writeString(String v, int l);

	/**
	 * Writes the record's fields in order, each through the hook for its field type.
	 */
	public final void writeValues(Object[] values, RecordType type) {
		begin();
		// values needs at least this many entries; extra ones are ignored.
		int n = type.getFieldCount();
		for (int i = 0; i < n; i++) {
			writeConjunction();
			setColumn(i);
			Object v = values[i];
			if (v == null) {
				writeNull(i);
				continue;
			}
			// Called only for non-null values, before the typed hook.
			beginValue(i);
			// Each cast assumes the value matches the field type; a mismatch throws
			// ClassCastException.
			switch (type.getFieldType(i)) {
			case Types.TINYINT: case Types.SMALLINT: writeSmallNumber((Number) v); break;
			case Types.INTEGER: writeNumber((Number) v); break;
			case Types.BIGINT: writeLargeNumber((Number) v); break;
			// All three widen to double, so a REAL 1.1f reaches the hook as 1.100000023841858.
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE: writeDouble(Double.valueOf(((Number) v).doubleValue())); break;
			case Types.DECIMAL: case Types.NUMERIC: writeDecimal((BigDecimal) v); break;
			case Types.BIT: case Types.BOOLEAN: writeBoolean((Boolean) v); break;
			case Types.DATE: writeDate((Date) v); break;
			case Types.TIME: writeTime((Time) v); break;
			case Types.TIMESTAMP: writeTimestamp((Timestamp) v); break;
			case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: writeBinary((BinaryValue) v); break;
			case Types.ARRAY: writeArray((ArrayValue) v); break;
			// ROWID goes through the public writeRowId rather than writeNumber.
			case Types.ROWID: writeRowId(((Number) v).intValue()); break;
			// Any other type, including CHAR and VARCHAR, is written as its toString with the char
			// count as length.
			default: writeString(v.toString(), v.toString().length());
			}
		}
	}

	/** The live buffer; see getRawBuffer. */
	public final byte[] getBuffer() {
		return getRawBuffer();
	}

	public final int length() {
		return count;
	}

	/**
	 * Writes value as four bytes, high byte first, at offset, leaving the write position alone.
	 */
	public final void writeLength(int value, int offset) {
		// For 300 at offset 4 this sets bytes 4..7 to 00 00 01 2C; offset + 3 must lie inside the
		// buffer.
		byte[] buf = getRawBuffer();
		buf[offset] = (byte) (value >>> 24);
		buf[offset + 1] = (byte) (value >>> 16);
		buf[offset + 2] = (byte) (value >>> 8);
		buf[offset + 3] = (byte) value;
	}
}
