/*
 * Registers a Java callback for native toolbox messages. A ToolboxListenerInterface implementation
 * is wrapped in a ToolboxListenerClosure, and the int from its getProc() is passed with a message
 * mask and refcon to the native RegisterToolboxListener.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.jdirect.MethodClosure;
import com.apple.mrj.macos.frameworks.Carbon;

public class AWTToolboxListener extends Linker implements Carbon {

	/**
	 * Created once, when the class initializes; the instance is held only by this field.
	 */
	private static Object linkage = new AWTToolboxListener();
	
	public static final int kToolboxMessageAppleAquaColorVariantChanged	= 0x61616376;	/* 'aacv' */
	public static final int	kToolboxMessageScrollBarVariantChanged		= 0x73636C76;	/* 'sclv' */
	public static final int	kToolboxMessageKeyboardUIModeChanged		= 0x6B75696D;	/* 'kuim' */
  
  public static int RegisterToolboxListener(ToolboxListenerClosure doToolboxListener, int messageMask, int messageHandlerRefcon) {
    // Hands the closure's getProc() value to the native overload in place of a Java object.
    return RegisterToolboxListener(doToolboxListener.getProc(), messageMask, messageHandlerRefcon);
  }

  public static native int RegisterToolboxListener(int toolboxMessageHandler, int messageMask, int messageHandlerRefcon);



  // protocol to marshal
  public interface ToolboxListenerInterface {
    void ToolboxListener(int messageType, int message, int messageHandlerRefcon);
  }

  public final static class ToolboxListenerClosure extends MethodClosure {
    public ToolboxListenerClosure(AWTToolboxListener.ToolboxListenerInterface callback) {
      // The descriptor "(III)V" matches ToolboxListener's three int parameters and void return.
      super(callback, "ToolboxListener", "(III)V");
    }
  }

}
