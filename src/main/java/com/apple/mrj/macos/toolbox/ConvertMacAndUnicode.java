package com.apple.mrj.macos.toolbox;

/**
 * Converts text in the encoding of a Mac script to Unicode chars.
 */
public class ConvertMacAndUnicode
{
  /**
   * Decodes macLength bytes of macChars, from macOffset on, in the encoding of the script (a
   * negative code such as smSystemScript, -1, means the system script), into uniChars. At most
   * uniByteLength / 2 chars are written, and never more than uniChars holds; returns the number
   * written.
   */
  public static int ConvertMacintoshCodeToUnicodes(char[] uniChars, int macLength, byte[] macChars, int uniByteLength, int macOffset, short script)
  {
    String text = new String(macChars, macOffset, macLength, TranslateString.charsetForScript(script));
    // Example: 10 decoded chars, uniByteLength 12 and a 20-char array give min(10, min(6, 20)) = 6
    // chars.
    int count = Math.min(text.length(), Math.min(uniByteLength / 2, uniChars.length));
    text.getChars(0, count, uniChars, 0);
    return count;
  }
}
