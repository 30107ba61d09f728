/*
 * Lets code that writes bytes feed a Writer: each byte chunk is decoded into a String with the
 * platform default charset and written. close closes the Writer and drops it, so later calls fail
 * with a NullPointerException.
 */
package plaf;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public final class WriterOutputStream extends OutputStream{

	private Writer writer;
	private String name;
	private byte[] singleByte = new byte[1];

	public WriterOutputStream(Writer writer){
		this.writer = writer;
	}

	public final void close() throws IOException{
		this.writer.close();
		this.writer = null;
		this.name = null;
	}

	public final void flush() throws IOException{
		this.writer.flush();
	}

	public final void write(byte[] b) throws IOException{
		this.writer.write(new String(b));
	}

	public final void write(byte[] b, int off, int len) throws IOException{
		this.writer.write(new String(b, off, len));
	}

	/**
	 * Reuses one shared byte array, which is why the method is synchronized. Each byte is decoded
	 * alone, so a multibyte character split across calls is not rejoined.
	 */
	public final synchronized void write(int b) throws IOException
	{
		this.singleByte[0] = (byte) b;
		this.write(this.singleByte);
	}
}
