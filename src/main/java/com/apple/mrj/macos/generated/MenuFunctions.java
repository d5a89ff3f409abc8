/*
 * Binds Carbon menu calls as static natives in the same shape as the window bindings. The class is
 * a private singleton Linker subclass that implements Carbon. Its natives take menus and CFStrings
 * as int handles, and MenuHandleOpaque overloads unwrap with getPointer and delegate unchanged.
 * Items are addressed by a short index, menus in the bar by a short menuID, and commands by an int
 * command ID. Results come back either as the return value or through arrays the native writes,
 * such as outMenu, outNewItem or markChar. Exactly two wrappers first pass their output array
 * through NonNullArray.assert__2.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.jdirect.NonNullArray;
import com.apple.mrj.macos.frameworks.Carbon;

public class MenuFunctions extends Linker implements Carbon {
	/**
	 * Created during class initialization, so the Linker constructor runs before any static method
	 * here executes. The private constructor keeps this the sole instance.
	 */
	private static Object linkage = new MenuFunctions();

	private MenuFunctions() { }

	public static native int NewMenuDefUPP(int userProc);

	public static native void DisposeMenuDefUPP(int userProc);

	public static native int GetMenu(short resourceID);

	public static native void DisposeMenu(int menu);

	/**
	 * Returns the native's short count directly. Because the wrapper calls menu.getPointer, a null
	 * menu throws NullPointerException before any native call.
	 */
	public static short CountMenuItems(MenuHandleOpaque menu) {
		return CountMenuItems(menu.getPointer());
	}

	public static native short CountMenuItems(int menu);

	public static int SetMenuFont(MenuHandleOpaque menu, short fontID, short size) {
		return SetMenuFont(menu.getPointer(), fontID, size);
	}

	public static native int SetMenuFont(int menu, short fontID, short size);

	/**
	 * The new menu handle comes back through outMenu, separate from the int return value.
	 */
	public static native int CreateNewMenu(short menuID, int options, int[] outMenu);

	public static native int GetMenuRetainCount(int menu);

	public static native int RetainMenu(int menu);

	public static native int ReleaseMenu(int menu);

	public static native int SetMenuTitleWithCFString(int inMenu, int inString);

	/**
	 * menuRect is a raw rectangle byte buffer; no RectStruct overload exists for it.
	 */
	public static native int EraseMenuBackground(int menu, byte[] menuRect, int theColorOrPattern);

	public static void DeleteMenuItem(MenuHandleOpaque menu, short item) {
		DeleteMenuItem(menu.getPointer(), item);
	}

	public static native void DeleteMenuItem(int menu, short item);

	public static int DeleteMenuItems(MenuHandleOpaque menu, short itemCount, int menuID) {
		return DeleteMenuItems(menu.getPointer(), itemCount, menuID);
	}

	public static native int DeleteMenuItems(int menu, short itemCount, int menuID);

	/**
	 * The new item's index comes back as a short in outNewItem, separate from the int return
	 * value.
	 */
	public static native int AppendMenuItemTextWithCFString(int menu, int itemString, int attributes, int commandID, short[] outNewItem);

	public static native int InsertMenuItemTextWithCFString(int menu, int itemString, short afterItem, int attributes, int commandID);

	public static int PopUpMenuSelect(MenuHandleOpaque menu, short top, short left, short popUpItem) {
		return PopUpMenuSelect(menu.getPointer(), top, left, popUpItem);
	}

	public static native int PopUpMenuSelect(int menu, short top, short left, short popUpItem);

	/**
	 * A match is reported through the boolean result plus two arrays: outMenu for the menu handle
	 * and outMatchingItem for the item index.
	 */
	public static native boolean IsMenuKeyEvent(int menu, int evt, int options, int[] outMenu, short[] outMatchingItem);

	public static native short GetMBarHeight();

	public static native void DrawMenuBar();

	public static native void InvalMenuBar();

	public static native void HiliteMenu(short menuID);

	public static native int GetMenuHandle(short menuID);

	public static void InsertMenu(MenuHandleOpaque menu, short beforeID) {
		InsertMenu(menu.getPointer(), beforeID);
	}

	public static native void InsertMenu(int menu, short beforeID);

	public static native void DeleteMenu(short menuID);

	public static native void CheckMenuItem(int menu, short item, boolean checked);

	/**
	 * itemString is a caller-sized byte buffer that the native writes the text into.
	 */
	public static native void GetMenuItemText(int menu, short item, byte[] itemString);

	public static void SetItemMark(MenuHandleOpaque menu, short item, short markChar) {
		SetItemMark(menu.getPointer(), item, markChar);
	}

	public static native void SetItemMark(int menu, short item, short markChar);

	/**
	 * Unlike most wrappers here, this one passes markChar through NonNullArray.assert__2 before
	 * the native call. GetItemCmd has no such wrapper, so its cmdChar array reaches the native as
	 * given.
	 */
	public static void GetItemMark(MenuHandleOpaque menu, short item, short[] markChar) {
		GetItemMark(menu.getPointer(), item, NonNullArray.assert__2(markChar));
	}

	public static native void GetItemMark(int menu, short item, short[] markChar);

	public static void SetItemCmd(MenuHandleOpaque menu, short item, short cmdChar) {
		SetItemCmd(menu.getPointer(), item, cmdChar);
	}

	public static native void SetItemCmd(int menu, short item, short cmdChar);

	public static native void GetItemCmd(int menu, short item, short[] cmdChar);

	public static void SetItemStyle(MenuHandleOpaque menu, short item, short chStyle) {
		SetItemStyle(menu.getPointer(), item, chStyle);
	}

	public static native void SetItemStyle(int menu, short item, short chStyle);

	public static native short SetMenuItemCommandID(int menu, short item, int commandID);

	/**
	 * The command ID comes back in commandID, while the short return value is separate from it.
	 */
	public static native short GetMenuItemCommandID(int menu, short item, int[] commandID);

	public static short SetMenuItemModifiers(MenuHandleOpaque menu, short item, byte modifiers) {
		return SetMenuItemModifiers(menu.getPointer(), item, modifiers);
	}

	public static native short SetMenuItemModifiers(int menu, short item, byte modifiers);

	/**
	 * modifiers is read back as a byte in the array, matching the byte that SetMenuItemModifiers
	 * takes.
	 */
	public static native short GetMenuItemModifiers(int menu, short item, byte[] modifiers);

	public static short SetMenuItemHierarchicalID(MenuHandleOpaque menu, short item, short hierID) {
		return SetMenuItemHierarchicalID(menu.getPointer(), item, hierID);
	}

	public static native short SetMenuItemHierarchicalID(int menu, short item, short hierID);

	/**
	 * The second wrapper that routes its output array through NonNullArray.assert__2, here for
	 * hierID.
	 */
	public static short GetMenuItemHierarchicalID(MenuHandleOpaque menu, short item, short[] hierID) {
		return GetMenuItemHierarchicalID(menu.getPointer(), item, NonNullArray.assert__2(hierID));
	}

	public static native short GetMenuItemHierarchicalID(int menu, short item, short[] hierID);

	public static short SetMenuItemKeyGlyph(MenuHandleOpaque menu, short item, short glyph) {
		return SetMenuItemKeyGlyph(menu.getPointer(), item, glyph);
	}

	public static native short SetMenuItemKeyGlyph(int menu, short item, short glyph);

	public static void EnableMenuItem(MenuHandleOpaque menu, short item) {
		EnableMenuItem(menu.getPointer(), item);
	}

	public static native void EnableMenuItem(int menu, short item);

	public static void DisableMenuItem(MenuHandleOpaque menu, short item) {
		DisableMenuItem(menu.getPointer(), item);
	}

	public static native void DisableMenuItem(int menu, short item);

	public static boolean IsMenuItemEnabled(MenuHandleOpaque menu, short item) {
		return IsMenuItemEnabled(menu.getPointer(), item);
	}

	public static native boolean IsMenuItemEnabled(int menu, short item);

	public static native int CopyMenuItemTextAsCFString(int menu, short item, int[] outString);

	public static native int SetMenuItemTextWithCFString(int menu, short item, int itemString);

	public static int ChangeMenuItemAttributes(MenuHandleOpaque inMenu, short item, int inAttributesToSet, int inAttributesToClear) {
		return ChangeMenuItemAttributes(inMenu.getPointer(), item, inAttributesToSet, inAttributesToClear);
	}

	public static native int ChangeMenuItemAttributes(int inMenu, short item, int inAttributesToSet, int inAttributesToClear);

	/**
	 * The found menu and item index come back through outMenu and outIndex. The int return value
	 * is separate from both.
	 */
	public static native int GetIndMenuItemWithCommandID(int inMenu, int inCommandID, int inIndex, int[] outMenu, short[] outIndex);

	/**
	 * Command-based enable and disable act on a commandID rather than a short item index, unlike
	 * EnableMenuItem and DisableMenuItem.
	 */
	public static void EnableMenuCommand(MenuHandleOpaque menu, int commandID) {
		EnableMenuCommand(menu.getPointer(), commandID);
	}

	public static native void EnableMenuCommand(int menu, int commandID);

	public static void DisableMenuCommand(MenuHandleOpaque menu, int commandID) {
		DisableMenuCommand(menu.getPointer(), commandID);
	}

	public static native void DisableMenuCommand(int menu, int commandID);

	public static short GetMenuID(MenuHandleOpaque menu) {
		return GetMenuID(menu.getPointer());
	}

	public static native short GetMenuID(int menu);

	public static short GetMenuWidth(MenuHandleOpaque menu) {
		return GetMenuWidth(menu.getPointer());
	}

	public static native short GetMenuWidth(int menu);

	public static short GetMenuHeight(MenuHandleOpaque menu) {
		return GetMenuHeight(menu.getPointer());
	}

	public static native short GetMenuHeight(int menu);

	/**
	 * These setters return void, so width and height changes report no status back to Java.
	 */
	public static void SetMenuWidth(MenuHandleOpaque menu, short width) {
		SetMenuWidth(menu.getPointer(), width);
	}

	public static native void SetMenuWidth(int menu, short width);

	public static void SetMenuHeight(MenuHandleOpaque menu, short height) {
		SetMenuHeight(menu.getPointer(), height);
	}

	public static native void SetMenuHeight(int menu, short height);

	/**
	 * Flattens the definition spec to bytes with getArray and returns the native's int result
	 * unchanged.
	 */
	public static int SetMenuDefinition(MenuHandleOpaque menu, MenuDefSpecStruct defSpec) {
		return SetMenuDefinition(menu.getPointer(), defSpec.getArray());
	}

	public static native int SetMenuDefinition(int menu, byte[] defSpec);

}
