/*
 * Maps input-event modifier flags, ignoring the first mouse button, to a drag-and-drop action
 * constant.
 */
package com.apple.mrj.internal.awt.events;

import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;

public class DragActions {
  private static final int BUTTON_MASK = InputEvent.BUTTON1_MASK;

  private DragActions() {
    // do not instantiate me
  }

  /**
   * Alt plus meta gives link, alt alone gives move, alt with shift gives copy, and no alt gives
   * copy.
   */
  public static int getActionForModifiers(final int pModifiers) {
    final int mods = pModifiers & ~BUTTON_MASK;

    if ((mods & InputEvent.ALT_MASK) != 0) {
      // any modifier besides alt and meta falls back to copy
      if ((mods & ~(InputEvent.META_MASK | InputEvent.ALT_MASK)) != 0)
        return DnDConstants.ACTION_COPY;
      if ((mods & InputEvent.META_MASK) != 0)
        return DnDConstants.ACTION_LINK;

      return DnDConstants.ACTION_MOVE;
    } else
      return DnDConstants.ACTION_COPY;
  }
}
