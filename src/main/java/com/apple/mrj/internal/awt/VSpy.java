package com.apple.mrj.internal.awt;

import com.apple.mrj.internal.awt.publicpeers.VMenuPeer;
import com.apple.mrj.macos.toolbox.MenuRef;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.peer.MenuPeer;

import sun.awt.AWTAccessor;
import sun.awt.DrawingSurfaceInfo;
import sun.awt.MacDrawingSurface;

/**
 * Debugging interface to the MRJ Carbon peers.
 * <p>
 * Only a single instance may ever be created.
 * <p>
 * These methods are only expected to enable debugging,
 * not to provide public API to C level.
 **/

public class VSpy {

	private static boolean sInstantiated;
	static Class vSpyClass;

	public VSpy () throws SecurityException {
		// The lock object is the VSpy Class, resolved lazily; two threads may both resolve it, but
		// Class.forName yields the same Class, so both lock the same monitor.
		synchronized (vSpyClass == null ? vSpyClass = VSpy.classForName("com.apple.mrj.internal.awt.VSpy") : vSpyClass) {
			// The flag is never cleared, so only the first constructor call in the VM succeeds;
			// every later one throws.
			if (sInstantiated)
				throw new SecurityException ("VSpy has already been claimed by a prior client");
			sInstantiated = true;
		}
	}
	
    /**
     * Runs the given action directly on the calling thread.
     */

    static final void doPrivileged(final Runnable r) {
        r.run();
    }

	public boolean isClassicMacOS () {
		return false;
	}
	
	/**
	 * Obtain a reference to the MenuRef of a MenuPeer.
	 * @param MenuPeer whose MenuRef should be returned
	 * @return a MenuRef within which Carbon Menu Manager operations may be performed
	 */
	public MenuRef getMenuRef (MenuPeer peer) {
		return ((VMenuPeer) peer).fMenu;
	}

	/**
	 * Sets/clears the radio mark character of the given MenuItem.
	 * @param MenuItem to be marked
	 * @param boolean true to give it the radio style bullet mark, false for no mark
	 */
	public void setRadioMenuMark (MenuItem item, boolean radio) {
		Menu parent = (Menu) item.getParent();
		if (parent != null) {
			VMenuPeer peer = (VMenuPeer) AWTAccessor.getMenuComponentAccessor().getPeer(parent);
			if (peer != null) {
				// A non-null parent with a null peer means the menu has no native counterpart yet,
				// so the mark is silently not set.
				peer.setItemMark(item, radio ? (short) 0x0013 : 0);
			}
		}
	}

	/**
	 * Finds the MacOS port of the given drawing surface.
	 * @param DrawingSurfaceInfo surface being tracked
	 * @return int value suitable for ffi conversion to a CGrafPort handle.
	 */
	public int getPort (DrawingSurfaceInfo ds) {
		return ((MacDrawingSurface) ds.getSurface()).getPort();
	}
	
    
	static Class classForName (String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// Converts the checked exception to an Error so the synchronized expression needs no
			// try block.
			throw new NoClassDefFoundError(e.getMessage());
		} 
	}
}
