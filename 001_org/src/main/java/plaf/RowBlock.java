package plaf;

/**
 * The stored bytes of one row.
 */
final class RowBlock {

	private final byte[] buffer;

	RowBlock(byte[] buffer) {
		this.buffer = buffer;
	}

	final byte[] getBuffer() {
		return buffer;
	}

	final int getLength() {
		return buffer.length;
	}
}
