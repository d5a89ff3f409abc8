package javax.swing;

import java.awt.Component;
import java.awt.Graphics;

/**
 * The look and feel's access to Swing internals that are not public: the graphics under a
 * DebugGraphics, the left-to-right test, and the shared popup factory.
 */
public class MacSwingGraphics
{
	/**
	 * The Graphics that a DebugGraphics draws through, or g itself.
	 */
	public static Graphics getBaseGraphics(Graphics g)
	{
		// Recurses, so nested DebugGraphics are all unwrapped down to the first one that is not.
		if (g instanceof DebugGraphics)
			return getBaseGraphics(((DebugGraphics) g).graphics);
		return g;
	}

	public static boolean isLeftToRight(Component c)
	{
		return SwingUtilities.isLeftToRight(c);
	}

	public static void setPopupFactory(PopupFactory factory)
	{
		// Replaces the factory for every popup in the JVM, not only this look and feel's.
		PopupFactory.setSharedInstance(factory);
	}
}
