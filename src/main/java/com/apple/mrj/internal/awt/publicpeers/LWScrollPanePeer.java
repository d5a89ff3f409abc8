/*
 * Binds the scroll container to a java.awt.ScrollPane: the policy, both Adjustables and the layout
 * come from the ScrollPane. The scrolled child is the first child peer, or else the pane's first
 * component. Child updates go through that component's VComponentPeer, and the child's bounds are
 * copied into fChildBounds. The child paints and handles its resizing itself, so paintChild and
 * finishChildResized do nothing.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.basepeers.EventHandlingComponentPeer;
import com.apple.mrj.internal.awt.basepeers.VComponentPeer;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.peer.ScrollPanePeer;

import sun.awt.AWTAccessor;

public class LWScrollPanePeer extends LWScrollContainer implements ScrollPanePeer, ToolkitPeer
{	private static final boolean DEBUG =  false;
    private final ScrollPane fScrollPane;

    public LWScrollPanePeer (ScrollPane target)
    { 	super(target);
        fScrollPane = target;
    }

    protected int getDisplayPolicy ()
    { return fScrollPane.getScrollbarDisplayPolicy();
    }

    protected void layoutChild ()
    { fScrollPane.layout();
    }

    protected Adjustable getHAdjustable()
    { return fScrollPane.getHAdjustable();
    }

    protected Adjustable getVAdjustable()
    { return fScrollPane.getVAdjustable();
    }

    protected void paintChild (boolean hasfocus, Component focusChild)
    {}

    protected void updateChildView ()
    { Component c = getScrollChild();
        if (c != null)
        {
            // The child's peer is assumed to be a VComponentPeer; a component without a peer yet
            // is skipped.
            VComponentPeer child = (VComponentPeer) AWTAccessor.getComponentAccessor().getPeer(c);
            if (child !=  null)
            {
                Rectangle childBounds = child.getBounds();
                // Applies the child's current bounds to it again, then copies the result into
                // fChildBounds so the container sees the same rectangle.
                child.setBounds(childBounds.x, childBounds.y, childBounds.width, childBounds.height);
                fChildBounds.setBounds(child.getBounds());
            }
        }
    }

    protected void initializeChildBounds ()
    { Component c = getScrollChild();
        if (c != null)
        {
            VComponentPeer child = (VComponentPeer) AWTAccessor.getComponentAccessor().getPeer(c);
            if (child !=  null)
            { fChildBounds = child.getBounds();
            }
        }
    }

    protected void updateChildPosition ()
    { Component c = getScrollChild();
        if (c != null)
        {
            VComponentPeer child = (VComponentPeer) AWTAccessor.getComponentAccessor().getPeer(c);
            if (child !=  null)
            { child.setPosition(fChildBounds.x, fChildBounds.y);
            }
        }
    }

    protected void finishChildResized (int width, int height)
    {}

    /**
     * The first child peer takes priority; the pane's component 0 is only used when there is no
     * such peer. Null means the pane is empty.
     */
    protected Component getScrollChild ()
    { Component result = null;
        EventHandlingComponentPeer peer = getFirstComponentPeerChild();
        if (peer != null)
        { result = peer.getComponent();
        }
        else if (fScrollPane.countComponents() > 0)
        { result = fScrollPane.getComponent(0);
        }

        return result;
    }
}
