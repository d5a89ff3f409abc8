package com.apple.mrj;

import com.apple.mrj.internal.jdirect.ArrayCopy;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.AECoercePtrClosureUPP;
import com.apple.mrj.macos.generated.AECoercePtrInterface;
import com.apple.mrj.macos.generated.AEDataModelFunctions;
import com.apple.mrj.macos.generated.AEDescStruct;
import com.apple.mrj.macos.generated.FSRefStruct;
import com.apple.mrj.macos.generated.FSSpecStruct;
import com.apple.mrj.macos.generated.FileFunctions;
import com.apple.mrj.macos.toolbox.MacOSError;

/**
 * The application's Apple event coercion from a file's FSRef to its FSSpec, installed when the
 * handler is created, so that the files of an open or print documents event can be read as
 * FSSpecs when the sender gave them as FSRefs.
 */
class MRJCoercionHandler implements AECoercePtrInterface {

	// 'fsrf' and 'fss '
	private static final int kTypeFSRef = 1718841958;
	private static final int kTypeFSS = 1718842144;

	/**
	 * Held in a field so the closure stays referenced for as long as this handler.
	 */
	private final AECoercePtrClosureUPP fCoerceProc;

	MRJCoercionHandler() {
		fCoerceProc = new AECoercePtrClosureUPP(this);
		short err;
		try {
			// The toolbox call is made under CarbonLock, which the finally releases even if the
			// call throws.
			CarbonLock.acquire();
			err = AEDataModelFunctions.AEInstallCoercionHandler(kTypeFSRef, kTypeFSS, fCoerceProc.getProc(), 0, false, false);
		} finally {
			CarbonLock.release();
		}
		// Checked only after the lock is released.
		MacOSError.checkResult(err);
	}

	/**
	 * Reads the FSRef at dataPtr, asks the catalog for its FSSpec and writes a new 'fss ' descriptor
	 * to result; a toolbox error is returned as it came.
	 */
	public short AECoercePtr(int typeCode, int dataPtr, int dataSize, int toType, int handlerRefcon, int result) {
		FSRefStruct ref = new FSRefStruct();
		// The full FSRef is copied from the sender's buffer before the catalog is asked.
		ArrayCopy.copyPointerToArray(dataPtr, 0, ref.getArray(), 0, ref.getSize());
		FSSpecStruct spec = new FSSpecStruct();
		// no catalog info, name or parent asked for (kFSCatInfoNone), only the spec
		short err = FileFunctions.FSGetCatalogInfo(ref.getArray(), 0, (byte[]) null, (byte[]) null, spec.getArray(), (byte[]) null);
		// On a catalog error nothing is written to result.
		if (err != 0) {
			return err;
		}
		AEDescStruct desc = new AEDescStruct();
		err = AEDataModelFunctions.AECreateDesc(kTypeFSS, spec.getArray(), spec.getSize(), desc);
		// result is written only when the descriptor was made; any other error is passed back
		// untouched.
		if (err == 0) {
			ArrayCopy.copyArrayToPointer(desc.getArray(), 0, result, 0, desc.getSize());
		}
		return err;
	}
}
