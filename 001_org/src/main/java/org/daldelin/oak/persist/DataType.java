package org.daldelin.oak.persist;

/**
 * The data type of a parameter.
 */
final class DataType {
}
