package plaf;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * Base64 decoding.
 */
final class Codec {

	private Codec() {
	}

	/** Decodes base64 and reads the bytes in charset. */
	static String decode(String base64, String charset) throws UnsupportedEncodingException {
		return new String(Base64.getDecoder().decode(base64), charset);
	}
}
