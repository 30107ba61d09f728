package org.daldelin.oak.core.relay;

import java.util.Map;

/**
 * リモートポジションへ送信するデータを示すInterfaceです。
 * 各Classは当Interfaceを実装する形で記述してください。
 * 
 */
public interface RemoteData {

	/**
	 * 当データに警告Messageが含まれているかを返します。
	 * 含まれていないときは<code>false</code>を、含まれているときは<code>true</code>
	 * を返します。
	 * 
	 * @return 警告Messageが含まれているか否か
	 */
	boolean containWarningField();

	/**
	 * 当データにExceptionが含まれているかを返します。
	 * 含まれていないときは<code>false</code>を、含まれているときは<code>true</code>
	 * を返します。
	 * 
	 * @return Exceptionが含まれているか否か。
	 */
	boolean containExceptionField();

	/**
	 * 引数で指定したフィールド名とメッセージコードがこのデータに含まれるかを返します。
	 * 含まれていないときは<code>false</code>を、含まれているときは<code>true</code>
	 * を返します。
	 * 
	 * @param fieldName フィールド名
	 * @param messageCode　メッセージコード
	 * @return ペアが含まれているかどうか
	 */
	boolean containMessageCode(String fieldName, String messageCode);

	/**
	 * このデータに含まれるメッセージデータのMapを返します。
	 * 
	 * @return メッセージデータのMap
	 */
	Map getMessageDataMap();

	/**
	 * 引数で指定されたフィールド名をキーに引数で指定されたメッセージデータを設定します。
	 * 
	 * @param fieldName フィールド名
	 * @param messageData メッセージデータ
	 */
	void setMessageData(String fieldName, MessageData messageData);

	/**
	 * 引数で指定されたフィールド名をキーとするメッセージデータを取得します。
	 * 該当するメッセージデータが存在しない場合は<code>null</code>を返します。
	 * 
	 * @param fieldName フィールド名
	 * @return メッセージデータ
	 */
	MessageData getMessageData(String fieldName);

	/**
	 * 引数で指定したフィールド名がExceptionの格納されたフィールドかをしらべ、
	 * 該当するときは<code>true</code>を、該当しないときは<code>false</code>を返します。
	 * 
	 * @param fieldName フィールド名
	 * @return Exceptionフィールドか否か
	 */
	boolean isExceptionField(String fieldName);

	/**
	 * 引数で指定したフィールド名が警告メッセージの格納されたフィールドかをしらべ、
	 * 該当するときは<code>true</code>を、該当しないときは<code>false</code>を返します。
	 * 
	 * @param fieldName フィールド名
	 * @return 警告メッセージフィールドか否か
	 */
	boolean isWarningField(String fieldName);
}
