package org.daldelin.oak.core.entity;

/**
 * <p> Marker interface for objects that hold entity information.</p>
 */
public interface EntityData {

}
