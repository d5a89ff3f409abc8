/*
 * Binds native file-dialog functions (get-file, put-file and choose-folder dialogs and their
 * replies) as static native methods, and adds thin Java wrappers that turn helper objects into
 * native arguments before calling the native overload of the same name. Structs become byte arrays
 * via getArray, opaque references become ints via getPointer, type lists become ints via
 * getHandle, and callback objects become ints via getProc. The three dialog creators hand their
 * result back as an int in outDialog, and that int is the same form the run, dispose, user-action
 * and reply overloads accept.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.jdirect.NonNullArray;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * NavigationFunctions
 * Calls to native functions
 */
public class NavigationFunctions extends Linker implements Carbon {


/**
 * Built once when the class initializes; the private constructor makes it the only instance, and
 * no code here reads the field.
 */
private static Object linkage = new NavigationFunctions();
private NavigationFunctions() {}

/**
 * Each routine goes in as an int and comes back as an int, the same type the matching Dispose
 * overload takes.
 */
public static native int NewNavEventUPP(int userRoutine);
public static native int NewNavPreviewUPP(int userRoutine);
public static native int NewNavObjectFilterUPP(int userRoutine);
public static native void DisposeNavEventUPP(int userUPP);
public static native void DisposeNavPreviewUPP(int userUPP);
public static native void DisposeNavObjectFilterUPP(int userUPP);
/**
 * Java overload resolution picks a form by the static type of parms: a plain int uses this form,
 * and an array of any primitive type uses its matching form, so new short[2] selects the short[]
 * overload.
 */
public static native short NavCustomControl(int dialog, int selector, int parms);
public static native short NavCustomControl(int dialog, int selector, byte [] parms);
public static native short NavCustomControl(int dialog, int selector, short [] parms);
public static native short NavCustomControl(int dialog, int selector, char [] parms);
public static native short NavCustomControl(int dialog, int selector, int [] parms);
public static native short NavCustomControl(int dialog, int selector, long [] parms);
public static native short NavCustomControl(int dialog, int selector, float [] parms);
public static native short NavCustomControl(int dialog, int selector, double [] parms);
/**
 * reply is dereferenced without a check, so a null reply throws NullPointerException before the
 * native call.
 */
public static short NavDisposeReply(NavReplyRecordStruct reply) {
    return NavDisposeReply(reply.getArray());
}
public static native short NavDisposeReply(byte [] reply);
/**
 * Unlike the dialog creators, this wrapper does not map a null options to a null array; a null
 * options throws NullPointerException.
 */
public static int NavGetDefaultDialogCreationOptions(NavDialogCreationOptionsStruct options) {
    return NavGetDefaultDialogCreationOptions(options.getArray());
}
public static native int NavGetDefaultDialogCreationOptions(byte [] options);
/**
 * A null options becomes a null array, and a null typeList or callback becomes 0. Passing null for
 * typeList and all three procs therefore sends 0, 0, 0, 0 to the native call. clientData is
 * forwarded only as an int.
 */
public static int NavCreateGetFileDialog(NavDialogCreationOptionsStruct options, NavTypeListStruct typeList, NavEventClosureUPP eventProc, NavPreviewClosureUPP previewProc, NavObjectFilterClosureUPP filterProc, int clientData, int [] outDialog) {
    return NavCreateGetFileDialog(null == options ? null : options.getArray(), null == typeList ? 0 : typeList.getHandle(), null == eventProc ? 0 : eventProc.getProc(), null == previewProc ? 0 : previewProc.getProc(), null == filterProc ? 0 : filterProc.getProc(), clientData, NonNullArray.assert__4(outDialog));
}
public static native int NavCreateGetFileDialog(byte [] options, int typeList, int eventProc, int previewProc, int filterProc, int clientData, int [] outDialog);
/**
 * These overloads take clientData as a primitive array. No object wrapper calls them, so callers
 * must pass options bytes and int handles that are already converted.
 */
public static native int NavCreateGetFileDialog(byte [] options, int typeList, int eventProc, int previewProc, int filterProc, byte [] clientData, int [] outDialog);
public static native int NavCreateGetFileDialog(byte [] options, int typeList, int eventProc, int previewProc, int filterProc, short [] clientData, int [] outDialog);
public static native int NavCreateGetFileDialog(byte [] options, int typeList, int eventProc, int previewProc, int filterProc, char [] clientData, int [] outDialog);
public static native int NavCreateGetFileDialog(byte [] options, int typeList, int eventProc, int previewProc, int filterProc, int [] clientData, int [] outDialog);
public static native int NavCreateGetFileDialog(byte [] options, int typeList, int eventProc, int previewProc, int filterProc, long [] clientData, int [] outDialog);
public static native int NavCreateGetFileDialog(byte [] options, int typeList, int eventProc, int previewProc, int filterProc, float [] clientData, int [] outDialog);
public static native int NavCreateGetFileDialog(byte [] options, int typeList, int eventProc, int previewProc, int filterProc, double [] clientData, int [] outDialog);
/**
 * Uses the same null mapping as the get-file wrapper; fileType and fileCreator are forwarded as
 * raw ints.
 */
public static int NavCreatePutFileDialog(NavDialogCreationOptionsStruct options, int fileType, int fileCreator, NavEventClosureUPP eventProc, int clientData, int [] outDialog) {
    return NavCreatePutFileDialog(null == options ? null : options.getArray(), fileType, fileCreator, null == eventProc ? 0 : eventProc.getProc(), clientData, NonNullArray.assert__4(outDialog));
}
public static native int NavCreatePutFileDialog(byte [] options, int fileType, int fileCreator, int eventProc, int clientData, int [] outDialog);
public static native int NavCreatePutFileDialog(byte [] options, int fileType, int fileCreator, int eventProc, byte [] clientData, int [] outDialog);
public static native int NavCreatePutFileDialog(byte [] options, int fileType, int fileCreator, int eventProc, short [] clientData, int [] outDialog);
public static native int NavCreatePutFileDialog(byte [] options, int fileType, int fileCreator, int eventProc, char [] clientData, int [] outDialog);
public static native int NavCreatePutFileDialog(byte [] options, int fileType, int fileCreator, int eventProc, int [] clientData, int [] outDialog);
public static native int NavCreatePutFileDialog(byte [] options, int fileType, int fileCreator, int eventProc, long [] clientData, int [] outDialog);
public static native int NavCreatePutFileDialog(byte [] options, int fileType, int fileCreator, int eventProc, float [] clientData, int [] outDialog);
public static native int NavCreatePutFileDialog(byte [] options, int fileType, int fileCreator, int eventProc, double [] clientData, int [] outDialog);
/**
 * Only the event and filter callbacks are converted here; this dialog takes no type list and no
 * preview callback.
 */
public static int NavCreateChooseFolderDialog(NavDialogCreationOptionsStruct options, NavEventClosureUPP eventProc, NavObjectFilterClosureUPP filterProc, int clientData, int [] outDialog) {
    return NavCreateChooseFolderDialog(null == options ? null : options.getArray(), null == eventProc ? 0 : eventProc.getProc(), null == filterProc ? 0 : filterProc.getProc(), clientData, NonNullArray.assert__4(outDialog));
}
public static native int NavCreateChooseFolderDialog(byte [] options, int eventProc, int filterProc, int clientData, int [] outDialog);
public static native int NavCreateChooseFolderDialog(byte [] options, int eventProc, int filterProc, byte [] clientData, int [] outDialog);
public static native int NavCreateChooseFolderDialog(byte [] options, int eventProc, int filterProc, short [] clientData, int [] outDialog);
public static native int NavCreateChooseFolderDialog(byte [] options, int eventProc, int filterProc, char [] clientData, int [] outDialog);
public static native int NavCreateChooseFolderDialog(byte [] options, int eventProc, int filterProc, int [] clientData, int [] outDialog);
public static native int NavCreateChooseFolderDialog(byte [] options, int eventProc, int filterProc, long [] clientData, int [] outDialog);
public static native int NavCreateChooseFolderDialog(byte [] options, int eventProc, int filterProc, float [] clientData, int [] outDialog);
public static native int NavCreateChooseFolderDialog(byte [] options, int eventProc, int filterProc, double [] clientData, int [] outDialog);
/**
 * The dialog wrappers below call getPointer without a check, so a null dialog throws
 * NullPointerException.
 */
public static int NavDialogRun(NavDialogRefOpaque dialog) {
    return NavDialogRun(dialog.getPointer());
}
public static native int NavDialogRun(int dialog);
public static void NavDialogDispose(NavDialogRefOpaque dialog) {
    NavDialogDispose(dialog.getPointer());
}
public static native void NavDialogDispose(int dialog);
public static int NavDialogGetUserAction(NavDialogRefOpaque dialog) {
    return NavDialogGetUserAction(dialog.getPointer());
}
public static native int NavDialogGetUserAction(int dialog);
/**
 * Neither argument is null-checked. reply is the same NavReplyRecordStruct type that
 * NavDisposeReply takes.
 */
public static int NavDialogGetReply(NavDialogRefOpaque dialog, NavReplyRecordStruct reply) {
    return NavDialogGetReply(dialog.getPointer(), reply.getArray());
}
public static native int NavDialogGetReply(int dialog, byte [] reply);
}
