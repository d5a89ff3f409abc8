/*
 * Keeps the current default button of a root pane repainting every 50 ms on a Swing Timer while
 * the pane is showing, enabled and active. It also forwards the windowModified property to the
 * frame peer's modified flag. Property changes start the timer through updateDefaultButton or stop
 * it through stopTimer, and the timer's listener stops it once the button stops showing.
 */
package com.apple.mrj.swing;

import com.apple.mrj.internal.awt.frames.SimpleFramePeer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.peer.ComponentPeer;
import java.beans.PropertyChangeEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.Timer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.RootPaneUI;
import javax.swing.plaf.basic.BasicRootPaneUI;

import sun.awt.AWTAccessor;

public class MacRootPaneUI extends BasicRootPaneUI {
	static final int kDefaultButtonPaintDelayBetweenFrames	= 50;

	/**
	 * Returns one shared instance, so fCurrentDefaultButton, fTimer and fPainter are held once for
	 * every root pane using this UI, and an update for another root pane replaces the tracked
	 * button.
	 */
	public static ComponentUI createUI(JComponent c) {
		return sRootPaneUI;
	}

	public void installUI(JComponent c) {
		super.installUI(c);
		if (c.isShowing() && c.isEnabled()) {
			updateDefaultButton((JRootPane) c);
		}
	}
	
	public void uninstallUI(JComponent c) {
		stopTimer();
		super.uninstallUI(c);
	}
	
	public void propertyChange(PropertyChangeEvent e) {
		super.propertyChange(e);

		String name = e.getPropertyName();
		if (name.equals("defaultButton")) {
			JRootPane jrp = (JRootPane)e.getSource();
			if (jrp.isShowing() && jrp.isEnabled()) {
				updateDefaultButton(jrp);
			}
		} else if (name.equals("windowModified")) {
			Component ancestor = ((JRootPane)e.getSource()).getParent();	
			if (ancestor != null) {
				// The modified flag is set only when the parent's peer is a SimpleFramePeer; with
				// no parent or another peer type nothing happens.
				ComponentPeer peer = AWTAccessor.getComponentAccessor().getPeer(ancestor);
				if (peer != null && peer instanceof SimpleFramePeer) {
					((SimpleFramePeer) peer).setModified(((Boolean)e.getNewValue()).booleanValue());
				}
			}
		} else if (name.equals("enabled") ||
						   name.equals("Frame.active")) {
        	// Enabling or activating resumes tracking, while disabling or deactivating stops the
        	// timer; changes on a root pane that is not showing are ignored.
        	if (((JRootPane)e.getSource()).isShowing()) {
        		if (((Boolean) e.getNewValue()).booleanValue()) {
            		updateDefaultButton((JRootPane)e.getSource());
        		} else {
            		stopTimer();
        		}
    		}
		}
	}
				
	synchronized void stopTimer() {
		if (fTimer != null) {
			fTimer.stop();
		}
		fCurrentDefaultButton = null;
	}
	
	synchronized void updateDefaultButton(JRootPane jrp) {
		JButton newDefaultButton = jrp.getDefaultButton();
		// Only a change of button acts, so repeated events for the same button leave a running
		// timer alone.
		if (newDefaultButton != fCurrentDefaultButton) {
			stopTimer();
			if (newDefaultButton != null) {
				// The timer and its painter are built once on first use and are afterwards only
				// stopped and restarted.
				if (fTimer == null) {
					fPainter = new DefaultButtonPainter();
					fTimer = new Timer(kDefaultButtonPaintDelayBetweenFrames, fPainter);
				}
				fCurrentDefaultButton = newDefaultButton;
				fTimer.start();
			}
		}		
	}
	
	JButton fCurrentDefaultButton = null;
	Timer fTimer = null;
	DefaultButtonPainter fPainter = null;
	
	class DefaultButtonPainter implements ActionListener {
		public DefaultButtonPainter() {
		}
		
		public void actionPerformed(ActionEvent e) {
			// Stops itself once the button is no longer showing and clears fCurrentDefaultButton,
			// so a later update for the same button restarts it.
			if (fCurrentDefaultButton.isShowing()) {
		    	fCurrentDefaultButton.repaint();
			} else {
				stopTimer();
			}
		}
	}	
	
	private static RootPaneUI sRootPaneUI = new MacRootPaneUI();
}
