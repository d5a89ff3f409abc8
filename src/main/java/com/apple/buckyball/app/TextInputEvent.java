package com.apple.buckyball.app;

import com.apple.buckyball.util.Token;
import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.macos.generated.TextRangeStruct;

/**
 * A text input event, sent by the Text Services Manager to the input method of the focused text:
 * the inline input text with its update, highlight and pin ranges, or the raw key event whose
 * text no input method took.
 */
public class TextInputEvent extends Event {
    /**
     * owner true means this object must release the event.
     */
    TextInputEvent(int callRef, int eventRef, boolean owner) {
        super(callRef, eventRef, owner, kEventClass);
    }

    /** The reference constant of the TSM document the event is for */
    public int getRefCon() {
        // 'tsrc' parameter of type 'long'
        return getParameterInt(1953722979, 1819242087);
    }

    /** The inline input text */
    public String getText() {
        // 'tstx' parameter of type 'utxt'
        return getParameterUnicode(1953723512);
    }

    /** The (delete, insert) range pairs that update the inline input text, or null if it has none */
    public TextRangeStruct[] getUpdateRanges() {
        // 'tsup'
        return getRanges(1953723760);
    }

    /** The highlight ranges of the inline input text, or null if it has none */
    public TextRangeStruct[] getHiliteRanges() {
        // 'tshi'
        return getRanges(1953720425);
    }

    /** The range of the inline input text to keep in view, or null if it has none */
    public TextRangeStruct getPinRange() {
        // checkForParameter fills size with the parameter's byte size, which getParameter then
        // reads.
        int[] size = new int[1];
        // 'tspn' parameter of type 'txrn'
        if (!checkForParameter(1953722478, 1954050670, size)) {
            // A missing pin range gives null, not an empty range.
            return null;
        }
        TextRangeStruct range = new TextRangeStruct();
        getParameter(1953722478, 1954050670, size, range.getArray());
        return range;
    }

    /** The raw keyboard event whose text this event carries */
    public KeyEvent getKeyEvent() {
        // 'tske' parameter of type 'evrf'; the key event belongs to this event
        return new KeyEvent(0, getParameterInt(1953721189, 1702261350), false);
    }

    /**
     * A text range array parameter: a count of ranges, then the ranges, each read into a
     * TextRangeStruct.
     */
    private TextRangeStruct[] getRanges(int name) {
        int[] size = new int[1];
        // typeTextRangeArray 'tray'
        if (!checkForParameter(name, 1953653113, size)) {
            // Null, not an empty array, when the event lacks this parameter.
            return null;
        }
        // The buffer is exactly the size the parameter reported.
        ByteArrayStruct array = new ByteArrayStruct(size[0]);
        getParameter(name, 1953653113, size, array.getArray());
        // The first short is the range count. Ranges follow from byte 2, each sizeOfTextRange
        // bytes long, so range i = 2 starts at 2 + 2 * sizeOfTextRange.
        TextRangeStruct[] ranges = new TextRangeStruct[array.getShortAt(0)];
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = new TextRangeStruct(array, 2 + i * TextRangeStruct.sizeOfTextRange);
        }
        return ranges;
    }

    // 'text'
    public static final Token kEventClass = Token.of(1952807028);
}
