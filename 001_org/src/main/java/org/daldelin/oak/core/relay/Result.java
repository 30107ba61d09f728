package org.daldelin.oak.core.relay;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 組み立てたResultをHTMLWriterに受け渡すためのInterfaceです。
 * 
 */
public interface Result extends Serializable {

	/**
	 * このResultに保持されているResultDataのMapを返します。
	 * 
	 * @return ResultDataのMap
	 */
	Map getResultDataMap();

	/**
	 * 引数で指定されたフィールド名をキーに、引数に指定されたResultDataを
	 * このResultに格納します。
	 * 
	 * @param fieldName フィールド名
	 * @param data ResultData
	 */
	void putResultDataMap(String fieldName, RemoteData data);

	/**
	 * このResultに含まれているResultDataのListを返します。
	 * 
	 * @return ResultDataのList
	 */
	List getResultDataList();

	int getResultDataListSize();

	RemoteData getTopOfResultDataList();

	/**
	 * 引数で指定されたDataをこのResultのResultDataListに格納します。
	 * 
	 * @param data　ResultData
	 */
	void addResultDataList(RemoteData data);

	/**
	 * このResultに含まれているMessageDataのListを返します。
	 * 
	 * @return MessageDataのList
	 */
	List getMessageDataList();

	/**
	 * このResultに含まれているMessageDataをPageごとに統合したMapを構築し、
	 * 返します。
	 * 
	 * @return MessageDataのMap
	 */
	Map getMergedMessageDataMap();

	/**
	 * 引数で指定されたMessageDataを追加します。
	 * 
	 * @param message　メッセージデータ
	 */
	void addMessageDataList(MessageData message);

	/**
	 * ResultにWarningMessageを含むResultDataが含まれているかをしらべ、
	 * 該当するときは<code>true</code>を、該当しないときは<code>false</code>を返します。
	 * 
	 * @return WarningMessageを含むか否か
	 */
	boolean containWarningData();

	/**
	 * ResultにExceptionを含むResultDataが含まれているかをしらべ、
	 * 該当するときは<code>true</code>を、該当しないときは<code>false</code>を返します。
	 * 
	 * @return Exceptionを含むか否か
	 */
	boolean containExceptionData();

	String getLastMessage();

	void setNextPageID(int nextPageID);

	int getNextPageID();

}
