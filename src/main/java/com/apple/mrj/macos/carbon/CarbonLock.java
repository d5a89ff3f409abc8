package com.apple.mrj.macos.carbon;

import java.security.AccessController;

import sun.security.action.LoadLibraryAction;

/**
 *
 * A Carbon lock. Handshaking between threads is on a notifyAll() and
 * wait() on the singleton object returned by getInstance().
 */
public final class CarbonLock {
	private static boolean log_recursive;
	private static final String log_recursive_name =
		"com.apple.mrj.macos.carbon.log_recursive_locks";

  static {
    // load native code
    AccessController.doPrivileged(new LoadLibraryAction("JDirect"));

    // find if we should log recursive lock acquisitions
    String s = System.getProperty(log_recursive_name);
    if (s != null && s.equals("true")) {
      log_recursive = true;
    } else {
      log_recursive = false;
    }

    // initialize the lock
    init();
	}

	private CarbonLock() { } // Can't construct one of these

  /**
   * Acquire a Carbon lock.
   * <br><br>
   * <b>Note:</b> acquire() may cause the thread to wait for some other
   * thread to call release().
   */
	public static void acquire() {
		int count = acquire0();
		// Dumps the stack only when the native call returns 1.
		if (log_recursive && count == 1) Thread.dumpStack();
	}

  /**
   * Release a Carbon lock. @see acquire().
   */
	public static void release() {
		int count = release0();
		if (log_recursive && count == 1) Thread.dumpStack();
	}

  /**
   * The acquire implementation called by acquire().
   */
	private static native int acquire0();

  /**
   * The release implementation called by release().
   */
	private static native int release0();

  /**
   * Used for notify/wait handshaking. getInstance().notifyAll() and the
   * other notify calls can only be called if the owning thread owns
   * the lock on getInstance().
   */
  public static native Object getInstance();

  /**
   * Initialize the CarbonLock stuff.
   */
  private static native void init();

	public static interface Callback {
		public Object run() throws Throwable;
	}

	/**
	 * Runs aCallback on a separate thread while this thread waits on getInstance(), and returns
	 * the callback's result or the Throwable it threw. A returned Throwable and a thrown one look
	 * the same to the caller.
	 */
	public static Object releaseWhileCalling(Callback aCallback) {
		ReleaseWhileCallingThread thread = new ReleaseWhileCallingThread(aCallback);
		try {
			acquire();
			thread.start();
			do {
				try {
					// Waiting needs the monitor of getInstance(), which acquire() above provides.
					// The loop rechecks fFinished because a wakeup or a swallowed interrupt can
					// come before the callback ends.
					getInstance().wait();
				} catch(InterruptedException ie) {
				}
			} while (!thread.fFinished);
		} finally {
			release();
		}
		return thread.fResult;
	}

	private static class ReleaseWhileCallingThread extends Thread {
		private Callback fProc;
		Object fResult;
		boolean fFinished;
		ReleaseWhileCallingThread(Callback aCallback) {
			super("ReleaseWhileCallingThread for " + Thread.currentThread().getName());
			// The maximum priority is 10, so this keeps the caller's priority.
			setPriority(Math.min(Thread.currentThread().getPriority(), 10)); 
			fProc = aCallback;
		}
		
		public void run() {
			try {
				fResult = fProc.run();
			} catch (Throwable t) {
				fResult = t;
			} finally {
				// Set before notifyAll() so that a woken waiter always sees true. It is read after
				// wait() returns under the same lock.
				fFinished = true;
				
				// wake the thread waiting in releaseWhileCalling
				try {
					acquire();
					getInstance().notifyAll();
				} finally {
					release();
				}
			}
		}
	}
}
