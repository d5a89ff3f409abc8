/*
 * Wraps an 8-byte record: a short part at byte 0, a short action at byte 2 and an int sound kind
 * at byte 4, all accessed through ByteArrayStruct's typed getters and setters.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.jdirect.Struct;

class ControlGetSoundRecStruct extends ByteArrayStruct {

	public static final int sizeOfScrollbarGetSoundRec = 8;
	
	public ControlGetSoundRecStruct() {
		super(sizeOfScrollbarGetSoundRec);
	}

	public ControlGetSoundRecStruct(Struct a, int offset) {
		super(sizeOfScrollbarGetSoundRec);

		// Fills this record from the 8 bytes of a that start at offset.
		this.setBytesAt(0, a.getBytesAt(offset, sizeOfScrollbarGetSoundRec));
	}

	/**
	 * Lets subclasses allocate a larger buffer while keeping these field offsets.
	 */
	protected ControlGetSoundRecStruct(int size) {
		super(size);
	}
  
	public final short getPart() {
		return getShortAt(0);
	}
	
	public final void setPart(short pPart) {
		setShortAt(0, pPart);
	}
	
	public final short getAction() {
		return getShortAt(2);
	}
	
	public final void setAction(short pAction) {
		setShortAt(2, pAction);
	}
	
	public final int getSoundKind() {
		return getIntAt(4);
	}
	
	public final void setSoundKind(int pSoundKind) {
		setIntAt(4, pSoundKind);
	}

	/**
	 * Returns all 8 bytes as one long, covering part, action and sound kind together.
	 */
	public long getValue() {
		return this.getLongAt(0);
	}
}
