package com.apple.mrj.macos.toolbox;

import com.apple.mrj.jdirect.PointerStruct;

/**
 * A view of size bytes of native memory at an address that the toolbox handed over, to be read
 * (or copied) as a struct.
 */
public class DataPointer extends PointerStruct
{
  public DataPointer(int address, int size)
  {
    super(address);
  }
}
