package com.apple.mrj.macos.toolbox;

import com.apple.mrj.macos.generated.AEDataModelFunctions;
import com.apple.mrj.macos.generated.AEDescListStruct;

/**
 * A descriptor list whose items can be taken out as an array of descriptors.
 */
public class AEDescList extends AEDescListStruct
{
  /**
   * Copies the 8 bytes of the given list record.
   */
  public AEDescList(AEDescListStruct list)
  {
    // Offset 0 copies the whole record, so a later change to list does not show here.
    super(list, 0);
  }

  /**
   * The items in list order, each as it is stored (any type). When the list cannot be counted the
   * count stays 0 and the array is empty; an item that cannot be read stays an empty descriptor.
   */
  public AEDesc[] ToArray()
  {
    int[] count = new int[1];
    AEDataModelFunctions.AECountItems(this, count);
    AEDesc[] items = new AEDesc[count[0]];
    // Receives each item's keyword, which is then dropped. Only the descriptors are returned.
    int[] keyword = new int[1];
    for (int i = 0; i < items.length; i++)
    {
      // A new record for each item, since AEGetNthDesc fills the one it is given.
      items[i] = new AEDesc();
      // items are numbered from 1; '****' asks for the item in its own type
      AEDataModelFunctions.AEGetNthDesc(this, i + 1, 0x2A2A2A2A, keyword, items[i]);
    }
    return items;
  }
}
