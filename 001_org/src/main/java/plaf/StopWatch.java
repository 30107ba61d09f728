/*
 * Adds up wall-clock milliseconds over start/stop intervals. total holds finished intervals, and
 * getElapsed adds the open one while running. The no-argument constructor starts timing at once.
 */
package plaf;

/**
 * A utility timer.
 */
public final class StopWatch {
	private long startTime;
	private long total;
	private boolean running = false;

	public StopWatch() {
		this(true);
	}

	public StopWatch(boolean start) {
		if(start) start();
	}

	public final long getElapsed() {
		if(running) return (total + System.currentTimeMillis() - startTime);
		else return total;
	}

	public final void start() {
		startTime = System.currentTimeMillis();
		running = true;
	}

	public final void stop() {
		// Calling stop while stopped does nothing, so no interval is added twice.
		if(running) {
			total += System.currentTimeMillis() - startTime;
			running = false;
		}
	}

	public final String describe(String action) {
		return action + " in " + getElapsed() + " ms.";
	}

	@Override
	public final String toString() {
		return super.toString() + "[running=" + running
			+ ", startTime=" + startTime + ", total=" + total + "]";
	}
}
