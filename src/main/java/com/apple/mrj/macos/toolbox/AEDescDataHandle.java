package com.apple.mrj.macos.toolbox;

/**
 * The data of a descriptor, read in place through the descriptor's data handle.
 */
public class AEDescDataHandle extends Handle
{
  /**
   * The data handle is the second field of the descriptor, at offset 4.
   */
  public AEDescDataHandle(AEDesc desc)
  {
    // Offset 0 holds the 4-byte descriptor type, which is skipped.
    super(desc.getIntAt(4));
  }
}
