/*
 * Holds public connection and behaviour settings. toString renders every public field as
 * "[name=value, ...]" through reflection.
 */
package plaf;

import java.lang.reflect.Field;

public final class SettingsBean {

	public String host;
	public String realm;
	public int port;
	public String user;
	public String password;
	public int timeout;
	public String proxyHost;
	public int proxyPort;
	public int retries;
	public String encoding;
	public String charset;
	public boolean secure;
	public boolean enabled;
	public int maxSize;
	public boolean debug;
	public boolean verbose;
	public boolean strict;
	public boolean cacheEnabled;
	
	/**
	 * getFields returns only public fields, so each field declared here appears, separated by ",
	 * ". If reflection throws, the default toString is returned with the exception appended in
	 * brackets.
	 */
	@Override
	public final String toString() {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append('[');
			Field[] fields = getClass().getFields();
			int length = fields.length;
			for (int i = 0; i < length; i++) {
				Field f = fields[i];
				sb.append(f.getName());
    			sb.append('=');
    			sb.append(f.get(this));
    			if (i + 1 < length) {
    				sb.append(',');
    				sb.append(' ');
    			}
    		}
    		sb.append(']');
    		return sb.toString();
    	} catch (Exception e) {
    		return super.toString() + "[" + e + "]";
    	}	
	}

}
