package com.apple.mrj.internal.libraries;

/**
 * Names the library that a binding class (a Linker subclass that implements this interface) binds
 * its native methods to: the runtime's graphics library.
 */
public interface libgraphics {
}
