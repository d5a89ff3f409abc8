package com.apple.buckyball.app;

import com.apple.buckyball.util.Point;
import com.apple.buckyball.util.TB;
import com.apple.buckyball.util.Token;
import com.apple.buckyball.util.ToolboxError;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.CFAllocatorRefOpaque;
import com.apple.mrj.macos.generated.CarbonEventFunctions;
import com.apple.mrj.macos.generated.EventRecordStruct;
import com.apple.mrj.macos.generated.OSUtilFunctions;
import com.apple.mrj.macos.generated.PointStruct;

import java.awt.AWTError;

/**
 * Represents a Carbon event.
 * Event is abstract; concrete subclasses represent events of a specific
 * event class and kind.
 */
public abstract class Event {

	private static final boolean DEBUG = false;
	
	/**
	 * All state is stored by init, which subclasses may override.
	 */
	Event(int callRef, int eventRef, boolean owner, Token token) {
		init(callRef, eventRef, owner, token);
	}
	
	/** Disposes the event.  Intended to be 
	 * overridden to perform subclass-specific cleanup work */
	protected void finished() {
		// The default cleanup is just releasing the event reference.
		dispose();
	}
	
	/**
	 * owner is true when this object must release the EventRef on dispose.
	 */
	protected void init(int callRef, int eventRef, boolean owner, Token token) {
		fCallRef = callRef;
		fRef = eventRef;
		fNeedRelease = owner;
	}
	
	final static int noErr = 0;
		
	
	protected static int createEvent(int eventClass, int kind) {
		return createEvent(eventClass, kind, 0);
	}
	/**
	 * A null allocator is passed through to CreateEvent.
	 */
	protected static int createEvent(int eventClass, int kind, int options) {
		return createEvent(null, eventClass, kind, options);
	}
	protected static int createEvent(CFAllocatorRefOpaque allocator, int eventClass, 
			int kind, int options) {
		int[] event = new int[1];
		try {
			CarbonLock.acquire();
			// TickCount counts 60ths of a second since startup, so dividing by 60 gives the
			// seconds CreateEvent expects. For example, 3600 ticks become 60.0 seconds.
			double now = (double)OSUtilFunctions.TickCount() / 60;
			// TB.check throws on a non-zero status, so a failed CreateEvent never returns 0
			// silently.
			TB.check(CarbonEventFunctions.CreateEvent(allocator, eventClass, 
							kind, now, options, event));
		} finally {
			CarbonLock.release();
		}
		// CreateEvent writes the new EventRef into event[0]. The caller owns that reference.
		return event[0];
	}
	
	/**
	 * Could be called multiple times, on separate threads.
	 */
	void dispose() {
		try {
			CarbonLock.acquire();
			// Clearing fRef under the Carbon lock makes dispose idempotent. A second call, even
			// from another thread, sees 0 and does not release again.
			if (fRef != 0) {
				// The event is released only when this object owns a reference; borrowed refs are
				// just forgotten.
				if (fNeedRelease) {
					CarbonEventFunctions.ReleaseEvent(fRef);
				}
				fRef = 0;
				fCallRef = 0;
				fNeedRelease = false;
			}
		} finally {
			CarbonLock.release();
		}
	}

	public void finalize() {
		// Only events this object owns and has not yet disposed need cleanup at finalization.
		if (fRef != 0  &&  fNeedRelease) {
			dispose();
		}
	}

	/** True once the underlying event has been released */
	boolean isDisposed() {
		return fRef == 0;
	}
		
	/** The underlying EventRef; throws if it has been released */
	public int getRef() {
		// Reading fRef once means a concurrent dispose cannot make the check and the returned
		// value disagree.
		int ref = fRef;
		if (ref == 0) throw new IllegalStateException("Toolbox event has been released");
		return ref;
	}
	
	public int getCallRef() {
		// The field is copied to a local so the check and the returned value use the same read.
		int callRef = fCallRef;
		if (callRef == 0) throw new IllegalStateException("Event has no call ref (may have been released)");
		return callRef;
	}
	
	/** Category for this event */
	public Token getEventClass() {
		try {
			CarbonLock.acquire();
			int tok = CarbonEventFunctions.GetEventClass(getRef());
			return Token.of(tok); 
		} finally {
			CarbonLock.release();
		}
	}
	
	/** Subcategory for this event */
	public int getKind() {
		try {
			CarbonLock.acquire();
			return CarbonEventFunctions.GetEventKind(getRef());
		} finally {
			CarbonLock.release();
		}
	}
	
	/** Time of event creation, in seconds since the system was started up */
	public double getTime() {
		try {
			CarbonLock.acquire();
			return CarbonEventFunctions.GetEventTime(getRef());
		} finally {
			CarbonLock.release();
		}
	}
	/** Time of event creation, in 60ths of a second. */
	public int getTicks() {
		// Converts seconds back to ticks, truncating toward zero. For example, 1.5 seconds gives
		// 90.
		return (int)(getTime() * 60.0);
	}
	
	/** Get user cancel status */
	public boolean isUserCancel() {
		try {
			CarbonLock.acquire();
			return CarbonEventFunctions.IsUserCancelEventRef(getRef());
		} finally {
			CarbonLock.release();
		}
	}
	
	/** Creates and returns an EventRecord for backwards compat, or null if the
	 * event cannot be converted.  Use getParameter* to find out the details of any given event. */
	public EventRecordStruct asEventRecord() {
		try {
			CarbonLock.acquire();
			EventRecordStruct rec = new EventRecordStruct();
			// The record is returned only when the conversion reports success; otherwise the
			// caller gets null.
			if (CarbonEventFunctions.ConvertEventRefToEventRecord(getRef(), rec.getArray())) {
				return rec;
			}
			return null;
		} finally {
			CarbonLock.release();
		}
	}
	
	/** No-ops. */
	public void retainTarget() {}
	public void releaseTarget() {}
	
	/** Always reports a reference count of 2 */
	public int getTargetRefCount() { return 2; }
	
	/* --------------------------------
	 * getParameter functions
	 * -------------------------------- */

	final int getParameter(int name, int type, int[] actualType, 
			int size, int[] actualSize, byte[] data) {
		try {
			CarbonLock.acquire();
			return CarbonEventFunctions.GetEventParameter(getRef(), name, type, actualType, 
					size, actualSize, data);
		} finally {
			CarbonLock.release();
		}
	}
	final int getParameter(int name, int type, int[] actualType, 
			int size, int[] actualSize, short[] data) {
		try {
			CarbonLock.acquire();
			return CarbonEventFunctions.GetEventParameter(getRef(), name, type, actualType, 
					size, actualSize, data);
		} finally {
			CarbonLock.release();
		}
	}

	/** Generic getParameter api for a clearly defined type.
	 * Throws if the call fails or the actual type differs from the requested one.
	 */
	final void getParameter(int name, int type, int[] actualSize, 
			byte[] buf) {
		try {
			CarbonLock.acquire();
			int[] actualType = new int[1];
			int result = CarbonEventFunctions.GetEventParameter(getRef(), name, type, actualType, 
					buf.length, actualSize, buf);
			if (result != noErr) {
				throw new ToolboxError("GetEventParameter (name:" + name + ", type:" + type + ") returned error ", result);
			}
			// A successful call can still deliver a different type than requested, so that case is
			// also treated as an error.
			if (type != actualType[0]) {
				throw new ToolboxError("GetEventParameter (name:" + name + ", type:" + type + 
						") returned actual type " + actualType[0] + ", result = ", result);
			}
		} finally {
			CarbonLock.release();
		}
	}

	public final boolean checkForParameter(int name, int type, int[] actualSize) {
		boolean haveParam = false;
		try {
			CarbonLock.acquire();
			int[] actualType = new int[1];
			int result = CarbonEventFunctions.GetEventParameter(getRef(), name, type, actualType, 
					0, actualSize, (byte[])null);
			// Any non-zero result counts as "not present" and is not thrown. A type mismatch on a
			// parameter that does exist is thrown.
			if (result == 0) {
				haveParam = true;
				if (type != actualType[0]) {
					throw new ToolboxError("GetEventParameter (name:" + name + ", type:" + type + 
							") returned actual type " + actualType[0] + ", result = ", result);
				}
			}
		} finally {
			CarbonLock.release();
		}
		return haveParam;
	}
	final void getParameter(int name, int type, int[] actualSize, 
			short[] buf) {
		try {
			CarbonLock.acquire();
			int[] actualType = new int[1];
			int result = CarbonEventFunctions.GetEventParameter(getRef(), name, type, actualType, 
					buf.length*2, actualSize, buf);
			if (result != noErr) {
				throw new ToolboxError("GetEventParameter (name:" + name + ", type:" + type + ") returned error ", result);
			}
			if (type != actualType[0]) {
				throw new ToolboxError("GetEventParameter (name:" + name + ", type:" + type + 
						") returned actual type " + actualType[0] + ", result = ", result);
			}
		} finally {
			CarbonLock.release();
		}
	}


	/**
	 * This shared buffer is reused across calls and guarded by synchronizing on itself.
	 */
	static final int[] kIntStorage = new int[1];
	public final int getParameterInt(int name, int type) {
		try {
			CarbonLock.acquire();
			// kIntStorage is shared by every Event and thread. Holding its monitor during the call
			// keeps another caller from writing into it at the same time.
			synchronized (kIntStorage) {
				int err = CarbonEventFunctions.GetEventParameter(getRef(), name, type, 
								null, 4, null, kIntStorage);
				if (err != 0) throw new AWTError("CarbonEventFunctions.GetEventParameter failed");
				// The value is read from the shared buffer while its monitor is held.
				return kIntStorage[0];
			}
		} finally {
			CarbonLock.release();
		}
	}
	public final int getParameterInt(int name) {
		// Reads a 4-byte integer parameter.
		return getParameterInt(name, 1819242087 /* 'long' */);
	}
		
	
	public final boolean getParameterBoolean(int name) {
		// Any non-zero value counts as true.
		return getParameterInt(name, 1651470188 /* 'bool' */) != 0;
	}
	public final boolean getParameterBoolean(int name, boolean defaultValue) {
		boolean result = defaultValue;
		// Checking for the parameter first means a missing one yields defaultValue instead of the
		// AWTError thrown by getParameterInt.
		if (checkForParameter(name, 1651470188 /* 'bool' */, new int[]{0})) {
			result = getParameterBoolean(name);
		}
		return result;
	}
	

	static final short[] kShortStorage = new short[1];
	public final short getParameterShort(int name, int type) {
		try {
			CarbonLock.acquire();
			// The shared one-element buffer is guarded by its own monitor for the same reason as
			// kIntStorage.
			synchronized (kShortStorage) {
				int err = CarbonEventFunctions.GetEventParameter(getRef(), name, type, null, 2, null, kShortStorage);
				if (err != 0) throw new AWTError("CarbonEventFunctions.GetEventParameter failed");
				return kShortStorage[0];
			}
		}
		finally {
			CarbonLock.release();
		}
	}
	
	static final byte[] kByteStorage = new byte[1]; 
	public final byte getParameterByte(int name, int type) {
		try {
			CarbonLock.acquire();
			// The shared one-element buffer is guarded by its own monitor for the same reason as
			// kIntStorage.
			synchronized (kByteStorage) {
				int err = CarbonEventFunctions.GetEventParameter(getRef(), name, type, null, 1, null, kByteStorage);
				if (err != 0) throw new AWTError("CarbonEventFunctions.GetEventParameter failed");
				return kByteStorage[0];
			}
		}
		finally {
			CarbonLock.release();
		}
	}
	
	static final short kPointStorage[] = new short[2];
	
	/** Horizontal coordinate of a QDPoint parameter */
	final short getParameterPointX(int name) {
		try {
			CarbonLock.acquire();
			// Both point accessors share this two-short buffer, so they lock the same monitor.
			synchronized (kPointStorage) {
				int err = CarbonEventFunctions.GetEventParameter(getRef(), name, 1363439732 /* 'QDpt' */, null, 4, null, kPointStorage);
				if (err != 0) throw new AWTError("CarbonEventFunctions.GetEventParameter failed");
				// A QDPoint stores v before h, so index 1 is the horizontal coordinate.
				return kPointStorage[1];
			}
		}
		finally {
			CarbonLock.release();
		}
	}
	/** Vertical coordinate of a QDPoint parameter */
	final short getParameterPointY(int name) {
		try {
			CarbonLock.acquire();
			synchronized (kPointStorage) {
				int err = CarbonEventFunctions.GetEventParameter(getRef(), name, 1363439732 /* 'QDpt' */, null, 4, null, kPointStorage);
				if (err != 0) throw new AWTError("CarbonEventFunctions.GetEventParameter failed");
				// Index 0 of a QDPoint is v, the vertical coordinate.
				return kPointStorage[0];
			}
		}
		finally {
			CarbonLock.release();
		}
	}
	
	public final Point getParameterPoint(int name, int type) {
		int[] actual = new int[1];
		PointStruct ps = new PointStruct();
		getParameter(name, type, actual, ps.getArray());
		return new Point(ps.getH(), ps.getV());
	}
	public final Point getParameterPoint(int name) {
		return getParameterPoint(name, 1363439732 /* 'QDpt' */);
	}

	/**
	 * Retrieves the specified event parameter as a Java String
	 * @param name the parameter name
	 * @return the parameter, as a String
	 */
	public final String getParameterUnicode(int name) {
		try {
			CarbonLock.acquire();
			char[] stack = new char[255];
			int[] size = new int[1];
			int[] type = new int[1];
			// The byte capacity is twice the char count, 510 for this buffer.
			int result = CarbonEventFunctions.GetEventParameter(getRef(), name, 1970567284 /* 'utxt' */, type, stack.length*2, size, stack);
			if (result != noErr) {
				throw new ToolboxError("GetEventParameter (name:" + name + ", typeUnicodeText) returned error ", result);
			}
			if (1970567284 != type[0]) {
				throw new ToolboxError("GetEventParameter (name:" + name + ", typeUnicodeText) returned actual type " +
						type[0] + ", error = ", result);
			}
			// The first read uses a 255-char buffer (510 bytes), and size reports the parameter's
			// full byte length. If the text is longer, it is read again into a buffer of exactly
			// size/2 chars. For example, 600 bytes become 300 chars.
			if (size[0] > stack.length*2) {
				char[] heap = new char[size[0]/2];
				TB.check( CarbonEventFunctions.GetEventParameter(getRef(), name, 1970567284 /* 'utxt' */, type, heap.length*2, size, heap) );
				return new String(heap, 0, size[0]/2);
			}
			// size is in bytes and each UTF-16 char takes two, so size[0]/2 is the char count.
			return new String(stack, 0, size[0]/2);
		}
		finally {
			CarbonLock.release();
		}
	}
	
	/* --------------------------------
	 * setParameter functions
	 * -------------------------------- */
	/**
	 * Delegate call for manually setting parameters.  During the time between 
	 * post and when the target receives the event, you can add parameters using this
	 * generic API.
	 * 
	 * @param name the parameter name, 4CC code, e.g. 'gday'.  Generally provided in subclasses.
	 * @param type the parameter type, 4CC code, e.g. 'Bool'.
	 * @param size the data size in bytes
	 * @param buf the data
	 * @return the value from the Toolbox
	 */
	public final int setParameter(int name, int type, int size, byte[] buf) {
		try {
			CarbonLock.acquire();
			return CarbonEventFunctions.SetEventParameter(getRef(), name, type, size, buf);
		} finally {
			CarbonLock.release();
		}
	}		
	/**
	 * Delegate call for manually setting parameters.  During the time between 
	 * post and when the target receives the event, you can add parameters using this
	 * generic API.
	 * 
	 * @param name the parameter name, 4CC code, e.g. 'gday'.  Generally provided in subclasses.
	 * @param type the parameter type, 4CC code, e.g. 'Bool'.
	 * @param size the data size in bytes
	 * @param buf the data
	 * @return the value from the Toolbox
	 */
	public final int setParameter(int name, int type, int size, short[] buf) {
		try {
			CarbonLock.acquire();
			return CarbonEventFunctions.SetEventParameter(getRef(), name, type, size, buf);
		} finally {
			CarbonLock.release();
		}
	}
	public final void setParameter(int name, int type, byte[] buf) {
		TB.check(setParameter(name, type, buf.length, buf));
	}
	public final void setParameter(int name, int type, short[] buf) {
		// Shorts are two bytes each, so the byte size is twice the array length.
		TB.check(setParameter(name, type, buf.length*2, buf));
	}
	public final void setParameterInt(int name, int type, int val) {
		// An int parameter is always sent as 4 bytes.
		TB.check(setParameter(name, type, 4, TB.intToArray(val)));
	}
	public final void setParameterBoolean(int name, boolean val) {
		// true is stored as 1, false as 0.
		setParameterInt(name, 1651470188 /* 'bool' */, val ? 1 : 0);
	}
	public final void setParameterShort(int name, int type, short val) {
		// A short parameter is always sent as 2 bytes.
		TB.check(setParameter(name, type, 2, TB.shortToArray(val)));
	}
	public final void setParameterByte(int name, int type, byte val) {
		byte[] ab = new byte[1];
		ab[0] = val;
		// Unlike the other setters, a single-byte array is built here and sent with length 1.
		setParameter(name, type, ab);
	}
	public final void setParameterPoint(int name, int type, Point val) {
		PointStruct ps = new PointStruct();
		// Coordinates are narrowed to 16 bits; values outside the short range wrap.
		ps.setH((short)val.x);
		ps.setV((short)val.y);
		setParameter(name, type, ps.getArray());
	}
	public final void setParameterPoint(int name, Point val) {
		setParameterPoint(name, 1363439732 /* 'QDpt' */, val);
	}
	/**
	 * Sets the specified parameter to whatever is currently in the buffer.  This method
	 * takes no buffer length.
	 * @param name the parameter name
	 * @param type the parameter type
	 * @param buf the characters to store
	 */
	public final void setParameterUnicode(int name, int type, char[] buf) {
		try {
			CarbonLock.acquire();
			// The byte size is twice the array length, so the whole array is stored.
			TB.check( CarbonEventFunctions.SetEventParameter(getRef(), name, type, buf.length*2, buf) ); 
		} finally {
			CarbonLock.release();
		}
	}
		

	/** eventNotHandledErr (-9874) means not handled; any other error is thrown */
	private static boolean checkHandlerResult(int result) {
		// Only eventNotHandledErr maps to false. Every other non-zero result is thrown by
		// TB.check, and noErr returns true.
		if (result == -9874) {
			return false;
		}
		TB.check(result);
		return true;
	}
	
	/**
	 * Keeps looking for someone to handle the event.  Never use this
	 * to change the meaning of an event- instead, subclass.
	 */
	public boolean callNextHandler() {
		try {
			CarbonLock.acquire();
			// This needs a call ref. It throws if the event has none or has been disposed.
			int result = CarbonEventFunctions.CallNextEventHandler(getCallRef(), getRef());
			return Event.checkHandlerResult(result);
		} finally {
			CarbonLock.release();
		}
	}
	
	/**
	 * Sends to any event handlers that are sniffing at keyboard events.
	 * @return true if the event was consumed by a focused entity
	 */
	public boolean sendToUserFocus() {
		try {
			CarbonLock.acquire();
			int result = CarbonEventFunctions.SendEventToEventTarget(getRef(), 
					CarbonEventFunctions.GetUserFocusEventTarget()); 
			return Event.checkHandlerResult(result);
		} finally {
			CarbonLock.release();
		}		
	}
	/**
	 * Sends to any event handlers that are sniffing at menu-related events.
	 * @return true if the event was handled by the Application
	 */
	public boolean sendToApplication() {
		try {
			CarbonLock.acquire();
			int result = CarbonEventFunctions.SendEventToEventTarget(getRef(), 
					CarbonEventFunctions.GetApplicationEventTarget()); 
			return Event.checkHandlerResult(result);
		} finally {
			CarbonLock.release();
		}
	}
	/** Sends the event to a given target
	 * @return true if handled 
	 */
	public boolean sendTo(EventSource es) {
		try {
			CarbonLock.acquire();
			// The target comes from the given source. The event itself must not be disposed, or
			// getRef throws.
			int result = CarbonEventFunctions.SendEventToEventTarget(getRef(), es.getEventTargetRef());
			return Event.checkHandlerResult(result);
		} finally {
			CarbonLock.release();
		}
	}
	
	/**
	 * Posts the event to a main event queue, allowing it 
	 * to be received by callers of the ReceiveNextEvent family
	 * of APIs. 
	 */
	public void post() {
		try {
			CarbonLock.acquire();
			int queue = CarbonEventFunctions.GetMainEventQueue();
			// The main queue is looked up on each post; the event is posted with priority 1.
			TB.check( CarbonEventFunctions.PostEventToQueue(queue, getRef(), (short)1) );
		} finally {
			CarbonLock.release();
		}
	}
	
		
	public String toString() {
		try {
			CarbonLock.acquire();
			// fRef is tested directly so toString reports disposal instead of throwing from
			// getRef.
			if (fRef == 0) return getClass().getName() + " [DISPOSED!]";
			Token token = getEventClass();
			int kind = getKind();
			// fRef is known to be non-zero here because the lock is held and it was checked above.
			int refcount = CarbonEventFunctions.GetEventRetainCount(fRef);
			return getClass().getName() + " [class=" + token + "; " +
						"kind=" + kind + 
						"; refcount=" + refcount + "]";
		} finally {
			CarbonLock.release();
		}
	}
	
	private int fRef;
	private int fCallRef;
	private boolean fNeedRelease;
}
