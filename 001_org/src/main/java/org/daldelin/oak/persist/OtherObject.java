package org.daldelin.oak.persist;

/**
 * The Java class that stands for SQL type OTHER: a function declared to return it returns an
 * object of any class.
 */
public final class OtherObject {
}
