package org.daldelin.oak.core.utils;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Creator of JNDI Context
 *
 */
public interface JNDIContextFactory {
	/**
	 * Creator of JNDI Context
	 *
	 * @param factory JNDI Context Factory
	 * @param url JNDI Context URL
	 * @param user JNDI Context User
	 * @param password JNDI Context Password
	 */
	public Context create(String factory, String url, String user, String password) throws NamingException;
}
