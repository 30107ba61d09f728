package plaf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Buffer with a read position and a write position; the content lies between them. access is 0
 * (immutable), 1 (read-only) or 2 (read-write). Equality and hash go by content.
 */
public abstract class BaseBuffer implements Key {

	protected int access;
	protected int readPos;
	protected int writePos;
	/** The content as a String, kept for an immutable buffer. */
	protected String cachedString;

	/** The flag (volatile content) is not kept. */
	protected BaseBuffer(int access, boolean isVolatile) {
		this.access = access;
	}

	public abstract int capacity();

	public abstract byte getByte(int i);

	/** Reads the byte at the read position and moves past it. */
	public abstract byte get();

	public abstract void writeTo(OutputStream out) throws IOException;

	public abstract int readFrom(InputStream in, int length) throws IOException;

	public final int getReadPos() {
		return readPos;
	}

	public final void setReadPos(int readPos) {
		this.readPos = readPos;
	}

	public final int getWritePos() {
		return writePos;
	}

	public final void setWritePos(int writePos) {
		this.writePos = writePos;
	}

	/** Bytes between the read and write positions. */
	public final int length() {
		return writePos - readPos;
	}

	/** Bytes free after the write position. */
	public final int space() {
		return capacity() - writePos;
	}

	public final void clear() {
		readPos = 0;
		writePos = 0;
	}

	public final boolean isReadOnly() {
		return access <= 1;
	}

	public final boolean isImmutable() {
		return access <= 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof BaseBuffer))
			return false;
		BaseBuffer b = (BaseBuffer) o;
		if (b.length() != length())
			return false;
		for (int i = readPos, j = b.readPos; i < writePos; i++, j++)
			if (getByte(i) != b.getByte(j))
				return false;
		return true;
	}

	@Override
	public int hashCode() {
		int h = 0;
		for (int i = readPos; i < writePos; i++)
			h = 31 * h + getByte(i);
		return h;
	}

	@Override
	public String toString() {
		if (cachedString != null && isImmutable())
			return cachedString;
		byte[] b = new byte[length()];
		for (int i = 0; i < b.length; i++)
			b[i] = getByte(readPos + i);
		return new String(b, StandardCharsets.ISO_8859_1);
	}
}
