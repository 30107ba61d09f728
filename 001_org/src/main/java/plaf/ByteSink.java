/*
 * Fills SqlBuilder's hooks with a compact binary form in which fields follow each other with no
 * separators, so begin, setColumn, setTable and writeConjunction do nothing.
 */
package plaf;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Writes values in binary: a marker byte (0 null, 1 value) before each field, then numbers high
 * byte first and strings, decimals, binaries and arrays with a length.
 */
public final class ByteSink extends SqlBuilder {

	@Override
	public void begin() {}

	@Override
	public void setColumn(int column) {}

	@Override
	public void setTable(int table, int colmap) {}

	@Override
	protected void writeConjunction() {}

	@Override
	public void writeRowId(int rowid) {
		// A ROWID field reaches here after beginValue, so it is marker 1 and then four bytes.
		writeInt(rowid);
	}

	@Override
	public void writeRaw(String v) {
		// There is no length prefix, unlike writeString, so the end of this text is not recorded.
		write(v.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	protected void writeNull(int column) {
		write(0);
	}

	@Override
	protected void beginValue(int column) {
		write(1);
	}

	@Override
	protected void writeString(String v, int l) {
		// The length is the UTF-8 byte count, not l: "é" gives length 2.
		byte[] b = v.getBytes(StandardCharsets.UTF_8);
		writeInt(b.length);
		write(b);
	}

	@Override
	protected void writeTimestamp(Timestamp t) {
		writeLong(t.getTime());
		writeInt(t.getNanos());
	}

	@Override
	protected void writeDouble(Double d) {
		// Calls the double overload, not itself, writing the primitive value.
		writeDouble(d.doubleValue());
	}

	@Override
	protected void writeDate(Date d) {
		writeLong(d.getTime());
	}

	@Override
	protected void writeTime(Time d) {
		writeLong(d.getTime());
	}

	@Override
	protected void writeArray(ArrayValue v) {
		writeInt(v.size());
		write(v.getBytes());
	}

	@Override
	protected void writeBinary(BinaryValue v) {
		writeInt(v.size());
		write(v.getBytes());
	}

	@Override
	protected void writeDecimal(BigDecimal d) {
		// 1.50 has unscaled value 150 and scale 2; 150 needs a sign byte, so this writes scale 2,
		// length 2, then 0x00 0x96.
		byte[] b = d.unscaledValue().toByteArray();
		writeInt(d.scale());
		writeInt(b.length);
		write(b);
	}

	@Override
	protected void writeNumber(Number n) {
		writeInt(n.intValue());
	}

	@Override
	protected void writeLargeNumber(Number n) {
		writeLong(n.longValue());
	}

	@Override
	protected void writeSmallNumber(Number n) {
		writeShort(n.intValue());
	}

	@Override
	protected void writeBoolean(Boolean b) {
		write(b.booleanValue() ? 1 : 0);
	}
}
