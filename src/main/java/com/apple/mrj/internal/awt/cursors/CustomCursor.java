package com.apple.mrj.internal.awt.cursors;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.security.AccessController;

import sun.security.action.LoadLibraryAction;

public class CustomCursor extends sun.awt.CustomCursor {
    static {
        // The native cursor methods below need the awt library loaded before any instance is made.
        AccessController.doPrivileged(new LoadLibraryAction("awt"));
    }

	private int fData;

    public static final int DND_CURSOR_COPY_DROP	= 0;
    public static final int DND_CURSOR_MOVE_DROP	= 1;
    public static final int DND_CURSOR_COPY_NODROP	= 2;
    public static final int DND_CURSOR_MOVE_NODROP	= 3;
    public static final int DND_CURSOR_LINK_DROP	= 4;
    public static final int DND_CURSOR_LINK_NODROP	= 5;
    public static final int DND_CURSOR_INVALID		= 6;

	public CustomCursor(Image cursorImage, Point hotSpot, String name) throws IndexOutOfBoundsException {
	    super(cursorImage, hotSpot, name);
	}

	/**
	 * The DnD constants below are the valid arguments; the name is built from the number, e.g.
	 * type 1 gives "DnD.Cursor_1". The native DnD cursor is the cursor; JDK 17's CustomCursor
	 * needs an image, and gets a blank one of the cursor size.
	 */
	public CustomCursor(int dnd_cursor_type) {
		super(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), "DnD.Cursor_" + dnd_cursor_type);
		createNativeDnDCursor(dnd_cursor_type);
	}

    /**
     * Native cursor resources are freed only here, when the object is collected.
     */
    public void finalize() throws Throwable {
    	disposeNativeCursor();
    	super.finalize();
    }

	/**
	 * Called by CursorManager.setCursor for type -1 cursors, while the drag check and type
	 * bookkeeping stay with the caller.
	 */
	void show() {
		showNativeCursor();
	}

    public static Dimension getBestCursorSize(int width, int height) {
        // Always 16x16, whatever size is asked for.
        int validXSize = 16;
        int validYSize = 16;
        return new Dimension(validXSize, validYSize);
    }

    public static int getMaximumCursorColors() {
        // 16777216 is 2^24, that is 24-bit colour.
        return 16777216;
    }

	/**
	 * Create a native cursor based on the supplied image.
	 */
    protected native void createNativeCursor(Image inImage, int[] ints, int cursorWidth, int cursorHeight, int HotX, int HotY);

    protected native void disposeNativeCursor();
    protected native void showNativeCursor();
    protected native void createNativeDnDCursor(int dnd_cursor_type);
}
