/*
 * Keeps separate-chaining links as int offsets. buckets[bin] holds a chain's first offset or -1,
 * chain[off] holds the next offset or -1, and removed offsets go onto a free list at freeHead.
 * insert reuses those offsets before taking nextFree. Callers walk the chains themselves and pass
 * the bin and predecessor offset to insert and remove.
 */
package plaf;

final class IntHashIndex{

    int[] buckets;
    int[] chain;
	int nextFree;
	int size;
	int freeHead = -1;

	
	IntHashIndex(int numBuckets, int initialSize, boolean map){

		this.init(numBuckets, initialSize);
	}

	final void init(int numBuckets, int initialSize) {

		int[] buckets = new int[numBuckets];
		int[] chain = new int[initialSize];

		this.buckets = buckets;
		this.chain = chain;

		this.clear();
	}
	
	final void clear()
	{
		for (int i = this.buckets.length, b[] = this.buckets;--i >= 0;)
			b[i] = -1;

		this.nextFree = 0;
		this.size = 0;
		this.freeHead = -1;
	}

	/**
	 * Masking the sign bit keeps negative keys in range: key -1 becomes 2147483647, which lands in
	 * bin 15 of 16.
	 */
	final int bucketOf(int key)
	{
		return (key & 0x7FFFFFFF) % this.buckets.length;
	}

	final int bucketHead(int key){
			
		int bin = (key & 0x7FFFFFFF) % this.buckets.length;
			return this.buckets[bin];
	}

	/**
	 * A prevOffset of -1 makes the new node the bucket head; otherwise it is linked after
	 * prevOffset with next set to -1, so callers pass the chain's tail.
	 */
	final int insert(int bin, int prevOffset)
	{

		int off = this.freeHead;
		if (off == -1)
			off = this.nextFree++;
		else
			this.freeHead = this.chain[off];

		if (prevOffset == -1)
			this.buckets[bin] = off;
		else
			this.chain[prevOffset] = off;
			this.chain[off] = -1;

			this.size++;
		return off;
	}

	/**
	 * Unlinks foundOffset from its predecessor or bucket head, then pushes it onto the free list
	 * for reuse.
	 */
	final void remove(int bin, int prevOffset, int foundOffset)
	{

		if (prevOffset == -1) this.buckets[bin] = this.chain[foundOffset];
		else this.chain[prevOffset] = this.chain[foundOffset];

		this.chain[foundOffset] = this.freeHead;
		this.freeHead = foundOffset;
		this.size--;
	}
}
