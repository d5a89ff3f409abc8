package com.apple.mrj.macos.toolbox;

/**
 * Thrown when a toolbox call fails; carries the OS error number the call returned.
 */
public class MacOSError extends RuntimeException
{
  private final int fErrorNumber;

  /**
   * The error number is appended to the message, e.g. "Error from Drag Manager (-1854)".
   */
  public MacOSError(int errorNumber, String message)
  {
    super(message + " (" + errorNumber + ")");
    fErrorNumber = errorNumber;
  }

  public int getErrorNumber()
  {
    return fErrorNumber;
  }

  /**
   * Throws a MacOSError for any result other than noErr (0).
   */
  public static void checkResult(int result)
  {
    // Any nonzero result throws, positive values included, not only the negative error codes.
    if (result != 0)
    {
      throw new MacOSError(result, "Mac OS error");
    }
  }
}
