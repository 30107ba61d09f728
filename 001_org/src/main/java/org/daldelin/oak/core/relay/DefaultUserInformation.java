package org.daldelin.oak.core.relay;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides a user's information.
 * <p>
 * You can get a user's information using
 * {@link Input#getUserInformation Input interface} implementation class.
 * </p>
 */

public class DefaultUserInformation implements UserInformation {

	private String userId;
	private String userName;
	private String password;
	
	/**
	 * This is the status until setStatus or Input.setUserStatus changes it.
	 */
	private String status = "Unavailable";
	
	/**
	 * Every property accessor dereferences this map, so setUserProperties must not be given null.
	 */
	private Map userProperties = new HashMap();

	
	/**
	 * Returns the status of the currently loaded user object. 
	 */
	public String getStatus() {
		return status;
	}
	
	/**
	 * Sets the status of the currently loaded user object. 
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	

	/**
	 * Default user information provider.
	 */
	public DefaultUserInformation() {
		// parameterless constructor
	}

	/**
	 * Returns a user ID
	 */
	public String getUserID() {
		return userId;
	}

	/**
	 * Sets a user Id
	 */
	public void setUserID(String userId) {
		this.userId = userId;
	}

	/**
	 * Returns a user name
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Sets a user name
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns a password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets a password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns an object that corresponds property.
	 */
	public Object getUserProperty(String propName) {
		return userProperties.get(propName);
	}

	/**
	 * Returns an object that corresponds property. If its key does not exist,
	 * then return a default object.
	 */
	public Object getUserProperty(String propName, Object defaultValue) {
		// A key stored with a null value also yields the default.
		Object tmpObj = userProperties.get(propName);
		if (tmpObj == null) {
			return defaultValue;
		}
		return tmpObj;
	}

	/**
	 * Returns a user properties
	 */
	public Map getUserProperties() {
		return userProperties;
	}

	/**
	 * Sets a user properties, replacing the current map.
	 */
	public void setUserProperties(Map userProperties) {
		this.userProperties = userProperties;
	}

	/**
	 * Sets an object that corresponds property. An existing value for the
	 * key is overwritten.
	 */
	public void setUserProperty(String key, Object obj) {
		userProperties.put(key, obj);
	}

	/**
	 * Sets an int value that corresponds property. An existing value for the
	 * key is overwritten.
	 */
	public void setUserProperty(String key, int value) {
		// The int is boxed to Integer, the same as setInt, so getInt returns it without parsing.
		userProperties.put(key, value);
	}

	/**
	 * returns set int data that corresponds key
	 */
	public int getInt(String key) {
		// An Integer is returned directly and a missing key gives 0. Other values are parsed from
		// toString: "42" gives 42, Long 7 gives 7. Unparsable text throws NumberFormatException.
		Object obj = userProperties.get(key);
		
		// int type?
		if(obj instanceof Integer) {
			return ((Integer)obj).intValue();
		}
		
		// null?
		if (obj == null) {
			return 0;
		}

		// otherwise parse its string form
		return Integer.parseInt(obj.toString());
	}

	/**
	 * return a string data that corresponds key
	 */
	public String getString(String key) {
		Object obj = userProperties.get(key);
		if ((obj == null) ) {
			return null;
		}
		// Any stored type is converted by toString, so Integer 5 gives "5".
		return obj.toString();
	}

	/**
   * sets a int data that corresponds key
   */
  public void setInt(String key, int value) {
	  userProperties.put(key, Integer.valueOf(value));
  }


	/**
	 * returns set String object array that corresponds key
	 */
	public String[] getStringArray(String key) {
		// A missing key gives null. A value that is not a String[] throws ClassCastException.
		return (String[])userProperties.get(key);
	}
}
