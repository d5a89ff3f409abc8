package com.apple.mrj.macos.toolbox;

import com.apple.mrj.jdirect.Struct;
import com.apple.mrj.macos.generated.MemoryFunctions;

/**
 * A relocatable block of the Memory Manager, read and written in place as a struct. The block may
 * move when it is resized, so every access goes through the handle's master pointer again.
 */
public class Handle extends Struct
{
  private int fHandle;

  public Handle(int handle)
  {
    fHandle = handle;
  }

  public int getHandleSize()
  {
    return MemoryFunctions.GetHandleSize(fHandle);
  }

  public void setHandleSize(int size)
  {
    MemoryFunctions.SetHandleSize(fHandle, size);
  }

  public byte getByteAt(int offset)
  {
    return block(offset).getByteAt(offset);
  }

  public void setByteAt(int offset, byte value)
  {
    block(offset).setByteAt(offset, value);
  }

  public byte readByteAt(int offset)
  {
    return getByteAt(offset);
  }

  /**
   * Reads the UTF-16 char stored at a byte offset, high byte first.
   */
  public char readCharAt(int offset)
  {
    // The cast keeps all 16 bits. A stored 0xFFFF reads back as char 0xFFFF, not as -1.
    return (char) getShortAt(offset);
  }

  /**
   * Writes a UTF-16 char at a byte offset, high byte first.
   */
  public void writeCharAt(int offset, char value)
  {
    setShortAt(offset, (short) value);
  }

  /**
   * Frees the block; the handle must not be used afterwards.
   */
  public void dispose()
  {
    MemoryFunctions.DisposeHandle(fHandle);
    fHandle = 0;
  }

  /**
   * The block where the master pointer now points, large enough to reach offset.
   */
  private DataPointer block(int offset)
  {
    // The handle addresses the master pointer, whose first 4 bytes hold the block's current
    // address.
    int masterPointer = new DataPointer(fHandle, 4).getIntAt(0);
    // Example: offset 6 gives a 7-byte view, covering bytes 0 to 6.
    return new DataPointer(masterPointer, offset + 1);
  }
}
