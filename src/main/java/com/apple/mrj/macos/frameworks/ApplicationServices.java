package com.apple.mrj.macos.frameworks;

/**
 * Names the library that a binding class (a Linker subclass that implements this interface) binds
 * its native methods to: the ApplicationServices framework (QuickDraw, CoreGraphics, ATS, printing, Apple events).
 */
public interface ApplicationServices {
}
