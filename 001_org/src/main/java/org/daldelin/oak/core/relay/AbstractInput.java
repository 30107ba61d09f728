package org.daldelin.oak.core.relay;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <P>
 * This abstract class provides the implements {@link Input Input interface}.
 * The concrete classes extends this class and override a
 * {@link #changeToInputData changeToInputData method} that maps from a map that
 * sent from the client to a input data object.
 * </P>
 */
public abstract class AbstractInput implements Input {
	/* 
	 * user's information 
	 */
	protected UserInformation userInformation = null;

	/* map data sent from client */
	protected transient Map mapData = null;
	/**
	 * Holds the request map when setRequestData is called with isSerialize true. mapData is
	 * transient, so only this field survives Java serialization.
	 */
	protected Map serializeMapData = null;
	protected List inputDataList = null;
	protected Map<String, RemoteData> inputDataMap = null;

	/* 
	 * result of the last execution
	 */
	protected Result lastResult = null;
	/**
	 * Chooses which of the two map fields getRequestData returns.
	 */
	protected boolean isSerializeMapData = false;

	/**
	 * Returns Result object set {@link #setLastResult setLastResult method}.
	 */
	public Result getLastResult() {
		return lastResult;
	}

	/**
	 * Sets the <code>Result</code> object. You should call when you want to
	 * continue to process with reusing the current execution result as
	 * Input object.
	 */
	public void setLastResult(Result lastResult) {
		this.lastResult = lastResult;
	}

	/**
	 * Returns a user's information held in this <code>Input</code> object
	 */
	public UserInformation getUserInformation() {
		return userInformation;
	}

	public void setUserStatus(String status) {
		userInformation.setStatus(status);
	}
	
	/**
	 * Sets a user's information in this <code>Input</code> object
	 */
	public void setUserInformation(UserInformation userInformation) {
		this.userInformation = userInformation;
	}

	/**
	 * Returns a map sent from client.
	 */
	public Map getRequestData() {
		Map map = null;
		// Returns null until setRequestData has been called.
		if(isSerializeMapData) {
			map = serializeMapData;
		} else {
			map = mapData;
		}
		return map;
	}

	/**
	 * Sets a map sent from client. After this method calls, the
	 * method {@link #changeToInputData changeToInputData method} should be
	 * called.
	 */
	public void setRequestData(Map requestData, boolean isSerialize) {
		this.isSerializeMapData = isSerialize;
		// After this call exactly one of the two map fields is set. The other is cleared, so
		// getRequestData never returns a map from an earlier request.
		if(isSerializeMapData) {
			mapData = null;
			serializeMapData = requestData;
		} else {
			mapData = requestData;
			serializeMapData = null;
		}
	}

	/**
	 * Returns a list holding <code>RemoteData</code> objects
	 */
	public List getInputDataList() {
		return inputDataList;
	}
	
	/**
	 * Gets the remote data at the top of the input data list. 
	 */
	public RemoteData getTopOfInputDataList() {
		RemoteData data = null;
		Iterator i = null;
		
		// Gives the first element, or null when the list is null or empty. The element must be a
		// RemoteData or the cast throws.
		if (inputDataList == null) return null;
		if ((i = inputDataList.iterator()) == null) return null;
		
		while (i.hasNext()) {
			data = (RemoteData) i.next();
			break;
		}
		
		return data;
	}

	/**
	 * Sets a list holding <code>RemoteData</code> objects into this
	 * <code>Input</code> object
	 */
	public void setInputDataList(List inputDataList) {
		this.inputDataList = inputDataList;
	}

	/**
	 * Returns a map holding <code>RemoteData</code> objects
	 */
	public Map getInputDataMap() {
		return inputDataMap;
	}

	/**
	 * Sets a map holding <code>RemoteData</code> objects into this
	 * <code>Input</code> object
	 */
	public void setInputDataMap(Map inputDataMap) {
		this.inputDataMap = inputDataMap;
	}

	/**
	 * Return the String for the key, or "" if the key is not found.
	 */
	public String getString(String key) {
		// The string and number accessors read the map that getRequestData returns, whichever way
		// it was stored. A key present with a null value returns null, not "", and a non-String
		// value throws ClassCastException.
		if (!getRequestData().containsKey(key)) {
			return "";
		}
		return (String)getRequestData().get(key);
	}

	/**
	 * Return the String for the key. If the key is not found, then return the default value.
	 * @param key Name of the key to be sought
	 * @param defaultValue Value to be returned if no key is found.
	 */
	public String getString(String key, String defaultValue) {
		if (!getRequestData().containsKey(key)) {
			return defaultValue;
		}
		return (String)getRequestData().get(key);
	}

	/**
	 * Return the int value parsed from the value of the key.
	 * 
	 * @param key Name of the key to be sought
	 */
	public int getInt(String key) {
		// A missing key yields "", which parseInt rejects with NumberFormatException.
		return Integer.parseInt(getString(key));
	}


	/**
	 * This is the int accessor. If the key is found in the form values, then the integer value of the attribute will be parsed.
	 * Otherwise, the defaultValue will be returned.
	 * 
	 * @param key Name of the key to be sought
	 * @param defaultValue Value to be returned if no key is found.
	 */
	public int getInt(String key, int defaultValue) {
		// Both an absent key and an unparsable value give the default. For example "12" gives 12
		// and "abc" gives defaultValue. A key mapped to null also ends in NumberFormatException
		// and so gives the default.
		if (containsKey(key)) {
			try {
				return getInt(key);
			} catch (NumberFormatException ex) {
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}

	/**
	 * Return the long form value.
	 * 
	 * @param key Key to be searched for in the input data
	 */
	public long getLong(String key) {
		return Long.parseLong(getString(key));
	}

	/**
	 * Return the long or the default value.
	 * 
	 * @param key Key to be searched for in the input data
	 * @param defaultValue If the key is not found in the input data or if 
	 * the value associated with the key fails to parse, then this value will be returned.
	 */
	public long getLong(String key, long defaultValue) {
		if (containsKey(key)) {
			try {
				return getLong(key);
			} catch (NumberFormatException ex) {
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}

	/**
	 * Return the boolean form value.
	 * 
	 * @param key Key to be searched for in the input data
	 */
	public boolean getBoolean(String key) {
		String value = getString(key);
		// Only "true" and "on" in any case, or exactly "1", count as true. A missing key reads as
		// "" and so gives false.
		if ("true".equalsIgnoreCase(value) || "1".equals(value) || "on".equalsIgnoreCase(value)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return if the key is present in the input data.
	 * 
	 * @param key Key to be searched for in the input data
	 */
	public boolean containsKey(String key) {
		return getRequestData().containsKey(key);
	}

	/**
	 * Return as an array of strings.
	 * @param key Key to be searched for in the input data
	 */
	public String[] getArray(String key) {
		// A String[] value, as stored for multi-valued fields, is returned as is. Any other value
		// is wrapped via toString, so Integer 5 becomes {"5"}. A missing key gives null.
		Object value = getRequestData().get(key);

		if (value instanceof String[]) {
			return (String[]) value;
		} else if (value == null) {
			return null;
		} else {
			return new String[] { value.toString() };
		}
	}

}
