/*
 * Stand-in for the host's CoreFoundation: plain Java, no native code.
 */
package com.apple.mrj.macos.generated;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

/**
 * CFURL: URLs, held as absolute Java URIs.
 */
public final class CFURLFunctions {

	private CFURLFunctions() {
	}

	/** A new URL of a file or folder. */
	static int createFileURL(File file) {
		return CFBaseFunctions.create(CFBaseFunctions.kURLTypeID, file.toURI());
	}

	/**
	 * A new URL parsed from the string URLString, resolved against baseURL unless that is 0; 0 if
	 * the string is not a URL. The allocator is not used.
	 */
	public static int CFURLCreateWithString(int allocator, int URLString, int baseURL) {
		URI uri;
		try {
			uri = new URI((String) CFBaseFunctions.get(URLString));
		} catch (URISyntaxException e) {
			return 0;
		}
		if (baseURL != 0)
			uri = ((URI) CFBaseFunctions.get(baseURL)).resolve(uri);
		return CFBaseFunctions.create(CFBaseFunctions.kURLTypeID, uri);
	}

	/**
	 * The URL of the file that an FSRef record names. The record is filled in by the host's file
	 * manager, which the stand-in does not have, so there is no URL: 0.
	 */
	public static int CFURLCreateFromFSRef(int allocator, byte[] fsRef) {
		return 0;
	}

	/**
	 * A new string of the URL's path as a POSIX path (pathStyle 0), without a trailing slash; 0 if
	 * the URL has no path.
	 */
	public static int CFURLCopyFileSystemPath(int anURL, int pathStyle) {
		// pathStyle is not read, so every style gets this path; CoreFoundation gives HFS style for
		// 1 and Windows style for 2.
		String path = path(anURL);
		return path == null ? 0 : CFBaseFunctions.create(CFBaseFunctions.kStringTypeID, path);
	}

	/**
	 * Writes the URL's path into buffer as UTF-8 bytes ended by a 0 byte. False if the URL has no
	 * path or the bytes and the 0 do not fit in maxBufLen bytes.
	 */
	public static boolean CFURLGetFileSystemRepresentation(int url, boolean resolveAgainstBase, byte[] buffer, int maxBufLen) {
		String path = path(url);
		if (path == null)
			return false;
		byte[] bytes = path.getBytes(StandardCharsets.UTF_8);
		if (bytes.length + 1 > Math.min(maxBufLen, buffer.length))
			return false;
		System.arraycopy(bytes, 0, buffer, 0, bytes.length);
		buffer[bytes.length] = 0;
		return true;
	}

	private static String path(int url) {
		String path = ((URI) CFBaseFunctions.get(url)).getPath();
		return path == null || path.isEmpty() ? null : new File(path).getPath();
	}

}
