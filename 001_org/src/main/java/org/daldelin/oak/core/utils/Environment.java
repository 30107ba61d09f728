/*
 * Defines property access with a global form and a local form of each call; the local form takes a
 * name that selects a separate property set. DefaultEnvironment resolves blank or unknown names to
 * the global set.
 */
package org.daldelin.oak.core.utils;

import java.util.Enumeration;
import java.util.Properties;

public interface Environment {

	public String getProperty(String key);

	public String getLocalProperty(String localName, String key);

	public String getProperty(String key, String defaultValue);

	public String getLocalProperty(String localName, String key, String defaultValue);

	public void setProperty(String key, String value);

	public void setLocalProperty(String localName, String key, String value);

	public Enumeration propertyNames();

	public Enumeration localPropertyNames(String localName);

	public Properties getPropertiesInstance();

	public Properties getLocalPropertiesInstance(String localName);

}
