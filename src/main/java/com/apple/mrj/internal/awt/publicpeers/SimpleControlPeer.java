package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.graphics.ThemeFont;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;

/**
 * Abstract base class for simple (non-scrollers) controls.
 */

abstract class SimpleControlPeer extends VComponentPeer implements ToolkitPeer {

	/**
	 * This inset represents the space we take up when drawing a focus rectangle
	 * around a control.
	 */
	 
	protected static final Insets kFocusInsets = new Insets(3, 3, 3, 3);

	/**
	 * Minimum width for a control.
	 */

	protected static final int kMinWidth = 2;

	/**
	 * Minimum height for a control.
	 */

	protected static final int kMinHeight = 2;

	/**
	 * Default font for controls.
	 */

	static final Font kDefaultControlFont = ThemeFont.GetThemeFont(105, 0);

	/**
	 * If <code>true</code>, output debugging info to stdout.
	 */
	private static final boolean DEBUG = false;

	/**
	 * Insets of the component (in terms of the System4 control drawer)
	 */

	protected Insets fControlInsets;

	/**
	 * Is the owning window active (as far as we know)?
	 */
	 
	protected boolean fWindowActive;

	/**
	 * Whether this control accepts focus; controls are not focusable by default.
	 */
	private boolean fSupportsFocus = false;

	/**
	 * The title of the component, or an empty string if there is none, but never <code>null</code>
	 */
	protected String fTitle = "";

	/**
	 * This flag is only for determining if we've completed initting or not.
	 */
	protected boolean fDoneInitting = false;

	/**
	 * Creates a new control peer with no margins.
	 */
	protected SimpleControlPeer(Component c) {
		this(c, new Insets(0,0,0,0));
		}

	/**
	 * Creates a new control peer with foundation insets
	 */
	protected SimpleControlPeer(Component c, Insets controlInsets) {
		super(c);
		fControlInsets = controlInsets;
		}
	
	/**
	 * Peer initialization.
	 */
	
	public synchronized void initialize() {
		super.initialize();
		
		// The starting activation state is read from the owning window. Later changes arrive
		// through notify().
		fWindowActive = getOwningWindow().isHighlighted();
		
		fDoneInitting = true;
		}

	/**
	 * Called with activation info.
	 */
	
	public void notify(int state) {
		super.notify(state);
		
		// State 1 marks the window active, 0 and 2 mark it inactive, and 3 re-reads it from the
		// window. Any other value leaves the flag as it was.
		switch(state) {
			case 1:
      			fWindowActive = true;
				break;

			case 0:
			case 2:
      			fWindowActive = false;
				break;

			case 3:
				fWindowActive = getOwningWindow().isHighlighted();
				break;
			}
		}
	
	/**
	 * Returns the preferred size of this component.
	 */

	public abstract Dimension getPreferredSize();
	
	/**
	 * Returns the minimum size of this component.
	 */

	public Dimension getMinimumSize() {
		// Minimum equals preferred, so a control never asks to be smaller than its natural size.
		return getPreferredSize();
		}
	
	/**
	 * Returns this component's title.
	 */

	protected String getTitle() {
		return fTitle;
		}

	/**
	 * Sets the title of this component.
	 */
	protected void setTitle(String theTitle) {
		// Null becomes an empty string, which keeps fTitle non-null for getTitleSize() and
		// stringWidth().
		if (theTitle == null) {
			fTitle = "";
			}
		else {
			fTitle = theTitle;
			}
			
		} 

	/**
	 * Update whether or not the VControl is enabled
	 */
	abstract void updateControlEnable(boolean isEnabled);

	/**
	 * Fetches the default font for this control.
	 * Subclasses can override this to provide a different default.
	 * Our behavior will continue to be to check for an overriding explicit font first.
	 */
	protected Font getDefaultFont() {
		return kDefaultControlFont;
		}

	/**
	 * Returns the explicit font if one is set, otherwise the default font.
	 */

	public Font getFont() {
		// An explicitly set font always takes precedence over getDefaultFont().
		if (getExplicitFont() == null) {
			return getDefaultFont();
			}
		else {
			return super.getFont();
			}
		}

	/**
	 * Cache used by internalGetFontMetrics().
	 */
	
	Font fCachedFont = null;
	FontMetrics fCachedFontMetrics = null;
	
	/**
	 * Returns the font metrics for the current font, caching them per font.
	 */
	
	protected FontMetrics internalGetFontMetrics() {
		Font font = getFont();
		
		// This is an identity check, so an equal but distinct Font object still fetches fresh
		// metrics.
		if (fCachedFont != font) {
			fCachedFont = font;
			fCachedFontMetrics = getFontMetrics(font);
			}
			
		return fCachedFontMetrics;
		}
		
	protected Dimension getTitleSize() {

		if (fCachedFont != getFont()) {
			}

		FontMetrics fm = getFontMetrics(getFont());

		// The height is ascent plus descent, without leading.
		return new Dimension(fm.stringWidth(getTitle()), fm.getAscent() + fm.getDescent());
		}

	/**
	 * Returns whether this control accepts focus.
	 */

	public boolean isFocusTraversable() {
		return fSupportsFocus;
		}

 	/**
 	 * Posts an ActionEvent for this component.
 	 * The String parameter must be the stringified version
 	 * of the state change into Java-land.
 	 */
 	protected void postActionEvent(String stringifiedNewState, int modifiers) {
            // The event is posted with the AWT component as its source, not this peer.
            postEventForComponent(new ActionEvent(fComponent,
			    					ActionEvent.ACTION_PERFORMED,
			    					stringifiedNewState,
			    					modifiers));
	}
		
	/**
	 * When we are enabled/disabled in Java-land, the subclass updates its
	 * Mac-land control through updateControlEnable.
	 */

	public void setEnabled(boolean isEnabled) {
		// The base peer records the change before the native control is updated.
		super.setEnabled(isEnabled);
		updateControlEnable(true);
		}
} //-- end SimpleControlPeer
