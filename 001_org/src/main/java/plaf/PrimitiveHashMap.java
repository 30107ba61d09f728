package plaf;

import java.util.NoSuchElementException;

/**
 * Hash table over IntHashIndex. A slot holds what the key and value types ask for: an int key in
 * keys, an int value in intValues, an object in values (an object key is its own value), and a
 * use stamp in stamps when stamped. The int-keyed map doubles its slots when they run out.
 */
public class PrimitiveHashMap {

	static final int INT = 1, OBJECT = 3;

	final IntHashIndex index;
	final float loadFactor;
	int capacity;
	int[] keys;
	int[] intValues;
	Object[] values;
	int[] stamps;

	PrimitiveHashMap(int capacity, float loadFactor, int keyType, int valueType, boolean stamped)
	throws IllegalArgumentException {
		if (capacity <= 0 || !(loadFactor > 0))
			throw new IllegalArgumentException("capacity " + capacity + ", load factor " + loadFactor);
		this.loadFactor = loadFactor;
		this.capacity = capacity;
		this.index = new IntHashIndex(bucketsFor(capacity), capacity, keyType == INT);
		if (keyType == INT) keys = new int[capacity];
		if (valueType == INT) intValues = new int[capacity];
		if (keyType == OBJECT || valueType == OBJECT) values = new Object[capacity];
		if (stamped) stamps = new int[capacity];
	}

	private int bucketsFor(int slots) {
		return Math.max(1, (int) (slots / loadFactor));
	}

	public final int size() {
		return index.size;
	}

	public void clear() {
		index.clear();
	}

	/** The last slot of the bucket's chain, or -1 when the bucket is empty. */
	final int tail(int bin) {
		int prev = -1;
		for (int i = index.buckets[bin]; i != -1; i = index.chain[i])
			prev = i;
		return prev;
	}

	/** The slot of an int key, or -1 when absent. */
	final int indexOf(int key) {
		for (int i = index.bucketHead(key); i != -1; i = index.chain[i])
			if (keys[i] == key)
				return i;
		return -1;
	}

	/** Sets or removes an int key's int value; the object arguments are for object slots. */
	final void putOrRemove(long key, long value, Object keyObject, Object valueObject, boolean remove) {
		int k = (int) key, bin = index.bucketOf(k), prev = -1;
		for (int i = index.buckets[bin]; i != -1; prev = i, i = index.chain[i]) {
			if (keys[i] == k) {
				if (remove) index.remove(bin, prev, i);
				else intValues[i] = (int) value;
				return;
			}
		}
		if (remove)
			return;
		if (index.freeHead == -1 && index.nextFree == capacity) {
			rebuild(capacity << 1, Integer.MIN_VALUE);
			prev = tail(bin = index.bucketOf(k));
		}
		int i = index.insert(bin, prev);
		keys[i] = k;
		intValues[i] = (int) value;
	}

	/**
	 * Moves the entries whose stamp is at least minStamp (all when unstamped) into n fresh slots,
	 * in bucket order. n must hold them.
	 */
	final void rebuild(int n, int minStamp) {
		int[] b = index.buckets, c = index.chain, k = keys, iv = intValues, st = stamps;
		Object[] v = values;
		if (k != null) keys = new int[n];
		if (iv != null) intValues = new int[n];
		if (v != null) values = new Object[n];
		if (st != null) stamps = new int[n];
		index.init(bucketsFor(n), n);
		capacity = n;
		for (int bin = 0; bin < b.length; bin++) {
			for (int i = b[bin]; i != -1; i = c[i]) {
				if (st != null && st[i] < minStamp)
					continue;
				int pos = index.bucketOf(k != null ? k[i] : v[i].hashCode());
				int j = index.insert(pos, tail(pos));
				if (k != null) keys[j] = k[i];
				if (iv != null) intValues[j] = iv[i];
				if (v != null) values[j] = v[i];
				if (st != null) stamps[j] = st[i];
			}
		}
	}

	/** Walks the entries in bucket order, giving keys or int values. */
	class EntryIterator implements Cursor {

		private final boolean overKeys;
		private int bucket = -1, slot = -1;

		EntryIterator(boolean overKeys) {
			this.overKeys = overKeys;
			advance();
		}

		private void advance() {
			if (slot != -1)
				slot = index.chain[slot];
			while (slot == -1 && ++bucket < index.buckets.length)
				slot = index.buckets[bucket];
		}

		public final boolean hasNext() {
			return slot != -1;
		}

		public final int nextInt() {
			if (slot == -1)
				throw new NoSuchElementException();
			int s = slot;
			advance();
			return overKeys ? keys[s] : intValues[s];
		}

		public final Object next() {
			return Integer.valueOf(nextInt());
		}
	}
}
