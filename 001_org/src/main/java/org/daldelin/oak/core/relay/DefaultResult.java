package org.daldelin.oak.core.relay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <P>
 * This class is the default implementation class for the
 * <code>{@link Result Result interface}</code>.
 * </p>
 */
public class DefaultResult extends AbstractResult {
	/* next page id for screen transition */
	private int nextPageId;

	/**
	 * nextPageId starts at 0 until setNextPageID is called.
	 */
	public DefaultResult() {
	}

	/**
	 * Clears message data
	 */
	public void clearMessageData() {
		// Only the message list is cleared. The warning and exception flags, and the message maps
		// inside the stored result data, stay as they were.
		if (messageDataList != null) {
			messageDataList.clear();
		}
	}

	/**
	 * Adds result data into this object and collects its message data.
	 */
	public void addResultDataList(RemoteData data) {

		if (data == null) {
			return;
		}

		if (resultDataList == null) {
			resultDataList = new ArrayList();
		}

		// The same object may be added more than once.
		resultDataList.add(data);

		// exception field and warning field
		if (!containExceptionData()) {
			// The flags latch: once true they stay true, and a later data object without warnings
			// does not clear them.
			setExceptionData(data.containExceptionField());
		}
		if (!containWarningData()) {
			setWarningData(data.containWarningField());
		}

		// message data
		setMessageDataMap(data.getMessageDataMap());
	}

	/**
	 * Puts result data into this object by name and collects its message data.
	 */
	public void putResultDataMap(String name, RemoteData data) {

		if (data == null || name == null) {
			return;
		}

		if (resultDataMap == null) {
			resultDataMap = new HashMap();
		}
		// Reusing a name replaces the stored data, but the messages and flags collected from the
		// earlier data remain.
		resultDataMap.put(name, data);

		// exception field and warning field
		if (!containExceptionData()) {
			setExceptionData(data.containExceptionField());
		}
		if (!containWarningData()) {
			setWarningData(data.containWarningField());
		}

		// message data
		setMessageDataMap(data.getMessageDataMap());
	}

	/**
	 * Puts a text Ajax response data object
	 */
	public void ajaxText(String ajaxText) {
		// All four Ajax helpers use KEY_AJAXRESPONSE, so only the last call's response stays in
		// the map.
		AjaxResponseData data = new AjaxResponseData();
		data.setResponseText(ajaxText);
		putResultDataMap(AjaxResponseData.KEY_AJAXRESPONSE, data);
	}

	/**
	 * Puts a HTML Ajax response data object
	 */
	public void ajaxHtml(String ajaxHtml) {
		AjaxResponseData data = new AjaxResponseData();
		data.setResponseHTML(ajaxHtml);
		putResultDataMap(AjaxResponseData.KEY_AJAXRESPONSE, data);
	}

	/**
	 * Puts a JSON Ajax response data object
	 */
	public void ajaxJson(String ajaxJson) {
		AjaxResponseData data = new AjaxResponseData();
		data.setResponseJSON(ajaxJson);
		putResultDataMap(AjaxResponseData.KEY_AJAXRESPONSE, data);
	}
	
	/**
	 * Puts a XML Ajax response data object
	 */
	public void ajaxXml(String ajaxXml) {
		AjaxResponseData data = new AjaxResponseData();
		data.setResponseXML(ajaxXml);
		putResultDataMap(AjaxResponseData.KEY_AJAXRESPONSE, data);
	}	
	
	/**
	 * Adds every message data in the map to the message data list.
	 * 
	 * @param map
	 *            a message data map
	 */
	protected void setMessageDataMap(Map map) {
		if (map == null) {
			return;
		}

		Collection col = map.values();
		Iterator i = col.iterator();
		while (i.hasNext()) {
			// Every map value must be a MessageData or the cast throws.
			MessageData messageData = (MessageData) i.next();
			addMessageDataList(messageData);
		}
	}

	/**
	 * returns the next page id
	 */
	public int getNextPageID() {
		return nextPageId;
	}

	/**
	 * sets the next page
	 * 
	 * @param pageId
	 *            pageId for screen transition
	 */
	public void setNextPageID(int pageId) {
		nextPageId = pageId;
	}

}
