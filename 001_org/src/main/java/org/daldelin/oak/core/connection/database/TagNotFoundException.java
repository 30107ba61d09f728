package org.daldelin.oak.core.connection.database;

import java.sql.SQLException;

/**
 * SQL文の中にタグを使用しているのにタグが見つからなかった場合に表示される例外
 * This is thrown when tags considered to set the parameters are neither existence nor fault.
 */
public class TagNotFoundException extends SQLException {

	/**
	 * Fixed so that serialized instances stay compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = 4982023725605489675L;

	/**
	 * コンストラクタ
	 * @see java.sql.SQLException#SQLException()
	 */
	public TagNotFoundException() {
		super();
	}

	/**
	 * コンストラクタ
	 * @param arg0
	 * @see java.sql.SQLException#SQLException(String)
	 */
	public TagNotFoundException(String arg0) {
		super(arg0);
	}

}
