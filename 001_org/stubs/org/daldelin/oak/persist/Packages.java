// Stand-in for the embedded store's packages (named scopes statements are prepared in); its core
// is not in this tree.
package org.daldelin.oak.persist;

class Packages {

	/** A package entry: equal, with equal hash codes, when its catalog is. */
	static final class Entry {
		final String catalog;

		Entry(String catalog) {
			this.catalog = catalog;
		}

		@Override
		public int hashCode() {
			return catalog.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Entry && ((Entry) o).catalog.equals(catalog);
		}
	}
}
