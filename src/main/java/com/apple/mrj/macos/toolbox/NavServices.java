/*
 * Runs modal open-file, choose-folder and save dialogs and returns the chosen item as an FSRef.
 * GetFile and GetFolder share GetFileOrFolder, and PutFile repeats the same steps: fill default
 * creation options, set the message and initial location, create the dialog with a NavEventAdapter
 * callback, run it, read the reply if the user acted, then dispose the dialog, strings and
 * callback handles. The initial location is handed to NavEventAdapter, which disposes it once
 * used. The result stays null whenever no valid reply is read.
 */
package com.apple.mrj.macos.toolbox;

import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.jdirect.StringUtil;
import com.apple.mrj.macos.generated.CFBaseFunctions;
import com.apple.mrj.macos.generated.NavDialogCreationOptionsStruct;
import com.apple.mrj.macos.generated.NavDialogRefOpaque;
import com.apple.mrj.macos.generated.NavEventClosureUPP;
import com.apple.mrj.macos.generated.NavObjectFilterClosureUPP;
import com.apple.mrj.macos.generated.NavReplyRecordStruct;
import com.apple.mrj.macos.generated.NavigationFunctions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;

public class NavServices
{
  /**
   * Passed to NavCreatePutFileDialog as the file type and creator arguments.
   */
  static final int TEXT_FILETYPE = 1413830740;
  static final int MRJ_FILECREATOR = 1784772193;

  public static FSRef GetFile(String message, FilenameFilter filter, String defaultDir, String defaultFile)
  {
    return (GetFileOrFolder(message, filter, defaultDir, defaultFile, true));
  }

  /**
   * isFile picks the get-file or the choose-folder dialog; everything else is shared. err carries
   * the first nonzero status forward, so every later step that tests it is skipped.
   */
  private static FSRef GetFileOrFolder(String message, FilenameFilter filter, String defaultDir, String defaultFile, boolean isFile)
  {
    FSRef fileRef = null;
    NavDialogCreationOptionsStruct creationOptions;
    NavObjectFilterClosureUPP objectFilter = null;
    AEDesc initialLocation = null;
    int err = 0; // OSStatus
    NavDialogRefOpaque dialog = null;
    NavReplyRecordStruct reply; // Call NavDisposeReply
    int messageCFString = 0; // CFString
    creationOptions = new NavDialogCreationOptionsStruct();
    NavigationFunctions.NavGetDefaultDialogCreationOptions(creationOptions);

    // A null or empty message leaves messageCFString at 0, which also tells the cleanup below not
    // to release it.
    if (message != null && message.length() != 0)
    {
      messageCFString = StringUtil.toCFString(message);
      creationOptions.setMessage(messageCFString);
    }
    // A location is set only for an existing directory. A trailing separator is added first, e.g.
    // "/tmp" becomes "/tmp/", before getLocationDesc resolves it.
    if (defaultDir != null && defaultDir.length() != 0)
    {
      if (new File(defaultDir).isDirectory())
      {
        if (!defaultDir.endsWith(File.separator)) defaultDir += File.separator;
        initialLocation = getLocationDesc(defaultDir, defaultFile);
      }
    }
    // ORs bit 0x1000 onto the defaults, keeping every flag already set.
    creationOptions.setOptionFlags(creationOptions.getOptionFlags() | 0x1000);

    // packages may be opened like folders unless the property is set to true
    if (!VToolkit.getSystemProperty("com.apple.macos.use-file-dialog-packages", "false").equals("true"))
      creationOptions.setOptionFlags(creationOptions.getOptionFlags() | 0x2000);

    if (filter != null)
    {
      objectFilter = new NavObjectFilterClosureUPP(new NavToMacFilterAdapter(filter));
    }

    // The adapter receives initialLocation, even when null, and disposes it after using it.
    NavEventClosureUPP eventProc = new NavEventClosureUPP(new NavEventAdapter(initialLocation));

    // The create call returns the dialog reference in temp[0], which is read only when the status
    // is 0.
    int[] temp = new int[1];
    if (isFile) err = NavigationFunctions.NavCreateGetFileDialog(creationOptions, null, eventProc, null, objectFilter, 0, temp);
    else err = NavigationFunctions.NavCreateChooseFolderDialog(creationOptions, eventProc, objectFilter, 0, temp);

    if (err == 0)
    {
      dialog = new NavDialogRefOpaque(temp[0]);
      err = NavigationFunctions.NavDialogRun(dialog);
    }
    // Check the result(s)
    reply = new NavReplyRecordStruct();
    // If creation or running failed, the user action is never queried; dialog stays null only when
    // creation itself failed.
    if (err == 0)
    {
      int action = NavigationFunctions.NavDialogGetUserAction(dialog);
      // skip the reply when the user did nothing or cancelled
      if ((action != 1) &&
              (action != 0))
      {
        err = NavigationFunctions.NavDialogGetReply(dialog, reply);
      }
    }
    // The selection is read, and NavDisposeReply called, only when every step succeeded and the
    // reply reports itself valid.
    if (err == 0 && reply.getValidRecord())
    {
      AEDescList docList = new AEDescList(reply.getSelection());
      AEDesc aFiles[] = docList.ToArray();

      // the first entry in the list is the appropriate FSRef
      fileRef = aFiles[0].toFSRef();
      NavigationFunctions.NavDisposeReply(reply);
    }

    // Cleanup runs on success and failure alike, releasing each resource only if it was created.
    if (dialog != null) NavigationFunctions.NavDialogDispose(dialog);
    if (messageCFString != 0) CFBaseFunctions.CFRelease(messageCFString);
    if (objectFilter != null) objectFilter.dispose();
    eventProc.dispose();

    return (fileRef);
  }

  /**
   * Same flow as GetFile, but shows the choose-folder dialog.
   */
  public static FSRef GetFolder(String message, FilenameFilter filter, String defaultDir, String defaultFile)
  {
    return (GetFileOrFolder(message, filter, defaultDir, defaultFile, false));
  }


  /**
   * fileRef is an out-parameter and needs at least one slot. fileRef[0] is cleared first and then
   * receives the chosen location, while the typed file name is returned; both stay null when no
   * valid reply is read.
   */
  public static String PutFile(FSRef[] fileRef, String message, String defaultDir, String defaultFile)
  {
    NavDialogCreationOptionsStruct creationOptions = new NavDialogCreationOptionsStruct();
    AEDesc initialLocation = null;
    int messageCFString = 0, defaultFileCFString = 0; // CFString
    NavEventClosureUPP eventProc;
    int err = 0; // OSStatus

    fileRef[0] = null;

    NavigationFunctions.NavGetDefaultDialogCreationOptions(creationOptions);
    // Unlike GetFileOrFolder, the initial location here is the directory itself, and defaultFile
    // is used only as the suggested save name.
    if (defaultDir != null && defaultDir.length() != 0)
    {
      if (new File(defaultDir).isDirectory())
      {
        try
        {
          FSRef ref = new FSRef(defaultDir);
          initialLocation = new com.apple.mrj.macos.toolbox.AEDesc(ref);
        }
        catch (FileNotFoundException ex)
        { // ignore it, no initial location
        }
      }
    }

    if (defaultFile != null && defaultFile.length() != 0)
    {
      defaultFileCFString = StringUtil.toCFString(defaultFile);
      creationOptions.setSaveFileName(defaultFileCFString);
    }

    // ORs bit 1 onto the default flags.
    creationOptions.setOptionFlags(creationOptions.getOptionFlags() | 1);
    if (message != null && message.length() != 0)
    {
      messageCFString = StringUtil.toCFString(message);
      creationOptions.setMessage(messageCFString);
    }

    eventProc = new NavEventClosureUPP(new NavEventAdapter(initialLocation));

    NavDialogRefOpaque dialog = null;
    int temp[] = new int[1];
    // No object filter is passed for saves, so there is no filter handle to dispose later.
    err = NavigationFunctions.NavCreatePutFileDialog(creationOptions, TEXT_FILETYPE, MRJ_FILECREATOR, eventProc, 0, temp);

    if (err == 0)
    {
      dialog = new NavDialogRefOpaque(temp[0]);
      err = NavigationFunctions.NavDialogRun(dialog);
    }

    NavReplyRecordStruct reply = new NavReplyRecordStruct();
    // Check the result(s)
    if (err == 0)
    {
      int action = NavigationFunctions.NavDialogGetUserAction(dialog);
      // skip the reply when the user did nothing or cancelled
      if ((action != 1) &&
              (action != 0))
      {
        err = NavigationFunctions.NavDialogGetReply(dialog, reply);
      }
    }

    String saveFile = null;
    if (err == 0 && reply.getValidRecord())
    {
      AEDescList docList = new AEDescList(reply.getSelection());
      AEDesc aFiles[] = docList.ToArray();

      // the first entry in the list is the appropriate FSRef
      fileRef[0] = aFiles[0].toFSRef();
      saveFile = StringUtil.fromCFString(reply.getSaveFileName());
      NavigationFunctions.NavDisposeReply(reply);
    }

    if (dialog != null) NavigationFunctions.NavDialogDispose(dialog);
    // Clean up
    if (messageCFString != 0) CFBaseFunctions.CFRelease(messageCFString);
    if (defaultFileCFString != 0) CFBaseFunctions.CFRelease(defaultFileCFString);
    eventProc.dispose();

    return (saveFile);
  }

  /**
   * Picks the dialog's starting point: defaultDir when defaultFile is null, the combined path when
   * it names a directory, and defaultDir otherwise or when resolving fails. For example, "/tmp/"
   * with "a", where /tmp/a is a plain file, gives /tmp/. Returns null if no FSRef can be made.
   */
  private static AEDesc getLocationDesc(String defaultDir, String defaultFile)
  {
    FSRef location = null;

    if (defaultFile == null)
    {
      try
      {
        location = new FSRef(defaultDir);
      }
      catch (FileNotFoundException ex)
      { // ignore it, no initial location
      }
    }
    else
    {
      try
      {
        File test = new File(defaultDir, defaultFile);
        if (test.isDirectory()) location = new FSRef(test.getAbsolutePath());
        else location = new FSRef(defaultDir); // dont know what to do, default to the directory
      }
      catch (FileNotFoundException ex)
      {
        try
        {
          location = new FSRef(defaultDir); // dont know what to do, default to the directory
        }
        catch (FileNotFoundException e)
        { // ignore it, no initial location
        }
      }
    }

    AEDesc uAEDescriptor = null;
    if (location != null) uAEDescriptor = new AEDesc(location);

    return (uAEDescriptor);
  }
}
