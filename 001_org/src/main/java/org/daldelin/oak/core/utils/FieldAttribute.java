/*
 * Base for form fields: it stores whether a value is required and the handler to notify of bad
 * input, and leaves validate to subclasses, which read both as DateFieldAttribute does.
 */
package org.daldelin.oak.core.utils;

import java.io.Serializable;

public abstract class FieldAttribute implements Serializable {

	protected boolean notNull = false;
	protected InvalidFieldValueHandler invalidFieldValueHandler = null;

	public void setInvalidFieldValueHandler(InvalidFieldValueHandler invalidFieldValueHandler) {
		this.invalidFieldValueHandler = invalidFieldValueHandler;
	}

	public InvalidFieldValueHandler getInvalidFieldValueHandler() {
		return invalidFieldValueHandler;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public boolean isNotNull() {
		return notNull;
	}

	public abstract boolean validate();

}
