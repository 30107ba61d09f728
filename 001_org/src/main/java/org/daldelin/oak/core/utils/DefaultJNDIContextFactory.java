/*
 * Creates a JNDI InitialContext from up to four optional connection settings. Only non-null
 * arguments are put into the environment table, which keeps nulls out of the Hashtable since it
 * rejects them. If all four arguments are null, the no-argument constructor is used and JNDI falls
 * back to its default configuration sources. Empty strings are passed through unchanged.
 */
package org.daldelin.oak.core.utils;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class DefaultJNDIContextFactory implements JNDIContextFactory {

	public Context create(String initialContextFactory, String providerURL,
			String securityPrincipal, String securityCredentials)
					throws NamingException {

		Hashtable env = null;

		if (initialContextFactory != null) {
			if (env == null) {
				env = new Hashtable();
			}
			env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
		}

		if (providerURL != null) {
			if (env == null) {
				env = new Hashtable();
			}
			env.put(Context.PROVIDER_URL, providerURL);
		}

		if (securityPrincipal != null) {
			if (env == null) {
				env = new Hashtable();
			}
			env.put(Context.SECURITY_PRINCIPAL, securityPrincipal);
		}

		if (securityCredentials != null) {
			if (env == null) {
				env = new Hashtable();
			}
			env.put(Context.SECURITY_CREDENTIALS, securityCredentials);
		}

		InitialContext initialContext = null;
		if (env == null) {
			initialContext = new InitialContext();
		} else {
			initialContext = new InitialContext(env);
		}
		return initialContext;
	}

}
