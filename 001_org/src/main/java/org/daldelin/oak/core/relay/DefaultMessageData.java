package org.daldelin.oak.core.relay;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p> This is the <code>{@link MessageData MessageData interface}</code>
 * implementation class. Message parameters written as ":name" in the
 * message are replaced by their values.
 * 
 */
public class DefaultMessageData implements MessageData {
	/* Trowable object corresponds exception */
	protected Throwable throwable = null;

	/* message text */
	protected String message = null;

	/* message code */
	protected String messageCode = null;

	/* map that contains the parameters and their values for the message code */
	protected Map messageParameters = null;

	/**
	 * This is the public constructor.
	 * 
	 * @param messageCode
	 *            The message code
	 */
	public DefaultMessageData(String messageCode) {
		// Every constructor delegates to the four-argument one. The parameter map is kept by
		// reference, so later changes by the caller show up in getMessage.
		this(messageCode, null, null, null);
	}

	/**
	 * This is the public constructor.
	 * 
	 * @param messageCode
	 *            The message code
	 * @param throwable
	 *            The exception corresponding to the message code
	 */
	public DefaultMessageData(String messageCode, Throwable throwable) {
		this(messageCode, null, null, throwable);
	}

	/**
	 * This is the public constructor.
	 * 
	 * @param messageCode
	 *            The message code
	 * @param message
	 *            The message text
	 */
	public DefaultMessageData(String messageCode, String message) {
		this(messageCode, message, null, null);
	}

	/**
	 * This is the public constructor.
	 * 
	 * @param messageCode
	 *            The message code to identify the message returned
	 * @param message
	 *            The message string to what the message code matches.
	 * @param throwable
	 *            The exception that caused this error situation to occur.
	 */
	public DefaultMessageData(String messageCode, String message,
			Throwable throwable) {
		this(messageCode, message, null, throwable);
	}

	/**
	 * This is the public constructor.
	 * 
	 * @param messageCode
	 *            The message code to identify the message returned
	 * @param messageParameters
	 *            Parameters passed to the message code
	 */
	public DefaultMessageData(String messageCode, Map messageParameters) {
		this(messageCode, null, messageParameters, null);
	}

	/**
	 * This is the public constructor.
	 * 
	 * @param messageCode
	 *            The message code to identify the message returned
	 * @param messageParameters
	 *            Parameters passed to the message code
	 * @param throwable
	 *            The exception that caused this error situation to occur.
	 */
	public DefaultMessageData(String messageCode, Map messageParameters,
			Throwable throwable) {
		this(messageCode, null, messageParameters, throwable);
	}

	/**
	 * This is the public constructor.
	 * 
	 * @param messageCode
	 *            The message code to identify the message returned
	 * @param message
	 *            The message string to what the message code matches.
	 * @param messageParameters
	 *            Parameters passed to the message code
	 */
	public DefaultMessageData(String messageCode, String message,
			Map messageParameters) {
		this(messageCode, message, messageParameters, null);
	}

	/**
	 * This is the public constructor.
	 * 
	 * @param messageCode
	 *            The message code to identify the message returned
	 * @param message
	 *            The message string to what the message code matches.
	 * @param messageParameters
	 *            Parameters passed to the message code
	 * @param throwable
	 *            The exception that caused this error situation to occur.
	 */
	public DefaultMessageData(String messageCode, String message,
			Map messageParameters, Throwable throwable) {
		this.messageCode = messageCode;
		this.message = message;
		this.messageParameters = messageParameters;
		this.throwable = throwable;
	}

	/**
	 * Returns the message code
	 */
	public String getMessageCode() {
		return messageCode;
	}

	/**
	 * Returns the category code, read from the fourth character of the message code
	 */
	public int getMessageCategory() {
		try {
			int category = 0;
			// The category is the digit at index 3. For example, code "XYZ2" gives
			// MESSAGE_WARNING. Codes shorter than four characters, a non-digit there, or a digit
			// outside 1 to 3 all throw RuntimeException. A null code throws NullPointerException,
			// which is not caught.
			String subStr = messageCode.substring(3, 4);
			switch (Integer.parseInt(subStr)) {
			case 1:
				category = MESSAGE_NORMAL;
				break;
			case 2:
				category = MESSAGE_WARNING;
				break;
			case 3:
				category = MESSAGE_EXCEPTION;
				break;
			default:
				throw new RuntimeException("MessageCode Exception");
			}

			return category;
		} catch (NumberFormatException ex) {
			throw new RuntimeException("MessageCode NumberFormatException");
		} catch (StringIndexOutOfBoundsException ex) {
			throw new RuntimeException(
					"MessageCode StringIndexOutOfBoundsException");
		}
	}

	/**
	 * Returns <code>Throwable</code> object
	 */
	public Throwable getThrowable() {
		return throwable;
	}

	/**
	 * Compares this object to the specified object. The result is
	 * <code>true</code> if and only if the object passed in has an equal
	 * value of the message code.
	 */
	public boolean equals(Object object) {
		boolean ret = false;
		if (this == object) {
			ret = true;
		} else if (object != null && object instanceof MessageData) {
			MessageData messageData = (MessageData) object;
			// Equality uses the message code only and ignores text, parameters and throwable.
			// Duplicate filtering in AbstractResult and BaseRemoteData relies on this.
			ret = messageData.getMessageCode().equals(messageCode);
		}

		return ret;
	}

	/**
	 * Returns the message for the last process
	 */
	public String getMessage() {
		return getMessage(message);
	}

	/**
	 * Returns the message for the last process
	 * <p>
	 * In this method, it is replaced all the Message Parameter top a specific
	 * message
	 * </p>
	 */
	public String getMessage(String msg) {
		String ret = msg;

		// Null text gives "" even when parameters exist.
		if (msg == null) {
			// first check, then return
			return "";
		}

		// checks for message parameters and replaces them with their values.
		if (!isFindMessageParameters()) {
			// first - if the message parameters don't exist
			return ret;
		}

		// Any failure, such as a non-String key or value, leaves ret as the original msg with no
		// replacement.
		try {
			StringBuffer sb = new StringBuffer(ret);

			Map messageParameters = getMessageParameters();
			if (messageParameters == null || messageParameters.isEmpty()) {
				// second - if they don't exist, return the message unchanged
				// else parse the message, and replace the parameters with their values
				return sb.toString();
			}

			Set keys = messageParameters.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
								
				// case-sensitive
				int index = 0;
				// Only the first ":key" is replaced for each key, case-sensitively. "Hi :name,
				// :name" with name=Bob gives "Hi Bob, :name". The plain text match also hits the
				// start of a longer token, such as ":user" inside ":username". Keys are applied in
				// map iteration order, so a substituted value containing ":other" can be replaced
				// by a later key.
				if ((index = sb.toString().indexOf(":" + key)) == -1) {
					continue;
				}
				int start = index;
				// The extra 1 covers the colon. Key "n" found at index 6 replaces characters 6 to
				// 7.
				int end = start + 1 + key.length();

				String value = null;
				// A null value leaves the placeholder in the text.
				if ((value = (String) messageParameters.get(key)) != null) {
					sb.replace(start, end, value);
				}
			}

			ret = sb.toString();
		} catch (Throwable t) {
			// nothing happened by the way
			;
		}

		return ret;
	}

	/**
	 * Returns <code>Map</code> object that contains parameter of message. The
	 * key is a parameter-name and the value is a parameter-value.
	 */
	public Map getMessageParameters() {
		return messageParameters;
	}

	/**
	 * Returns <code>true</code> if this object has <code>Map</code> object
	 * that contains parameter of message
	 */
	public boolean isFindMessageParameters() {
		// This is also true for an empty map. getMessage checks for that separately.
		return (messageParameters == null) ? false : true;
	}

	/**
	 * Returns a string representation of this object
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		String failureText = "OmDefaultMessageData toString() Exception";
		try {
			buffer.append("message code = ");
			buffer.append(getMessageCode());
			buffer.append(", ");
			buffer.append("message category = ");
			// getMessageCategory throws for a code it cannot classify. That is caught below, so
			// the whole string becomes the fixed text failureText.
			switch (getMessageCategory()) {
			case MESSAGE_NORMAL:
				buffer.append("normal");
				break;
			case MESSAGE_WARNING:
				buffer.append("warning");
				break;
			case MESSAGE_EXCEPTION:
				buffer.append("exception");
				break;
			default:
				buffer.append("category nothing");
				break;
			}
			buffer.append(", ");
			buffer.append("message = ");
			buffer.append(getMessage());

			// display message parameters
			Map messageParameters;
			if (isFindMessageParameters() && (messageParameters = getMessageParameters()) != null
					&& !messageParameters.isEmpty()) {
				Set keys = messageParameters.keySet();
				for (Iterator i = keys.iterator(); i.hasNext();) {
					String key = (String) i.next();
					String value = (String) messageParameters.get(key);
					buffer.append(", ");
					buffer.append("parameter ");
					buffer.append(key);
					buffer.append(" = ");
					buffer.append(value);
				}
			}
			// throwable object
			Throwable throwable = getThrowable();
			if (throwable != null) {
				buffer.append(", ");
				buffer.append("throwable = ");
				buffer.append(throwable.getMessage());
			}
		} catch (Throwable t) {
			return failureText;
		}

		return buffer.toString();
	}
}
