package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.jdirect.NonNullArray;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to the Carbon Event Manager. Events, event targets, queues and handlers
 * cross as raw int references; event times are doubles in seconds. The wrappers that take opaque,
 * struct or closure objects unwrap them first. int results are OSStatus codes, where 0 means no
 * error and eventNotHandledErr (-9874) means no handler took the event.
 */
public class CarbonEventFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new CarbonEventFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private CarbonEventFunctions() { }

	/**
	 * Each UPP from NewEventHandlerUPP must be freed with DisposeEventHandlerUPP.
	 */
	public static native int NewEventHandlerUPP(int userRoutine);

	/**
	 * Free a handler UPP only after every handler installed with it has been removed.
	 */
	public static native void DisposeEventHandlerUPP(int userUPP);

	public static native int GetMainEventQueue();

	/**
	 * A null inAllocator is sent as 0, the default allocator. outEvent is checked by NonNullArray
	 * because it receives the new event, which the caller releases with ReleaseEvent.
	 */
	public static int CreateEvent(CFAllocatorRefOpaque inAllocator, int inClassID, int kind, double when, int flags, int[] outEvent) {
		return CreateEvent(null == inAllocator ? 0 : inAllocator.getPointer(), inClassID, kind, when, flags, NonNullArray.assert__4(outEvent));
	}

	public static native int CreateEvent(int inAllocator, int inClassID, int kind, double when, int flags, int[] outEvent);

	/**
	 * The copy is a new event, balanced by ReleaseEvent like CreateEvent.
	 */
	public static native int CopyEvent(int inOther);

	/**
	 * Events are reference counted; each CreateEvent or CopyEvent is balanced by a ReleaseEvent.
	 */
	public static native void ReleaseEvent(int inEvent);

	public static native int GetEventRetainCount(int inEvent);

	/**
	 * These overloads differ only in the Java type of inDataPtr. inSize counts bytes, whatever the
	 * array's element type.
	 */
	public static native int SetEventParameter(int inEvent, int inName, int inType, int inSize, byte[] inDataPtr);

	/**
	 * inSize counts bytes, two per short, so 3 shorts need inSize 6.
	 */
	public static native int SetEventParameter(int inEvent, int inName, int inType, int inSize, short[] inDataPtr);

	public static native int SetEventParameter(int inEvent, int inName, int inType, int inSize, char[] inDataPtr);

	/**
	 * outActualType and outActualSize may be null when the caller does not need them. inBufferSize
	 * counts bytes, whatever the element type of outData; the overloads differ only in that type.
	 */
	public static native int GetEventParameter(int inEvent, int inName, int inDesiredType, int[] outActualType, int inBufferSize, int[] outActualSize, byte[] outData);

	public static native int GetEventParameter(int inEvent, int inName, int inDesiredType, int[] outActualType, int inBufferSize, int[] outActualSize, short[] outData);

	public static native int GetEventParameter(int inEvent, int inName, int inDesiredType, int[] outActualType, int inBufferSize, int[] outActualSize, char[] outData);

	/**
	 * inBufferSize counts bytes, four per int, so room for 2 ints is 8.
	 */
	public static native int GetEventParameter(int inEvent, int inName, int inDesiredType, int[] outActualType, int inBufferSize, int[] outActualSize, int[] outData);

	public static native int GetEventClass(int inEvent);

	public static native int GetEventKind(int inEvent);

	public static native double GetEventTime(int inEvent);

	/**
	 * The caller still releases its own reference after posting.
	 */
	public static native int PostEventToQueue(int inQueue, int inEvent, short inPriority);

	public static native boolean IsUserCancelEventRef(int event);

	/**
	 * The port is optional: a null inPort is sent as 0, the current port. outPt receives the mouse
	 * location as the point's raw bytes, and outResult is checked by NonNullArray because it
	 * receives the tracking result.
	 */
	public static int TrackMouseLocation(GrafPtrOpaque inPort, PointStruct outPt, short[] outResult) {
		return TrackMouseLocation(null == inPort ? 0 : inPort.getPointer(), outPt.getArray(), NonNullArray.assert__2(outResult));
	}

	public static native int TrackMouseLocation(int inPort, byte[] outPt, short[] outResult);

	/**
	 * outEvent receives the 16 bytes of an EventRecord; false means the event has no EventRecord
	 * form.
	 */
	public static native boolean ConvertEventRefToEventRecord(int inEvent, byte[] outEvent);

	public static int GetWindowEventTarget(WindowPtrOpaque inWindow) {
		return GetWindowEventTarget(inWindow.getPointer());
	}

	public static native int GetWindowEventTarget(int inWindow);

	/**
	 * inControl is already a raw int, so there is no wrapper to unwrap.
	 */
	public static native int GetControlEventTarget(int inControl);

	public static int GetMenuEventTarget(MenuHandleOpaque inMenu) {
		return GetMenuEventTarget(inMenu.getPointer());
	}

	public static native int GetMenuEventTarget(int inMenu);

	public static native int GetApplicationEventTarget();

	public static native int GetUserFocusEventTarget();

	/**
	 * inList holds inNumTypes event type specs of 8 bytes each. outRef is optional: with a null
	 * array the handler reference is not returned, so there is no NonNullArray check.
	 */
	public static int InstallEventHandler(EventTargetRefOpaque inTarget, EventHandlerClosureUPP inHandler, int inNumTypes, EventTypeSpecStruct inList, int inUserData, int[] outRef) {
		// With 3 types, inList needs 24 bytes. The handler closure must stay undisposed while
		// installed.
		return InstallEventHandler(inTarget.getPointer(), inHandler.getProc(), inNumTypes, inList.getArray(), inUserData, outRef);
	}

	public static native int InstallEventHandler(int inTarget, int inHandler, int inNumTypes, byte[] inList, int inUserData, int[] outRef);

	/**
	 * inHandlerRef is the value outRef received at install.
	 */
	public static native int RemoveEventHandler(int inHandlerRef);

	public static native int AddEventTypesToHandler(int inHandlerRef, int inNumTypes, byte[] inList);

	/**
	 * Its result can be eventNotHandledErr when no later handler takes the event.
	 */
	public static native int CallNextEventHandler(int inCallRef, int inEvent);

	public static native int SendEventToEventTarget(int inEvent, int inTarget);

	/**
	 * Makes the window app-modal until the matching EndAppModalStateForWindow.
	 */
	public static int BeginAppModalStateForWindow(WindowPtrOpaque inWindow) {
		return BeginAppModalStateForWindow(inWindow.getPointer());
	}

	public static native int BeginAppModalStateForWindow(int inWindow);

	public static int EndAppModalStateForWindow(WindowPtrOpaque inWindow) {
		// Pair this with BeginAppModalStateForWindow on the same window.
		return EndAppModalStateForWindow(inWindow.getPointer());
	}

	public static native int EndAppModalStateForWindow(int inWindow);

}
