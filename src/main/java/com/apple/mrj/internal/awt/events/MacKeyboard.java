package com.apple.mrj.internal.awt.events;

import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.EventFunctions;
import com.apple.mrj.macos.generated.ScriptFunctions;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.charset.Charset;

/**
 * The keyboard's mapping between the host and AWT: Mac virtual key codes, modifier bits and Mac
 * character codes on one side, AWT key codes, InputEvent masks and Unicode characters on the
 * other. handleKeys turns one host key event into the AWT key events of a component.
 */
public final class MacKeyboard {

    // Mac event modifier bits
    private static final int kButtonUp        = 0x0080;  // btnState: set while the button is up
    private static final int kCmdKey          = 0x0100;
    private static final int kShiftKey        = 0x0200;
    private static final int kAlphaLock       = 0x0400;
    private static final int kOptionKey       = 0x0800;
    private static final int kControlKey      = 0x1000;
    private static final int kRightShiftKey   = 0x2000;
    private static final int kRightOptionKey  = 0x4000;
    private static final int kRightControlKey = 0x8000;

    // Mac character codes
    private static final int kHomeCharCode        = 0x01;
    private static final int kEnterCharCode       = 0x03;
    private static final int kEndCharCode         = 0x04;
    private static final int kHelpCharCode        = 0x05;
    private static final int kBackspaceCharCode   = 0x08;
    private static final int kTabCharCode         = 0x09;
    private static final int kPageUpCharCode      = 0x0B;
    private static final int kPageDownCharCode    = 0x0C;
    private static final int kReturnCharCode      = 0x0D;
    private static final int kFunctionKeyCharCode = 0x10;
    private static final int kEscapeCharCode      = 0x1B;
    private static final int kLeftArrowCharCode   = 0x1C;
    private static final int kRightArrowCharCode  = 0x1D;
    private static final int kUpArrowCharCode     = 0x1E;
    private static final int kDownArrowCharCode   = 0x1F;
    private static final int kSpaceCharCode       = 0x20;
    private static final int kDeleteCharCode      = 0x7F;

    // Mac virtual key codes named below
    private static final int kEscapeKey = 0x35;

    // Script Manager: selector of the keyboard script, and the script codes used here
    private static final short smKeyScript = 22;
    private static final short smRoman = 0;
    private static final short smUnicodeScript = 0x7E;

    /**
     * Charset.forName throws if the JVM lacks x-MacRoman, and the class then fails to initialise.
     */
    private static final Charset kMacRoman = Charset.forName("x-MacRoman");

    /**
     * Mac virtual key code and AWT key code of each key, US layout. Where one AWT code has two
     * keys (return and enter, the two equals keys) the main keyboard's key comes first, so it is
     * the one awt2macKeycode picks.
     */
    private static final int[][] kKeyTable = {
        { 0x00, KeyEvent.VK_A },            { 0x01, KeyEvent.VK_S },
        { 0x02, KeyEvent.VK_D },            { 0x03, KeyEvent.VK_F },
        { 0x04, KeyEvent.VK_H },            { 0x05, KeyEvent.VK_G },
        { 0x06, KeyEvent.VK_Z },            { 0x07, KeyEvent.VK_X },
        { 0x08, KeyEvent.VK_C },            { 0x09, KeyEvent.VK_V },
        { 0x0B, KeyEvent.VK_B },            { 0x0C, KeyEvent.VK_Q },
        { 0x0D, KeyEvent.VK_W },            { 0x0E, KeyEvent.VK_E },
        { 0x0F, KeyEvent.VK_R },            { 0x10, KeyEvent.VK_Y },
        { 0x11, KeyEvent.VK_T },            { 0x12, KeyEvent.VK_1 },
        { 0x13, KeyEvent.VK_2 },            { 0x14, KeyEvent.VK_3 },
        { 0x15, KeyEvent.VK_4 },            { 0x16, KeyEvent.VK_6 },
        { 0x17, KeyEvent.VK_5 },            { 0x18, KeyEvent.VK_EQUALS },
        { 0x19, KeyEvent.VK_9 },            { 0x1A, KeyEvent.VK_7 },
        { 0x1B, KeyEvent.VK_MINUS },        { 0x1C, KeyEvent.VK_8 },
        { 0x1D, KeyEvent.VK_0 },            { 0x1E, KeyEvent.VK_CLOSE_BRACKET },
        { 0x1F, KeyEvent.VK_O },            { 0x20, KeyEvent.VK_U },
        { 0x21, KeyEvent.VK_OPEN_BRACKET }, { 0x22, KeyEvent.VK_I },
        { 0x23, KeyEvent.VK_P },            { 0x24, KeyEvent.VK_ENTER },
        { 0x25, KeyEvent.VK_L },            { 0x26, KeyEvent.VK_J },
        { 0x27, KeyEvent.VK_QUOTE },        { 0x28, KeyEvent.VK_K },
        { 0x29, KeyEvent.VK_SEMICOLON },    { 0x2A, KeyEvent.VK_BACK_SLASH },
        { 0x2B, KeyEvent.VK_COMMA },        { 0x2C, KeyEvent.VK_SLASH },
        { 0x2D, KeyEvent.VK_N },            { 0x2E, KeyEvent.VK_M },
        { 0x2F, KeyEvent.VK_PERIOD },       { 0x30, KeyEvent.VK_TAB },
        { 0x31, KeyEvent.VK_SPACE },        { 0x32, KeyEvent.VK_BACK_QUOTE },
        { 0x33, KeyEvent.VK_BACK_SPACE },   { 0x34, KeyEvent.VK_ENTER },
        { 0x35, KeyEvent.VK_ESCAPE },       { 0x36, KeyEvent.VK_META },
        { 0x37, KeyEvent.VK_META },         { 0x38, KeyEvent.VK_SHIFT },
        { 0x39, KeyEvent.VK_CAPS_LOCK },    { 0x3A, KeyEvent.VK_ALT },
        { 0x3B, KeyEvent.VK_CONTROL },      { 0x3C, KeyEvent.VK_SHIFT },
        { 0x3D, KeyEvent.VK_ALT },          { 0x3E, KeyEvent.VK_CONTROL },
        { 0x40, KeyEvent.VK_F17 },          { 0x41, KeyEvent.VK_DECIMAL },
        { 0x43, KeyEvent.VK_MULTIPLY },     { 0x45, KeyEvent.VK_ADD },
        { 0x47, KeyEvent.VK_CLEAR },        { 0x4B, KeyEvent.VK_DIVIDE },
        { 0x4C, KeyEvent.VK_ENTER },        { 0x4E, KeyEvent.VK_SUBTRACT },
        { 0x4F, KeyEvent.VK_F18 },          { 0x50, KeyEvent.VK_F19 },
        { 0x51, KeyEvent.VK_EQUALS },       { 0x52, KeyEvent.VK_NUMPAD0 },
        { 0x53, KeyEvent.VK_NUMPAD1 },      { 0x54, KeyEvent.VK_NUMPAD2 },
        { 0x55, KeyEvent.VK_NUMPAD3 },      { 0x56, KeyEvent.VK_NUMPAD4 },
        { 0x57, KeyEvent.VK_NUMPAD5 },      { 0x58, KeyEvent.VK_NUMPAD6 },
        { 0x59, KeyEvent.VK_NUMPAD7 },      { 0x5A, KeyEvent.VK_F20 },
        { 0x5B, KeyEvent.VK_NUMPAD8 },      { 0x5C, KeyEvent.VK_NUMPAD9 },
        { 0x60, KeyEvent.VK_F5 },           { 0x61, KeyEvent.VK_F6 },
        { 0x62, KeyEvent.VK_F7 },           { 0x63, KeyEvent.VK_F3 },
        { 0x64, KeyEvent.VK_F8 },           { 0x65, KeyEvent.VK_F9 },
        { 0x67, KeyEvent.VK_F11 },          { 0x69, KeyEvent.VK_F13 },
        { 0x6A, KeyEvent.VK_F16 },          { 0x6B, KeyEvent.VK_F14 },
        { 0x6D, KeyEvent.VK_F10 },          { 0x6F, KeyEvent.VK_F12 },
        { 0x71, KeyEvent.VK_F15 },          { 0x72, KeyEvent.VK_HELP },
        { 0x73, KeyEvent.VK_HOME },         { 0x74, KeyEvent.VK_PAGE_UP },
        { 0x75, KeyEvent.VK_DELETE },       { 0x76, KeyEvent.VK_F4 },
        { 0x77, KeyEvent.VK_END },          { 0x78, KeyEvent.VK_F2 },
        { 0x79, KeyEvent.VK_PAGE_DOWN },    { 0x7A, KeyEvent.VK_F1 },
        { 0x7B, KeyEvent.VK_LEFT },         { 0x7C, KeyEvent.VK_RIGHT },
        { 0x7D, KeyEvent.VK_DOWN },         { 0x7E, KeyEvent.VK_UP },
    };

    /**
     * AWT key code and the Mac character code of the keys that type no character in AWT (no
     * KEY_TYPED follows their KEY_PRESSED) but give one on the Mac.
     */
    private static final int[][] kActionKeyChars = {
        { KeyEvent.VK_LEFT,      kLeftArrowCharCode },
        { KeyEvent.VK_RIGHT,     kRightArrowCharCode },
        { KeyEvent.VK_UP,        kUpArrowCharCode },
        { KeyEvent.VK_DOWN,      kDownArrowCharCode },
        { KeyEvent.VK_HOME,      kHomeCharCode },
        { KeyEvent.VK_END,       kEndCharCode },
        { KeyEvent.VK_PAGE_UP,   kPageUpCharCode },
        { KeyEvent.VK_PAGE_DOWN, kPageDownCharCode },
        { KeyEvent.VK_HELP,      kHelpCharCode },
    };

    /**
     * AWT key code and the character a menu item shows and matches for it as its command key.
     */
    private static final int[][] kMenuCmdChars = {
        { KeyEvent.VK_COMMA, ',' },            { KeyEvent.VK_PERIOD, '.' },
        { KeyEvent.VK_SLASH, '/' },            { KeyEvent.VK_SEMICOLON, ';' },
        { KeyEvent.VK_EQUALS, '=' },           { KeyEvent.VK_MINUS, '-' },
        { KeyEvent.VK_OPEN_BRACKET, '[' },     { KeyEvent.VK_CLOSE_BRACKET, ']' },
        { KeyEvent.VK_BACK_SLASH, '\\' },      { KeyEvent.VK_QUOTE, '\'' },
        { KeyEvent.VK_BACK_QUOTE, '`' },       { KeyEvent.VK_PLUS, '+' },
        { KeyEvent.VK_ASTERISK, '*' },         { KeyEvent.VK_EXCLAMATION_MARK, '!' },
        { KeyEvent.VK_AT, '@' },               { KeyEvent.VK_NUMBER_SIGN, '#' },
        { KeyEvent.VK_DOLLAR, '$' },           { KeyEvent.VK_CIRCUMFLEX, '^' },
        { KeyEvent.VK_AMPERSAND, '&' },        { KeyEvent.VK_LEFT_PARENTHESIS, '(' },
        { KeyEvent.VK_RIGHT_PARENTHESIS, ')' }, { KeyEvent.VK_UNDERSCORE, '_' },
        { KeyEvent.VK_COLON, ':' },            { KeyEvent.VK_QUOTEDBL, '"' },
        { KeyEvent.VK_LESS, '<' },             { KeyEvent.VK_GREATER, '>' },
        { KeyEvent.VK_BRACELEFT, '{' },        { KeyEvent.VK_BRACERIGHT, '}' },
    };

    /**
     * AWT key code, the Mac character code the key gives, and the menu glyph that shows it, for
     * the keys a menu item cannot show as a plain character.
     */
    private static final int[][] kMenuKeyGlyphs = {
        { KeyEvent.VK_F1,         kFunctionKeyCharCode, 0x6F },
        { KeyEvent.VK_F2,         kFunctionKeyCharCode, 0x70 },
        { KeyEvent.VK_F3,         kFunctionKeyCharCode, 0x71 },
        { KeyEvent.VK_F4,         kFunctionKeyCharCode, 0x72 },
        { KeyEvent.VK_F5,         kFunctionKeyCharCode, 0x73 },
        { KeyEvent.VK_F6,         kFunctionKeyCharCode, 0x74 },
        { KeyEvent.VK_F7,         kFunctionKeyCharCode, 0x75 },
        { KeyEvent.VK_F8,         kFunctionKeyCharCode, 0x76 },
        { KeyEvent.VK_F9,         kFunctionKeyCharCode, 0x77 },
        { KeyEvent.VK_F10,        kFunctionKeyCharCode, 0x78 },
        { KeyEvent.VK_F11,        kFunctionKeyCharCode, 0x79 },
        { KeyEvent.VK_F12,        kFunctionKeyCharCode, 0x7A },
        { KeyEvent.VK_F13,        kFunctionKeyCharCode, 0x87 },
        { KeyEvent.VK_F14,        kFunctionKeyCharCode, 0x88 },
        { KeyEvent.VK_F15,        kFunctionKeyCharCode, 0x89 },
        { KeyEvent.VK_LEFT,       kLeftArrowCharCode,   0x64 },
        { KeyEvent.VK_RIGHT,      kRightArrowCharCode,  0x65 },
        { KeyEvent.VK_UP,         kUpArrowCharCode,     0x68 },
        { KeyEvent.VK_DOWN,       kDownArrowCharCode,   0x6A },
        { KeyEvent.VK_HOME,       kHomeCharCode,        0x66 },
        { KeyEvent.VK_END,        kEndCharCode,         0x69 },
        { KeyEvent.VK_PAGE_UP,    kPageUpCharCode,      0x62 },
        { KeyEvent.VK_PAGE_DOWN,  kPageDownCharCode,    0x6B },
        { KeyEvent.VK_HELP,       kHelpCharCode,        0x67 },
        { KeyEvent.VK_ENTER,      kReturnCharCode,      0x0B },
        { KeyEvent.VK_TAB,        kTabCharCode,         0x02 },
        { KeyEvent.VK_SPACE,      kSpaceCharCode,       0x09 },
        { KeyEvent.VK_BACK_SPACE, kBackspaceCharCode,   0x17 },
        { KeyEvent.VK_DELETE,     kDeleteCharCode,      0x0A },
        { KeyEvent.VK_ESCAPE,     kEscapeCharCode,      0x1B },
        { KeyEvent.VK_CLEAR,      kEscapeCharCode,      0x1C },
    };

    /**
     * Mac modifier bit of each modifier key and the AWT key code, key location and InputEvent
     * mask its KEY_PRESSED carries.
     */
    private static final int[][] kModifierKeys = {
        { kCmdKey,          KeyEvent.VK_META,      KeyEvent.KEY_LOCATION_LEFT,     InputEvent.META_MASK },
        { kShiftKey,        KeyEvent.VK_SHIFT,     KeyEvent.KEY_LOCATION_LEFT,     InputEvent.SHIFT_MASK },
        { kAlphaLock,       KeyEvent.VK_CAPS_LOCK, KeyEvent.KEY_LOCATION_STANDARD, 0 },
        { kOptionKey,       KeyEvent.VK_ALT,       KeyEvent.KEY_LOCATION_LEFT,     InputEvent.ALT_MASK },
        { kControlKey,      KeyEvent.VK_CONTROL,   KeyEvent.KEY_LOCATION_LEFT,     InputEvent.CTRL_MASK },
        { kRightShiftKey,   KeyEvent.VK_SHIFT,     KeyEvent.KEY_LOCATION_RIGHT,    InputEvent.SHIFT_MASK },
        { kRightOptionKey,  KeyEvent.VK_ALT,       KeyEvent.KEY_LOCATION_RIGHT,    InputEvent.ALT_MASK },
        { kRightControlKey, KeyEvent.VK_CONTROL,   KeyEvent.KEY_LOCATION_RIGHT,    InputEvent.CTRL_MASK },
    };

    /**
     * Holds only static mappings and is never instantiated.
     */
    private MacKeyboard() { }

    // -- modifiers --

    /**
     * AWT modifier masks for Mac modifier bits: shift, control, option (alt) and command (meta);
     * the right-hand keys count as the left ones.
     */
    public static int mac2awtModifiers(int macModifiers) {
        int awtModifiers = 0;
        // Either side's bit gives the single AWT mask, so the left or right side is lost here.
        if ((macModifiers & (kShiftKey | kRightShiftKey)) != 0) awtModifiers |= InputEvent.SHIFT_MASK;
        if ((macModifiers & (kControlKey | kRightControlKey)) != 0) awtModifiers |= InputEvent.CTRL_MASK;
        if ((macModifiers & (kOptionKey | kRightOptionKey)) != 0) awtModifiers |= InputEvent.ALT_MASK;
        // Only kCmdKey is tested; there is no right-hand command bit among the constants.
        if ((macModifiers & kCmdKey) != 0) awtModifiers |= InputEvent.META_MASK;
        return awtModifiers;
    }

    /**
     * Mac modifier bits for AWT modifier masks, the inverse of mac2awtModifiers.
     */
    public static int awt2macModifiers(int awtModifiers) {
        // Only left-hand bits are produced. A right-hand modifier that went through
        // mac2awtModifiers comes back as the left one.
        int macModifiers = 0;
        if ((awtModifiers & InputEvent.SHIFT_MASK) != 0) macModifiers |= kShiftKey;
        if ((awtModifiers & InputEvent.CTRL_MASK) != 0) macModifiers |= kControlKey;
        if ((awtModifiers & InputEvent.ALT_MASK) != 0) macModifiers |= kOptionKey;
        if ((awtModifiers & InputEvent.META_MASK) != 0) macModifiers |= kCmdKey;
        return macModifiers;
    }

    /**
     * AWT modifiers of a mouse event whose modifiers alone tell the button state: the key masks,
     * and BUTTON1_MASK while the button is down (the button-up bit clear).
     */
    public static int mac2awtMouseModifiers(int macModifiers) {
        int awtModifiers = mac2awtModifiers(macModifiers);
        // The Mac bit is set while the button is up, so a clear bit means it is down.
        if ((macModifiers & kButtonUp) == 0) awtModifiers |= InputEvent.BUTTON1_MASK;
        return awtModifiers;
    }

    /**
     * AWT modifiers of a mouse event of the given Mac button: the key masks and the button's
     * mask. Button 1 (primary) is AWT's button 1, 2 (secondary) AWT's button 3, 3 (tertiary)
     * AWT's button 2; other buttons add no mask.
     */
    public static int mac2awtMouseModifiers(int macModifiers, int macButton) {
        int awtModifiers = mac2awtModifiers(macModifiers);
        switch (macButton) {
            case 1: awtModifiers |= InputEvent.BUTTON1_MASK; break;
            case 2: awtModifiers |= InputEvent.BUTTON3_MASK; break;
            case 3: awtModifiers |= InputEvent.BUTTON2_MASK; break;
            default: break;
        }
        return awtModifiers;
    }

    /**
     * As mac2awtMouseModifiers(int, int), for a mouse press: a press of the primary button with
     * control held is the Mac's contextual click and is reported as the secondary button.
     */
    public static int mac2awtMouseModifiersForMousePressed(int macModifiers, int macButton) {
        // A primary press with either control bit set becomes button 2, which is AWT's BUTTON3.
        // CTRL_MASK stays in the result as well.
        if (macButton == 1 && (macModifiers & (kControlKey | kRightControlKey)) != 0) macButton = 2;
        return mac2awtMouseModifiers(macModifiers, macButton);
    }

    /**
     * The AWT modifiers of the keys held down now, read from the host.
     */
    public static int getCurrentKeyboardModifiers() {
        int macModifiers;
        try {
            // The host call is made while holding CarbonLock. The finally releases the lock even
            // when the call throws.
            CarbonLock.acquire();
            macModifiers = EventFunctions.GetCurrentKeyModifiers();
        } finally {
            CarbonLock.release();
        }
        return mac2awtModifiers(macModifiers);
    }

    // -- key codes --

    /**
     * The Mac virtual key code of an AWT key code, or -1 when no key of the Mac keyboard has it.
     */
    public static int awt2macKeycode(int awtKeyCode) {
        // The first match wins, so table order picks the key. VK_ENTER gives 0x24, not 0x34 or
        // 0x4C, and VK_EQUALS gives 0x18, not 0x51.
        for (int i = 0; i < kKeyTable.length; i++) {
            if (kKeyTable[i][1] == awtKeyCode) return kKeyTable[i][0];
        }
        return -1;
    }

    /**
     * The AWT key code of a Mac key. A key that types a letter gets that letter's code, so the
     * code follows the keyboard layout; any other key is looked up by its place on the keyboard.
     */
    private static int mac2awtKeycode(int macKeyCode, char keyChar) {
        // The typed letter wins over the key's position. On a layout where key 0x0C types 'a', the
        // result is VK_A, not VK_Q.
        if (keyChar >= 'a' && keyChar <= 'z') return KeyEvent.VK_A + (keyChar - 'a');
        // A shifted or caps-locked letter maps to the same VK code as the lower-case one.
        if (keyChar >= 'A' && keyChar <= 'Z') return KeyEvent.VK_A + (keyChar - 'A');
        for (int i = 0; i < kKeyTable.length; i++) {
            if (kKeyTable[i][0] == macKeyCode) return kKeyTable[i][1];
        }
        return KeyEvent.VK_UNDEFINED;
    }

    /**
     * The AWT key location of a Mac key: the keypad's keys are on the numeric pad, the right-hand
     * modifier keys on the right.
     */
    private static int keyLocation(int macKeyCode) {
        switch (macKeyCode) {
            // These codes must agree with the modifier and keypad entries of kKeyTable. Any code
            // not listed here is STANDARD.
            case 0x36: case 0x3C: case 0x3D: case 0x3E:
                return KeyEvent.KEY_LOCATION_RIGHT;
            case 0x37: case 0x38: case 0x3A: case 0x3B:
                return KeyEvent.KEY_LOCATION_LEFT;
            case 0x41: case 0x43: case 0x45: case 0x47: case 0x4B: case 0x4C: case 0x4E:
            case 0x51: case 0x52: case 0x53: case 0x54: case 0x55: case 0x56: case 0x57:
            case 0x58: case 0x59: case 0x5B: case 0x5C:
                return KeyEvent.KEY_LOCATION_NUMPAD;
            default:
                return KeyEvent.KEY_LOCATION_STANDARD;
        }
    }

    // -- menus --

    /**
     * The command character a menu item shows for an AWT key, or -1 when the key has none and
     * must be shown by awt2menuKeyGlyph. Letters are upper case. The shift does not change the
     * character: the item shows and matches it through its modifiers, which the caller sets.
     */
    public static int awt2menuCmd(int awtKeyCode, boolean useShift) {
        // Letters come out upper case: VK_Q gives 'Q', and VK_7 gives '7'.
        if (awtKeyCode >= KeyEvent.VK_A && awtKeyCode <= KeyEvent.VK_Z) return 'A' + (awtKeyCode - KeyEvent.VK_A);
        if (awtKeyCode >= KeyEvent.VK_0 && awtKeyCode <= KeyEvent.VK_9) return '0' + (awtKeyCode - KeyEvent.VK_0);
        for (int i = 0; i < kMenuCmdChars.length; i++) {
            if (kMenuCmdChars[i][0] == awtKeyCode) return kMenuCmdChars[i][1];
        }
        // -1 tells the caller to try awt2menuKeyGlyph.
        return -1;
    }

    /**
     * For an AWT key with no command character, the Mac character code its key gives (slot 0)
     * and the menu glyph that shows it (slot 1); -1 in both when the menu cannot show the key.
     */
    public static int[] awt2menuKeyGlyph(int awtKeyCode) {
        for (int i = 0; i < kMenuKeyGlyphs.length; i++) {
            if (kMenuKeyGlyphs[i][0] == awtKeyCode) {
                // A new array is returned on each call, so the caller may keep or change it.
                return new int[] { kMenuKeyGlyphs[i][1], kMenuKeyGlyphs[i][2] };
            }
        }
        // -1 in both slots means the menu can show this key neither as a character nor as a glyph.
        return new int[] { -1, -1 };
    }

    // -- characters --

    /**
     * The current keyboard script, from the Script Manager.
     */
    private static short getKeyScript() {
        try {
            CarbonLock.acquire();
            // The Script Manager value is narrowed to short to compare with the script codes.
            return (short) ScriptFunctions.GetScriptManagerVariable(smKeyScript);
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * The Mac characters an AWT key event gives, for handing the key to a control or the text
     * editor. A KEY_TYPED gives its character, in the keyboard script (one byte; a line feed
     * becomes the Mac return); a character that script cannot hold is given as Unicode, two bytes
     * high first, with script smUnicodeScript. A KEY_PRESSED gives a character only for the keys
     * that type none in AWT (arrows, home, end, page up and down, help, function keys), so each
     * key reaches the host once. The byte count goes to macCharsCount[0] (0 for none) and, when
     * scripts is not null, the script of the bytes to scripts[0].
     */
    public static void processKeyForMacChars(KeyEvent event, short[] scripts, byte[] macChars, int[] macCharsCount) {
        // The count is cleared first, so every early return and every unmatched event reports zero
        // bytes.
        macCharsCount[0] = 0;
        // The script is read before the event type is checked, so scripts[0] is set even when no
        // bytes are produced.
        short script = getKeyScript();
        if (scripts != null) scripts[0] = script;

        if (event.getID() == KeyEvent.KEY_TYPED) {
            char keyChar = event.getKeyChar();
            if (keyChar == KeyEvent.CHAR_UNDEFINED) return;
            // AWT's line feed goes to the host as the Mac return, 0x0D.
            if (keyChar == '\n') keyChar = (char) kReturnCharCode;

            // Characters below 0x80 go out as one byte whatever the keyboard script is. Only
            // higher characters depend on the script.
            if (keyChar < 0x80) {
                macChars[0] = (byte) keyChar;
                macCharsCount[0] = 1;
            } else if (script == smRoman && kMacRoman.newEncoder().canEncode(keyChar)) {
                // canEncode has just passed, so MacRoman encodes the char to exactly one byte and
                // [0] is the whole encoding.
                macChars[0] = String.valueOf(keyChar).getBytes(kMacRoman)[0];
                macCharsCount[0] = 1;
            } else {
                // This overwrites the keyboard script stored above, so the caller reads the two
                // bytes as Unicode, not as script bytes.
                if (scripts != null) scripts[0] = smUnicodeScript;
                // A character the keyboard script cannot hold goes as its UTF-16 code unit, high
                // byte first: U+20AC gives 0x20 then 0xAC. macChars must therefore hold at least
                // two bytes.
                macChars[0] = (byte) (keyChar >> 8);
                macChars[1] = (byte) keyChar;
                macCharsCount[0] = 2;
            }
        } else if (event.getID() == KeyEvent.KEY_PRESSED) {
            int keyCode = event.getKeyCode();
            // AWT's VK_F13 to VK_F24 do not follow on from VK_F1 to VK_F12, so the function keys
            // need two ranges. Every function key gives the same Mac code, 0x10.
            if (keyCode >= KeyEvent.VK_F1 && keyCode <= KeyEvent.VK_F12
                    || keyCode >= KeyEvent.VK_F13 && keyCode <= KeyEvent.VK_F24) {
                macChars[0] = (byte) kFunctionKeyCharCode;
                macCharsCount[0] = 1;
                return;
            }
            for (int i = 0; i < kActionKeyChars.length; i++) {
                if (kActionKeyChars[i][0] == keyCode) {
                    macChars[0] = (byte) kActionKeyChars[i][1];
                    macCharsCount[0] = 1;
                    return;
                }
            }
        }
    }

    /**
     * The AWT character of a character of the host's key text: the Mac return and enter are AWT's
     * line feed, any other character is itself.
     */
    private static char awtChar(char hostChar) {
        // Return (0x0D) and enter (0x03) both become '\n'. The two cannot be told apart
        // afterwards, and processKeyForMacChars sends '\n' back as return.
        if (hostChar == kReturnCharCode || hostChar == kEnterCharCode) return '\n';
        return hostChar;
    }

    /**
     * The AWT character of a Mac character code of the keyboard script, or CHAR_UNDEFINED when it
     * cannot be told.
     */
    private static char mac2awtChar(int macChar) {
        // Codes below 0x80 are read as the same characters in every script.
        if (macChar < 0x80) return awtChar((char) macChar);
        // Only the Roman script is decoded here, one byte through MacRoman. Under any other script
        // a code of 0x80 and above gives CHAR_UNDEFINED, and handleKeys then posts no KEY_TYPED
        // for it.
        if (getKeyScript() == smRoman) return new String(new byte[] { (byte) macChar }, kMacRoman).charAt(0);
        return KeyEvent.CHAR_UNDEFINED;
    }

    // -- key events --

    /**
     * True for the keys that cancel a modal window: escape, and command-period.
     */
    public static boolean isCancelKey(byte asciiCode, byte virtualKeyCode, int modifiers) {
        int macChar = asciiCode & 0xFF;
        // Both the escape character and the escape key are required. Clear also gives 0x1B but
        // does not cancel.
        if (macChar == kEscapeCharCode && (virtualKeyCode & 0xFF) == kEscapeKey) return true;
        // Any key typing '.' with the left command bit set cancels. The virtual key code is not
        // checked here.
        return macChar == '.' && (modifiers & kCmdKey) != 0;
    }

    /**
     * Posts the AWT key events of one host key event to the component. A key down posts
     * KEY_PRESSED and then a KEY_TYPED for each character the key typed (text, else the Mac
     * character code); a key up posts KEY_RELEASED. Keys AWT counts as action keys type nothing,
     * and neither does a key held with command, which is a command and not typing.
     * With no text, character or key code, the call reports modifier keys instead: each modifier
     * bit in modifiers is a modifier key that went down (keyDown) or up.
     */
    public static void handleKeys(Component target, String text, byte asciiCode, byte virtualKeyCode, int modifiers, boolean keyDown) {
        // One timestamp is shared by every event this call posts.
        long when = System.currentTimeMillis();
        // Java bytes are signed; masking gives 0 to 255, so byte -1 becomes 255.
        int macChar = asciiCode & 0xFF;
        int macKeyCode = virtualKeyCode & 0xFF;

        // An all-zero character and key code with no text marks a modifier-only report.
        if (text == null && macChar == 0 && macKeyCode == 0) {
            // Each set bit posts its own event, in kModifierKeys order. For example, command and
            // shift going down together post two KEY_PRESSED events, META first.
            for (int i = 0; i < kModifierKeys.length; i++) {
                if ((modifiers & kModifierKeys[i][0]) != 0) {
                    // A KEY_PRESSED carries only the mask of the key that went down, and a
                    // KEY_RELEASED carries none. Caps lock's mask is 0 in both.
                    VToolkit.postEvent(new KeyEvent(target, keyDown ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, when,
                            keyDown ? kModifierKeys[i][3] : 0, kModifierKeys[i][1], KeyEvent.CHAR_UNDEFINED, kModifierKeys[i][2]));
                }
            }
            return;
        }

        // Empty text counts as none, so charAt(0) below cannot throw and the Mac character code is
        // used instead.
        if (text != null && text.length() == 0) text = null;
        // Only the first char of the text sets the key char and key code of KEY_PRESSED and
        // KEY_RELEASED.
        char keyChar = (text != null) ? awtChar(text.charAt(0)) : mac2awtChar(macChar);

        KeyEvent keyEvent = new KeyEvent(target, keyDown ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, when,
                mac2awtModifiers(modifiers), mac2awtKeycode(macKeyCode, keyChar), keyChar, keyLocation(macKeyCode));
        // Action keys, and keys whose character cannot be told, carry CHAR_UNDEFINED in
        // KEY_PRESSED and KEY_RELEASED. They also post no KEY_TYPED.
        boolean types = !keyEvent.isActionKey() && keyChar != KeyEvent.CHAR_UNDEFINED;
        // The character is cleared only after the event is built, because isActionKey judges the
        // event's key code.
        if (!types) keyEvent.setKeyChar(KeyEvent.CHAR_UNDEFINED);
        VToolkit.postEvent(keyEvent);

        // Only a key down types. With command held, KEY_PRESSED still carries the character, but
        // no KEY_TYPED follows.
        if (keyDown && types && (modifiers & kCmdKey) == 0) {
            if (text == null) text = String.valueOf(keyChar);
            // Each char of the host text becomes one KEY_TYPED, so a key that yields two
            // characters posts two. All of them share the same time and modifiers.
            for (int i = 0; i < text.length(); i++) {
                // AWT requires VK_UNDEFINED as the key code of a KEY_TYPED. Return and enter
                // arrive here as '\n'.
                VToolkit.postEvent(new KeyEvent(target, KeyEvent.KEY_TYPED, when, mac2awtModifiers(modifiers),
                        KeyEvent.VK_UNDEFINED, awtChar(text.charAt(i))));
            }
        }
    }
}
