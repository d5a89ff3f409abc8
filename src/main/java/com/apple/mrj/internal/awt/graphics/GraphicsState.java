/*
 * Holds a graphics context's drawing attributes: colors, paint, composite, stroke, font, clip,
 * transform, device offsets and rendering hints. It also holds integer state codes and seed
 * fields. Fields are package-private, so other code in the package reads and writes them directly;
 * this class only sets defaults, exposes getters and builds the hints lazily. The hints depend on
 * process-wide antialiasing flags that a static initializer reads once from system properties when
 * the class loads.
 */
package com.apple.mrj.internal.awt.graphics;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

import sun.awt.SunHints;

abstract class GraphicsState {

	/**
	 * Values overlap between groups of these codes (kInitReady and kMotherNeedsInit are both 1, as
	 * are PAINT_CUSTOM and PAINT_SINGLECOLOR), so a code only has meaning together with the field
	 * it is stored in.
	 */
	final static int kInitReadyNull = -3;

	final static int kInitNotReady = -1;

	final static int kInitReady = 1;

	final static int kMotherNeedsInit = 1;

	final static int STROKE_CUSTOM=1;

	final static int STROKE_BASIC=0;

	final static int LOCK_OK=1;

	final static int UNLOCK_OK=2;

	final static int LOCK_FORMAT_PROBLEM=3;

	final static int LOCK_GEOMETRY_PROBLEM=4;

	final static int LOCK_DATA_STRUCT_PROBLEM=5;

	final static int LOCK_NOT_LOCKED=6;

	final static int LOCK_ALREADY_LOCKED=7;

	final static int PAINT_CUSTOM=1;

	final static int PAINT_BASIC=0;

	final static int PAINT_TILE = 2;

	final static int PAINT_SINGLECOLOR =  1;

	final static int PAINT_SOLIDCOLOR =  0;

	final static int COMP_CUSTOM=3;

	final static int COMP_XOR=2;

	final static int COMP_ALPHA=1;

	final static int COMP_ISCOPY=0;

	final static int TRANSFORM_GENERIC=2;

	final static int TRANSFORM_TRANSLATEONLY=1;

	final static int TRANSFORM_ISIDENT=0;

	final static int CLIP_SHAPE=2;

	final static int CLIP_RECTANGULAR=1;

	final static int CLIP_DEVICE=0;

	final static int XOR_MODE=1;

	final static int PAINT_MODE=0;

	int fPaintSeed = -2;
	int fModeSeed = 1;
	int fBackgroundSeed = -1;
	int fTransformSeed = -1;
	int fClipSeed = -1;
	int fCompositeSeed = -1;
	int fStrokeSeed = 1;
	int fFontSeed = -1;
	int fHintsSeed = 1;
	int fMaxClipSeed = -1;

	int modeState;
	int fStrokeState = STROKE_BASIC;
	int fPaintState = PAINT_BASIC;
	int fCompositeState;
	int fClipState = CLIP_RECTANGULAR;
	int fTransformState;

	int fXOffset;
	int fYOffset;
	
	float fLineWidth = 1.0f;

	Shape fUserClip;
	boolean fInitClip;
	AffineTransform fTransform;

	Color fForeground = Color.black;
	Color fBackground = Color.white;
	/**
	 * fForeground is declared first, so this initializer sees it set and the paint starts as
	 * black.
	 */
	Paint fPaint = fForeground;
	Font fFont;
	RenderingHints fHints;

	Composite fComposite = AlphaComposite.SrcOver;
	Rectangle fMaxClip;
	Color fXORColor;

	protected final static Stroke kDefaultStroke = new BasicStroke();
	/**
	 * Every instance starts with the same shared BasicStroke object.
	 */
	Stroke fStroke = kDefaultStroke;

	protected GraphicsState() {
	}

	/**
	 * fTransform must be set before this is called, because its getters are invoked directly.
	 */
	public String toString() {
		return new StringBuffer().append("").append(this.getClass().getName()).
				append("\n   fMaxClip   : ").append(fMaxClip).
				append("\n   fUserClip  : ").append(fUserClip).
				append("\n   fTransform : ").append(fTransform).
				append("\n   fTransform.getTranslateX : ").append(fTransform.getTranslateX()).
				append("\n   fTransform.getTranslateY : ").append(fTransform.getTranslateY()).
				append("\n   fTransform.getScaleX : ").append(fTransform.getScaleX()).
				append("\n   fTransform.getScaleY : ").append(fTransform.getScaleY()).
				append("\n   fTransform.getShearX : ").append(fTransform.getShearX()).
				append("\n   fTransform.getShearY : ").append(fTransform.getShearY()).
				toString();
	}

	final Rectangle getMaxClip() {
		return fMaxClip;
	}

	public final Paint getPaint() {
		return fPaint;
	}

	public final Composite getComposite() {
		return fComposite;
	}

	public final Stroke getStroke() {
		return fStroke;
	}

	public final Color getXORColor() {
		return fXORColor;
	}

	public final Color getColor() {
		return fForeground;
	}

	public final Color getBackground() {
		return fBackground;
	}

	/**
	 * Both transform getters return the stored object itself, so a caller that modifies it changes
	 * this state.
	 */
	public AffineTransform getStateTransform() {
		return fTransform;
	}

	public AffineTransform getTransformReadOnly() {
		return fTransform;
	}

	public final Shape getStateClip() {
		return fUserClip;
	}

	final float getLineWidth() {
		return fLineWidth;
	}

	public final boolean getXORMode() {
		return modeState == XOR_MODE;
	}

	public final boolean getPaintIsBasic() {
		return fPaintState == PAINT_BASIC;
	}

	/**
	 * Built on first use and then cached, so later changes to the static antialiasing flags do not
	 * reach an existing instance.
	 */
	final RenderingHints getRenderingHints() {
		if (fHints == null) {
			fHints = makeHints(null);
		}
		return fHints;
	}

	// hint values: 0 = default, 1 = off, 2 = on
	final synchronized RenderingHints makeHints(Map defaultHints) {
		RenderingHints rhs;

		// A null map gives an empty set of hints; any values for the four keys below that come
		// from defaultHints are overwritten.
		rhs = new RenderingHints(defaultHints);

		int rendering;
		
		int antialiasing;
		// these are initialized in the static block
		if ( sAntiAliasedGraphicsOn ) {
			// For example, with the graphics property unset the flag defaults to true, so
			// antialiasing becomes 2.
			antialiasing = 2;

		} else {
			antialiasing = 1;

		}
		// Rendering quality is always left at the default value.
		rendering = 0;
				int textAntialiasing;
		if (sAntiAliasedTextOn) {
			textAntialiasing = 2;
		} else {
			textAntialiasing = 1;
		}
		
		// Fractional metrics are always set to off, whatever the antialiasing flags are.
		int fractionalMetrics =  1 ;
		
		rhs.put(SunHints.KEY_RENDERING,  SunHints.Value.get(SunHints.INTKEY_RENDERING, rendering));
		rhs.put(SunHints.KEY_ANTIALIASING, SunHints.Value.get(SunHints.INTKEY_ANTIALIASING,antialiasing));
		rhs.put(SunHints.KEY_TEXT_ANTIALIASING,SunHints.Value.get(SunHints.INTKEY_TEXT_ANTIALIASING,textAntialiasing));
		rhs.put(SunHints.KEY_FRACTIONALMETRICS,
				SunHints.Value.get(SunHints.INTKEY_FRACTIONALMETRICS,fractionalMetrics));

		return rhs;
	}

	public int getXOffset() {
		return this.fXOffset;
	}

	public int getYOffset() {
		return this.fYOffset;
	}

	// static initializers for AA drawing
	static {
		// Reading system properties runs in a privileged block, so it can succeed under a security
		// manager.
		AccessController.doPrivileged (new PrivilegedAction() {	public Object run() {	
			String prop = System.getProperty("com.apple.macosx.AntiAliasedTextOn");

			if (prop != null) {
				// Only the exact string "true" turns the flag on; any other value, such as "TRUE",
				// turns it off.
				sAntiAliasedTextOn = prop.equals("true") ? true : false;
			} else {
				// defaults to antialiased
				sAntiAliasedTextOn = true;
			}
			prop = System.getProperty("com.apple.macosx.AntiAliasedTextThreshold");
			// The threshold counts as set only when the property is present and, as the code below
			// checks, parses as a number.
			sAntiAliasedTextThresholdIsSet =  (prop != null) ? true : false;
			if ( sAntiAliasedTextThresholdIsSet ) {
				// Integer.decode accepts hex and octal forms. A malformed value is ignored and the
				// threshold is treated as not set.
				try {
					sAntiAliasedTextThreshold = Integer.decode( prop ).intValue();
				} catch (NumberFormatException e) {
					sAntiAliasedTextThresholdIsSet = false;
				}
			}
			
			// Parsed like the text flag: the property defaults to on, and any value other than
			// exactly "true" turns it off.
			prop = System.getProperty("com.apple.macosx.AntiAliasedGraphicsOn");
			if (prop != null) {
				sAntiAliasedGraphicsOn = prop.equals("true") ? true : false;
			} else {
				sAntiAliasedGraphicsOn = true;
			}
			return null ;	
		}} );
			
		}
		
		/**
		 * These declarations come after the static block and have no initializers; an added
		 * initializer would run after the block and overwrite the values it read.
		 */
		static boolean sAntiAliasedTextOn;
		static boolean sAntiAliasedTextThresholdIsSet;
		static int sAntiAliasedTextThreshold;
		static boolean sAntiAliasedGraphicsOn;
		
}
