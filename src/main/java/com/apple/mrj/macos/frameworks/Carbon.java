package com.apple.mrj.macos.frameworks;

/**
 * Names the library that a binding class (a Linker subclass that implements this interface) binds
 * its native methods to: the Carbon framework (toolbox managers: windows, menus, controls, events, drag, navigation).
 */
public interface Carbon {
}
