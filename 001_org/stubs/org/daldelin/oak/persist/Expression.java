// Stand-in for an expression node of the embedded store's compiler (its core is not in this tree):
// a value (kind 0), or a parameter marker (kind 2) that binds to the expression at its position.
package org.daldelin.oak.persist;

import plaf.RowList;

class Expression {

	final int kind;
	private final int position;
	private Object value;
	private int dataType;
	int nullability;
	String className;

	/** A value. */
	Expression(Object value) {
		this(0, -1, value);
	}

	private Expression(int kind, int position, Object value) {
		this.kind = kind;
		this.position = position;
		this.value = value;
	}

	/** A parameter marker at a position of the statement's parameters. */
	static Expression param(int position) {
		return new Expression(2, position, null);
	}

	Object getValue(Session s, int type) throws PersistException {
		return Values.convertObject(value, type);
	}

	Object getObject(Session s) throws PersistException {
		return value;
	}

	boolean getBoolean(Session s) throws PersistException {
		return (Boolean) value;
	}

	/** A typed node has its data type set. */
	boolean isTyped() {
		return dataType != 0;
	}

	void setDataType(int type) {
		dataType = type;
	}

	boolean isParam() {
		return kind == 2;
	}

	/** The value as prepared for later evaluation. */
	Object prepareValue(Session s, Object prepared) throws PersistException {
		return value;
	}

	Object resolveValue(Session s, Object prepared) throws PersistException {
		return prepared;
	}

	Expression bindParam(Expression[] params, int thisIdx) throws PersistException {
		return params[position];
	}

	void bind(Expression[] params, int thisIdx) throws PersistException {
	}

	void bindRows(RowList rows) throws PersistException {
	}

	void collectParams(ParamCollector c) throws PersistException {
		if (kind == 2) {
			c.add(this);
		}
	}

	void describe(Session s) throws PersistException {
		if (value != null) {
			dataType = TypeUtil.getTypeCode(value.getClass());
			className = value.getClass().getName();
		}
	}

	/** A parameter matches once bound to a value, a value always. */
	boolean matches(boolean validateFieldExprsOnly) throws PersistException {
		return kind != 2 || value != null;
	}

	String toSql() throws PersistException {
		if (kind == 2) {
			return "?";
		}
		return value instanceof String ? Values.toQuotedString((String) value) : String.valueOf(value).toUpperCase();
	}

	String toDebugString(Session s) {
		return kind == 2 ? "param " + position : "value " + value;
	}
}
