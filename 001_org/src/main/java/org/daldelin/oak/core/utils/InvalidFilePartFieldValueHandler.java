package org.daldelin.oak.core.utils;

/**
 * InvalidFilePartFieldValue Handler
 *
 */
public class InvalidFilePartFieldValueHandler extends InvalidFieldValueHandler {
	/**
	 * Message when Field Attribute to Value Validation ends in failure.
	 * When failure(Empty File)
	 *
	 */
	public void emptyValue() {
	}

	/**
	 * Message when Field Attribute to Value Validation ends in failure.
	 * When failure(invalid File Content-Type)
	 *
	 */
	public void invalidContentType() {
	}

	/**
	 * Message when Field Attribute to Value Validation ends in failure.
	 * When failure(invalid File File Extension)
	 *
	 */
	public void invalidFileExtension() {
	}

	/**
	 * Message when Field Attribute to Value Validation ends in failure.
	 * When failure(invalid File Size)
	 *
	 */
	public void tooSmall() {
	}

	/**
	 * Message when Field Attribute to Value Validation ends in failure.
	 * When failure(invalid File Size)
	 *
	 */
	public void tooLarge() {
	}
}
