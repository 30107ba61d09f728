package plaf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Text encodings written to byte streams.
 */
public final class TextCodec {

	private TextCodec() {
	}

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
}
