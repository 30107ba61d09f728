/*
 * Boxes each int key into a HashMap. values() builds a view whose iterator walks the map's current
 * values and supports only next, not nextInt.
 */
package plaf;

import java.util.HashMap;

/**
 * Map from int keys to objects.
 */
public final class IntKeyHashMap {

	private final HashMap<Integer, Object> map = new HashMap<>();

	public final Object get(int key) {
		return map.get(key);
	}

	public final void put(int key, Object value) {
		map.put(key, value);
	}

	public final Object remove(int key) {
		return map.remove(key);
	}

	public final void clear() {
		map.clear();
	}

	/** The values, live. */
	public final Values values() {
		return new Values();
	}

	public final class Values {
		public Iterator iterator() {
			// This is a HashMap iterator, so changing the map during the walk makes next throw
			// ConcurrentModificationException.
			java.util.Iterator<Object> it = map.values().iterator();
			return new Iterator() {
				public boolean hasNext() {
					return it.hasNext();
				}

				public Object next() {
					return it.next();
				}

				/** The values are objects. */
				public int nextInt() {
					throw new UnsupportedOperationException();
				}
			};
		}
	}
}
