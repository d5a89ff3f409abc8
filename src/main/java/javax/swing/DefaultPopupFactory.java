package javax.swing;

import java.awt.Component;
import java.awt.Window;

/**
 * The popup factory that the look and feel's factory extends: Swing's PopupFactory, plus
 * WindowPopup, a popup in a window of its own that the subclass fills, places and packs.
 */
public class DefaultPopupFactory extends PopupFactory
{
	/**
	 * A popup shown in its own window, owned by the given window.
	 */
	protected class WindowPopup extends Popup
	{
		JWindow fWindow;

		public WindowPopup(Window owner)
		{
			// Made here, so getWindow() is never null, and the popup can be filled and placed
			// before show().
			fWindow = new JWindow(owner);
		}

		public Window getWindow()
		{
			return fWindow;
		}

		public void setLocationOnScreen(int x, int y)
		{
			fWindow.setLocation(x, y);
		}

		public void addComponent(Component c, Object constraints)
		{
			// Contents go into the content pane, which is what hide() empties.
			fWindow.getContentPane().add(c, constraints);
		}

		public void pack()
		{
			fWindow.pack();
		}

		public void show()
		{
			fWindow.setVisible(true);
		}

		/**
		 * The contents are taken out of the window, so they can be shown in another popup.
		 */
		public void hide()
		{
			fWindow.getContentPane().removeAll();
			// Disposed only after the contents are removed, so they leave the window intact.
			fWindow.dispose();
		}
	}
}
