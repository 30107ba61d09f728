package org.daldelin.oak.core.utils;

/**
 * InvalidFieldValue Handler
 *
 */
public class InvalidStringFieldValueHandler extends InvalidFieldValueHandler {
	/**
	 * Message when Field Attribute to Value Validation ends in failure.
	 * When failure(invalid String Character Types)
	 *
	 */
	public void invalidCharacterType() {
	}

	/**
	 * Message when Field Attribute to Value Validation ends in failure.
	 * When failure(too short String Length)
	 *
	 */
	public void tooShort() {
	}

	/**
	 * Message when Field Attribute to Value Validation ends in failure.
	 * When failure(too long String Length)
	 *
	 */
	public void tooLong() {
	}
}
