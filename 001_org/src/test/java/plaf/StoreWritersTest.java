/*
 * Checks three writers against exact output: SqlLiteralWriter rendering a value list and then, in
 * style 1, AND-joined conditions; JournalWriter, whose file is compared byte for byte with a
 * stream built by hand; and TableWriter, which writes a table's rows in oid order, rewrites their
 * links to the new row positions, then writes rows still pending from a header.
 */
package plaf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;

import org.daldelin.oak.persist.Database;
import org.daldelin.oak.persist.Partition;
import org.daldelin.oak.persist.PersistException;
import org.daldelin.oak.persist.RecordType;
import org.daldelin.oak.persist.Row;
import org.daldelin.oak.persist.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoreWritersTest {

	@TempDir
	File dir;

	@Test
	void sqlLiteralWriterWritesListAndConditions() {
		Table t = new Table(7, "t", 4, new int[0]);
		RecordType rt = new RecordType(t, Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.BOOLEAN,
			Types.VARBINARY, Types.DATE, Types.REAL, Types.DECIMAL, Types.TIMESTAMP);
		SqlLiteralWriter w = new SqlLiteralWriter();
		w.writeValues(new Object[] {"it's \u00e9\n", 5, null, true, new BinaryValue(new byte[] {10, -1}),
			Date.valueOf("2020-01-02"), 1.5f, new BigDecimal("1.50"), Timestamp.valueOf("2020-01-02 03:04:05")}, rt);
		assertEquals("'it\\'s \\u00e9\\n',5,NULL,TRUE,'0aff','2020-01-02',1.5,1.50,'2020-01-02 03:04:05.0'", w.toString());

		w.reset();
		w.setStyle(1);
		w.writeValues(new Object[] {"a", null}, new RecordType(t, Types.VARCHAR, Types.INTEGER));
		// In style 1 a null value becomes IS NULL instead of an equality.
		assertEquals("='a' AND  IS NULL", w.toString());
	}

	@Test
	void journalWriterWritesStartRecordCountAndEnd() throws Exception {
		RecordType rt = new RecordType(new Table(7, "t", 4, new int[0]), Types.INTEGER, Types.VARCHAR);
		JournalWriter j = new JournalWriter(new Partition(dir), "j1", true, true);
		j.writeStart(rt);
		j.writeRecord(null, rt, new Object[] {5, "ab"});
		j.writeRecord(null, rt, new Object[] {null, "c"});
		j.writeCount(rt);
		j.writeEnd();
		j.output.close();

		// Each length prefix counts its own four bytes: 13 = 4+4+1+4, 16 = 4+1+4+1+4+2, 11 =
		// 4+1+1+4+1; a field is a 1 byte followed by its value, or a lone 0 byte for null, and a
		// string is an int length then its bytes.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeInt(13); d.writeInt(7); d.write(1); d.writeInt(2);
		d.writeInt(16); d.write(1); d.writeInt(5); d.write(1); d.writeInt(2); d.writeBytes("ab");
		d.writeInt(11); d.write(0); d.write(1); d.writeInt(1); d.writeBytes("c");
		d.writeInt(0); d.writeInt(2);
		d.writeInt(0);
		assertArrayEquals(b.toByteArray(), Files.readAllBytes(new File(dir, "j1").toPath()));
	}

	@Test
	void tableWriterRewritesRowsAndPointers() throws Exception {
		Database db = new Database();
		// Rows go out in oid order 10, 20, 30 at positions 0, 1, 2, eight bytes each; row 30 links
		// to 20 and row 10 links to 30.
		Table t = new Table(1, "t", 4, new int[] {30, -1}, new Row(30, 8, 20), new Row(10, 8, 30), new Row(20, 8));
		db.catalog.getTables().add(t);
		byte[] data = new byte[32];
		// Byte 24 starts slot 3 of the 8-byte header rows, so pending row 3 copies it to output
		// offset 24.
		data[24] = 9;
		TableWriter w = new TableWriter(db, new TableHeader(8, data), "t");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		w.out = new BufferedOutputStream(bytes);
		w.pointers = new PointerMap(2, false);
		w.pointers.put(20, 5);
		// Key 20 holds a value that writeTable must replace; key 3 with value 0 is a row left for
		// writePendingRows, which sets it to its written position 3.
		w.pointers.put(3, 0);

		// Pointer column oid 30 maps to its new position 2, and -1 passes through.
		assertArrayEquals(new int[] {2, -1}, w.writeTable(t));
		assertEquals(1, w.pointers.valueAt(w.pointers.indexOfKey(20)));
		w.writePendingRows();
		assertEquals(3, w.pointers.valueAt(w.pointers.indexOfKey(3)));
		w.out.flush();
		byte[] expected = new byte[32];
		expected[3] = 2;   // row 10 points at row 30, now at 2
		expected[19] = 1;  // row 30 points at row 20, now at 1
		expected[24] = 9;  // pending row 3 from the header
		assertArrayEquals(expected, bytes.toByteArray());
		assertEquals(32, w.position);

		w.rowPointers = new int[][] {{4, 5}};
		w.applyPointers();
		assertSame(w.rowPointers[0], t.pointers);

		Table missing = new Table(2, "m", 4, new int[] {99});
		// Table m is not in the catalog and its pointer column names oid 99, which no row has; the
		// writer must fail with code 129.
		assertEquals(129, assertThrows(PersistException.class, () -> w.writeTable(missing)).code);

		// a row that could not be written stays pending, and the caller is told
		w.out = new BufferedOutputStream(new OutputStream() {
			public void write(int b) throws IOException { throw new IOException("disk full"); }
		}, 1);
		w.pointers.put(4, 0);
		// The one-byte buffer passes the row's bytes on to the failing stream during
		// writePendingRows, so the IOException reaches the caller instead of waiting in the
		// buffer.
		assertThrows(IOException.class, w::writePendingRows);
		assertEquals(0, w.pointers.valueAt(w.pointers.indexOfKey(4)));
	}
}
