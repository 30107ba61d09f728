package org.daldelin.oak.core.utils;

import java.io.Serializable;

/**
 * InvalidFieldValue Handler
 *
 */
public class InvalidFieldValueHandler implements Serializable {
	/**
	 * Message when Field Attribute to Value Validation ends in failure.
	 * When failure(Null Value)
	 *
	 */
	public void nullValue() {
	}

	/**
	 * Message when Field Attribute to Value Validation ends in failure.
	 * When failure(Invalid Value)
	 * In the case that field value cannot be assigned to any category and the reason is unknown
	 *
	 */
	public void invalidValue() {
	}
}
