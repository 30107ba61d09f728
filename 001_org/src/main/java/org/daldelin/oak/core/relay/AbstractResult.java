package org.daldelin.oak.core.relay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <P>
 * This abstract class implements {@link Result interface}. The
 * <code>{@link #resultDataList resultDataList}</code> object contains set of
 * result objects.
 * <code>{@link #resultDataMap resultDataMap}</code> object contains set of
 * result objects stored by name.
 * <code>{@link #messageDataList messageDataList}</code> object contains set
 * of message.
 * </P>
 */
public abstract class AbstractResult implements Result {
	/* Map of result objects stored by name */
	protected Map resultDataMap = null;

	/* List of result objects */
	protected List resultDataList = null;

	/* List objects that containing List type MessageData objects. */
	protected List messageDataList = null;

	/* flag if result data list containing warning data */
	protected boolean containWarningData = false;

	/* flag if result data list containing exception data */
	protected boolean containExceptionData = false;

	/**
	 * Returns <code>result data map</code> object
	 */
	public Map getResultDataMap() {
		return resultDataMap;
	}

	/**
	 * Returns <code>result data list</code> object
	 */
	public List getResultDataList() {
		return resultDataList;
	}

	/**
	 * Returns the size of <code>result data list</code> object
	 */
	public int getResultDataListSize() {
		int len = 0;
		List list = getResultDataList();
		if (list != null) {
			len = list.size();
		}
		return len;
	}

	/**
	 * Returns the first <code>RemoteData</code> object stored in the
	 * <code>{@link #resultDataList resultDataList attribute}</code>
	 * object.
	 */
	public RemoteData getTopOfResultDataList() {
		// Gives the first element, or null when the list is null or empty.
		RemoteData data = null;
		Iterator i = null;
		if (resultDataList == null) {
			return null;
		}
		if ((i = resultDataList.iterator()) == null) {
			return null;
		}
		while (i.hasNext()) {
			data = (RemoteData) i.next();
			break;
		}
		return data;
	}

	/**
	 * Returns a list object that contains <code>MessageData</code> object
	 */
	public List getMessageDataList() {
		return messageDataList;
	}

	/**
	 * Merges the message data maps of all result data into one map of
	 * message lists by key.
	 */
	public Map getMergedMessageDataMap() {
		// Returns null, not an empty map, when there is no result data or none of it carries
		// messages.
		if (resultDataList == null||resultDataList.isEmpty()) {
			return null;
		}

		Map mergedMessageDataMap = null;

		for (Iterator i = resultDataList.iterator(); i.hasNext();) {
			RemoteData data = (RemoteData) i.next();

			Map messageDataMap = data.getMessageDataMap();
			if (messageDataMap == null || messageDataMap.isEmpty()) {
				continue;
			}
			if (mergedMessageDataMap == null) {
				// create if does not exist
				mergedMessageDataMap = new HashMap();
			}

			Set<String> keys = messageDataMap.keySet();
			// Each key maps to the distinct messages found for that field across all result data,
			// in the order first seen. Duplicates are decided by equals, which for
			// DefaultMessageData compares message codes only.
			for (String key : keys) {		
				// obtain messageList associated with the key
				List messageList = (List) mergedMessageDataMap.get(key);			
				if (messageList == null) {
					// message list hasn't been built, so we build it once and only once
					messageList = new ArrayList();
					messageList.add(messageDataMap.get(key));
					mergedMessageDataMap.put(key, messageList);
				} else if (!messageList.contains(messageDataMap.get(key))) {
					// message is only addad once to the list
					messageList.add(messageDataMap.get(key));
				}
			}
		}

		return mergedMessageDataMap;
	}

	/**
	 * Add a list object that contains <code>MessageData</code> object
	 */
	public void addMessageDataList(MessageData messageData) {
		// Null is ignored and the list is created on first use. A message equal to one already
		// listed is dropped, and then the warning and exception flags are left unchanged.
		if (messageData == null) {
			// nothing to add
			return;
			// lets ensure the messagelist has been registered
		} else if (messageDataList == null) {
			messageDataList = new ArrayList();
		}
		// checks the index of message since we don't want duplicates
		int index = messageDataList.indexOf(messageData);
		// adds message data if there were no duplicates
		if (index < 0) {
			// warning data and exception data indicator
			if (messageData.getMessageCategory() == MessageData.MESSAGE_WARNING) {
				// The category is read before the add, so if getMessageCategory throws, the
				// message is not added.
				containWarningData = true;
			} else if (messageData.getMessageCategory() == MessageData.MESSAGE_EXCEPTION) {
				containExceptionData = true;
			}
			messageDataList.add(messageData);
		}
	}

	/**
	 * Returns a last message stored in the message data list.
	 */
	public String getLastMessage() {
		// Returns null for an empty list. Otherwise returns the text of the most recently added
		// message.
		if (messageDataList == null || messageDataList.size() == 0) {
			return null;
		}
		MessageData tmpMessageData = (MessageData) messageDataList
				.get(messageDataList.size() - 1);
		return tmpMessageData.getMessage();
	}

	/**
	 * Returns a warning data flag
	 */
	public boolean containWarningData() {
		return containWarningData;
	}

	/**
	 * Sets a warning data flag
	 */
	public void setWarningData(boolean containWarningData) {
		// addMessageDataList only ever sets the flags to true. Setting them false has to be done
		// here.
		this.containWarningData = containWarningData;
	}

	/**
	 * Returns a exception data flag
	 */
	public boolean containExceptionData() {
		return containExceptionData;
	}

	/**
	 * Sets a exception data flag
	 */
	public void setExceptionData(boolean containExceptionData) {
		this.containExceptionData = containExceptionData;
	}

}
