package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * A byte[] that represents an array of ScrapFlavorInfoEntries
 * <p>
 * struct ScrapFlavorInfoArray {
 *	ScrapFlavorInfoEntry[]
 *	};
 * </p>
 */
class ScrapFlavorInfoArray extends ByteArrayStruct
{

/**
 * Each entry takes 8 bytes: a 4-byte flavor type, then 4-byte flags. For example, entry 3 has its
 * type at offset 24 and its flags at 28.
 */
public ScrapFlavorInfoArray(int entries)
{ super(entries * 8); }

public final int getFlavorType(int entry)
{ return getIntAt(entry * 8); }

public final int getFlavorFlags(int entry)
{ return getIntAt(entry * 8 + 4); }

}
