/*
 * Progress bar delegate that draws the bar through the track theme and animates it with a Swing
 * timer ticking about 30 times a second. installUI creates the timer and an enabled-state
 * listener, and both paint and that listener start or stop the timer. Each tick repaints the bar
 * strip, while getAnimationStage reports how many timer intervals have passed since startTimer.
 * The TrackClient getters hand the theme the model, orientation and enabled state. When the string
 * is painted, the size methods add room beside the strip and paintString draws the text there.
 */
package com.apple.mrj.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * MacProgressBarUI implementation
 */
public class MacProgressBarUI
    extends BasicProgressBarUI
    implements TrackClient
{
	
	/**
	 * Each paint asks for ThemeTrack.progressBar() afresh rather than keeping a theme in a field.
	 */
	ThemeTrack getTheme() {
		return ThemeTrack.progressBar();	
	}

    public static ComponentUI createUI(JComponent c) { return new MacProgressBarUI(); }


    public void installUI(JComponent c) { 
        super.installUI(c);

        fTimerAction = new TimerAction();
        // The interval is 1000 / 30 = 33 ms by integer division.
        fTimer = new Timer(kDefaultTimerIntervalMillis, fTimerAction);
        fPropertyChangeListener = new EnabledListener();
        c.addPropertyChangeListener(fPropertyChangeListener);

        // A bar that is disabled or not yet showing keeps a stopped timer until paint or the
        // enabled listener starts it.
        if (c.isEnabled() && c.isShowing()) startTimer();              

    }

    public void uninstallUI(JComponent c) {
        // A second uninstall finds fTimer null and does nothing.
        if (fTimer != null) {
            stopTimer();
            c.removePropertyChangeListener(fPropertyChangeListener);
            fTimerAction = null;
            fTimer = null;
            fPropertyChangeListener = null;
        } 
    }

    protected void installDefaults() {    	
        super.installDefaults();
        // replace a missing or default background with the opaque progress bar background
        Color background = progressBar.getBackground();
        // Only a null or look-and-feel supplied background is replaced, so a color set by the
        // application is kept.
        if ((background == null) || background instanceof UIResource) {
            background = UIManager.getColor("ProgressBar.backgroundOpaque");
            if (background != null) 
                progressBar.setBackground(background);                
        }
    }

	public void paint(Graphics g, JComponent c) {
		// On paint, we check for current animating state		
        if (fTimer != null) {
            if (c.isEnabled()) {
                if (!fIsAnimating) startTimer();                   
            }
            else {
                if (fIsAnimating) stopTimer();                   
            }
        }
        
        // DRAW
  		int x = 0;
		int y = 0;
		int width = progressBar.getWidth();
		int height = progressBar.getHeight();
      	final Insets insets = progressBar.getInsets();
		x += insets.left;
		y += insets.top;
		// Subtracting x (which now equals the left inset) removes both side insets, e.g. width
		// 100, left 2, right 3 gives 100 - (3 + 2) = 95.
		width -= insets.right + x;
		height -= insets.bottom + y;
		
        if (getOrientation() == JProgressBar.VERTICAL) {        
	    	final Shape oldClip = g.getClip();        
            // Vertical bars are clipped to a 10-pixel-wide column one pixel inside the insets,
            // e.g. x 2, y 2, height 96 gives clip (3, 3, 10, 94); the old clip is restored
            // afterwards.
            g.setClip(x + 1, y + 1, 10, height - 2);      
	         getTheme().draw(this, g, x, y, width, height);
            g.setClip(oldClip);      
        }
        else {             	
	        getTheme().draw(this, g, x, y, width, height);        	
        }
		if (progressBar.isStringPainted()) {
			paintString(g, x, y, width, height, 0, progressBar.getInsets());
		}
    }

	/**
	 * One rectangle, reused by every paintString call on this delegate.
	 */
	Rectangle renderLocation = new Rectangle(0, 0, 0, 0);
	
    /**
     * The text goes below the 14-pixel strip and horizontally centered, or to the right of it and
     * vertically centered; e.g. width 95, string 40 gives x + (47 - 20) = x + 27, the division
     * already being integer before Math.round.
     */
    protected void paintString(Graphics g, int x, int y, int width, int height, int amountFull, Insets b){        
	    Rectangle clipBounds = g.getClipBounds();
	    String string = progressBar.getString();
	    FontMetrics metrics = progressBar.getFontMetrics(progressBar.getFont());
	    int stringWidth = metrics.stringWidth(string);
	    int stringHeight = metrics.getAscent();
	    
	    if (progressBar.getOrientation() == JProgressBar.HORIZONTAL) {
	        renderLocation.setBounds(
	        	x + Math.round((width / 2) - (stringWidth / 2)),
	        	y + kProgressBarHeight,
	          	stringWidth,
	        	stringHeight);
	    }
	    else {
	        renderLocation.setBounds(
	        	x + kProgressBarHeight,
	        	y - stringHeight + Math.round((height / 2) + (stringHeight / 2)),
	       		stringWidth,
	        	stringHeight);
  	    }
    	  
        // Text outside the clip is skipped; the fill covers ascent plus descent so earlier text
        // underneath is erased first.
        if (clipBounds.intersects(renderLocation)) {
            g.setColor(progressBar.getBackground());
            g.fillRect(
            	renderLocation.x,
            	renderLocation.y,
            	renderLocation.width,
            	renderLocation.height + metrics.getDescent());
            g.setFont(progressBar.getFont());
            if (progressBar.getOrientation() == JProgressBar.HORIZONTAL) {      
              	// Draw centered horizontal text
            	g.setColor(getSelectionBackground());  
            	// Capping the baseline at y + height keeps the text from dropping below the bottom
            	// inset.
            	int baseLine = Math.min(
            		renderLocation.y + stringHeight,
            		y + height);
            	g.drawString(
            		string, 
            		renderLocation.x, 
            		baseLine);
            }
            else {
                // Draw vertical progress bar text beside the bar
            	g.setColor(getSelectionBackground());  
				g.drawString(string, renderLocation.x, renderLocation.y + stringHeight);
            }
        }
    }

    ////////////////////////////////////
    //THEME METHODS
        
    public byte getAnimationStage() {
        if (fIsAnimating) {
            final long now = System.currentTimeMillis();
            // Elapsed ms over 33 is masked to 0..255 and cast, so stages 128..255 come out
            // negative and the count wraps every 256 ticks, about 8.4 s; e.g. 1000 ms gives 30.
            final byte i = (byte)(int)(0xFF & ((now - fStartTime) / kDefaultTimerIntervalMillis));
            return i;
        }
        else return 0;
    }
    
	public BoundedRangeModel getModel() {
		return progressBar.getModel();
	}
	
	public boolean isEnabled() {
		return progressBar.isEnabled();
	}
	
	public int getOrientation() {
		return progressBar.getOrientation();
	}
	
	public Object getClientProperty(Object arg) {
		return progressBar.getClientProperty(arg);
	}
	
	public JComponent getComponent() {
		return progressBar;
	}
	
	public byte getTrackHighlight() {
		return 0;
	}
	
	public Dimension getMinimumSize(JComponent c) {
		Dimension result = super.getPreferredSize(progressBar);
		if (progressBar.isStringPainted()) {
			if (progressBar.getOrientation() == JProgressBar.HORIZONTAL) {
		  		// With a string, the length along the bar is fixed at 10 + 14 = 24 pixels.
		  		result.width = 10 + kProgressBarHeight;
		  	}
		  	else {
		  		result.height = 10 + kProgressBarHeight;
		  	}	
		}	
	  	return result;
	}
				
	public Dimension getPreferredSize(JComponent c) {
		Dimension result = super.getPreferredSize(c);
		
		if (progressBar.isStringPainted()) {
			if (progressBar.getOrientation() == JProgressBar.HORIZONTAL) {
		  		// The extra 14 pixels make room for the string placed next to the strip by
		  		// paintString.
		  		result.height += kProgressBarHeight;
		  	}
		  	else {
		  		result.width += kProgressBarHeight;
		  	}
		}
		
	  	return result;
	}  
   	
    class EnabledListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Starts or stops the timer when the enabled state changes.
            if ("Frame.active".equals(evt.getPropertyName())) {
                // frame activation is not handled
            }

            if (evt.getPropertyName().equals("enabled")) {
                // The new value is assumed to be a Boolean.
                fIsAnimating = ((Boolean)evt.getNewValue()).booleanValue();
                if (fIsAnimating) startTimer();               
                else stopTimer();               
            }
        }
    }

    class TimerAction implements ActionListener { // TIMER CALL
        public void actionPerformed(ActionEvent e) {        	
            JProgressBar progressBar = _progressBar();
            // The timer went off while the progress bar is not visible.
            // Turn it off.
            if (!progressBar.isVisible()) {
                // A hidden bar stops the timer; a visible one that is not showing keeps ticking
                // without repainting.
                stopTimer();
            }
            else if (progressBar.isShowing()) {
                int x = 0;
                int y = 0;
                int width = progressBar.getWidth();
                int height = progressBar.getHeight();
                if (progressBar.getOrientation() == JProgressBar.HORIZONTAL) {
 					// Only the strip at the top-left is repainted: full width by 14 pixels, or 14
 					// pixels by full height; insets are not applied.
 					height = kProgressBarHeight;
                }
                else {
                    width = kProgressBarHeight;
                }
                progressBar.repaint(x, y, width, height);
            }
        }
    }

    // Class members

    long fStartTime = 0;
    /**
     * Tracks whether the timer should be running; paint compares it with the enabled state.
     */
    boolean fIsAnimating;
    TimerAction fTimerAction;
    Timer fTimer;
    EnabledListener fPropertyChangeListener;
    
	static int kDesiredFramesPerSecond = 30;
    /**
     * Computed once at class load, so a later change to kDesiredFramesPerSecond does not alter the
     * interval.
     */
    static int kDefaultTimerIntervalMillis = 1000 / kDesiredFramesPerSecond;
    
    /**
     * Thickness in pixels of the drawn strip, used for the repaint area, the string offset and the
     * size additions.
     */
    static int kProgressBarHeight = 14;
    // Methods
 
    JProgressBar _progressBar() { 
    	return progressBar; 
    }

    void startTimer() { 
        // Resetting the start time makes the animation stage restart at 0 whenever animation
        // resumes.
        fStartTime = System.currentTimeMillis(); 
        fIsAnimating = true;
        fTimer.start();
    } 

    void stopTimer() { 
        fIsAnimating = false;
        fTimer.stop();    
    } 
}
