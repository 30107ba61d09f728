/*
 * Keeps the given array itself, so size and getBytes reflect any later change to it.
 */
package plaf;

/**
 * A binary (BINARY, VARBINARY) value.
 */
public final class BinaryValue {

	private final byte[] bytes;

	public BinaryValue(byte[] bytes) {
		this.bytes = bytes;
	}

	public final int size() {
		return bytes.length;
	}

	public final byte[] getBytes() {
		return bytes;
	}
}
