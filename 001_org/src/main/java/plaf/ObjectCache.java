package plaf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.mortbay.util.StringMap;

/**
 * Manages various indexes into a growing list of entries.
 * <p>
 * Entries are indexed by their position in the list, by key
 * in a hash map and by name in a string map.
 */
public class ObjectCache {
	private HashMap bufferMap;
	private StringMap stringMap;
	private ArrayList index;

	public ObjectCache() {
		this.bufferMap = new HashMap();
		this.stringMap = new StringMap(true);
		this.index = new ArrayList();
	}

	/** Allocate a new entry for a string and index it at the specified position. */
	public final Entry addEntry(String stringValue, int position) {
		// The entry goes into all three indexes, so it can be found by key, by name or by
		// position.
		Entry plist = new Entry(stringValue, position);
		// The entry is stored as its own key, so a lookup with any equal Key returns this one
		// instance.
		bufferMap.put(plist, plist);
		stringMap.put(stringValue, plist);
		while(position - index.size() > 0) index.add(null);
		// The loop above pads the list with null up to position. For example, with size 2 and
		// position 5, three nulls are added and the entry lands at 5. A position inside the list
		// replaces what is there, so no later entry moves. A negative position makes ArrayList
		// throw.
		if (position < index.size()) index.set(position, plist);
		else index.add(position, plist);
		return plist;
	}

	/** Return the entry at the specified position. */
	public final Entry getByIndex(int position) {
		// An out-of-range position gives null instead of throwing. Padded gaps also give null.
		if(position < 0 || position >= index.size())
			return null;
		return (Entry)index.get(position);
	}

	/** Return an entry defined by the specified key or <code>null</code>. */
	public final Entry getByKey(Key key) {
		return (Entry)(bufferMap.get(key));
	}

	/** Return an entry defined by the specified string or <code>null</code>. */
	public final Entry getByName(String name) {
		return (Entry)(stringMap.get(name));
	}

	/** Return the best match for the specified buffer or <code>null</code>. */
	public final Entry getBestMatch(byte[] buffer, int offset, int length) {
		Map.Entry entry;
		if((entry = stringMap.getBestEntry(buffer, offset, length)) != null)
			return (Entry)(entry.getValue());
		return null;
	}

	/** Return an entry for the specified key or the passed in key. */
	public final Key resolve(Key key)  {
		Entry plist = getByKey(key);
		if(plist == null) return key;
		return plist;
	}

	/** Return an entry for the specified name or a new unindexed entry. */
	public final Key resolveName(String key)  {
		Object found;
		// An unknown name gets a new entry with index -1 that is not stored in any map.
		if((found = getByName(key)) == null)
			return new Entry(key, -1);
		return (Key)found;
	}

	/** Return the index of the entry for the specified key or -1. */
	public final int getIndexOf(Key key) {
		// An Entry already holds its index, so no map lookup is needed.
		if(key instanceof Entry)
			return ((Entry)key).getIndex();
		Key resolved;
		if((resolved = resolve(key)) != null
		&& resolved instanceof Entry)
			return ((Entry)resolved).getIndex();
		return -1;
	}

	@Override
	public String toString() {
		return "CACHE[bufferMap=" + bufferMap
			+ ",stringMap=" + stringMap
			+ ",index=" + index
			+ "]";
	}

	public static final class Entry extends ByteArrayBuffer.SubBuffer {
		private int index;
		private HashMap children = null;

		public Entry(String name, int index) {
			super(name);
			this.index = index;
		}

		public final int getIndex() { return index; }

		public final Entry getChild(Object key) {
			if(children == null) return null;
			return (Entry)(children.get(key));
		}

		public final void putChild(Object key, Entry entry) {
			if(children == null) children = new HashMap();
			children.put(key, entry);
		}

	}

}
