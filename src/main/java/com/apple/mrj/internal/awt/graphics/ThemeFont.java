/*
 * Builds fonts from the system appearance theme: UpdateThemeFont queries a theme font's family,
 * size and style bits and converts them to AWT values, and GetThemeFont wraps the answer in a
 * ThemeFont or returns null when the query fails. A mutable font registers as an AppleEvent
 * listener for its font ID; handleAE then queries again and overwrites family, style, size and
 * peer in place, and finalize removes the listener.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.macos.generated.AppearanceFunctions;
import com.apple.mrj.macos.toolbox.TranslateString;
import com.apple.mrj.swing.AEListener;
import com.apple.mrj.swing.AppearanceEventHandlers;

import java.awt.Font;
import java.awt.peer.FontPeer;

import javax.swing.plaf.FontUIResource;

import sun.font.FontAccess;

public class ThemeFont extends FontUIResource implements AEListener
{
	public ThemeFont(int fontID, String family, int style, int size, boolean requestMutable) {
		super(family,style,size);
		fFontID = fontID;
		fPeer = FontAccess.getFontAccess().getFontPeer(this);
		fFamily = super.getFamily();
		// Only IDs below kFontConstantCount have an entry in sEventIDs, so higher IDs stay
		// immutable whatever was requested.
		fMutable = (fFontID<kFontConstantCount ? requestMutable : false);
		if(fMutable)
			AppearanceEventHandlers.addAEListener(sEventIDs[fFontID],this);
	}
	
	public void finalize() {
		// Explicitly deregister the AppleEvent listener
		if(fMutable)
			AppearanceEventHandlers.removeAEListener(sEventIDs[fFontID],this);
		
	}
	
	// AppleEvent handler, called when the appearance manager changes its fonts
	public void handleAE(int theType, int theEvent, int reply, int ref) {
		int newSize[] = {0};
		int newStyle[] = {0};
		// If the query fails, the family becomes null and style and size 0; getFamily then falls
		// back to the superclass family.
		fFamily = UpdateThemeFont(fFontID, newSize, newStyle);
		style = newStyle[0];
		size = newSize[0];
		fPeer = VFontPeer.getPeer(fFamily, style);
	}
	
	public String getFamily() {
		if(fFamily==null) 
			return fFamily = super.getFamily();
		return fFamily;
	}

	public FontPeer getPeer() {
		if(fPeer==null) 
			return fPeer = FontAccess.getFontAccess().getFontPeer(this);
		return fPeer;
		
	}
	
	public static ThemeFont GetThemeFont(int fontID) {
		return GetThemeFont(fontID, false);
	}
	
	public static ThemeFont GetThemeFont(int fontID, ThemeFont defaultFont) {
		ThemeFont result = GetThemeFont(fontID, false);
		if(result!=null)
			return result;
		else
			return defaultFont;
	}
	
	/**
	 * If both IDs fail this still returns null.
	 */
	public static ThemeFont GetThemeFont(int fontID, int otherFontID) {
		ThemeFont result = GetThemeFont(fontID, false);
		if(result!=null)
			return result;
		else
			return GetThemeFont(otherFontID);
	  
	}
	
	public static ThemeFont GetThemeFont(int fontID, boolean requestMutable) {
		int newSize[] = {0};
		int newStyle[] = {0};
		String family = UpdateThemeFont(fontID, newSize, newStyle);
		if(family==null)
			return null;
		return new ThemeFont(fontID, family, newStyle[0], newSize[0], requestMutable);
	}
	
	/**
	 * Read once at class load and used for every theme font query and name conversion.
	 */
	static short kCurrentScript = (short)AWT2ATSUIFont.AWT2QuartzGetApplicationScript();
	
	static String UpdateThemeFont(int fontID, int[] size, int[] style) {
		String family = null;
		
		byte[] Style = {0};
		short[] Size = {0};
		// The native call fills this buffer with a length-prefixed Pascal string, converted below
		// using the application script.
		byte[] TheFontName = new byte[256];
		int err = AppearanceFunctions.GetThemeFont((short) fontID, kCurrentScript, TheFontName, Size, Style);
		// The out-arrays are written only when err is 0, so callers keep their initial values on
		// failure.
		if(err==0) {
			style[0] = mac2awtFace((short)Style[0]);
			size[0] = Size[0];
			family = TranslateString.pascalByteArrayToString(TheFontName, kCurrentScript);
		}
		return family;
	}
	
	final static int mac2awtFace(short postscriptstyle) {
		int javastyle = Font.PLAIN;
		// Only bits 0x01 (bold) and 0x02 (italic) are mapped; 0x03 gives BOLD|ITALIC and 0x04
		// gives PLAIN.
		if ((postscriptstyle & 0x01) != 0)
			javastyle |= Font.BOLD;
		if ((postscriptstyle & 0x02) != 0)
			javastyle |= Font.ITALIC;
			
		return javastyle;
		
	}
	
	// AppleEvent IDs to listen to, indexed by theme font ID
	static int sEventIDs[] = {
								1937339238,
								1936942702,
								1936942702,
								1986424436,
			 				 };
	int fFontID;
	String fFamily;
	FontPeer fPeer = null;
	static int kFontConstantCount = 4;
	boolean fMutable = false;
}
