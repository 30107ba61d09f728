/*
 * Wraps an array object and serializes it with Java object serialization on first need, keeping
 * the bytes so that size and getBytes reuse them.
 */
package plaf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

/**
 * An ARRAY value: a Java array, stored as its serialized bytes.
 */
public final class ArrayValue {

	private final Object array;
	private byte[] bytes;

	public ArrayValue(Object array) {
		this.array = array;
	}

	public final Object getArray() {
		return array;
	}

	public final int size() {
		return getBytes().length;
	}

	public final byte[] getBytes() {
		// Serialized once, so later changes to the array's elements do not reach the kept bytes.
		if (bytes == null) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(b)) {
				out.writeObject(array);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			bytes = b.toByteArray();
		}
		return bytes;
	}
}
