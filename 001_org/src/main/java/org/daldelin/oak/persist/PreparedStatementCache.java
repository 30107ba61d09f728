/*
 * Caches prepared statements, keyed by the package entry's hash code and the SQL text, and gives
 * each one an integer id. Reference counts are kept per table id and also across tables. acquire
 * reuses or prepares a statement and raises the counts. release and releaseTable lower the counts
 * and drop the cache entries once no table refers to the statement. getById re-prepares a closed
 * statement under its old id. Every method that touches the maps synchronizes on the cache
 * instance, so all five maps change together.
 */
package org.daldelin.oak.persist;

import plaf.IntIntHashMap;
import plaf.IntKeyHashMap;

final class PreparedStatementCache {
	private Store owner;
	/**
	 * Buckets are keyed only by packageEntry.hashCode(), so two packages with equal hash codes
	 * share one SQL-to-id bucket.
	 */
	private IntKeyHashMap hashBuckets; //->StringIntHashMap // package hash code -> bucket (key -> id)
	private IntKeyHashMap keysById; //->String
	private IntKeyHashMap entriesById; //->PreparedStatementScope
	private IntKeyHashMap refsByTable; //->IntIntHashMap // tableId -> statement ids, refCount
	/**
	 * Counts tables, not acquisitions: it rises only when a table's own count goes from 0 to 1.
	 */
	private IntIntHashMap refCounts; // id -> refCount across tables
	/**
	 * Sequence number for statements
	 */
	private int nextId;
	
	PreparedStatementCache(Store storePrivateScope) {
		owner = storePrivateScope;
		hashBuckets = new IntKeyHashMap();
		keysById = new IntKeyHashMap();
		entriesById = new IntKeyHashMap();
		refsByTable = new IntKeyHashMap();
		refCounts = new IntIntHashMap();
		nextId = 0;
	}

	final synchronized void clear() {
		hashBuckets.clear();
		keysById.clear();
		entriesById.clear();
		refsByTable.clear();
		refCounts.clear();
		nextId = 0;
	}

	/**
	 * Closes all cached prepared statements.
	 */
	final synchronized void releaseAll() {
		for (plaf.Iterator i = entriesById.values().iterator(); i
				.hasNext();) {
			PreparedStatementScope pss = (PreparedStatementScope) i.next();
			pss.close();
		}
	}

	final synchronized PreparedStatementScope getById(Session triggerScope, int statementId) {
		PreparedStatementScope pss = (PreparedStatementScope) entriesById.get(statementId);
		if (pss == null) {
			return null;
		}
		// A closed entry is re-prepared from its stored SQL and its own catalog, keeping the same
		// id so table references stay valid. If re-preparing throws, the statement is
		// hard-released for the trigger session's table, and the method returns null.
		if (!pss.open) {
			String stmt = (String) keysById.get(statementId);
			try {
				// reopen
				pss = prepare(triggerScope, stmt, pss.packageEntry.catalog);
				pss.id = statementId;
				entriesById.put(statementId, pss);
			} catch (Throwable t) {
				release(statementId, triggerScope.getTableId(), true);
				return null;
			}
		}
		return pss;
	}

	final synchronized void release(int statementId, int tableId, boolean hardClose) {
		// An id of -1 is never assigned, because ids start at 1, so it is ignored.
		if (statementId == -1)
			return;
		IntIntHashMap tableStatementIds = (IntIntHashMap) refsByTable
				.get(tableId);
		if (tableStatementIds == null)
			return;
		int refCount = tableStatementIds.getOrDefault(statementId, 0);
		if (refCount == 0)
			return;
		// hardClose drops this table's reference whatever its count. Otherwise the count falls by
		// one; for example, a count of 3 becomes 2 and the entry stays.
		if (refCount == 1 || hardClose) {
			tableStatementIds.removeKey(statementId);
			if ((refCount = refCounts.getOrDefault(statementId, 0)) == 0)
				return;
			// A cross-table count of 1 means this was the only table, so the entry, its SQL key
			// and its bucket mapping are removed.
			if (refCount == 1) {
				// last reference to a statement
				PreparedStatementScope pss;
				if ((pss = (PreparedStatementScope) entriesById
						.remove(statementId)
				) != null) {
					int hashCode = pss.packageEntry.hashCode();
					((plaf.StringIntHashMap) hashBuckets
							.get(hashCode))
							.remove((String) keysById
									.remove(statementId));
				}
				refCounts.removeKey(statementId);
				return;
			}
			refCounts.putValue(statementId, refCount - 1);
		} else {
			tableStatementIds.putValue(statementId, refCount - 1);
		}
	}

	final synchronized void releaseTable(int tableId) {
		IntIntHashMap tableStatementIds = (IntIntHashMap) refsByTable
				.remove(tableId);
		if (tableStatementIds == null)
			return;
		for (plaf.Iterator i = tableStatementIds.entries()
				.iterator(); i.hasNext();) {
			int statementId = i.nextInt();
			// A missing cross-table count defaults to 1, so it reaches 0 and any leftover entry is
			// removed.
			int refCount = refCounts.getOrDefault(statementId, 1) - 1;
			if (refCount == 0) {
				PreparedStatementScope pss;
				if ((pss = (PreparedStatementScope) entriesById
						.remove(statementId)
				) != null) {
					int hashCode = pss.packageEntry.hashCode();
					((plaf.StringIntHashMap) hashBuckets
							.get(hashCode))
							.remove((String) keysById
									.remove(statementId));
				}
				refCounts.removeKey(statementId);
			} else {
				refCounts.putValue(statementId, refCount);
			}
		}
	}

	final synchronized PreparedStatementScope acquire(Session triggerScope, String stmt) throws Throwable {
		Packages.Entry pkg = triggerScope.packageEntry;
		int statementId;
		plaf.StringIntHashMap statementIds = (plaf.StringIntHashMap) hashBuckets.get(
				pkg.hashCode()
		);
		statementId = statementIds == null ? -1 : statementIds.get(stmt, -1);
		PreparedStatementScope pss = (PreparedStatementScope) entriesById
				.get(statementId);
		// The statement is prepared again when it is missing, closed, or the session is not
		// cacheable; an existing id is kept, and an open statement it replaces is closed.
		if (pss == null || !pss.open || !triggerScope.isCacheable()) {
			if (pss != null && pss.open) {
				pss.close();
			}
			pss = prepare(triggerScope, stmt, triggerScope.packageEntry.catalog);
			// New ids come from ++nextId, so the first id is 1. A statement that was already known
			// keeps its id.
			if (statementId < 0) {
				// add new entry
				statementId = ++nextId;
				plaf.StringIntHashMap lastByHash;
				int hashCode = pss.packageEntry.hashCode();
				if ((lastByHash = (plaf.StringIntHashMap) hashBuckets
						.get(hashCode))
				== null) {
					lastByHash = new plaf.StringIntHashMap();
					hashBuckets.put(hashCode, lastByHash);
				}
				lastByHash.put(pss.sql, statementId);
				keysById.put(statementId, pss.sql);
			}
			pss.id = statementId;
			entriesById.put(statementId, pss);
		}
		int tableId = triggerScope.getTableId();
		IntIntHashMap tableStatementIds;
		if ((tableStatementIds = (IntIntHashMap) refsByTable
				.get(tableId)
		) == null) {
			tableStatementIds = new IntIntHashMap();
			refsByTable.put(tableId, tableStatementIds);
		}
		// If table 5 acquires statement 3 twice, its table count goes 1 then 2, but refCounts
		// rises only on the first acquire.
		int refCount = tableStatementIds.getOrDefault(statementId, 0);
		tableStatementIds.putValue(statementId, refCount + 1);
		if (refCount == 0) {
			// first reference to a statement (statementId in table)
			refCounts.putValue(statementId,
					refCounts.getOrDefault(statementId, 0) + 1);
		}
		return pss;
	}

	/**
	 * Prepares on a fresh session from the owner's session factory, opened with the given catalog
	 * and the trigger session's flags.
	 */
	private PreparedStatementScope prepare(Session triggerScope,
			String stmt, String catalog) throws Throwable {
		return owner.sessionFactory.newSession(catalog,
				triggerScope.getFlags()).prepare(stmt);
	}
}
