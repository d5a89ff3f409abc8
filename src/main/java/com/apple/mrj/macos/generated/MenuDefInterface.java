package com.apple.mrj.macos.generated;

/**
 * Callback for a menu definition. All arguments but the message arrive raw: menuRect and
 * whichItem are addresses, and hitPt is a Point packed into one int, v in the high 16 bits.
 */
public interface MenuDefInterface {

	/**
	 * Example: v = 10 and h = 20 arrive in hitPt as 0x000A0014.
	 */
	void MenuDef(short message, int theMenu, int menuRect, int hitPt, int whichItem);

}
