package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to Carbon File Manager calls. Results typed int are OSStatus codes, and
 * short results OSErr codes, where 0 means no error.
 */
public class FileFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new FileFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private FileFunctions() { }

	/**
	 * path is a NUL-terminated UTF-8 path. The new ref is written into ref's backing bytes.
	 * isDirectory may be null; otherwise its first byte receives whether the path is a folder.
	 */
	public static int FSPathMakeRef(byte[] path, FSRefStruct ref, byte[] isDirectory) {
		// path must end in a 0 byte; String.getBytes() adds none. A null ref throws
		// NullPointerException before the native call.
		return FSPathMakeRef(path, ref.getArray(), isDirectory);
	}

	public static native int FSPathMakeRef(byte[] path, byte[] ref, byte[] isDirectory);

	/**
	 * Each buffer that is not null receives what whichInfo and the buffer ask for: catalogInfo the
	 * catalog info, outName the name, fsSpec the file's FSSpec and parentRef its parent's FSRef.
	 * ref holds the raw bytes of the FSRef asked about.
	 */
	public static native short FSGetCatalogInfo(byte[] ref, int whichInfo, byte[] catalogInfo, byte[] outName, byte[] fsSpec, byte[] parentRef);

	/**
	 * The Finder info is written into fndrInfo's backing bytes.
	 */
	public static short FSpGetFInfo(FSSpecStruct spec, FInfoStruct fndrInfo) {
		// A null spec or fndrInfo throws NullPointerException here, before the native call runs.
		return FSpGetFInfo(spec.getArray(), fndrInfo.getArray());
	}

	public static native short FSpGetFInfo(byte[] spec, byte[] fndrInfo);

	public static short FSpSetFInfo(FSSpecStruct spec, FInfoStruct fndrInfo) {
		// fndrInfo's bytes are the values written to the file, so set type and creator in the
		// struct before calling.
		return FSpSetFInfo(spec.getArray(), fndrInfo.getArray());
	}

	public static native short FSpSetFInfo(byte[] spec, byte[] fndrInfo);

	/**
	 * The ref is written into newRef's backing bytes.
	 */
	public static short FSpMakeFSRef(FSSpecStruct source, FSRefStruct newRef) {
		// newRef is an FSRefStruct, so its array has the full 80 bytes that the call writes.
		return FSpMakeFSRef(source.getArray(), newRef.getArray());
	}

	public static native short FSpMakeFSRef(byte[] source, byte[] newRef);

}
