/*
 * Holds the bytes of a native file reference, built either from an existing struct or by resolving
 * a path string, and turns it back into a java.io.File by going through a URL and its path string.
 */
package com.apple.mrj.macos.toolbox;

import com.apple.buckyball.util.CFStringRef;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.CFBaseFunctions;
import com.apple.mrj.macos.generated.CFURLFunctions;
import com.apple.mrj.macos.generated.FSRefStruct;
import com.apple.mrj.macos.generated.FileFunctions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

public class FSRef
{
  private FSRefStruct fData;

  public FSRef(FSRefStruct theRef)
  {
    fData = theRef;
  }

  /**
   * Encodes fname as UTF-8 and appends a zero byte, so "/tmp" becomes five bytes ending in 0. The
   * lookup runs while holding CarbonLock, which finally releases even when the nonzero-status
   * FileNotFoundException is thrown.
   */
  public FSRef(String fname) throws FileNotFoundException
  {
    byte[] buf;
    try
    {
      buf = fname.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new FileNotFoundException("Could not createFSRef: " + e.getMessage());
    }

    // null-terminated copy of the path
    byte[] buf1 = new byte[buf.length + 1];
    System.arraycopy(buf, 0, buf1, 0, buf.length);
    buf1[buf.length] = 0;
    fData = new FSRefStruct();

    int err;
    try
    {
      CarbonLock.acquire();
      err = FileFunctions.FSPathMakeRef(buf1, fData, null);
      if (err != 0)
      {
        throw new FileNotFoundException("Could not create FSRef (" + err + "): " + fname + " does not exist");
      }
    }

    finally
    {
      CarbonLock.release();
    }
  }

  /**
   * Returns null if either native step yields 0. The URL is released on both later exits.
   */
  public File getFile()
  {
    int url = CFURLFunctions.CFURLCreateFromFSRef(0, fData.getArray());
    if (url == 0) return null;
    int path = CFURLFunctions.CFURLCopyFileSystemPath(url, 0);
    if (path == 0)
    {
      CFBaseFunctions.CFRelease(url);
      return null;
    }

    CFStringRef pathString = new CFStringRef(path);
    File file = new File(pathString.asString());
    CFBaseFunctions.CFRelease(url);
    return file;
  }

  /**
   * Package-private so AEDesc can reach the raw struct.
   */
  FSRefStruct getFSRef()
  {
    return fData;
  }
}
