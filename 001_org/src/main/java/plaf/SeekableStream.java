/*
 * Defines a random-access stream: length, seek and the current file pointer, plus byte, int and
 * long reads and writes at that position and a flush.
 */
package plaf;

import java.io.IOException;

public interface SeekableStream{

	long length() throws IOException;

	void seek(long pos) throws IOException;

	long getFilePointer() throws IOException;

	public int readByte() throws IOException;
	public void write(byte[] b, int off, int len) throws IOException;
	public void read(byte[] b, int off, int len) throws IOException;

	public int readInt() throws IOException;
	public void writeByte(int val) throws IOException;

	public long readLong() throws IOException;
	public void writeLong(long val) throws IOException;
	
	public void flush() throws IOException;

}
