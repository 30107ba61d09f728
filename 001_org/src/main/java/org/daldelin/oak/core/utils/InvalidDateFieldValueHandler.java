package org.daldelin.oak.core.utils;

/**
 * InvalidFieldValue Handler
 *
 */
public class InvalidDateFieldValueHandler extends InvalidFieldValueHandler {
	/**
	 * Message when Field Attribute to Value Validation ends in failure.
	 * When failure(Invalid Date)
	 *
	 */
	public void invalidDate() {
	}
}
