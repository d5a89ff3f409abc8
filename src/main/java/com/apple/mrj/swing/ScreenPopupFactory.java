/*
 * Supplies popups for Swing components, trying in order: a screen menu's existing popup, a new
 * screen menu popup, a heavyweight window popup for any JPopupMenu, and otherwise the inherited
 * factory. The fIsActive flag, set through setActive, decides whether window popups get a window
 * alpha applied. getWindowAncestor and isScreenMenu are static helpers that getPopup calls and
 * that read no factory state.
 */
package com.apple.mrj.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.DefaultPopupFactory;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.Popup;
import javax.swing.plaf.ButtonUI;

class ScreenPopupFactory extends DefaultPopupFactory {
    boolean fIsActive;
    
    void setActive(boolean isActive) {
        fIsActive = isActive;
    }
    
    public Popup getPopup(Component invoker, Component contents, int x, int y) {        
        // Is this a menu that already has its own screen menu
        if (invoker instanceof JMenu) {
            ButtonUI ui = ((JMenu) invoker).getUI();
            if (ui instanceof MacMenuUI) {
                ScreenMenu sm = ((MacMenuUI) ui).getScreenMenu();
                if (sm != null) {
                    return sm.getPopup();
                }
            }
        }
    
        if (isScreenMenu(invoker)) {
            return ScreenMenu.createPopup(invoker);
        }
        
        // Should we create a heavy-weight popup
        if (contents instanceof JPopupMenu) {
        	// With no invoker, or an invoker that sits in no window, a new Frame becomes the owner
        	// of the popup window.
        	Window w = (invoker != null) ? getWindowAncestor(invoker) : null;
        	if (w == null) {
                w = new Frame();
            }
            
            WindowPopup popup = this.new WindowPopup(w);
            popup.setLocationOnScreen(x, y);
            popup.addComponent(contents, BorderLayout.CENTER);
            popup.pack();
            
	        if (fIsActive) {
	        	// Combo box popups get 240 instead of the default 220.
	        	int alpha = 220;
	        	if (invoker != null) {
	        		if (invoker instanceof JComboBox) {
	        			alpha = 240;
	        		}
	        	}
	        	AbstractTheme.sAppearanceGraphics.setWindowAlpha(popup.getWindow(), alpha);
	        }
            
            // Return the extended popup
            return popup;
        }
        
        // Pass it up
        return super.getPopup(invoker, contents, x, y);
    }
    
    static Window getWindowAncestor(Component comp) {
        // Get the containing window
        Component parent = comp;
        
        // The walk starts at comp's parent, so comp itself is never returned, and it yields null
        // when no Window lies above comp.
        do {
            parent = parent.getParent();
        } while (parent != null && !(parent instanceof Window));
        return (Window) parent;
    }
    
    static boolean isScreenMenu(Component comp) {
        // True only for a screen menu bar itself or for a JMenu whose direct parent is one; a
        // JMenu nested inside another menu returns false.
        if (comp instanceof JMenuBar) {
            if (MacMenuBarUI.isScreenMenuBar((JMenuBar) comp)) {
                return true;
            }
        }
        
        else if (comp instanceof JMenu) {
            Container parent = comp.getParent();
            if (parent instanceof JMenuBar) {
                if (MacMenuBarUI.isScreenMenuBar((JMenuBar) parent)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
}
