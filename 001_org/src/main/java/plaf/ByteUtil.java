package plaf;

import java.nio.charset.StandardCharsets;

/**
 * Byte array helpers. Strings map to bytes one char to one ISO-8859-1 byte.
 */
final class ByteUtil {

	private ByteUtil() {
	}

	static byte[] toBytes(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	static void copy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}
}
