/*
 * Wraps a navigation dialog reference as an opaque int pointer and exposes no fields.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

public class NavDialogRefOpaque extends OpaqueStruct {

	public NavDialogRefOpaque(int pointer) {
		super(pointer);
	}

}
