package plaf;

import java.net.InetAddress;

/**
 * An address with a prefix length: "10.0.0.0/8" matches every address that shares the first 8 bits.
 */
public final class AddressMask {

	private final byte[] address;

	private final int bits;

	public AddressMask(InetAddress address, int bits) {
		this.address = address.getAddress();
		this.bits = bits;
	}

	public boolean matches(InetAddress other) {
		byte[] b = other.getAddress();
		if (b.length != address.length) {
			return false;
		}
		for (int i = 0; i < bits && i < b.length * 8; i++) {
			int mask = 0x80 >> (i % 8);
			if ((b[i / 8] & mask) != (address[i / 8] & mask)) {
				return false;
			}
		}
		return true;
	}
}
