package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to Carbon scrap (clipboard) calls. Scrap references and flavor types
 * cross as raw ints. Results are OSStatus codes, where 0 means no error.
 */
public class ScrapFunctions extends Linker implements Carbon {
	/**
	 * Creating this one Linker instance when the class initializes binds the native methods below
	 * to Carbon. The field keeps that instance reachable.
	 */
	private static Object linkage = new ScrapFunctions();

	/**
	 * This is private so that the linkage instance is the only instance.
	 */
	private ScrapFunctions() { }

	/**
	 * A UPP made here must later be freed with DisposeScrapPromiseKeeperUPP.
	 */
	public static native int NewScrapPromiseKeeperUPP(int userRoutine);

	/**
	 * Pass only a UPP from NewScrapPromiseKeeperUPP, and only once, after the scrap no longer
	 * needs it.
	 */
	public static native void DisposeScrapPromiseKeeperUPP(int userUPP);

	/**
	 * scrap[0] receives the current scrap reference.
	 */
	public static native int GetCurrentScrap(int[] scrap);

	public static native int ClearCurrentScrap();

	/**
	 * flavorData is the Java array itself; flavorSize is its length in bytes.
	 */
	public static native int PutScrapFlavor(int scrap, int flavorType, int flavorFlags, int flavorSize, byte[] flavorData);

	/**
	 * userData comes back unchanged as the keeper's third argument.
	 */
	public static native int SetScrapPromiseKeeper(int scrap, int upp, int userData);

	/**
	 * infoCount[0] receives the number of flavors on the scrap.
	 */
	public static native int GetScrapFlavorCount(int scrap, int[] infoCount);

	/**
	 * infoCount[0] holds the number of entries that info has room for on the way in, and the number
	 * filled on the way out. info holds the raw bytes of that many flavor info records.
	 */
	public static native int GetScrapFlavorInfoList(int scrap, int[] infoCount, byte[] info);

	/**
	 * byteCount[0] receives the flavor's size; use it to size destination for GetScrapFlavorData.
	 */
	public static native int GetScrapFlavorSize(int scrap, int flavorType, int[] byteCount);

	/**
	 * byteCount[0] holds the size of destination on the way in and the number of bytes copied on
	 * the way out.
	 */
	public static native int GetScrapFlavorData(int scrap, int flavorType, int[] byteCount, byte[] destination);

}
