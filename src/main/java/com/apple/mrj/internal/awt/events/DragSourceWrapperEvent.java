/*
 * Carries a drag-source event and a type code. On dispatch it calls the matching method of the
 * DragSourceContext it was built with, so drag-source callbacks run from the event queue.
 */
package com.apple.mrj.internal.awt.events;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

/**
 * Wrapper that delivers a DragSourceEvent to its listener when dispatched.
 */
class DragSourceWrapperEvent extends AWTEvent implements ActiveEvent {

  private final DragSourceEvent dse;

  private final DragSourceListener listener;

  /**
   * Holds one of the constants below. It picks which listener method dispatch calls, and so which
   * subtype dse must have.
   */
  private final int eventType;

  public static final int NONE = 0;
  public static final int ENTER = 1;
  public static final int MOTION = 2;
  public static final int GESTURE_CHANGE = 3;
  public static final int EXIT = 4;
  public static final int FINISH = 5;

  public DragSourceWrapperEvent(final DragSourceContext pListener,
      final DragSourceEvent pDse, final int pEventType) {
    super(pListener, 2005);
    listener = pListener;
    dse = pDse;
    eventType = pEventType;
  }

  public void dispatch() {
    // The casts need the code to match the event subtype: ENTER, MOTION and GESTURE_CHANGE need a
    // DragSourceDragEvent and FINISH a DragSourceDropEvent, or a ClassCastException is thrown.
    // NONE and unknown codes do nothing.
    switch (eventType) {
    case ENTER:
      listener.dragEnter((DragSourceDragEvent) dse);
      break;
    case MOTION:
      listener.dragOver((DragSourceDragEvent) dse);
      break;
    case GESTURE_CHANGE:
      listener.dropActionChanged((DragSourceDragEvent) dse);
      break;
    case EXIT: {
      listener.dragExit(dse);
    }
      break;
    case FINISH: {
      // a drag exit always precedes the end of the drop
      listener.dragExit(dse);
      listener.dragDropEnd((DragSourceDropEvent) dse);
    }
      break;
    case NONE:
    default:
      break;
    }
  }

}
