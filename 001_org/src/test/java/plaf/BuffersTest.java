package plaf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.UTFDataFormatException;

import org.junit.jupiter.api.Test;

class BuffersTest {

	@Test
	void byteArrayBufferReadsWritesAndGuardsAccess() throws Exception {
		ByteArrayBuffer b = new ByteArrayBuffer(8);
		assertEquals(3, b.readFrom(new ByteArrayInputStream("abc".getBytes()), 100));
		assertEquals(3, b.length());
		assertEquals(5, b.space());
		assertEquals('a', b.get());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.writeTo(out);
		assertEquals("bc", out.toString());
		assertEquals(0, b.length());
		assertEquals(4, b.readFrom(new ByteArrayInputStream("0123456789".getBytes()), 4));
		b.setByte(0, (byte) 'x');
		assertEquals(new ByteArrayBuffer("x123"), b);
		assertEquals(new ByteArrayBuffer("x123").hashCode(), b.hashCode());

		ByteArrayBuffer s = new ByteArrayBuffer("abc");
		assertTrue(s.isImmutable() && s.isReadOnly());
		assertEquals("abc", s.toString());
		assertThrows(IllegalStateException.class, () -> s.setByte(0, (byte) 1));
		assertThrows(IllegalStateException.class, () -> s.setArray(new byte[1]));
		ByteArrayBuffer r = new ByteArrayBuffer("abc".getBytes(), 0, 3, 1);
		assertTrue(r.isReadOnly() && !r.isImmutable());
		assertThrows(IllegalStateException.class, () -> r.setByte(0, (byte) 1));
		assertEquals("bc", new ByteArrayBuffer.SubBuffer("abcd".getBytes(), 1, 3, 2).toString());
	}

	@Test
	void objectCacheFindsByPositionKeyNameAndBestMatch() {
		ObjectCache c = new ObjectCache();
		c.addEntry("Content", 0);
		ObjectCache.Entry e = c.addEntry("Content-Type", 3);
		assertSame(e, c.getByIndex(3));
		assertNull(c.getByIndex(1)); // padding
		ObjectCache.Entry gap = c.addEntry("Host", 1); // fills the gap, moves nothing
		assertSame(gap, c.getByIndex(1));
		assertSame(e, c.getByIndex(3));
		assertNull(c.getByIndex(9));
		assertSame(e, c.getByKey(new ByteArrayBuffer("Content-Type")));
		assertSame(e, c.getByName("content-type"));
		byte[] line = "xxCONTENT-TYPE: text".getBytes();
		assertSame(e, c.getBestMatch(line, 2, line.length - 2));
		assertNull(c.getBestMatch(line, 0, line.length));
		assertEquals(3, c.getIndexOf(new ByteArrayBuffer("Content-Type")));
		assertEquals(-1, c.getIndexOf(new ByteArrayBuffer("Accept")));
		Key k = new ByteArrayBuffer("Accept");
		assertSame(k, c.resolve(k));
		assertEquals(-1, ((ObjectCache.Entry) c.resolveName("Accept")).getIndex());
	}

	@Test
	void byteBufferOutputWritesBigEndianAndModifiedUtf() throws Exception {
		ByteBufferOutput o = new ByteBufferOutput(1);
		ByteArrayOutputStream ref = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ref);
		String text = "a\u0000\u00e9\u20ac\ud83d\ude00" + "z".repeat(200); // grows past 128
		o.writeInt(-2); d.writeInt(-2);
		o.writeLong(1L << 40 | 5); d.writeLong(1L << 40 | 5);
		o.writeShort(0x1234); d.writeShort(0x1234);
		o.writeDouble(1.5); d.writeDouble(1.5);
		o.writeUTF(text); d.writeUTF(text);
		assertArrayEquals(ref.toByteArray(), o.toByteArray());

		int size = o.size();
		assertThrows(UTFDataFormatException.class, () -> o.writeUTF("\u20ac".repeat(30000)));
		assertEquals(size, o.size());
	}
}
