/*
 * Stand-in for a JDK class that JDK 17 no longer has.
 */
package sun.misc;

/**
 * A timer that calls its owner's tick every interval milliseconds, on a thread of its own, while it
 * runs. It is created stopped; cont starts it and stop stops it. The thread ends when the timer
 * stops and a new one starts at the next cont.
 */
public class Timer {

	private final Timeable fOwner;
	private final long fInterval;
	private boolean fStopped = true;
	private long fNextTick;
	private Thread fThread;

	public Timer(Timeable owner, long interval) {
		fOwner = owner;
		fInterval = interval;
	}

	/** Starts the timer; the first tick comes one interval later. Does nothing while it runs. */
	public synchronized void cont() {
		if (!fStopped)
			return;
		fStopped = false;
		fNextTick = System.currentTimeMillis() + fInterval;
		if (fThread == null) {
			// Each timer gets its own daemon thread here, unlike the JDK class, which ran every
			// timer on one shared timer thread.
			fThread = new Thread(this::run, "Timer-" + fOwner.getClass().getName());
			fThread.setDaemon(true);
			fThread.start();
		} else {
			notifyAll();
		}
	}

	/** Stops the timer; a tick already under way finishes. */
	public synchronized void stop() {
		fStopped = true;
		notifyAll();
	}

	/** The thread that runs the ticks, or null while the timer is stopped. */
	protected synchronized Thread getTimerThread() {
		return fThread;
	}

	/**
	 * Waits for the next tick; false when the timer was stopped meanwhile, in which case the
	 * thread is let go.
	 */
	private synchronized boolean waitForTick() {
		long now;
		while (!fStopped && (now = System.currentTimeMillis()) < fNextTick) {
			try {
				wait(fNextTick - now);
			} catch (InterruptedException e) {
				fStopped = true;
			}
		}
		if (fStopped) {
			fThread = null;
			return false;
		}
		fNextTick = System.currentTimeMillis() + fInterval;
		return true;
	}

	private void run() {
		// The owner is called outside this timer's lock, so it may call cont or stop freely.
		while (waitForTick()) {
			try {
				fOwner.tick(this);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

}
