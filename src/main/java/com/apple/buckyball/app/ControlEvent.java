/*
 * Wraps a control-class Carbon event, reading its control reference, part code and key modifiers
 * as integer parameters.
 */
package com.apple.buckyball.app;

import com.apple.buckyball.util.Token;

public class ControlEvent extends Event {
    ControlEvent(int callRef, int eventRef, boolean owner) {
        super(callRef, eventRef, owner, kEventClass);
        // The control is looked up once, here; getControl only returns this cached result.
        fControl = Control.getControlFromRef(getControlRef());
    }

    public Control getControl() {
        return fControl;
    }

    // kEventParamDirectObject '----', typeControlRef 'ctrl'
    public int getControlRef() {
        return getParameterInt(757935405, 1668575852);
    }

    // kEventParamControlPart / typeControlPartCode 'cprt'
    public int getControlPart() {
        return getParameterInt(1668313716, 1668313716);
    }
    
    // kEventParamKeyModifiers 'kmod', typeUInt32 'magn'
    public int getModifiers() {
        return getParameterInt(1802334052, 1835100014);
    }

    public static final Token kEventClass = Token.of(1668183148);
    private Control fControl;
}
