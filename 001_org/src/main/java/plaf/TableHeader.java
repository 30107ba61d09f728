package plaf;

import java.util.Arrays;

/**
 * A table's stored rows: fixed-size blocks of rowSize bytes, row n at n * rowSize.
 */
final class TableHeader {

	final int rowSize;
	private final byte[] data;

	TableHeader(int rowSize, byte[] data) {
		this.rowSize = rowSize;
		this.data = data;
	}

	final RowBlock getRow(int row) {
		int from = row * rowSize;
		return new RowBlock(Arrays.copyOfRange(data, from, from + rowSize));
	}
}
