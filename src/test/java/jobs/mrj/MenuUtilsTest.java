package jobs.mrj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.MRJMenuUtils;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;

import jobs.HostStart;

import org.junit.jupiter.api.Test;

/**
 * Command keys are set on AWT menu items as shortcuts without shift; the toolkit is always
 * reported available.
 */
class MenuUtilsTest extends HostStart {

	@Test
	void setsCommandKeys() {
		Menu menu = new Menu("File");
		menu.add(new MenuItem("Open"));
		MenuItem save = new MenuItem("Save");
		menu.add(save);

		MRJMenuUtils.setMenuItemCmdKey(menu, 0, 'O');
		MRJMenuUtils.setMenuItemCmdKey(save, 'S');

		assertEquals(new MenuShortcut('O', false), menu.getItem(0).getShortcut());
		assertEquals(new MenuShortcut('S', false), save.getShortcut());
	}

	@Test
	void toolkitIsAvailable() {
		assertTrue(MRJMenuUtils.isMRJToolkitAvailable());
	}
}
