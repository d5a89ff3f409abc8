package com.apple.buckyball.app;

import com.apple.buckyball.util.TB;
import com.apple.buckyball.util.Token;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.EventRecordStruct;
import com.apple.mrj.macos.generated.MenuFunctions;

/**
 * A keyboard event.
 * 
 */
public class KeyEvent extends Event {
    /**
     * Construct a keyboard event of the keyboard event class.
     */
    KeyEvent(int callRef, int eventRef, boolean owner) {
        super(callRef, eventRef, owner, kEventClass);
    }

    /**
     * A missing parameter yields -1 instead of an exception; any other failing status is thrown by
     * TB.check.
     */
    private int checkTag(int status, int[] tag) {
        // eventParameterNotFoundErr
        if (status == -9870) {
            return -1;
        }
        TB.check(status);
        return tag[0];
    }

    /**
     * Return the Unicode text of this keyboard event, or <code>null</code> if it has none.
     */
    public String getText() {
        String text = null;
        int[] tag = { 0 };
        // 'kuni' parameter of type 'utxt'
        if (checkForParameter(1802858089, 1970567284, tag)) {
            text = getParameterUnicode(1802858089);
        }
        return text;
    }

    /**
     * Return the character value for the given keyboard event
     */
    public int getChar() {
        // 'kchr' parameter of type 'TEXT'
        return getParameterByte(1801676914, 1413830740);
    }

    /**
     * Return the key code for the given keyboard event
     */
    public int getKeyCode() {
        // 'kcod' parameter of type 'magn'
        return getParameterInt(1801678692, 1835100014);
    }

    /**
     * Return the modifier flags for the given keyboard event
     */
    public int getModifiers() {
        // 'kmod' parameter of type 'magn'
        return getParameterInt(1802334052, 1835100014);
    }

    /**
     * Return an <code>EventRecord</code> for the given keyboard event
     */
    public EventRecordStruct asEventRecord() {
        EventRecordStruct record = super.asEventRecord();
        if (null != record) {
            return record;
        }
        record = new EventRecordStruct();
        int what = 0;
        // Only raw key down, repeat and up map to an EventRecord; any other kind gives null.
        switch (getKind()) {
        case 3: // raw key up -> keyUp
            what = 4;
            break;
        case 1: // raw key down -> keyDown
            what = 3;
            break;
        case 2: // raw key repeat -> autoKey
            what = 5;
            break;
        default:
            return null;
        }
        record.setWhat((short)what);
        // Event time in seconds becomes ticks, e.g. 2.5 s gives 150 ticks; the int cast truncates.
        record.setWhen((int)(getTime() * 60.0)); // ticks is 1/60th of a second
        // Key code goes in bits 8 and up and the character in the low byte, e.g. key code 0x26
        // with char 'j' (0x6A) gives 0x266A.
        record.setMessage(((getKeyCode()) << 8) | getChar());
        record.setModifiers((short)getModifiers());
        // others can be left 0
        return record;
    }

    /**
     * Test whether this key event matches the command key equivalent of a menu item, including disabled items,
     * without executing it.
     * 
     * @see #isApplicationCommand
     */
    public boolean isMenuCommand() {
        try {
            CarbonLock.acquire();
            // Mode 3 includes disabled menu items; isApplicationCommand uses mode 2 and omits
            // them.
            return MenuFunctions.IsMenuKeyEvent(0, getRef(), 3, null, null);
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Test whether this key event matches the command key equivalent of a menu item, without executing it.
     * 
     * @see #isMenuCommand
     */
    public boolean isApplicationCommand() {
        try {
            CarbonLock.acquire();
            return MenuFunctions.IsMenuKeyEvent(0, getRef(), 2, null, null);
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Return the event as a string
     */
    public String toString() {
        return (super.toString() + ": char=" + getChar() + " keycode=" + getKeyCode() + " mods=" + getModifiers());
    }

    // Carbon Event Class ('keyb')

    public static final Token kEventClass = Token.of(1801812322);

    // boolean indicating whether the key event came from text input

    public boolean getFromText() {
        return getParameterBoolean(1919641204, false);
    }

    // boolean indicating whether key event sent by user

    public boolean getFromUser() {
        return getParameterBoolean(1919641187, false);
    }

    /**
     * Sets the same parameter that getFromUser reads.
     */
    public void setFromUser(boolean fromUser) {
        setParameterBoolean(1919641187, fromUser);
    }
}
