/*
 * Wraps a byte array as a buffer whose readable region runs from a read position up to a write
 * position kept by BaseBuffer. Constructors either adopt a caller's array as it stands, allocate a
 * fresh empty one, or encode a string and keep that string. setArray and setArrayRange swap in
 * another array unless the buffer is read-only or immutable. Byte access, bulk copies and stream
 * transfers all act on the same backing array, and get, writeTo and readFrom move the positions.
 */
package plaf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayBuffer extends BaseBuffer {

	private byte[] bytes;

	public static class SubBuffer extends ByteArrayBuffer {

		public SubBuffer(String s) {
			super(s);
		}

		public SubBuffer(final byte[] content, final int start, final int end, final int access) {

			// SubBuffer takes an exclusive end and converts it to a length, so start 4 and end 10
			// give a 6-byte region.
			super(content, start, end - start, access);
		}
	}

	public ByteArrayBuffer(final byte[] cb) {
		this(cb, 0, cb.length, 2);
	}

	public ByteArrayBuffer(final byte[] bs, int start, int length, int access) {
		super(2, false);
		bytes = bs;
		// The readable region is the length bytes that begin at start, so the write position sits
		// at start + length.
		setWritePos(length + start);
		setReadPos(start);
		this.access = access;
	}

	public ByteArrayBuffer(final int i) {
		this(new byte[i], 0, i, 2);
		// A freshly allocated array starts with nothing readable: the write position goes back to
		// 0, so the whole capacity is free space.
		setWritePos(0);
	}

	public ByteArrayBuffer(final String s) {
		super(2, false);
		bytes = ByteUtil.toBytes(s);
		setReadPos(0);
		setWritePos(bytes.length);
		access = 0;
		cachedString = s;
	}

	public final int capacity() {
		return bytes.length;
	}

	@Override
	public final byte get() {
		return bytes[readPos++];
	}

	/**
	 * Copies from an absolute index, ignoring the read and write positions, and clips the count at
	 * the array end. For example, capacity 10, index 8 and length 5 copy 2 bytes. The method
	 * returns -1 rather than 0 when nothing can be copied.
	 */
	public final int copyTo(int index, byte[] b, int offset, int length) {

		int rtn = length;

		if (index + rtn > bytes.length) {
			rtn = bytes.length - index;
		}

		if (rtn > 0) {

			ByteUtil.copy(bytes, index, b, offset, rtn);

		} else {
			rtn = -1;
		}

		return rtn;
	}

	public final byte getByte(final int i) {
		return bytes[i];
	}

	public final byte[] getArray() {
		return bytes;
	}

	public final void setByte(final int i, final byte b) {

		if (isReadOnly()) {
			throw new IllegalStateException("READONLY");
		}

		if (i < 0) {
			throw new IllegalArgumentException("index<0: " + i + "<0");
		}
		if (i > bytes.length) {
			throw new IllegalArgumentException("index>capacity(): " + i + ">"
					+ bytes.length);
		}
		bytes[i] = b;

	}

	public final void setArrayRange(final byte[] cb, final int start, final int length) {

		if (isReadOnly()) {
			throw new IllegalStateException("READONLY");
		}

		if (isImmutable()) {
			throw new IllegalStateException("IMMUTABLE");
		}

		bytes = cb;
		clear();
		// The new readable region is bytes start through start + length of the adopted array.
		setReadPos(start);
		setWritePos(start + length);
	}

	public final void setArray(final byte[] cb) {

		if (isReadOnly()) {
			throw new IllegalStateException("READONLY");
		}

		if (isImmutable()) {
			throw new IllegalStateException("IMMUTABLE");
		}

		bytes = cb;
		setReadPos(0);
		setWritePos(cb.length);
	}

	@Override
	public final void writeTo(OutputStream outstr) throws IOException {
		// Sends every readable byte in one write, then clears the buffer.
		outstr.write(bytes, getReadPos(), length());
		clear();
	}

	@Override
	public final int readFrom(InputStream instr, final int length) throws IOException {

		int rtn;

		int l = length;

		// The read is clamped to the free space. The write position advances only on a positive
		// count, and read's own result, including -1 at end of stream, is returned unchanged.
		if (l > space()) {
			l = space();
		}

		int start = getWritePos();

		if ((rtn = instr.read(bytes, start, l)) > 0) {
			setWritePos(start + rtn);
		}

		return rtn;
	}
}
