package org.daldelin.oak.core.utils;

/**
 * A session kept by SessionController: its ID, the time it was last used, and how long it may
 * stay unused (seconds).
 */
public class GenericSession {

	protected String id;
	protected long lastAccessedTime;
	protected int maxInactiveInterval;

	public GenericSession(String id) {
		this.id = id;
		this.lastAccessedTime = System.currentTimeMillis();
	}

	public String getId() {
		return id;
	}

	public void setMaxInactiveInterval(int maxInactiveInterval) {
		this.maxInactiveInterval = maxInactiveInterval;
	}

	public int getMaxInactiveInterval() {
		return maxInactiveInterval;
	}

	public long getLastAccessedTime() {
		return lastAccessedTime;
	}

	public void touch() {
		lastAccessedTime = System.currentTimeMillis();
	}
}
