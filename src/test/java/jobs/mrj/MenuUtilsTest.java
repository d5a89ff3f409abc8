/*
 * Checks MRJMenuUtils on plain AWT menus: a command key set by index in a Menu, or directly on a
 * MenuItem, becomes that item's unshifted MenuShortcut.
 */
package jobs.mrj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.MRJMenuUtils;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.KeyEvent;

import jobs.HostStart;

import org.junit.jupiter.api.Test;

/**
 * Command keys are set on AWT menu items as shortcuts without shift; the toolkit is always
 * reported available.
 */
class MenuUtilsTest extends HostStart {

	@Test
	void setsCommandKeysAndReportsTheToolkitAvailable() {
		Menu menu = new Menu("File");
		menu.add(new MenuItem("Open"));

		MRJMenuUtils.setMenuItemCmdKey(menu, 0, 'O');

		// 'O' is 79, equal to KeyEvent.VK_O, so this is the O key.
		assertEquals(new MenuShortcut('O', false), menu.getItem(0).getShortcut());
		assertTrue(MRJMenuUtils.isMRJToolkitAvailable());
	}

	@Test
	void lowerCaseCommandKeyGivesItsLetterKey() {
		MenuItem close = new MenuItem("Close");
		MRJMenuUtils.setMenuItemCmdKey(close, 'w');
		// 'w' (119) is no key code, so VK_W (87) is expected instead.
		assertEquals(new MenuShortcut(KeyEvent.VK_W, false), close.getShortcut());
	}
}
