package com.apple.mrj.macos.toolbox;

import com.apple.mrj.jdirect.Struct;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.FInfoStruct;
import com.apple.mrj.macos.generated.FSRefStruct;
import com.apple.mrj.macos.generated.FSSpecStruct;
import com.apple.mrj.macos.generated.FileFunctions;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Holds an FSSpecStruct; reads and writes the file's Finder info, and toFile turns it into a
 * java.io.File.
 */
public class FSSpec
{
  private FSSpecStruct fData;

  public FSSpec(FSSpecStruct theSpec)
  {
    // The struct is held, not copied, so a later change made through theSpec shows here too.
    fData = theSpec;
  }

  /**
   * Copies the FSSpec record that starts at offset in parent.
   */
  public FSSpec(Struct parent, int offset)
  {
    fData = new FSSpecStruct(parent, offset);
  }

  /**
   * Builds the spec of an existing file: the path is resolved to an FSRef (FileNotFoundException
   * when it does not resolve), and the catalog gives its FSSpec; a catalog error is thrown as
   * MacOSError.
   */
  public FSSpec(File file) throws FileNotFoundException
  {
    // Made absolute first, so a relative path does not depend on how the current directory is
    // resolved later.
    FSRef ref = new FSRef(file.getAbsolutePath());
    fData = new FSSpecStruct();
    int err;
    try
    {
      // The catalog call runs under the Carbon lock, and finally releases it even when the call
      // throws.
      CarbonLock.acquire();
      // no catalog info, name or parent asked for (kFSCatInfoNone), only the spec
      err = FileFunctions.FSGetCatalogInfo(ref.getFSRef().getArray(), 0, (byte[]) null, (byte[]) null, fData.getArray(), (byte[]) null);
    }
    finally
    {
      CarbonLock.release();
    }
    // Checked after release, so a thrown MacOSError never leaves the lock held.
    MacOSError.checkResult(err);
  }

  /**
   * The file's Finder info; an error is thrown as MacOSError.
   */
  public FInfoStruct getFInfo()
  {
    FInfoStruct info = new FInfoStruct();
    MacOSError.checkResult(FileFunctions.FSpGetFInfo(fData, info));
    return info;
  }

  /**
   * Writes the Finder info back to the file; an error is thrown as MacOSError.
   */
  public void setFInfo(FInfoStruct info)
  {
    MacOSError.checkResult(FileFunctions.FSpSetFInfo(fData, info));
  }

  /**
   * The file type from the Finder info.
   */
  public int getType()
  {
    // Each call fetches the Finder info again, so calling getType and then getCreator makes two
    // calls.
    return getFInfo().getFdType();
  }

  /**
   * The creator from the Finder info.
   */
  public int getCreator()
  {
    return getFInfo().getFdCreator();
  }

  /**
   * Returns null when the spec cannot be turned into an FSRef or the FSRef into a path.
   */
  public File toFile()
  {
    FSRefStruct ref = new FSRefStruct();
    // A nonzero result, such as from a spec of a file that does not exist, gives null.
    if (FileFunctions.FSpMakeFSRef(fData, ref) != 0)
    {
      return null;
    }
    return new FSRef(ref).getFile();
  }

  FSSpecStruct getFSSpec()
  {
    return fData;
  }
}
