package org.daldelin.oak.persist;

/**
 * Where a parameter's value comes from.
 */
final class SourceRef {
}
