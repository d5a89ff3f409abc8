/*
 * Builds descriptor structs around file references and reads them back. The constructors create a
 * descriptor from file-spec or file-ref bytes through AECreateDesc, and ConstructFromPointer
 * overlays one on memory at an address. ToFSSpec and toFSRef read the data back out as wrapper
 * objects, and the same two type constants select the kind of data in both directions.
 */
package com.apple.mrj.macos.toolbox;

import com.apple.mrj.jdirect.PointerStruct;
import com.apple.mrj.jdirect.Struct;
import com.apple.mrj.macos.generated.AEDataModelFunctions;
import com.apple.mrj.macos.generated.AEDescStruct;
import com.apple.mrj.macos.generated.FSRefStruct;
import com.apple.mrj.macos.generated.FSSpecStruct;

public class AEDesc extends AEDescStruct
{
  public AEDesc()
  {
    super();
  }

  public AEDesc(Struct parentSpec, int offset)
  {
    super(parentSpec, offset);
  }


  public AEDesc(FSSpecStruct theFileSpec)
  {
    // this becomes the output descriptor; the type constant must match the one ToFSSpec tests.
    AEDataModelFunctions.AECreateDesc(1718842144, theFileSpec.getArray(), theFileSpec.getSize(), this);
  }

  public AEDesc(FSSpec theFileSpec)
  {
    this(theFileSpec.getFSSpec());
  }

  public AEDesc(FSRefStruct theFileSpec)
  {
    AEDataModelFunctions.AECreateDesc(1718841958, theFileSpec.getArray(), theFileSpec.getSize(), this);
  }

  public AEDesc(FSRef theFileSpec)
  {
    this(theFileSpec.getFSRef());
  }

  /**
   * The local PointerStruct subclass reports a fixed size of 8 bytes, and the new AEDesc views
   * that memory at offset 0.
   */
  public static AEDesc ConstructFromPointer(int Address)
  {
    class AEDescStructPtr extends PointerStruct
    {
      public AEDescStructPtr(int Address)
      {
        super(Address);

      }

      public int getSize()
      {
        return 8;
      }
    }
    return new AEDesc(new AEDescStructPtr(Address), 0);
  }


  /**
   * Returns null unless the type already matches; unlike toFSRef, no coercion is tried.
   */
  public FSSpec ToFSSpec()
  {
    if (getDescriptorType() == 1718842144)
    {
      AEDescDataHandle h = new AEDescDataHandle(this);
      return new FSSpec(h, 0);
    }
    return null;
  }

  /**
   * When the type matches, copies the data straight out. Otherwise it coerces into a temporary
   * descriptor, copies from that and disposes it. Returns null if the direct copy or the coercion
   * reports a nonzero status.
   */
  public FSRef toFSRef()
  {
    FSRefStruct f2 = new FSRefStruct();

    if (getDescriptorType() == 1718841958)
    {
      if (AEDataModelFunctions.AEGetDescData(this, f2.getArray(), f2.getSize()) != 0)
      {
        return null;
      }
    }
    else
    {
      AEDescStruct w = new AEDescStruct();
      if (AEDataModelFunctions.AECoerceDesc(this, 1718841958, w) != 0)
      {
        return null;
      }
      AEDataModelFunctions.AEGetDescData(w, f2.getArray(), f2.getSize());
      AEDataModelFunctions.AEDisposeDesc(w);
    }
    return new FSRef(f2);
  }
}
