package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.basepeers.VComponentPeer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.peer.LightweightPeer;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import sun.awt.AWTAccessor;

/**
 *	In order to split out the Swing dependencies of a Component,
 *	we have the Swing components in an "Orphan Container",
 *	and most of the methods delegate to it.
 */
public abstract class OrphanagePeer extends VComponentPeer implements OrphanContainerPeer {

	/**
	 * The wrapped AWT component is handed to the base peer; the Swing side is reached only through
	 * getOrphanContainer() and getOrphanComponent().
	 */
	public OrphanagePeer(Component fComponent) {
		super(fComponent);
	}

	/**
	 * Returns the orphan container as an <code>Orphan</code>.
	 */
	public Orphan getOrphan() {
		return (Orphan) getOrphanContainer();
	}

	public void setVisible(boolean b) {
		super.setVisible(b);
		getOrphanContainer().setVisible(b);
	}

	public void setEnabled(boolean b) {
		getOrphanContainer().setEnabled(b);
		getOrphanComponent().setEnabled(b);	
		notifyChildChangedVisibility(this);
	}

	public void paint(Graphics g) {
		beginPainting();
		getOrphanContainer().paint(g);
		endPainting();
	}

	public void repaint(long time, int x, int y, int width, int height) {
		getOrphanContainer().repaint(time, x, y, width, height);
	}

	public void setBounds(int x, int y, int width, int height) {
		getOrphanContainer().setBounds(x, y, width, height);
		// The container is resized before the peer and laid out last, so its Swing children are
		// arranged for the new size.
		super.setBounds(x, y, width, height);
		getOrphanContainer().doLayout();
	}

	public void handleEvent(AWTEvent e) {
		switch(e.getID()) {
			case MouseEvent.MOUSE_MOVED:
				if (true) {
					MouseEvent me = (MouseEvent) e;
					// The point is used as given, in container coordinates. The cursor of the
					// deepest child under it is copied to the real component; over empty space the
					// cursor stays as it was.
					Component child = getOrphanContainer().findComponentAt(me.getX(), me.getY());
					if (child != null) {
						fComponent.setCursor(child.getCursor());
					}
				}
				break;
		}
					
		// Focus events go only to the orphan. All other events go to the container first, then
		// input events also go to the orphan component.
		if (e instanceof FocusEvent) {
			// JDK 17 port: Swing takes a focus event's source for the text component that has the focus
			FocusEvent fe = (FocusEvent) e;
			getOrphan().processOrphanageFocusEvent(new FocusEvent(getOrphanComponent(), fe.getID(), fe.isTemporary(), fe.getOppositeComponent()));
		}
		else {
			handleOrphanContainerEvent(e);
			handleOrphanComponentEvent(e);
		}
	}

	protected void handleOrphanContainerEvent(AWTEvent e) {
		dispatchToOrphan(getOrphanContainer(), e);
	}

	protected void handleOrphanComponentEvent(AWTEvent e) {
		// When container and component are the same object, the event was already dispatched
		// above, so this check prevents a second delivery.
		if (getOrphanContainer() != getOrphanComponent()) {
			if (e instanceof InputEvent) {
				dispatchToOrphan(getOrphanComponent(), e);
			}
		}
	}

	/**
	 * JDK 17 port: Swing's listeners take a mouse event's source for their own component, and a
	 * key event dispatched the plain way goes back to the focus owner, this peer's component.
	 */
	private void dispatchToOrphan(Component orphan, AWTEvent e) {
		if (e instanceof MouseEvent)
			orphan.dispatchEvent(SwingUtilities.convertMouseEvent(fComponent, (MouseEvent) e, orphan));
		else if (e instanceof KeyEvent)
			KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(orphan, e);
		else
			orphan.dispatchEvent(e);
	}

	public Dimension getPreferredSize() {
		return getOrphanContainer().getPreferredSize();
	}

	public Dimension getMinimumSize() {
		return getOrphanContainer().getMinimumSize();
	}

	public FontMetrics getFontMetrics(Font font) {
		return getOrphanComponent().getFontMetrics(font);
	}

	public void setForeground(Color c) {
		getOrphanContainer().setForeground(c);
		getOrphanComponent().setForeground(c);
	}

	public void setBackground(Color c) {
		getOrphanContainer().setBackground(c);
		getOrphanComponent().setBackground(c);
	}

	public void setFont(Font f) {
		getOrphanComponent().setFont(f);
	}

	public void setCursor(Cursor cursor) {
		getOrphanContainer().setCursor(cursor);
	}

  	public Cursor getCursor() {
  		return getOrphanContainer().getCursor();
  	}

	public boolean isFocusTraversable() {
		return getOrphanComponent().isFocusTraversable();
	}

	public GraphicsConfiguration getGraphicsConfiguration() {
		return getOrphanContainer().getGraphicsConfiguration();
	}

	public Dimension preferredSize() { return getPreferredSize(); }
	public Dimension minimumSize() { return getMinimumSize(); }
	public void show() { setVisible(true); }
	public void hide() { setVisible(false); }
	public void enable() { setEnabled(true); }
	public void disable() { setEnabled(false); }
	
	/**
	 * Lightweight children outside any orphan use the default implementation.
	 * Lightweight children inside an orphan (other than the orphan itself) have
	 * the point translated to orphan-space. Otherwise the point is left unchanged.
	 */
	public void getParentPointInChildSpace(Component theParent, Component theChild, Point point) {
		// Only lightweight children are handled here. When the child is itself the enclosing
		// orphan, neither branch applies and the point is left unchanged.
		if ((AWTAccessor.getComponentAccessor().getPeer(theChild) instanceof LightweightPeer) && Utilities.findOrphan(theChild) == null) {
			super.getParentPointInChildSpace(theParent, theChild, point);
		}
		else if ((AWTAccessor.getComponentAccessor().getPeer(theChild) instanceof LightweightPeer) && Utilities.findOrphan(theChild) != theChild) {
			Component theOrphan = Utilities.findOrphan(theChild);
			VToolkit.sVAWTSpy.getParentPointInChildSpace(theOrphan, theChild, point);
		}
	}

	/**
	 * Delegates to the orphan container to find the component at the point.
	 */
	public Component getMouseEventTarget(Component baseComponent,
		int windowPoint_x, int windowPoint_y) {
			
		return getOrphanContainer().findComponentAt(windowPoint_x, windowPoint_y);
		}

	/**
	 * Updates with the position from the real component.
	 */
	public void invalidateFamilyVisibility() {
		// Bounds are copied from the real component before visibility is recomputed, so the Swing
		// container matches its current position and size.
		setBounds(fComponent.getX(), fComponent.getY(),
			fComponent.getWidth(), fComponent.getHeight());
		
		super.invalidateFamilyVisibility();
	}
	
	public abstract JComponent getOrphanComponent();
	public abstract javax.swing.JComponent getOrphanContainer();
}
