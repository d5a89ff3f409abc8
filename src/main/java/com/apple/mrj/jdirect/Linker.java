package com.apple.mrj.jdirect;

/**
 * Base class of the binding classes (the *Functions classes). Each binding creates one instance of
 * itself when it initializes; the host binds the class's native methods to the library that the
 * framework interface it implements names.
 */
public class Linker {

	/**
	 * The form for bindings that pass no flag; their native methods are bound the same way.
	 */
	protected Linker() {
	}

	/**
	 * The form that the runtime's own library bindings (libgraphics) use. The flag is for the
	 * host; the native methods are bound the same way whatever it holds.
	 */
	protected Linker(boolean flag) {
	}

}
