/*
 * Collects bytes in a growable array, in big-endian order, as both an OutputStream and a
 * DataOutput. Every write first reserves room through ensureCapacity, which doubles the array
 * until the pending bytes fit, then stores the bytes at count. toByteArray copies out the written
 * bytes, getRawBuffer exposes the live array including its unused tail, and reset rewinds count
 * without shrinking the array.
 */
package plaf;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

public class ByteBufferOutput extends OutputStream implements DataOutput {

	private byte buf[];

	protected int count;

	public final void writeShort(int x)
	{
		this.ensureCapacity(2);
		buf[count++] = (byte) (x>>>8);
		buf[count++] = (byte) (x);
	}

	public final void writeInt(int x)
	{
		if(count + 4 > buf.length) this.ensureCapacity(4);
		buf[count++] = (byte) (x>>24);
		buf[count++] = (byte) (x>>>16);
		buf[count++] = (byte) (x>>>8);
		buf[count++] = (byte) (x);
	}

	public void writeLong(long l)
	{
		this.writeInt((int)(l>>>32));
		this.writeInt((int)(l));
	}

	/**
	 * Keeps only the low 8 bits of each char, as DataOutput.writeBytes defines.
	 */
	public final void writeBytes(String s)
	{
		int len = s.length();
		this.ensureCapacity(len);
		for (int i = 0 ; i < len ; i++)
			buf[count++] = (byte) s.charAt(i);
	}

	public final void writeFloat(float f)
	{
		this.writeInt(Float.floatToIntBits(f));
	}

	public final void writeDouble(double d)
	{
		this.writeLong(Double.doubleToLongBits(d));
	}

	public ByteBufferOutput()
	{
		this(128);
	}

	/**
	 * Sizes below 128 are raised to 128, so the doubling in ensureCapacity never starts from zero.
	 */
	public ByteBufferOutput(int size)
	{
		if(size < 128)
			size = 128;
		this.buf = new byte[size];
	}

	public void writeBoolean(boolean v) throws IOException {
		this.ensureCapacity(1);
		this.buf[this.count++] = (byte)(v ? 1 : 0);
	}

	public void writeByte(int v) throws IOException {
		this.ensureCapacity(1);
		this.buf[this.count++] = (byte)v;
	}

	public void writeChar(int v) throws IOException {
		this.ensureCapacity(2);
		this.buf[this.count++] = (byte)(v >>> 8);
		this.buf[this.count++] = (byte)v;
	}

	public void writeChars(String s) throws IOException {
		int len = s.length();
		this.ensureCapacity(len << 1);
		for (int i = 0 ; i < len ; i++) {
                int v = s.charAt(i);
			this.buf[this.count++] = (byte)(v >>> 8);
			this.buf[this.count++] = (byte)v;
		}
	}

	/**
	 * Reserves three bytes per char plus two for the length prefix, skips the prefix, lets
	 * TextCodec append the encoded bytes and then writes the length back at pos. If the encoded
	 * form exceeds 65535 bytes, count is rewound to pos so nothing from this call remains.
	 */
	public void writeUTF(String str) throws IOException {
		int strlen = str.length();
		if (strlen > 65535) throw new UTFDataFormatException();
		this.ensureCapacity(strlen*3 + 2);
		int pos = this.count;
		this.count += 2;
		TextCodec.writeModifiedUtf(str, this);
		int utflen = this.count - pos - 2;
		if (utflen > 65535) {
			this.count = pos;
			throw new UTFDataFormatException();
		}
		this.buf[pos++] = (byte)(utflen >>> 8);
		this.buf[pos] = (byte)utflen;
	}

	public void flush() throws IOException {
		super.flush();
	}

	public void write(int b)
	{
		this.ensureCapacity(1);
		buf[count++] = (byte) b;
	}

	public void write(byte b[])
	{
		this.write(b, 0, b.length);
	}

	public void write(byte b[], int off, int len)
	{
		this.ensureCapacity(len);
		System.arraycopy(b, off, this.buf, count, len);
		count += len;
	}

	public void reset()
	{
		count = 0;
	}

	public final byte[] toByteArray()
	{
		byte[] cpy = new byte[count];
		System.arraycopy(buf, 0, cpy, 0, count);
		return cpy;
	}

	public final int size()
	{
		return count;
	}

	public String toString()
	{
		// Decodes with the platform default charset.
		return new String(buf, 0, count);
	}

	public void close() throws IOException {}

	/**
	 * Reserves room for and appends `to` spaces at count; the existing content is not overwritten.
	 */
	public final void padSpaces(int from, int to)
	{
		this.ensureCapacity(to);

		for(int i = 0 ; i < to ; i++)
			buf[count++] = (byte) ' ';
	}

	public final byte[] getRawBuffer() {
		return buf;
	}

	/**
	 * Turns c into the total size needed. With a buffer of 128, count 120 and c 20, 140 is needed,
	 * so acc doubles once to 256. Only the first count bytes are copied into the new array.
	 */
	protected void ensureCapacity(int c)
	{
		c += this.count;
		int acc = this.buf.length;
		if(c > acc)
		{
			do{ acc <<= 1; }while(c > acc);
			byte[] buf = new byte[acc];
			System.arraycopy(this.buf, 0, buf, 0, this.count);
			this.buf = buf;
		}
	}
}
