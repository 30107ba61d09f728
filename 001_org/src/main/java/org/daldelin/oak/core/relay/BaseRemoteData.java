package org.daldelin.oak.core.relay;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p> This class is the base class of {@link RemoteData} object and implemented
 * <code>{@link RemoteData interface}</code>. It holds message data per field.</p>
 * 
 */
public class BaseRemoteData implements RemoteData {
	/* flag this object contain warning field */
	protected boolean containWarningField = false;

	/* exception field that objects contain an error */
	protected boolean containExceptionField = false;

	/* the message data for the object */
	protected Map messageDataMap = null;

	/**
	 * Returns set true if this object contains a warning field
	 */
	public boolean containWarningField() {
		return containWarningField;
	}

	/**
	 * Returns set true if this object contains a exception field
	 */
	public boolean containExceptionField() {
		return containExceptionField;
	}
	
	/**
	 * Returns set true if this object contains a particular message code for a key field
	 */
	public boolean containMessageCode(String key, String messageCode) {
		MessageData messageData = null;
		String code = null;
		
		if ((messageData = getMessageData(key)) == null)
			return false;
		if ((code = messageData.getMessageCode()) == null)
			return false;
		
		// Returns false when the field has no message or the message has no code. The comparison
		// is case-sensitive.
		return code.equals(messageCode);
	}

	/**
	 * Returns set a map object that contains <code>MessageData</code>
	 * object
	 */
	public Map getMessageDataMap() {
		return messageDataMap;
	}

	/**
	 * Sets a map that contains <code>MessageData</code> object. The
	 * message is stored in the map using the key as index.
	 */
	public void setMessageData(String field, MessageData messageData) {
		if ((field == null) || (messageData == null))
			return;
		// The first message for a field wins. Later ones, and a null field or message, are ignored
		// without notice.
		if ((messageDataMap != null) && (messageDataMap.get(field) != null))
			return;
		if (messageDataMap == null) {
			// Hashtable rejects null keys and values, which the checks above keep out.
			messageDataMap = new Hashtable();	
		}
		messageDataMap.put(field, messageData);
		// The flags are only ever set to true here. The subclasses' clearMessageData resets them.
		if (messageData.getMessageCategory() == MessageData.MESSAGE_EXCEPTION)
			containExceptionField = true;
		if (messageData.getMessageCategory() == MessageData.MESSAGE_WARNING)
			containWarningField = true;
	}

	/**
	 * Returns set <code>MessageData</code> object that corresponds key
	 */
	public MessageData getMessageData(String field) {
		if ((field == null) || (messageDataMap == null))
			return null;
		Object obj = null;
		if ((obj = messageDataMap.get(field)) == null)
			return null;
		return (MessageData)obj;
	}

	/**
	 * Returns set true if the part corresponds key has the exception
	 */
	public boolean isExceptionField(String field) {
		boolean ret = false;
		MessageData messageData = null;
		if ((messageData = getMessageData(field)) == null)
			return ret;
		// getMessageCategory throws RuntimeException for a message code it cannot classify.
		if (messageData.getMessageCategory() == MessageData.MESSAGE_EXCEPTION) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns set true if the part corresponds key has the warning
	 */
	public boolean isWarningField(String field) {
		boolean ret = false;
		MessageData messageData = null;
		if ((messageData = getMessageData(field)) == null)
			return ret;
		if (messageData.getMessageCategory() == MessageData.MESSAGE_WARNING) {
			ret = true;
		}
		return ret;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		String newline = System.getProperty("line.separator");
		// Any failure, including a non-String key, returns the fixed text, so toString never
		// throws.
		try {
			// warning data and exception data
			buffer.append("***** contain field flag *****");
			buffer.append(newline);
			buffer.append("containWarningField = ");
			buffer.append(containWarningField());
			buffer.append(newline);
			buffer.append("containExceptionField = ");
			buffer.append(containExceptionField());
			buffer.append(newline);
			// message data map
			buffer.append("***** message data map *****");
			buffer.append(newline);
			Map messageDataMap = getMessageDataMap();
			if ((messageDataMap != null) && (!messageDataMap.isEmpty())) {
				Set keys = messageDataMap.keySet();
				for (Iterator i = keys.iterator(); i.hasNext();) {
					String tmp = (String) i.next();
					MessageData tmpMessageData = (MessageData) this.messageDataMap
							.get(tmp);
					buffer.append(tmp);
					buffer.append(" = ");
					buffer.append(tmpMessageData.toString());
					buffer.append(newline);
				}
			} else {
				buffer.append("nothing");
				buffer.append(newline);
			}
		} catch (Throwable t) {
			return "OmBaseRemoteData toString() Exception" + newline;
		}
		return buffer.toString();
	}

}
