package org.daldelin.oak.core.relay;

import java.io.Serializable;
import java.util.Map;

public interface UserInformation extends Serializable {

	String SESSION_KEY = "user";

	/**
	 * 現在ユーザが持つステータスKeywordを返します。
	 * 
	 * @return ステータスKeyword
	 */
	String getStatus();

	/**
	 * 引数で指定されたKeywordをユーザステータスとして設定します。
	 * 
	 * @param status ユーザステータス
	 */
	void setStatus(String status);

	/**
	 * このユーザのIDを返します。
	 * 
	 * @return ユーザID
	 */
	String getUserID();

	/**
	 * 引数で指定された文字列をユーザのIDとして設定します。
	 * 
	 * @param userID ユーザID
	 */
	void setUserID(String userID);

	/**
	 * このユーザの名前を返します。
	 * 
	 * @return ユーザ名
	 */
	String getUserName();

	/**
	 * 引数で指定された文字列をユーザの名前として設定します。
	 * 
	 * @param userName ユーザ名
	 */
	void setUserName(String userName);

	/**
	 * ユーザのログインパスワードの文字列を返します。
	 * 
	 * @return パスワード
	 */
	String getPassword();

	/**
	 * 引数で指定されたパスワード文字列をユーザのパスワードとして設定します。
	 * 
	 * @param password パスワード
	 */
	void setPassword(String password);

	/**
	 * 引数で指定されたKeyに対応する値をユーザ属性から検索して返します。 存在しないときは<code>null</code>を返します。
	 * 
	 * @param key ユーザ属性Key
	 * @return ユーザ属性
	 */
	Object getUserProperty(String key);

	String getString(String key);

	String[] getStringArray(String key);

	int getInt(String key);

	void setInt(String key, int value);

	/**
	 * 引数で指定されたKeyに対応する値をユーザ属性から検索して返します。 指定Keyに対応するユーザ属性が存在しないときは引数defValueを返します。
	 * 
	 * @param key ユーザ属性Key
	 * @param defValue デフォルト値
	 * @return 指定Keyに対応するユーザ属性またはデフォルト値
	 */
	Object getUserProperty(String key, Object defValue);

	/**
	 * このユーザが保持するユーザ属性のMapを返します。
	 * 
	 * @return ユーザ属性のMap
	 */
	Map getUserProperties();

	/**
	 * 引数で指定されたユーザ属性Mapをセットします。
	 * 
	 * @param userProperties ユーザ属性Map
	 */
	void setUserProperties(Map userProperties);

	/**
	 * 引数で指定されたKeyに引数で指定された値を紐付けるユーザ属性を設定します。
	 * 
	 * @param key ユーザ属性Key
	 * @param value ユーザ属性値
	 */
	void setUserProperty(String key, Object value);
}
