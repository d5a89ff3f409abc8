package com.apple.mrj.macos.toolbox;

import com.apple.mrj.jdirect.StringUtil;
import com.apple.mrj.macos.generated.CFBaseFunctions;
import com.apple.mrj.macos.generated.MenuFunctions;
import com.apple.mrj.macos.generated.MenuHandleOpaque;

/**
 * A Menu Manager menu, with the calls the menu peers make on it. Items are numbered from 1; item 0
 * is the menu itself. Texts cross as CFStrings, released again before return.
 */
public class MenuRef
{
  // kMenuItemAttrSeparator
  private static final int kSeparatorAttribute = 1 << 6;

  private final MenuHandleOpaque fMenu;

  public MenuRef(int menu)
  {
    fMenu = new MenuHandleOpaque(menu);
  }

  public MenuHandleOpaque getMenu()
  {
    return fMenu;
  }

  public short getMenuID()
  {
    return MenuFunctions.GetMenuID(fMenu);
  }

  public short countItems()
  {
    return MenuFunctions.CountMenuItems(fMenu);
  }

  /**
   * Appends an item and returns its number; the text "-" makes a separator line.
   */
  public int append(String text)
  {
    short[] newItem = new short[1];
    int cfText = StringUtil.toCFString(text);
    // The 0 is the command ID. newItem[0] receives the new item's number, which is 16-bit like
    // every item number here.
    MenuFunctions.AppendMenuItemTextWithCFString(fMenu.getPointer(), cfText, separatorAttribute(text), 0, newItem);
    // The CFString made by toCFString is owned here and is released right after the call.
    CFBaseFunctions.CFRelease(cfText);
    return newItem[0];
  }

  /**
   * Inserts an item after item afterItem (0 puts it first).
   */
  public void insertItem(String text, int afterItem)
  {
    int cfText = StringUtil.toCFString(text);
    // The last two arguments are attributes and command ID, both 0. Unlike append, an inserted "-"
    // therefore stays a plain item.
    MenuFunctions.InsertMenuItemTextWithCFString(fMenu.getPointer(), cfText, (short) afterItem, 0, 0);
    CFBaseFunctions.CFRelease(cfText);
  }

  public void deleteItem(int item)
  {
    // Item numbers are narrowed with (short), so numbers above 32767 wrap.
    MenuFunctions.DeleteMenuItem(fMenu, (short) item);
  }

  /**
   * Deletes count items from item first on.
   */
  public void deleteItems(int first, int count)
  {
    // Only first is narrowed; count goes across as an int.
    MenuFunctions.DeleteMenuItems(fMenu, (short) first, count);
  }

  public void setTitle(String title)
  {
    int cfTitle = StringUtil.toCFString(title);
    MenuFunctions.SetMenuTitleWithCFString(fMenu.getPointer(), cfTitle);
    CFBaseFunctions.CFRelease(cfTitle);
  }

  /**
   * Sets the item's text; the text "-" makes the item a separator line, any other text makes it
   * a plain item again.
   */
  public void setItemText(int item, String text)
  {
    int cfText = StringUtil.toCFString(text);
    MenuFunctions.SetMenuItemTextWithCFString(fMenu.getPointer(), (short) item, cfText);
    CFBaseFunctions.CFRelease(cfText);
    int separator = separatorAttribute(text);
    // The set mask is the separator bit or 0, and the clear mask is the rest of
    // kSeparatorAttribute, so only that one bit ever changes. "-" gives set 0x40 and clear 0;
    // "Open" gives set 0 and clear 0x40.
    MenuFunctions.ChangeMenuItemAttributes(fMenu, (short) item, separator, kSeparatorAttribute & ~separator);
  }

  public boolean isItemEnabled(int item)
  {
    return MenuFunctions.IsMenuItemEnabled(fMenu, (short) item);
  }

  public void enableItem(int item, boolean enable)
  {
    if (enable)
    {
      MenuFunctions.EnableMenuItem(fMenu, (short) item);
    }
    else
    {
      MenuFunctions.DisableMenuItem(fMenu, (short) item);
    }
  }

  public void enableItem(int item)
  {
    enableItem(item, true);
  }

  public void disableItem(int item)
  {
    enableItem(item, false);
  }

  public void setItemMark(int item, short mark)
  {
    MenuFunctions.SetItemMark(fMenu, (short) item, mark);
  }

  /**
   * Sets the item's command key; (char) 0 clears it.
   */
  public void setItemCmd(int item, char cmd)
  {
    MenuFunctions.SetItemCmd(fMenu, (short) item, (short) cmd);
  }

  public void setItemModifiers(int item, byte modifiers)
  {
    MenuFunctions.SetMenuItemModifiers(fMenu, (short) item, modifiers);
  }

  public void setItemKeyGlyph(int item, short glyph)
  {
    MenuFunctions.SetMenuItemKeyGlyph(fMenu, (short) item, glyph);
  }

  /**
   * Attaches the menu with the given ID to the item as its submenu.
   */
  public void setItemHierarchicalID(int item, short menuID)
  {
    MenuFunctions.SetMenuItemHierarchicalID(fMenu, (short) item, menuID);
  }

  /**
   * True when the item has a submenu attached.
   */
  public boolean hasHierarchicalMenu(int item)
  {
    short[] menuID = new short[1];
    // A nonzero result from the call counts as no submenu, as does an attached ID of 0.
    return MenuFunctions.GetMenuItemHierarchicalID(fMenu, (short) item, menuID) == 0 && menuID[0] != 0;
  }

  /**
   * Installs the menu before the menu with ID beforeID: 0 puts it at the end of the menu bar, -1
   * installs it as a submenu or popup menu.
   */
  public void insert(int beforeID)
  {
    MenuFunctions.InsertMenu(fMenu, (short) beforeID);
  }

  /**
   * Shows the menu as a popup with item popUpItem at top, left (global coordinates) and tracks
   * it; the result packs the chosen menu's ID in the high 16 bits and the item in the low 16
   * bits, 0 when nothing was chosen.
   */
  public int popupMenuSelect(int top, int left, int popUpItem)
  {
    // As an example, menu 128 with item 3 chosen gives 0x00800003. top and left are narrowed to
    // short.
    return MenuFunctions.PopUpMenuSelect(fMenu, (short) top, (short) left, (short) popUpItem);
  }

  /**
   * Removes the menu from the menu list; the menu itself stays.
   */
  public void delete()
  {
    // DeleteMenu goes by ID, so it removes whichever installed menu has this menu's ID.
    MenuFunctions.DeleteMenu(getMenuID());
  }

  private static int separatorAttribute(String text)
  {
    // Only exactly "-" makes a separator. null, "--" and " -" all give 0.
    return "-".equals(text) ? kSeparatorAttribute : 0;
  }
}
