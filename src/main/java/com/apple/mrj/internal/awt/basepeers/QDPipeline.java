/*
 * Drawing pipeline object whose queuing, flushing, setup and clearing entry points have empty
 * bodies or return fixed values, while its lifecycle does real work. Construction allocates a
 * 100-int data buffer, registers the instance in the static sPipelines list and can start a daemon
 * thread that runs run, and dispose undoes all of that. The opcode constants and name table name
 * the commands that the push overloads take as their opcode argument.
 */
package com.apple.mrj.internal.awt.basepeers;

import com.apple.mrj.internal.awt.publicpeers.VToolkit;

import java.util.Vector;

/**
 * Drawing pipeline. Queuing and flushing of drawing commands
 * are currently no-ops.
 **/

final class QDPipeline implements Runnable {

	private static final boolean DEBUG = false;
	private static final boolean DEBUG_PUSH = false;
	private static final boolean DEBUG_COUNT = false;

	private Vector fObjects = new Vector();
	private PortState fCurState;
	private int fGeneration;
	private Vector fToDispose = new Vector();
	private Thread fFlusher;
	private long fLastFlush;
	
/**
 * Creates an AWT drawing pipeline, optionally with its own daemon thread.
 */

	public QDPipeline () {
		this(false);
	}

	public QDPipeline (boolean useOwnThread) {
		fData = new int[kDefaultDataSize];
		if (useOwnThread) {
			// The thread joins the toolkit's main thread group and, being a daemon, does not keep
			// the VM alive.
			fFlusher = new Thread(VToolkit.getMainThreadGroup(), this, "QDPipeline");
			fFlusher.setPriority(Thread.NORM_PRIORITY);
			fFlusher.setDaemon(true);
			fFlusher.start();
		}
		// Every pipeline, with or without its own thread, stays in sPipelines until dispose
		// removes it.
		sPipelines.addElement(this);
	}

	public synchronized void dispose() {
		sPipelines.removeElement(this);
		if (fFlusher != null) {
			// Interrupting wakes a thread blocked in wait, which runOLD treats as the signal to
			// stop.
			fFlusher.interrupt();
			fFlusher = null;
		}
		clear();
		// After dispose the buffers are gone, so the instance must not be used again.
		fData = null;
		fObjects = null;
	}

	public int getGeneration () {
		return fGeneration;
	}
	
	public static void flushAll() {
	}

	public void flush () {
	}

	int flushAndSetup (PortState s, int mask) {
		return 0;
	}

	public void clear () {
	}
	private void _clear () {
	}

	/**
	 * Has an empty body, so a thread started by the constructor finishes as soon as it starts.
	 */
	public void run () {
	}
	public void runOLD () {
		// Each pass waits on this object's monitor and flushes after being notified.
		for (;;) {
			try {
				synchronized (this) {
					wait();
				}
				flush();
			}
			catch (ThreadDeath e) {
				throw e;
			}
			catch (InterruptedException e) {
				break;
			}
			catch (Throwable e) {
				System.err.println("***Error flushing QDPipeline:");
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * Opcodes 0 to 4 change drawing state and 5 and up draw, with kMinDrawingOpcode marking the
	 * boundary.
	 */
	public static final int kUseState = 0;
	public static final int kSetColor = 1;
	public static final int kSetTransferMode = 2;
	public static final int kSetClip = 3;
	public static final int kSetFont = 4;

	public static final int kDrawLine = 5;
	public static final int kFillRect = 6;
	public static final int kDrawRect = 7;
	public static final int kClearRect = 8;
	public static final int kFillRoundRect = 9;
	public static final int kDrawRoundRect = 10;
	public static final int kFillOval = 11;
	public static final int kDrawOval = 12;
	public static final int kFillArc = 13;
	public static final int kDrawArc = 14;

	public static final int kDrawImage = 15;
	public static final int kStretchImage = 16;
	public static final int kDrawChars = 17;
	public static final int kDrawBytes = 18;

	public static final int kDrawPolygon = 19;
	public static final int kDrawPolyline = 20;
	public static final int kFillPolygon = 21;
	
	private static final int kMinDrawingOpcode = 5;

	/**
	 * Indexed by opcode: 22 names for opcodes 0 through 21, e.g. kOpName[kFillRect] is "fillRect".
	 */
	private static String[] kOpName = {
		"useState", "setColor", "setMode", "setClip", "setFont",
		"drawLine", "fillRect", "drawRect", "clearRect", "fillRoundRect", "drawRoundRect",
		"fillOval", "drawOval", "fillArc", "drawArc",
		"drawImage", "stretchImage", "drawChars", "drawBytes",
		"drawPolygon", "drawPolyline", "fillPolygon"
	};

	private int[] fData;
	private int fPos;

	public synchronized void push (PortState s, int opcode, int value) {
	}
	
	public synchronized void push (PortState s, int opcode, int value1, int value2) {
	}
	
	public synchronized void push (PortState s, int opcode, int value1, int value2, int value3) {
	}
	
	public synchronized void push (PortState s, int opcode, int value1, int value2, int value3, int value4) {
	}

	public synchronized void push (PortState s, int opcode, int value1, int value2, int value3, int value4, int value5) {
	}
	
	public synchronized void push (PortState s, int opcode, int value1, int value2, int value3, int value4, int value5, int value6) {
	}
	
	public synchronized void push (PortState s, int opcode, int value1, int value2, int value3, int value4, int value5, int value6, int value7, int value8, int value9, int value10) {
	}
	
	/**
	 * The array-taking overloads return true, so callers treat every such push as accepted.
	 */
	public synchronized boolean push (PortState s, int opcode, int value1, int value2, char[] str, int strOffset, int strLen) {
		return true;
	}
	
	public synchronized boolean push (PortState s, int opcode, int value1, int value2, byte[] str, int strOffset, int strLen) {
		return true;
	}
	
	public synchronized boolean push (PortState s, int opcode, int value1, int value2, int[] str1, int[] str2, int strLen) {
		return true;
	}
	
	public synchronized void pushObject (Object o) {
	}
	
	public void registerForDisposal (PortState s) {
	}
	
	private int setup (PortState s, int i) {
		return 0;
	}

	static Vector sPipelines = new Vector();
	
	private static final int kDefaultDataSize = 100;
	/**
	 * Bounds for the fData buffer, which starts at kDefaultDataSize ints.
	 */
	private static final int kMaxDataSize = 4000;
	
	private static int sInstCount;
	private static int sLastCount;
	private static int sMaxCount;
	private static long sLastTime;
		
	/**
	 * Unlike PortState's counter, this one prints on every call, with no throttling.
	 */
	private static synchronized void instCount (int delta) {
		sInstCount += delta;
		long now = System.currentTimeMillis();
		System.out.println("QDPipeline: now "+sInstCount+" instances");
		sLastTime = now;
		sLastCount = sInstCount;
		sMaxCount = Math.max(sMaxCount, sInstCount);
	}
}
