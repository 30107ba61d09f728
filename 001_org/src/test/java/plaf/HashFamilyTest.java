/*
 * Tests the int-keyed hash map and the interner that returns one canonical instance per value,
 * including its least-recently-used eviction driven by a use clock.
 */
package plaf;

import static org.junit.jupiter.api.Assertions.*;

import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class HashFamilyTest {

	@Test
	void intIntHashMapPutsGetsRemovesAndIteratesKeys() {
		IntIntHashMap m = new IntIntHashMap();
		// putValue returns true only for a new key and replaces the value otherwise; removeKey
		// reports whether the key was there.
		assertTrue(m.putValue(7, 70));
		assertFalse(m.putValue(7, 71));
		assertEquals(71, m.getOrDefault(7, -1));
		assertEquals(-1, m.getOrDefault(8, -1));
		assertTrue(m.removeKey(7));
		assertFalse(m.removeKey(7));
		TreeSet<Integer> expected = new TreeSet<>(), seen = new TreeSet<>();
		for (int k = -20; k < 30; k++) { // grows past the first 16 slots, reusing the freed one
			assertTrue(m.putValue(k * 17, k));
			expected.add(k * 17);
		}
		assertEquals(50, m.size());
		for (int k = -20; k < 30; k++)
			assertEquals(k, m.getOrDefault(k * 17, 99));
		// The key iterator yields each of the fifty keys once, as plain ints, and the entries view
		// refuses add.
		for (Iterator i = m.entries().iterator(); i.hasNext();)
			assertTrue(seen.add(i.nextInt()));
		assertEquals(expected, seen);
		assertThrows(RuntimeException.class, () -> m.entries().add(1));
		m.clear();
		assertEquals(0, m.size());
		assertFalse(m.entries().iterator().hasNext());
	}

	@Test
	void internerHandsBackCanonicalValues() {
		Interner in = new Interner(100, 50, 0);
		String a = in.internString(new String("abc"));
		assertSame(a, in.internString(new String("abc")));
		Interner ints = new Interner(100, 50, 0), longs = new Interner(100, 50, 0);
		assertSame(ints.internInt(1000), ints.internInt(1000));
		assertSame(longs.internLong(1L << 40), longs.internLong(1L << 40));
		Interner doubles = new Interner(100, 50, 0), dates = new Interner(100, 50, 0);
		long nan = Double.doubleToLongBits(Double.NaN);
		assertSame(doubles.internDouble(nan), doubles.internDouble(nan));
		// Doubles are keyed by their bits, so the same NaN bits share one instance while 0.0 and
		// -0.0 stay apart.
		assertNotSame(doubles.internDouble(0L), doubles.internDouble(Double.doubleToLongBits(-0.0)));
		assertSame(dates.internDate(86400000L), dates.internDate(86400000L));
		Interner objects = new Interner(100, 50, 0);
		java.util.List<Integer> o = java.util.List.of(1, 2);
		assertSame(o, objects.internObject(o));
		// An object equal to an interned one, even of another class, returns the first instance.
		assertSame(o, objects.internObject(new java.util.ArrayList<>(o)));
	}

	@Test
	void internerEvictsLeastRecentlyUsedAcrossStampResetAndResizes() {
		// This interner holds at most three entries, as size stays 3 after a fourth is added.
		Interner in = new Interner(3, 2, 0);
		String a = in.internString(new String("a")), b = in.internString(new String("b"));
		in.internString(new String("c"));
		in.clock = Integer.MAX_VALUE; // the next use renumbers the stamps first
		assertSame(a, in.internString(new String("a")));
		in.internString(new String("d")); // full: b, the oldest, goes
		assertEquals(3, in.size());
		assertSame(a, in.internString(new String("a")));
		// b was evicted, so interning it again returns the new string.
		assertNotSame(b, in.internString(new String("b")));
		in.resize(2, 0); // drops the oldest (c), then shrinks the capacity
		assertEquals(2, in.size());
		assertEquals(2, in.capacity);
		in.internString("e");
		assertEquals(2, in.size());
	}
}
