/*
 * Hands out one shared instance per distinct Integer, Long, String, java.sql.Date, Double or
 * Object value, using the values array, stamps array, clock and chained hash index inherited from
 * AbstractHashCache. Each intern method hashes its key and walks that bucket's chain through
 * index.chain. On a hit it refreshes the slot's stamp from the shared clock and returns the stored
 * object. On a miss it evicts and retries when the index is at capacity, or else links a new slot
 * after the chain tail and stores a fresh object.
 */
package plaf;

import java.sql.Date;

/**
 * Interns commonly used objects.
 */
public final class Interner extends AbstractHashCache {

	/**
	 * size goes to the superclass with fixed settings; reclaim becomes targetSize, and cooldown
	 * starts at 2, the same value resize sets.
	 */
	public Interner(int size, int reclaim, int dm)
	throws IllegalArgumentException {
		super(size, 1.0f, 3, 0, true);
		this.targetSize = reclaim;
		this.cooldown = 2;
	}

	/**
	 * Resize the interner.
	 */
	public final void resize(int size, int dm)
	throws IllegalArgumentException {
		int check;
		if(size != 0
		&& this.index.size > size) {
			// The excess plus one thirty-second of it, capped at the current count: with 1000
			// entries and size 600, 400 + (400>>5 = 12) gives 412, and rehash receives 412 and
			// 412>>6 = 6.
			if((check = (this.index.size - size)
				+ ((this.index.size - size) >> 5))
			> this.index.size)
				check = this.index.size;
			rehash(check, check >> 6);
		}
		if(size != 0 && size < capacity) {
			shrinkTo(size);
			// If more entries than size remain after shrinking, the previous targetSize is kept.
			if(size < this.index.size)
				size = targetSize;
		}
		// A size of 0 skips both steps and sets targetSize to 0.
		this.targetSize = size;
		this.cooldown = 2;
	}

	protected final Integer internInt(int key) {
		int slot, pos, i;
		Integer obj;
		pos = this.index.bucketOf(key);
		i = this.index.buckets[pos];
		slot = -1;
		while(i >= 0) {
			if((obj = (Integer)(this.values[i])).intValue()
			== key) {
				// resetStamps is called once clock has reached Integer.MAX_VALUE, before clock++
				// would wrap it.
				if(this.clock == Integer.MAX_VALUE)
					resetStamps();
				this.stamps[i] = this.clock++;
				return obj;
			}
			// On a miss, slot is the chain tail that index.insert links after; -1 means the bucket
			// was empty.
			slot = i;
			i = this.index.chain[i];
		}
		if(this.index.size >= capacity) {
			evict();
			// Recursing recomputes pos and slot against the index as evict left it.
			return internInt(key);
		}
		i = index.insert(pos, slot);
		obj = new Integer(key);
		this.values[i] = obj;
		if(this.clock == Integer.MAX_VALUE)
			resetStamps();
		this.stamps[i] = this.clock++;
		return obj;
	}

	protected final Long internLong(long key) {
		Long obj;
		int slot, pos, i, h;
		// Folds the high 32 bits into the low, the same value Long.hashCode gives.
		h = (int)(key ^ (key >>> 32)); /* hash */
		pos = this.index.bucketOf(h);
		i = this.index.buckets[pos];
		slot = -1;
		while(i >= 0) {
			if((obj = (Long)(this.values[i])).longValue()
			== key) {
				if(this.clock == Integer.MAX_VALUE)
					resetStamps();
				this.stamps[i] = this.clock++;
				return obj;
			}
			slot = i;
			i = this.index.chain[i];
		}
		if(this.index.size >= capacity) {
			evict();
			return internLong(key);
		}
		i = index.insert(pos, slot);
		obj = new Long(key);
		this.values[i] = obj;
		if(this.clock == Integer.MAX_VALUE)
			resetStamps();
		this.stamps[i] = this.clock++;
		return obj;
	}

	protected final String internString(Object key) {
		String obj;
		int slot, pos, i, h;
		pos = this.index.bucketOf(h = key.hashCode());
		i = this.index.buckets[pos];
		slot = -1;
		while(i >= 0) {
			obj = (String)(this.values[i]);
			if(key.equals(obj)) {
				if(this.clock == Integer.MAX_VALUE)
					resetStamps();
				this.stamps[i] = this.clock++;
				return obj;
			}
			slot = i;
			i = this.index.chain[i];
		}
		if(this.index.size >= capacity) {
			evict();
			return internString(key);
		}
		// The stored copy is key.toString(), but lookup uses key.hashCode() and key.equals.
		obj = key.toString();
		i = index.insert(pos, slot);
		this.values[i] = obj;
		if(this.clock == Integer.MAX_VALUE)
			resetStamps();
		this.stamps[i] = this.clock++;
		return obj;
	}

	protected final Date internDate(long key) {
		Date obj;
		int slot, pos, i, h;
		// Same fold as internLong, written with two casts.
		h = (int)key ^ (int)(key >>> 32); /* hash */
		pos = this.index.bucketOf(h);
		i = this.index.buckets[pos];
		slot = -1;
		while(i >= 0) {
			if((obj = (Date)(this.values[i])).getTime()
			== key) {
				if(this.clock == Integer.MAX_VALUE)
					resetStamps();
				this.stamps[i] = this.clock++;
				return obj;
			}
			slot = i;
			i = this.index.chain[i];
		}
		if(this.index.size >= capacity) {
			evict();
			return internDate(key);
		}
		i = index.insert(pos, slot);
		obj = new Date(key);
		this.values[i] = obj;
		if(this.clock == Integer.MAX_VALUE)
			resetStamps();
		this.stamps[i] = this.clock++;
		return obj;
	}

	protected final Double internDouble(long key) {
		Double obj;
		int slot, pos, i, h;
		// key is a raw bit pattern compared through doubleToLongBits, so 0.0 and -0.0 get separate
		// instances.
		h = (int)(key ^ (key >>> 32)); /* hash */
		pos = this.index.bucketOf(h);
		i = this.index.buckets[pos];
		slot = -1;
		while(i >= 0) {
			if(Double.doubleToLongBits(
				(obj = (Double)(this.values[i]))
				.doubleValue()) == key) {
				if(this.clock == Integer.MAX_VALUE)
					resetStamps();
				this.stamps[i] = this.clock++;
				return obj;
			}
			slot = i;
			i = this.index.chain[i];
		}
		if(this.index.size >= capacity) {
			evict();
			return internDouble(key);
		}
		i = index.insert(pos, slot);
		obj = new Double(Double.longBitsToDouble(key));
		this.values[i] = obj;
		if(this.clock == Integer.MAX_VALUE)
			resetStamps();
		this.stamps[i] = this.clock++;
		return obj;
	}

	protected final Object internObject(Object key) {
		Object obj;
		int slot, pos, i, h;
		pos = this.index.bucketOf(h = key.hashCode());
		i = this.index.buckets[pos];
		slot = -1;
		while(i >= 0) {
			if((obj = this.values[i]).equals(key)) {
				if(this.clock == Integer.MAX_VALUE)
					resetStamps();
				this.stamps[i] = this.clock++;
				return obj;
			}
			slot = i;
			i = this.index.chain[i];
		}
		if(this.index.size >= capacity) {
			evict();
			return internObject(key);
		}
		i = index.insert(pos, slot);
		// The caller's own object becomes the shared instance.
		this.values[i] = key;
		if(this.clock == Integer.MAX_VALUE)
			resetStamps();
		this.stamps[i] = this.clock++;
		return key;
	}

}
