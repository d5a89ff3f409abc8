package com.apple.mrj.swing;

import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.IconRefOpaque;
import com.apple.mrj.macos.generated.IconServicesFunctions;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

/**
 * A system icon of a given type (a four-character code such as 'fldr'), drawn at a given size. Its
 * image is made through Icon Services on the first paint and kept.
 */
public class ThemeIcon implements Icon, UIResource
{
	static final short kOnSystemDisk = -32768;
	static final int kSystemIconsCreator = 1835098995;		// 'macs'

	int fWidth;
	int fHeight;
	int fIconType;
	boolean fLoaded = false;
	Image fImage;

	public ThemeIcon(int width, int height, int iconType)
	{
		fWidth = width;
		fHeight = height;
		fIconType = iconType;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// The image is asked for once; when none can be made the icon stays blank.
		if (!fLoaded)
		{
			// Set before trying, so a failed or throwing lookup is not tried again on later
			// paints.
			fLoaded = true;
			int[] iconRef = { 0 };
			short err;
			try {
				// Icon Services is called only while the Carbon lock is held.
				CarbonLock.acquire();
				err = IconServicesFunctions.GetIconRef(kOnSystemDisk, kSystemIconsCreator, fIconType, iconRef);
			}
			finally {
				CarbonLock.release();
			}
			// err 0 is success. On any other status fImage stays null and nothing is drawn.
			if (err == 0)
				fImage = AbstractTheme.sAppearanceGraphics.getBufferedImageForIconRef(fWidth, fHeight, (short) 0, (short) 0, new IconRefOpaque(iconRef[0]));
		}
		if (fImage != null)
			g.drawImage(fImage, x, y, null);
	}

	public int getIconWidth() { return fWidth; }
	public int getIconHeight() { return fHeight; }
}
