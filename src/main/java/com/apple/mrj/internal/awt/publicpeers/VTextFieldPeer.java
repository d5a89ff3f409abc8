/*
 * Backs an AWT TextField with a native text object. initialize applies any echo character and sets
 * the 'wwrs' control to 1, and setEchoChar converts the echo character to script bytes for the
 * native echo mode. Key handling turns Return-like keys into an ActionEvent carrying the field's
 * text and drops tabs. Sizes come from font metrics plus fixed margins, and preferred sizes equal
 * minimum ones.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.MacTextEditorFunctions;
import com.apple.mrj.macos.generated.TXNControlDataStruct;
import com.apple.mrj.macos.toolbox.TranslateString;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.peer.TextFieldPeer;
import java.util.Locale;

public class VTextFieldPeer extends VTextComponentPeer implements TextFieldPeer, ToolkitPeer {
    static final int kHorizMargin = 6;
    static final int kVertiMargin = 6;

    protected VTextFieldPeer(Component target) {
        super(target);

        fDisableText = true;
    }

    public synchronized void initialize() {
        super.initialize();

        TextField textfield = (TextField) fComponent;

        // The echo character is applied after the superclass initializes and again in setFont
        // after each font change.
        if (textfield.echoCharIsSet()) {
            setEchoCharacter(textfield.getEchoChar());
        }

        sync();
        try {
            CarbonLock.acquire();
            setPort();
            // 'wwrs' control set to 1
            int[] controlTag = {2004316787};
            TXNControlDataStruct controlData = new TXNControlDataStruct();
            controlData.setSValue(1);
            MacTextEditorFunctions.TXNSetTXNObjectControls(fTXNObject, false, 1, controlTag, controlData.getArray());
        } finally {
            CarbonLock.release();
        }
    }

    public void setFont(Font font) {
        super.setFont(font);

        TextField textfield = (TextField) fComponent;

        if (textfield.echoCharIsSet()) {
            setEchoCharacter(textfield.getEchoChar());
        }
    }

    public void setEchoChar(char c) {
        sync();
        try {
            CarbonLock.acquire();
            char[] src = {c};
            // toBytes returns the converted bytes in cbuf and the script code in script[0].
            byte[] cbuf = new byte[6];
            short[] script = {0};
            int len = TranslateString.toBytes(src, cbuf, 0, Locale.getDefault(), script, true);
            // One byte becomes the echo value directly. Two or more bytes combine the first two as
            // high and low byte, so 0x81 then 0x40 gives 0x8140.
            char echo = (char) (cbuf[0] & 0xFF);
            // cbuf[1] is a signed byte, so it is masked to its unsigned value before it is
            // added.
            if (len != 1) echo = (char) ((char) (echo << 8) + (cbuf[1] & 0xFF));

            setPort();

            // Passes the script code that toBytes returned.
            MacTextEditorFunctions.TXNEchoMode(fTXNObject, echo, script[0], true);
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Sized to the current text: text 21 wide with font height 12 gives 27 by 18, and empty text
     * gives only the margins in width.
     */
    public Dimension getMinimumSize() {
        Font font = getFont();

        FontMetrics metrics = getFontMetrics(font);

        return new Dimension(metrics.stringWidth(((TextField) fComponent).getText()) + kHorizMargin, metrics.getHeight() + kVertiMargin);
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    /**
     * Sized by column count: charWidth 7 and 10 columns give 7 * 10 * 110 / 100 = 77, plus 6, for
     * 83 wide.
     */
    public Dimension getMinimumSize(int i) {
        Font font = getFont();

        FontMetrics metrics = getFontMetrics(font);

        int width = metrics.charWidth('9');
        width = width * i * 110 / 100; // add 10% margin
        int height = metrics.getHeight() + kVertiMargin;

        return new Dimension(width + kHorizMargin, height);
    }

    public Dimension getPreferredSize(int i) {
        return getMinimumSize(i);
    }

    /**
     * hitTE is forced false whenever an echo character is set, before the superclass sees it.
     */
    boolean handleCommandKeys(KeyEvent event, boolean hitTE) {
        if (((TextField) fComponent).echoCharIsSet())
            hitTE = false;
        return super.handleCommandKeys(event, hitTE);
    }

    /**
     * keyCode[0] is cleared for every key. A tab is neither acted on nor passed on. Any other key,
     * including a non-KEY_TYPED event for the Return-like characters, goes to the superclass.
     */
    protected void processKeyForMacChars(KeyEvent event, short[] keyScript, byte[] macChars, int[] keyCode) {
        keyCode[0] = 0;

        // Line/paragraph separators, return, newline and enter fire the action
        char keyChar = event.getKeyChar();
        if (event.getID() == KeyEvent.KEY_TYPED && (keyChar == '\u2029' || keyChar == '\u2028' || keyChar == 0x0d || keyChar == 0x0a || keyChar == 0x03)) {
            action();
        } else if (keyChar != '\t') {
            // Process normally
            super.processKeyForMacChars(event, keyScript, macChars, keyCode);
        }
    }

    /**
     * The action command is the field's text at the moment the event is built.
     */
    public void action() {
        postEventForComponent(new ActionEvent(
                fComponent,
                ActionEvent.ACTION_PERFORMED,
                ((TextField) fComponent).getText()));
    }

    /**
     * Old-API names that delegate to the newer methods.
     */
    public void setEchoCharacter(char c) {
        setEchoChar(c);
    }

    public Dimension minimumSize(int i) {
        return getMinimumSize(i);
    }

    public Dimension preferredSize(int i) {
        return getPreferredSize(i);
    }
}
