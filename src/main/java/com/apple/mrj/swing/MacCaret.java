package com.apple.mrj.swing;

import javax.swing.plaf.UIResource;
import javax.swing.text.DefaultCaret;

/**
 * The caret of the text components without text drag and drop: Swing's default caret.
 */
public class MacCaret extends DefaultCaret implements UIResource
{
}
