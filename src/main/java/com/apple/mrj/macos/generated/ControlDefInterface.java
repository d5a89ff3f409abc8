package com.apple.mrj.macos.generated;

/**
 * Callback for a custom control definition. The control arrives as a raw pointer, not wrapped.
 */
public interface ControlDefInterface {
	/**
	 * @param varCode The variation code of the control.
	 * @param theControl The control that the message is for.
	 * @param message The control definition message.
	 * @param param Data that depends on the message: a value, or a pointer to a record.
	 * @return A result that depends on the message.
	 */
	int ControlDef(short varCode, int theControl, short message, int param);

}
