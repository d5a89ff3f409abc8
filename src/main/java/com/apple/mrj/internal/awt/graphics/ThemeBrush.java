/*
 * A color taken from the system appearance theme, either a theme brush constant or a menu bar or
 * menu item background. Instances are created on demand and cached in two static arrays, one
 * shared object per brush or menu variant. handleAE walks both caches and calls updateValues,
 * which reloads the texture and clears fInited so getRGB recomputes on its next call. Native calls
 * hold CarbonLock.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.AppearanceFunctions;

import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.plaf.ColorUIResource;

public class ThemeBrush extends ColorUIResource
{
	private ThemeBrush(int brush) {
		// getRGB is overridden and recomputes the color lazily after each update, so this value
		// only seeds the superclass.
		super(themeBrushAsRGB(brush));
		fColorConstant = (short)brush;
		fIsMenu = false;
		
		updateValues();
	}
	
	private ThemeBrush(int brush, boolean selected) {
		// Menu brushes start black in the superclass; their color comes from the menu texture in
		// getRGB.
		super(0,0,0);
		fColorConstant = (short)brush;
		fIsMenu = true;
		fIsSelected = selected;
		
		updateValues();
	}
	
	public int getRGB() {
		if(!fInited) {
			if(fIsMenu) {
				if(fTexture!=null) {
					BufferedImage textureAsImage = fTexture.getImage();
					if(textureAsImage!=null) {
						// A menu's color is the top-left pixel of its texture image.
						fRGBColor = textureAsImage.getRGB(0,0);
						fInited = true;
					}
				}
				// Without a texture image the result is 0 when selected and 0xFFFFFF otherwise,
				// and fInited stays false so the texture is tried again next call.
				if(!fInited)
					fRGBColor = (fIsSelected ? 0 : 0xFFFFFF);
			} else {
				fRGBColor = themeBrushAsRGB(fColorConstant);
				fInited = true;
			}
		}
		return fRGBColor;
	}
	
	public TexturePaint getTexturePaint() {
		return fTexture;
	}
	
	void updateValues() {
		fInited = false;
		if(fIsMenu) {
			fTexture = AppearanceCarbon.GetTexturePaintForMenu(fColorConstant==kMenuItem, fIsSelected);
		} else {
			fTexture = AppearanceCarbon.GetTexturePaintFromThemeBrush(fColorConstant);
		}
	}
	
	private static int themeBrushAsRGB(int brush) {
		try {
			CarbonLock.acquire();
			// One RGBColorValue is shared by all calls and filled while the lock is held.
			if(sRGBColor==null) sRGBColor = new RGBColorValue();
			
			AppearanceFunctions.GetThemeBrushAsColor((short)brush, (short)32, true, sRGBColor);
			return sRGBColor.computeRGB();
		} finally { CarbonLock.release(); }
	}
	
	public void setThemePen() {
		try {
			CarbonLock.acquire();
			AppearanceFunctions.SetThemePen(fColorConstant, (short)32, true);
		} finally {
			CarbonLock.release();
		}
	}
	
	// static AppleEvent handler to get when the appearance manager changes its colors
	public static void handleAE(int theType, int theEvent, int reply, int ref) {
		for(int i=0; i<sColors.length;i++)
			if(sColors[i]!=null)
				sColors[i].updateValues();
		for(int i=0; i<sMenuColors.length;i++)
			if(sMenuColors[i]!=null)
				sMenuColors[i].updateValues();
	}
	
	static final int kMenuBar = 0;
	static final int kMenuItem = 1;
	
	public static ThemeBrush GetThemeBrushForMenu(boolean menuItem, boolean selected) {
		int brush = (menuItem ? kMenuItem : kMenuBar);
		int indice = brush;
		// Slots: 0 normal bar, 1 normal item, 2 selected bar, 3 selected item.
		if(selected) indice+=2;
		
		if(sMenuColors[indice]==null) 
			sMenuColors[indice] = new ThemeBrush(brush,selected);
		return sMenuColors[indice];
	}
	
	public static ThemeBrush GetThemeBrushAsColor(int brush) {
		// Accepts -2 through 51; adding 2 maps them onto slots 0 through 53 of sColors, so brush
		// -2 lands in slot 0.
		if(brush<-2 || brush > kColorConstantCount)
			return null;
				
		int indice = brush+2; // slide array over into negative
		if(sColors[indice]==null) 
			sColors[indice] = new ThemeBrush(brush);
		return sColors[indice];
	}
	
	int fPattern = -1;
	public int getPattern() {
		return fPattern;
	}
	public void setPattern(int pattern) {
		fPattern = pattern;
	}
	
	public String toString() {
		if(fIsMenu)
			return getClass().getName()+"["+(fColorConstant==kMenuItem ? "menuItem" : "menuBar")+(fIsSelected ? "Selected" : "Normal")+"]";
		else
			return getClass().getName()+"["+fColorConstant+"]";	
	}
	
	static int kColorConstantCount = 51;

	static ThemeBrush sColors[] = new ThemeBrush[kColorConstantCount+3];	
	static ThemeBrush sMenuColors[] = new ThemeBrush[4];
	public short fColorConstant; // ThemeBrush
	boolean fIsMenu;
	boolean fIsSelected;
	int fRGBColor;
	boolean fInited;
	TexturePaint fTexture;
	
	static RGBColorValue sRGBColor;
}
