package com.apple.mrj.swing;

import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.AEEventHandlerClosureUPP;
import com.apple.mrj.macos.generated.AEEventHandlerInterface;
import com.apple.mrj.macos.generated.AppleEventsFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the Apple events that the appearance sends (class 'appr': theme, font and colour changes)
 * to the AEListeners registered for each event ID. A handler is installed for an event ID when its
 * first listener is added and removed with its last; its refcon is the event ID.
 */
public class AppearanceEventHandlers implements AEEventHandlerInterface
{
	/**
	 * 'appr' as four ASCII bytes read big-endian is 0x61707072.
	 */
	static final int kAppearanceEventClass = 1634758770;		// 'appr'

	static AppearanceEventHandlers sHandlers = new AppearanceEventHandlers();
	static AEEventHandlerClosureUPP sHandlerProc;

	/**
	 * Listeners by event ID.
	 */
	static Map<Integer, List<AEListener>> sListeners = new HashMap<Integer, List<AEListener>>();

	public static synchronized void addAEListener(int eventID, AEListener listener)
	{
		List<AEListener> listeners = sListeners.get(eventID);
		if (listeners == null)
		{
			listeners = new ArrayList<AEListener>();
			sListeners.put(eventID, listeners);
			// One UPP, made when first needed, serves every event ID, and the refcon tells them
			// apart. It is kept after the last handler is removed, for reuse.
			if (sHandlerProc == null)
				sHandlerProc = new AEEventHandlerClosureUPP(sHandlers);
			try {
				CarbonLock.acquire();
				// The refcon is eventID, which AEEventHandler uses to find the listeners. false
				// installs the handler in the application's table, not the system one.
				AppleEventsFunctions.AEInstallEventHandler(kAppearanceEventClass, eventID, sHandlerProc, eventID, false);
			}
			finally {
				CarbonLock.release();
			}
		}
		// Duplicates are kept: a listener added twice is called twice, and each remove takes away
		// one copy.
		listeners.add(listener);
	}

	public static synchronized void removeAEListener(int eventID, AEListener listener)
	{
		List<AEListener> listeners = sListeners.get(eventID);
		if (listeners == null)
			return;
		listeners.remove(listener);
		if (listeners.isEmpty())
		{
			sListeners.remove(eventID);
			try {
				CarbonLock.acquire();
				AppleEventsFunctions.AERemoveEventHandler(kAppearanceEventClass, eventID, sHandlerProc, false);
			}
			finally {
				CarbonLock.release();
			}
		}
	}

	/**
	 * Called by the Apple Event Manager; the refcon is the event ID the handler was installed for.
	 * The listeners are copied first, so one may remove itself while it is called.
	 */
	public short AEEventHandler(int theAppleEvent, int reply, int handlerRefcon)
	{
		AEListener[] listeners;
		synchronized (AppearanceEventHandlers.class)
		{
			List<AEListener> list = sListeners.get(handlerRefcon);
			// An event whose last listener has already gone is answered with noErr (0) and not
			// passed on.
			if (list == null)
				return 0;
			listeners = list.toArray(new AEListener[list.size()]);
		}
		// Listeners run outside the class lock, so one may add or remove listeners without waiting
		// on it. The refcon is passed as both aeID and refcon.
		for (int i = 0; i < listeners.length; i++)
			listeners[i].handleAE(kAppearanceEventClass, handlerRefcon, theAppleEvent, handlerRefcon);
		return 0;
	}
}
