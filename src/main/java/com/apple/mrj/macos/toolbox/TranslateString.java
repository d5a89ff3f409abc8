package com.apple.mrj.macos.toolbox;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Converts between Java strings and the byte strings of the toolbox: text in the encoding of a
 * Mac script, Pascal strings (a length byte, then at most 255 bytes) and UTF-8 C strings.
 */
public class TranslateString
{
  /**
   * The scripts tried, in this order, when the text may go into any script.
   */
  private static final int[] kScripts = { 0, 1, 2, 3, 4, 5, 6, 7, 21, 25, 29 };

  /**
   * The JDK charset that reads and writes the text of a Mac script. smRoman (0), the negative
   * codes (smSystemScript -1, smCurrentScript -2, "don't care" -128) and any script not listed
   * give Mac Roman, the system script here.
   */
  static Charset charsetForScript(int script)
  {
    // Charset.forName throws UnsupportedCharsetException when the JDK lacks one of these extended
    // charsets; nothing here catches it.
    switch (script)
    {
      case 1:  return Charset.forName("Shift_JIS");          // smJapanese
      case 2:  return Charset.forName("Big5");               // smTradChinese
      case 3:  return Charset.forName("EUC-KR");             // smKorean
      case 4:  return Charset.forName("x-MacArabic");        // smArabic
      case 5:  return Charset.forName("x-MacHebrew");        // smHebrew
      case 6:  return Charset.forName("x-MacGreek");         // smGreek
      case 7:  return Charset.forName("x-MacCyrillic");      // smCyrillic
      case 21: return Charset.forName("x-MacThai");          // smThai
      case 25: return Charset.forName("GB2312");             // smSimpChinese
      case 29: return Charset.forName("x-MacCentralEurope"); // smCentralEuroRoman
      default: return Charset.forName("x-MacRoman");         // smRoman
    }
  }

  /**
   * The script whose encoding a locale's text is usually in; smRoman (0) for any language not
   * listed.
   */
  static int scriptForLocale(Locale locale)
  {
    String language = locale.getLanguage();
    if (language.equals("ja")) return 1;
    if (language.equals("zh"))
    {
      String country = locale.getCountry();
      // Taiwan and Hong Kong get traditional Chinese (2). Any other zh locale, including one with
      // no country, gets simplified Chinese (25).
      return (country.equals("TW") || country.equals("HK")) ? 2 : 25;
    }
    if (language.equals("ko")) return 3;
    if (language.equals("ar")) return 4;
    // Locale has long reported Hebrew as "iw", so both codes are matched.
    if (language.equals("he") || language.equals("iw")) return 5;
    if (language.equals("el")) return 6;
    if (language.equals("ru") || language.equals("uk") || language.equals("be") || language.equals("bg")
            || language.equals("sr") || language.equals("mk")) return 7;
    if (language.equals("th")) return 21;
    if (language.equals("cs") || language.equals("pl") || language.equals("hu") || language.equals("sk")) return 29;
    return 0;
  }

  /**
   * Encodes chars in the preferred script. When anyScript is true and the preferred script cannot
   * hold every char, the scripts are tried in turn and the first that can is used; when none can,
   * or anyScript is false, the preferred script is used and the chars it lacks become its
   * replacement byte. script[0] receives the script used.
   */
  private static byte[] encode(CharBuffer chars, int preferred, short[] script, boolean anyScript)
  {
    int used = preferred;
    // The preferred script is tried first, so text it can hold never moves to another script.
    byte[] bytes = tryEncode(chars, preferred);
    if (bytes == null && anyScript)
    {
      // The order of kScripts decides the result: the first script that holds every char wins,
      // even where a later one would suit the text better.
      for (int i = 0; i < kScripts.length && bytes == null; i++)
      {
        used = kScripts[i];
        bytes = tryEncode(chars, used);
      }
    }
    if (bytes == null)
    {
      used = preferred;
      // Charset.encode replaces unmappable chars with the charset's replacement bytes instead of
      // failing. duplicate() leaves the position of chars untouched for the caller.
      ByteBuffer out = charsetForScript(preferred).encode(chars.duplicate());
      bytes = new byte[out.remaining()];
      out.get(bytes);
    }
    // The (short) cast is exact, because the script used is preferred or an entry of kScripts.
    script[0] = (short) used;
    return bytes;
  }

  /**
   * The chars in the script's encoding, or null when the script cannot hold all of them.
   */
  private static byte[] tryEncode(CharBuffer chars, int script)
  {
    // REPORT makes a char the charset lacks throw instead of being replaced, so null from here
    // means the script cannot hold the text.
    CharsetEncoder encoder = charsetForScript(script).newEncoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT);
    try
    {
      // Each attempt encodes a duplicate, so every script starts from the same position; encoding
      // consumes the buffer it reads.
      ByteBuffer out = encoder.encode(chars.duplicate());
      byte[] bytes = new byte[out.remaining()];
      out.get(bytes);
      return bytes;
    }
    catch (CharacterCodingException e)
    {
      return null;
    }
  }

  /**
   * The string as a Pascal string in a script's encoding, for toolbox calls that take a Str255.
   * script[0] names the script on entry (a negative code means any, starting with the system
   * script) and receives the script used; see encode for anyScript. Bytes past 255 are dropped.
   */
  public static byte[] asPascalBytes(String s, short[] script, boolean anyScript)
  {
    // A negative code starts from smRoman (0). script[0] is then overwritten with the script
    // actually used.
    int preferred = script[0] >= 0 ? script[0] : 0;
    byte[] bytes = encode(CharBuffer.wrap(s), preferred, script, anyScript);
    // The cut is by byte, not by char. 300 encoded bytes give a length byte of 255 and a 256-byte
    // array.
    int length = Math.min(bytes.length, 255);
    byte[] pascal = new byte[length + 1];
    // A length of 128 to 255 is stored as a negative byte; readers mask it with 0xFF.
    pascal[0] = (byte) length;
    System.arraycopy(bytes, 0, pascal, 1, length);
    return pascal;
  }

  /**
   * Reads a Pascal string (a length byte, then the text) in a script's encoding; the result is
   * interned.
   */
  public static String pascalByteArrayToString(byte[] pascal, int script)
  {
    // The & 0xFF undoes the sign of the length byte, so lengths 128 to 255 read correctly.
    int length = pascal[0] & 0xFF;
    return new String(pascal, 1, length, charsetForScript(script)).intern();
  }

  /**
   * Writes the chars as UTF-8 into dst from offset on and returns the number of bytes written.
   * No terminating zero is added.
   */
  public static int toBytes(char[] src, byte[] dst, int offset)
  {
    byte[] bytes = new String(src).getBytes(StandardCharsets.UTF_8);
    // dst must have room for bytes.length bytes from offset on, or arraycopy throws
    // IndexOutOfBoundsException. A char takes at most 3 UTF-8 bytes, so 10 chars need at most 30.
    System.arraycopy(bytes, 0, dst, offset, bytes.length);
    return bytes.length;
  }

  /**
   * Writes the chars into dst from offset on, in the encoding of the locale's script (see encode
   * for anyScript), and returns the number of bytes written; script[0] receives the script used.
   */
  public static int toBytes(char[] src, byte[] dst, int offset, Locale locale, short[] script, boolean anyScript)
  {
    // The locale only picks the preferred script; with anyScript the text may end up in another,
    // which is reported in script[0].
    byte[] bytes = encode(CharBuffer.wrap(src), scriptForLocale(locale), script, anyScript);
    System.arraycopy(bytes, 0, dst, offset, bytes.length);
    return bytes.length;
  }
}
