package plaf;

import java.util.Arrays;

/**
 * Object table of fixed capacity with least-recently-used eviction. Each use stamps the slot with
 * clock; evict drops the entries with the oldest stamps.
 */
public abstract class AbstractHashCache extends PrimitiveHashMap {

	int clock;
	/** The size evict drops down to. */
	int targetSize;
	/** How many of the most recently used entries evict spares. */
	int cooldown;

	AbstractHashCache(int capacity, float loadFactor, int keyType, int valueType, boolean stamped)
	throws IllegalArgumentException {
		super(capacity, loadFactor, keyType, valueType, stamped);
		this.targetSize = capacity;
	}

	/** The live slots as stamp << 32 | slot, oldest first. */
	private long[] byAge() {
		long[] order = new long[index.size];
		int n = 0;
		for (int bin = 0; bin < index.buckets.length; bin++)
			for (int i = index.buckets[bin]; i != -1; i = index.chain[i])
				order[n++] = (long) stamps[i] << 32 | i;
		Arrays.sort(order);
		return order;
	}

	/**
	 * Drops the count least recently used entries, sparing the spare most recent ones, and
	 * rebuilds the index. At least one entry goes while any is left.
	 */
	final void rehash(int count, int spare) {
		int n = index.size;
		if (count > n - spare)
			count = n - spare;
		if (count < 1)
			count = Math.min(n, 1);
		if (count == 0)
			return;
		rebuild(capacity, count == n ? Integer.MAX_VALUE : (int) (byAge()[count] >>> 32));
	}

	/** Lowers the capacity to size, or to the number of entries when more are held. */
	final void shrinkTo(int size) {
		rebuild(Math.max(size, index.size), Integer.MIN_VALUE);
	}

	/** Frees at least one slot: drops entries down to targetSize, sparing cooldown recent ones. */
	final void evict() {
		rehash(index.size - targetSize, cooldown);
	}

	/** Renumbers the stamps 0.. in their order, and the clock after them. */
	final void resetStamps() {
		long[] order = byAge();
		for (int r = 0; r < order.length; r++)
			stamps[(int) order[r]] = r;
		clock = order.length;
	}
}
