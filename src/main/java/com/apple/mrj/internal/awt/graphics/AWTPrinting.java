/*
 * Binds one native print adjustment routine from the graphics library; loading the class builds
 * its single linkage instance.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.libraries.libgraphics;
import com.apple.mrj.jdirect.Linker;

public final class AWTPrinting extends Linker implements libgraphics {

    static Object linkage = new AWTPrinting(); // just initializes library

    private AWTPrinting() { super(true); }
    
    public static native int AWTPrintCGAdjustment(int distance);
}
