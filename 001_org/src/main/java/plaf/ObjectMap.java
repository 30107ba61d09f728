/*
 * A ConcurrentHashMap backing allows concurrent get and put, but a null key or value throws
 * NullPointerException.
 */
package plaf;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe map of objects.
 */
public final class ObjectMap {

	private final ConcurrentHashMap<Object, Object> map = new ConcurrentHashMap<>();

	public final Object get(Object key) {
		return map.get(key);
	}

	public final void put(Object key, Object value) {
		map.put(key, value);
	}
}
