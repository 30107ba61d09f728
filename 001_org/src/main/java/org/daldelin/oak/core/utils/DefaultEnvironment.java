/*
 * Supplies configuration from a snapshot of the JVM system properties, optionally layered with a
 * main properties file and any number of named local files. The constructor builds the main
 * Properties and a table of local Properties keyed by name. Every getter, setter and enumerator
 * that takes a local name resolves it to its table entry, or to the main Properties when the name
 * is blank or unknown. Each local Properties uses the main one as its defaults, so a key missing
 * locally is looked up in the main set and then in the system snapshot.
 */
package org.daldelin.oak.core.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class DefaultEnvironment implements Environment {

	public static final String PROPERTY_FILE_KEY = "oak.Properties";
	public static final String PROPERTY_FILE_PREFIX = PROPERTY_FILE_KEY + '.';

	protected Properties properties = null;
	protected HashMap propertiesTable = new HashMap();

	public DefaultEnvironment() {
		// This is a clone, so System.setProperty calls made after construction are not seen here.
		properties = (Properties)System.getProperties().clone();
		String propertyFileName = properties.getProperty(PROPERTY_FILE_KEY);
		try {
			if (propertyFileName != null && propertyFileName.trim().length() > 0) {
				// The system snapshot becomes the defaults of the loaded file, so keys in the file
				// override system properties of the same name.
				Properties tempProperties = new Properties(properties);
				try (FileInputStream in = new FileInputStream(propertyFileName)) {
					tempProperties.load(in);
				}
				properties = tempProperties;
			}
			// propertyNames includes default keys. A name such as "oak.Properties.db", set either
			// as a system property or in the main file, registers the local name "db" and uses its
			// value as the file path.
			for (Enumeration eNum = properties.propertyNames(); eNum.hasMoreElements();) {
				String propertyName = (String)eNum.nextElement();
				if (propertyName.startsWith(PROPERTY_FILE_PREFIX)) {
					String localName = propertyName.substring(PROPERTY_FILE_PREFIX.length()).trim();
					if (localName.length() > 0) {
						String localFileName = properties.getProperty(propertyName);
						if (localFileName != null && localFileName.trim().length() > 0) {
							Properties localProperties = new Properties(properties);
							try (FileInputStream in = new FileInputStream(localFileName)) {
								localProperties.load(in);
							}
							propertiesTable.put(localName, localProperties);
						}
					}
				}
			}
		} catch (IOException ioe) {
			// Any unreadable file, main or local, aborts construction with a RuntimeException that
			// carries only the message.
			ioe.printStackTrace();
			throw new RuntimeException(ioe.getMessage());
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public String getLocalProperty(String localName, String key) {
		if (localName == null || localName.trim().length() == 0) {
			return getProperty(key);
		}
		Properties localProperties = (Properties)propertiesTable.get(localName);
		if (localProperties == null) {
			localProperties = properties;
		}
		return localProperties.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public String getLocalProperty(String localName, String key, String defaultValue) {
		if (localName == null || localName.trim().length() == 0) {
			return getProperty(key, defaultValue);
		}
		Properties localProperties = (Properties)propertiesTable.get(localName);
		if (localProperties == null) {
			localProperties = properties;
		}
		return localProperties.getProperty(key, defaultValue);
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public void setLocalProperty(String localName, String key, String value) {
		if (localName == null || localName.trim().length() == 0) {
			setProperty(key, value);
			return;
		}
		Properties localProperties = (Properties)propertiesTable.get(localName);
		// An unknown local name writes into the main Properties. The key then becomes visible to
		// every local lookup that has no value of its own for it.
		if (localProperties == null) {
			localProperties = properties;
		}
		localProperties.setProperty(key, value);
	}

	public Enumeration propertyNames() {
		return properties.propertyNames();
	}

	public Enumeration localPropertyNames(String localName) {
		if (localName == null || localName.trim().length() == 0) {
			return propertyNames();
		}
		Properties localProperties = (Properties)propertiesTable.get(localName);
		if (localProperties == null) {
			localProperties = properties;
		}
		return localProperties.propertyNames();
	}

	public Properties getPropertiesInstance() {
		return (Properties)properties.clone();
	}

	public Properties getLocalPropertiesInstance(String localName) {
		if (localName == null || localName.trim().length() == 0) {
			return getPropertiesInstance();
		}
		Properties localProperties = (Properties)propertiesTable.get(localName);
		if (localProperties == null) {
			localProperties = properties;
		}
		return (Properties)localProperties.clone();
	}

}
