package plaf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Text encodings written to byte streams.
 */
public final class TextCodec {

	private static final byte[] HEX = "0123456789abcdef".getBytes();

	private TextCodec() {}

	/**
	 * Writes s in modified UTF-8, as DataOutput.writeUTF does after its length: U+0000 and
	 * chars up to U+07FF take two bytes, chars from U+0800 three, each surrogate on its own.
	 */
	public static void writeModifiedUtf(String s, OutputStream out) throws IOException {
		for (int i = 0, n = s.length(); i < n; i++) {
			char c = s.charAt(i);
			if (c >= 0x0001 && c <= 0x007F) {
				out.write(c);
			} else if (c <= 0x07FF) {
				out.write(0xC0 | (c >> 6));
				out.write(0x80 | (c & 0x3F));
			} else {
				out.write(0xE0 | (c >> 12));
				out.write(0x80 | ((c >> 6) & 0x3F));
				out.write(0x80 | (c & 0x3F));
			}
		}
	}

	/**
	 * Writes two hex digits per byte of src into dest from offset on.
	 */
	public static void writeHex(byte[] dest, int offset, byte[] src) {
		for (int i = 0; i < src.length; i++) {
			dest[offset++] = HEX[(src[i] >> 4) & 0xf];
			dest[offset++] = HEX[src[i] & 0xf];
		}
	}

	/**
	 * Writes s with Java escapes: chars beyond printable ASCII always as \\uXXXX (the output keeps
	 * bytes); inside a quoted literal also backslash, single quote and control chars.
	 */
	public static void escapeJava(ByteBufferOutput out, String s, boolean quoted) {
		for (int i = 0, n = s.length(); i < n; i++) {
			char c = s.charAt(i);
			if (c > 0x7e || quoted && c < 0x20) {
				switch (c) {
				case '\n': out.writeBytes("\\n"); break;
				case '\r': out.writeBytes("\\r"); break;
				case '\t': out.writeBytes("\\t"); break;
				case '\b': out.writeBytes("\\b"); break;
				case '\f': out.writeBytes("\\f"); break;
				default: out.writeBytes(String.format("\\u%04x", (int) c));
				}
			} else {
				if (quoted && (c == '\\' || c == '\'')) {
					out.write('\\');
				}
				out.write(c);
			}
		}
	}

	/**
	 * s between two q chars; with escape, each q inside is doubled, as SQL quotes identifiers.
	 */
	public static String quote(String s, char q, boolean escape) {
		String body = escape ? s.replace(String.valueOf(q), String.valueOf(q) + q) : s;
		return q + body + q;
	}
}
