/*
 * Boxes values in a HashMap. get returns def for an absent key, so a stored value equal to def
 * looks absent.
 */
package plaf;

import java.util.HashMap;

/**
 * Map from String keys to int values.
 */
public class StringIntHashMap {

	private final HashMap<String, Integer> map = new HashMap<>();

	public final int get(String key, int def) {
		Integer v = map.get(key);
		return v == null ? def : v;
	}

	public final void put(String key, int value) {
		map.put(key, value);
	}

	public final void remove(String key) {
		map.remove(key);
	}
}
