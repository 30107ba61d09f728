/*
 * Keeps sessions in one static map keyed by session ID, or by ID plus namespace, and drops those
 * idle longer than their max inactive interval. Loading the class reads the lifetime and check
 * interval from SystemContext, then starts a daemon thread that sleeps for the interval and sweeps
 * the map. getSession also drops an expired entry when it finds one, so lookups never return it.
 * Every read or write of the map holds the map's lock.
 */
package org.daldelin.oak.core.utils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Default Session Controller.
 * - to manage session lifetime
 * - to check session lifetime per hour
 *
 */
public class SessionController implements Runnable {
	protected static final Map sessions = new HashMap();
	protected static final SessionController watcher;
	protected static final int lifetime;

	protected static final int DEFAULT_LIFETIME = 600;
	protected static final int DEFAULT_CHECK_INTERVAL = 3600;
	protected static final String KEY_LIFETIME = "oak.Session.Lifetime";
	protected static final String KEY_CHECK_INTERVAL = "oak.Session.CheckInterval";
	protected static final long checkInterval;

	// source of the random part of session IDs
	private static final SecureRandom random = new SecureRandom();

	protected Thread watchThread = null;

	static {
		SystemContext systemContext = new SystemContext();
		int l;
		try {
			// A value that fails to parse, including a missing one read as null, falls back to the
			// default.
			l = Integer.parseInt(systemContext.getEnvironment(KEY_LIFETIME));
		}
		catch (NumberFormatException e) {
			l = DEFAULT_LIFETIME;
		}
		lifetime = l;

		int i;
		try {
			i = Integer.parseInt(systemContext.getEnvironment(KEY_CHECK_INTERVAL));
		}
		catch (NumberFormatException e) {
			i = DEFAULT_CHECK_INTERVAL;
		}
		// Seconds become milliseconds for Thread.sleep, so 3600 turns into 3,600,000.
		i *= 1000;
		checkInterval = i;

		// watcher must be set before startCheckingSessions, which locks on it.
		watcher = new SessionController();
		startCheckingSessions();
	}

	protected SessionController() {
	}

	public static GenericSession getSession(String sessionID) {
		return getSession(sessionID, null);
	}

	public static GenericSession getSession(String sessionID, String sessionNameSpace) {
		String key = createSessionKey(sessionID, sessionNameSpace);
		GenericSession session;
		synchronized (sessions) {
			if ((session = (GenericSession) sessions.get(key)) != null) {
				long now;
				// Idle time is in milliseconds and the interval in seconds; with 600 seconds, a
				// session last accessed 700 seconds ago is removed and null is returned.
				if ((now = System.currentTimeMillis()) - session.getLastAccessedTime() > session.getMaxInactiveInterval() * 1000) {
					sessions.remove(key);
					session = null;
				}
				else {
					session.touch();
				}
			}
		}
		return session;
	}

	public static GenericSession createSession() {
		return createSession(null);
	}

	public static GenericSession createSession(String sessionNameSpace) {
		GenericSession session;
		synchronized (sessions) {
			String sessionID;
			String key;
			while (true) {
				long now;
				// Each half is zero-padded then cut to its last 16 hex digits, so hex "1f" becomes
				// "000000000000001f"; the ID is 32 hex digits, time then random.
				String sessionID1 = "000000000000000" + Long.toHexString(now = System.currentTimeMillis());
				String sessionID2 = "000000000000000" + Long.toHexString(random.nextLong());
				key = createSessionKey(sessionID = sessionID1.substring(sessionID1.length() - 16) + sessionID2.substring(sessionID2.length() - 16), sessionNameSpace);
				// Retries with a new random part until the key is not already in the map.
				if (! sessions.containsKey(key)) {
					break;
				}
			}
			session = new GenericSession(sessionID);
			session.setMaxInactiveInterval(lifetime);
			sessions.put(key, session);
		}
		return session;
	}

	public static GenericSession removeSession(String sessionID) {
		return removeSession(sessionID, null);
	}

	public static GenericSession removeSession(String sessionID, String sessionNameSpace) {
		GenericSession session;
		synchronized (sessions) {
			session = (GenericSession) sessions.remove(createSessionKey(sessionID, sessionNameSpace));
		}
		return session;
	}

	public static void checkSessions() {
		long now = System.currentTimeMillis();
		synchronized (sessions) {
			Iterator it = sessions.values().iterator();
			while (it.hasNext()) {
				GenericSession session = (GenericSession) it.next();
				if (now - session.getLastAccessedTime() > session.getMaxInactiveInterval() * 1000) {
					it.remove();
				}
			}
		}
	}

	public static void startCheckingSessions() {
		synchronized (watcher) {
			// Starts a thread only when none is recorded, so repeated calls do not add threads.
			if (watcher.watchThread == null) {
				watcher.watchThread = new Thread(watcher);
				watcher.watchThread.setDaemon(true);
				watcher.watchThread.start();
			}
		}
	}

	public static void stopCheckingSessions() {
		synchronized (watcher) {
			if (watcher.watchThread != null) {
				watcher.watchThread.interrupt();
				// Clearing the field lets a later start create a fresh thread.
				watcher.watchThread = null;
			}
		}
	}

	public void run() {
		try {
			while (true) {
				// An interrupt during sleep ends the loop and the thread.
				Thread.sleep(checkInterval);
				checkSessions();
			}
		}
		catch (InterruptedException e) {
		}
	}

	protected static String createSessionKey(String sessionID, String sessionNameSpace) {
		// A null namespace keys by the bare ID, so the one-argument overloads share those entries.
		if (sessionNameSpace == null) {
			return sessionID;
		}
		else {
			return sessionID + "@" + sessionNameSpace;
		}
	}
}
