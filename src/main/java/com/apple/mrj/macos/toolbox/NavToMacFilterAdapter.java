package com.apple.mrj.macos.toolbox;

import com.apple.mrj.macos.generated.NavFileOrFolderInfoStruct;
import com.apple.mrj.macos.generated.NavObjectFilterInterface;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Object filter for the navigation dialogs that asks a java.io.FilenameFilter which files to show.
 */
class NavToMacFilterAdapter implements NavObjectFilterInterface
{
  private FilenameFilter fFilter;

  public NavToMacFilterAdapter(FilenameFilter filter)
  {
    fFilter = filter;
  }

  /**
   * theItem points to the item's descriptor and info to its file-or-folder info. Folders are
   * always shown, so the user can move through them; a file is shown when the filter accepts its
   * directory and name, or when it cannot be turned into a File for the filter to judge.
   */
  public boolean NavObjectFilter(int theItem, int info, int callBackUD, short filterMode)
  {
    // Folders are checked first, so a filter that rejects directories cannot hide the way to the
    // files inside them.
    if (new NavFileOrFolderInfoStruct(info).getIsFolder())
    {
      return true;
    }
    FSRef ref = AEDesc.ConstructFromPointer(theItem).toFSRef();
    // An item with no FSRef, or whose FSRef gives no File, is shown.
    File file = (ref == null) ? null : ref.getFile();
    if (file == null)
    {
      return true;
    }
    // For a File at the root, getParentFile is null, and the filter receives that null directory.
    return fFilter.accept(file.getParentFile(), file.getName());
  }
}
