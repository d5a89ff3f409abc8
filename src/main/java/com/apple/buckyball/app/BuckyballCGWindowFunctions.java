/*
 * Exposes a native window-visibility query as a boolean, true only when GetWindowIsVisible returns
 * 1; the static linkage instance is built when the class loads.
 */
package com.apple.buckyball.app;

import com.apple.mrj.internal.libraries.libgraphics;
import com.apple.mrj.jdirect.Linker;

final class BuckyballCGWindowFunctions extends Linker implements libgraphics
{
	private native static int GetWindowIsVisible(int wptr);
	
    static boolean CGGetWindowIsVisible(int windowRef)
    {
    	return (GetWindowIsVisible(windowRef) == 1);
    }
    
    private BuckyballCGWindowFunctions()
    { 
        super(false); 
    }

	static Object linkage = new BuckyballCGWindowFunctions();
}
