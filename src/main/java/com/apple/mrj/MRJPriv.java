/*
 * Static helpers connect Java callers to Mac OS services. Finder type and creator codes are read
 * and written through FSSpec, and special folders are found with FSFindFolder. Bundle resources
 * and URLs go through Core Foundation references that are released after use, and menu shortcuts
 * are set on AWT items. Apple events and commands reach one shared Listener, which wraps each in a
 * DeferredAEHandler and posts it to the AWT event queue, where it calls the handler stored in the
 * matching static field. Each register method swaps one such field, and the listener is added or
 * removed when that handler changes between null and non-null.
 */
package com.apple.mrj;

import com.apple.buckyball.app.AppleEvent;
import com.apple.buckyball.app.AppleEventListener;
import com.apple.buckyball.app.Application;
import com.apple.buckyball.app.CommandEvent;
import com.apple.buckyball.app.CommandEventHandler;
import com.apple.buckyball.app.CommandEventListener;
import com.apple.buckyball.util.Token;
import com.apple.mrj.jdirect.StringUtil;
import com.apple.mrj.macos.generated.CFBaseFunctions;
import com.apple.mrj.macos.generated.CFBundleFunctions;
import com.apple.mrj.macos.generated.CFURLFunctions;
import com.apple.mrj.macos.generated.FInfoStruct;
import com.apple.mrj.macos.generated.FSRefStruct;
import com.apple.mrj.macos.generated.FSSpecStruct;
import com.apple.mrj.macos.generated.FolderFunctions;
import com.apple.mrj.macos.generated.LaunchServiceFunctions;
import com.apple.mrj.macos.generated.MenuFunctions;
import com.apple.mrj.macos.generated.MenuHandleOpaque;
import com.apple.mrj.macos.toolbox.FSRef;
import com.apple.mrj.macos.toolbox.FSSpec;
import com.apple.mrj.macos.toolbox.MacOSError;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.InvocationEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import sun.awt.AppContext;
import sun.awt.SunToolkit;

class MRJPriv {

/**
 * Only static members are used, so instances are never needed.
 */
private MRJPriv() {}

/** MRJFileUtils.**/

static boolean setFileLastModified(File fileName, long lastModified) {
	System.err.println("Warning: MRJFileUtils.setFileLastModified is currently unimplemented");
	return false;
}

static void setDefaultFileType(MRJOSType type) {
	System.err.println("Warning: MRJFileUtils.setDefaultFileType is currently unimplemented");
}

static void setDefaultFileCreator(MRJOSType creator) {
	System.err.println("Warning: MRJFileUtils.setDefaultFileCreator is currently unimplemented");
}

/**
 * Reads the current Finder info, overwrites only the fields whose argument is non-null, and writes
 * the whole record back, so a null code keeps its existing value. A MacOSError surfaces as an
 * IOException with the same message.
 */
static void doSetFile(File file, MRJOSType type, MRJOSType creator) throws IOException
{
	try {
		FSSpec fsSpec = new FSSpec(file);
		FInfoStruct finderInfo = fsSpec.getFInfo();
		if (type != null)
			finderInfo.setFdType(type.toInt());
		if (creator != null)
			finderInfo.setFdCreator(creator.toInt());
		fsSpec.setFInfo(finderInfo);
	} catch (MacOSError e) {
		throw new IOException(e.getMessage());
	}
}

static final void setFileTypeAndCreator(File file, MRJOSType type, MRJOSType creator) throws IOException
{
	doSetFile(file, type, creator);
}

static final void setFileType(File file, MRJOSType type) throws IOException
{
	doSetFile(file, type, null);
}

static final void setFileCreator(File file, MRJOSType creator) throws IOException
{
	doSetFile(file, null, creator);
}

static final MRJOSType getFileType(File file) throws IOException
{
	try {
		FSSpec fsSpec = new FSSpec(file);
		// Wraps the raw code from a freshly built FSSpec in an MRJOSType. getFileCreator below
		// follows the same pattern.
		return new MRJOSType(fsSpec.getType());
	} catch (MacOSError e) {
		throw new IOException(e.getMessage());
	}
}

static final MRJOSType getFileCreator(File file) throws IOException
{
	try {
		FSSpec fsSpec = new FSSpec(file);
		return new MRJOSType(fsSpec.getCreator());
	} catch (MacOSError e) {
		throw new IOException(e.getMessage());
	}
}

static File findFolder(MRJOSType type) throws FileNotFoundException
{
	// -32767: the system disk domain
	return findFolder((short)-32767, type, false);
}

static File findFolder(short domain, MRJOSType type) throws FileNotFoundException
{
	return findFolder(domain, type, false);
}

static File findFolder(short domain, MRJOSType type, boolean createFolder) throws FileNotFoundException
{
	
// Create is forced on for the temporary and chewable-items folder types, so FSFindFolder may
// create those folders even when createFolder is false. Other types are created only on request.
boolean create = createFolder || (type.equals(MRJFileUtils.kTemporaryFolderType) || type.equals(MRJFileUtils.kChewableItemsFolderType));
	
	FSRefStruct fsRef = new FSRefStruct();
	try {
		// A failing status makes checkResult throw, and it is rethrown as FileNotFoundException so
		// every overload reports the same checked exception.
		MacOSError.checkResult(FolderFunctions.FSFindFolder(domain, type.toInt(), create, fsRef));
	} catch (MacOSError e) {
		throw new FileNotFoundException(e.getMessage());
	}
	FSRef ref = new FSRef(fsRef);
	return ref.getFile();
}

static File findApplication(MRJOSType creator) throws FileNotFoundException
{
	System.err.println("Warning: MRJFileUtils.findApplication is currently unimplemented");
	return null;
}

/** MRJFileUtils.**/

static void openURL(String urlS) throws IOException {
	// The CFString is created first and released last. The URL is opened and released only when
	// CFURLCreateWithString returns non-zero; otherwise the method returns without opening
	// anything or throwing.
	int url = StringUtil.toCFString(urlS);
	
	int theURL = CFURLFunctions.CFURLCreateWithString(0, url, 0);
	if (theURL != 0) {
		LaunchServiceFunctions.LSOpenCFURLRef(theURL, null);
		CFBaseFunctions.CFRelease(theURL);
	}
	CFBaseFunctions.CFRelease(url);
}

static File getBundleResource(String type, String resName) throws FileNotFoundException
{
	// Looks up a resource in the main bundle and turns its URL into a file path. The finally block
	// releases every Create or Copy reference that was obtained, whether the method returns or
	// throws. The main bundle is not released because it comes from a Get call.
	byte buf[] = null;
	int inType = 0;
	int inResName = 0;
	int bundle = 0;
	int resUrl = 0;
	try {
		inType = StringUtil.toCFString(type);
		// A null resName leaves inResName at 0, so it is neither created nor released.
		if (resName != null) {
			inResName = StringUtil.toCFString(resName);
		}
		bundle = CFBundleFunctions.CFBundleGetMainBundle();
		if (bundle == 0) {
			throw new FileNotFoundException("CFBundleGetMainBundle failed");
		}
		resUrl = CFBundleFunctions.CFBundleCopyResourceURL(bundle, inType, 0, inResName);
		if (resUrl == 0) {
			throw new FileNotFoundException("Resource: " + type);
		}
		
		// The path must fit in 2000 bytes. If it does not fit, CFURLGetFileSystemRepresentation
		// returns false, which becomes a FileNotFoundException.
		buf = new byte[2000];
		boolean success = CFURLFunctions.CFURLGetFileSystemRepresentation(
			resUrl, true, buf, buf.length);
		if (!success) {
			throw new FileNotFoundException("CFURLGetFileSystemRepresentation failed");
		}
		int length = 0;
		// The representation is NUL-terminated, so the scan stops at the first zero byte; a
		// 37-byte path gives length 37.
		while (buf[length] != 0) { length ++; }
		try {
		    // The path is decoded as UTF-8, and the platform default charset is used only if that
		    // encoding is unsupported.
		    return new File(new String(buf, 0, length, "UTF8") );
		} catch (UnsupportedEncodingException ignore) {
		    return new File(new String(buf, 0, length) );
		}
	} finally {
		if (resUrl != 0) CFBaseFunctions.CFRelease(resUrl);
		if (inResName != 0) CFBaseFunctions.CFRelease(inResName);
		if (inType != 0) CFBaseFunctions.CFRelease(inType);
	}

}

/**MRJAppleMenuHandler**/

private static final Token kAevt = Token.of("aevt");
/**
 * IDs are compared with == in Listener and DeferredAEHandler, so a match needs Token.of to yield
 * the identical object, not just an equal one.
 */
private static final Token kAbou = Token.of("abou");
private static final Token kOapp = Token.of("oapp");
private static final Token kOdoc = Token.of("odoc");
private static final Token kPdoc = Token.of("pdoc");
private static final Token kQuit = Token.of("quit");
private static final Token kPrefs = Token.of("pref");

/**
 * A single shared instance receives both Apple events and menu commands. Only Quit commands call a
 * handler on the calling thread; all other handler calls are deferred to the AWT thread.
 */
static class Listener implements AppleEventListener, CommandEventListener {

	public boolean handleAppleEvent(AppleEvent ae, AppleEvent dummyReply) {
		// In order for the ae to be used Java side we must provide a deferred handler.
		Token id = ae.getEventID();
		// Files are built only for open and print document events. The FSSpec direct-object list
		// is converted before deferral, so the runnable holds plain Files. For any other event,
		// dobj stays null.
		File[] dobj = null;
		if (id == kOdoc  ||  id == kPdoc) {
			// 757935405 is '----', the direct object parameter
			FSSpecStruct[] dobjFS = ae.getFSSpecListParam(Token.of(757935405));
			dobj = new File[dobjFS.length];
			for (int f = 0; f < dobjFS.length; ++f) {
				dobj[f] = new FSSpec(dobjFS[f]).toFile();
			}
		}
		deferHandler(id, dobj);
		return true;
	}
	
	public boolean handleCommand(CommandEvent aEvent) {
		// About is deferred and reported as handled. Quit calls the quit handler on the current
		// thread, and an IllegalStateException consumes the command. Otherwise, and for every
		// other command, false is returned to report it unhandled.
		if (aEvent.getCommand() == kAbou) {
			deferHandler(kAbou, null);
			return true;
			
		} else if (aEvent.getCommand() == kQuit) {
			if (sQuitHandler != null) {
				try {
					sQuitHandler.handleQuit();
				} catch (IllegalStateException e) {
					return true;	// consume it if appl. ignores
				}		
			}		
		}
		return false;
	}
	
	private void deferHandler(Token aID, File[] dobj) {
		// Defer onto the AWT thread.
		DeferredAEHandler handler = new DeferredAEHandler(aID, dobj);

		// Posting to the current thread's AppContext makes handler.run execute later on that
		// context's event dispatch thread, after events posted earlier.
		InvocationEvent event = new InvocationEvent("", handler);
		SunToolkit.postEvent(AppContext.getAppContext(), event);
	}
}

/**
 * The handler fields are read when run executes, not when the event was posted. A handler cleared
 * in between is therefore skipped by the null checks, and an unknown ID does nothing.
 */
static class DeferredAEHandler implements Runnable {
	private final Token fID;
	private final File[] fDobj;
	
	public DeferredAEHandler(Token id, File[] dobj) {
		fID = id;
		fDobj = dobj;
	}
	
	public void run() {
		if (fID == kAbou) {
			if (sAboutHandler != null) {
				sAboutHandler.handleAbout();
			}
			
		} else if (fID == kOapp) {
			if (sOappHandler != null) {
				sOappHandler.handleOpenApplication();
			}

		} else if (fID == kOdoc) {
			if (sOdocHandler != null) {
				// fDobj is set here because Listener fills it for open-document events. Each file
				// gets its own call, in list order.
				for (int f = 0; f < fDobj.length; ++f) {
					sOdocHandler.handleOpenFile(fDobj[f]);
				}
			}

		} else if (fID == kPdoc) {
			if (sPdocHandler != null) {
				for (int f = 0; f < fDobj.length; ++f) {
					sPdocHandler.handlePrintFile(fDobj[f]);
				}
			}

		} else if (fID == kQuit) {
			if (sQuitHandler != null) {
				sQuitHandler.handleQuit();
			}
			
		} else if (fID == kPrefs) {
			if (sPrefsHandler != null) {
				sPrefsHandler.handlePrefs();
			}
		}
	}
}

private static Listener sListener = new Listener();

/**
 * Created lazily on the first registration of any handler and kept afterwards.
 */
private static MRJCoercionHandler	sCoercionHandler;

/**
 * The listener is added only on a null-to-non-null change and removed only on a non-null-to-null
 * change. For example, registering A and then B adds it once, and a later null removes it;
 * repeated nulls do nothing.
 */
private static void syncListener(Object oldHandler, Object newHandler, Token evtID) {
    if (oldHandler == null && newHandler != null) {
		if (sCoercionHandler == null) {
			sCoercionHandler = new MRJCoercionHandler();
		}
		Application.getApplication().addAppleEventListener(kAevt, evtID, sListener);
    }
    else if (oldHandler != null && newHandler == null) {
		Application.getApplication().removeAppleEventListener(kAevt, evtID, sListener);
    }
}

static MRJAboutHandler sAboutHandler;
private static CommandEventHandler sCmdHandler;

/**
 * Synchronizing on the class keeps the read, swap and listener update atomic with respect to the
 * other register methods.
 */
static synchronized void registerAboutHandler(MRJAboutHandler newAbout) {
	MRJAboutHandler oldAbout = sAboutHandler;
	sAboutHandler = newAbout;

	syncListener(oldAbout, newAbout, kAbou);

	// The command handler is created once, on the first About registration even if newAbout is
	// null, and it is never removed. It is built around sListener, whose handleCommand serves
	// About and Quit.
	if (sCmdHandler == null) {
	    sCmdHandler = new CommandEventHandler(Application.getApplication(), sListener);
	}
}

static MRJOpenApplicationHandler sOappHandler;

static synchronized void registerOpenApplicationHandler(MRJOpenApplicationHandler handler) {
	MRJOpenApplicationHandler oldHandler = sOappHandler;
	sOappHandler = handler;

	syncListener(oldHandler, handler, kOapp);
}

static MRJOpenDocumentHandler sOdocHandler;

static synchronized void registerOpenDocumentHandler(MRJOpenDocumentHandler handler) {
	MRJOpenDocumentHandler oldHandler = sOdocHandler;
	sOdocHandler = handler;

	syncListener(oldHandler, handler, kOdoc);
}

static MRJPrintDocumentHandler sPdocHandler;

static synchronized void registerPrintDocumentHandler(MRJPrintDocumentHandler handler) {
	MRJPrintDocumentHandler oldHandler = sPdocHandler;
	sPdocHandler = handler;

	syncListener(oldHandler, handler, kPdoc);
}

static MRJQuitHandler sQuitHandler;

static synchronized void registerQuitHandler(MRJQuitHandler handler) {
	MRJQuitHandler oldHandler = sQuitHandler;
	sQuitHandler = handler;

	syncListener(oldHandler, handler, kQuit);
}

static MRJPrefsHandler sPrefsHandler;

static synchronized void registerPrefsHandler(MRJPrefsHandler handler) {
	MRJPrefsHandler oldHandler = sPrefsHandler;
	sPrefsHandler = handler;

	syncListener(oldHandler, handler, kPrefs);
	
	// kPrefs ('pref') is also the menu command
	if (sPrefsHandler != null) {
		// The menu command is enabled while a prefs handler is set and disabled when it is
		// cleared, using kPrefs's integer value as the command ID.
		MenuFunctions.EnableMenuCommand(new MenuHandleOpaque(0), kPrefs.toInt());
	} else {
		MenuFunctions.DisableMenuCommand(new MenuHandleOpaque(0), kPrefs.toInt());
	}
}


/**MRJMenuUtils**/

static final void setMenuItemCmdKey(Menu aTarget, int aIndex, char aCommandKey)
{
	// aIndex goes straight to Menu.getItem; no range check happens here.
	setMenuItemCmdKey(aTarget.getItem(aIndex), aCommandKey);
}

static final void setMenuItemCmdKey(MenuItem aTarget, char aCommandKey)
{
	// The character is mapped to an extended key code, and the shortcut is built with
	// useShiftModifier set to false.
	aTarget.setShortcut(new MenuShortcut(KeyEvent.getExtendedKeyCodeForChar(aCommandKey), false));
}



static final boolean isMRJToolkitAvailable() {
    return true;
}

}
