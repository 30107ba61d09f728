package plaf;

import java.util.Arrays;

/**
 * Maps row numbers (int keys) to positions (int values), keys kept sorted; entries are reached by
 * their index in key order.
 */
public final class PointerMap {

	private int[] keys;
	private int[] values;
	private int size;

	/** The flag is not used by this map. */
	public PointerMap(int capacity, boolean unused) {
		keys = new int[Math.max(capacity, 8)];
		values = new int[keys.length];
	}

	public final void clear() {
		size = 0;
	}

	public final int size() {
		return size;
	}

	/** Index of key, or -1. */
	public final int indexOfKey(int key) {
		int i = Arrays.binarySearch(keys, 0, size, key);
		return i < 0 ? -1 : i;
	}

	public final int keyAt(int index) {
		return keys[index];
	}

	public final int valueAt(int index) {
		return values[index];
	}

	public final void setValueAt(int index, int value) {
		values[index] = value;
	}

	public final void put(int key, int value) {
		int i = Arrays.binarySearch(keys, 0, size, key);
		if (i >= 0) {
			values[i] = value;
			return;
		}
		i = -i - 1;
		if (size == keys.length) {
			keys = Arrays.copyOf(keys, size << 1);
			values = Arrays.copyOf(values, size << 1);
		}
		System.arraycopy(keys, i, keys, i + 1, size - i);
		System.arraycopy(values, i, values, i + 1, size - i);
		keys[i] = key;
		values[i] = value;
		size++;
	}
}
