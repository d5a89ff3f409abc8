package com.apple.mrj.internal.awt.publicpeers;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.peer.ComponentPeer;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JScrollPane;

/**
 * Scroll pane around a ScrollableTextArea that takes its focus from the orphanage
 * component and its graphics from the owning peer.
 */
class LWScrollPane extends JScrollPane implements DelayPeerMarker, Orphan {
    ComponentPeer fPeer;
    Component     fOrphanage;

    ScrollableTextArea fTextArea;

    /**
     * JScrollPane takes the vertical policy first and then the horizontal one. The pane paints its
     * whole area, since it is opaque.
     */
    public LWScrollPane(ComponentPeer inPeer, Component inOrphanage, ScrollableTextArea inTextArea,
                        int inScrollbarPolicy, int inScrollbarPolicy1)
    {
        super(inTextArea, inScrollbarPolicy, inScrollbarPolicy1);
        fTextArea = inTextArea;
        fPeer = inPeer;
        fOrphanage = inOrphanage;
        setOpaque(true);
    }

    public Component getOrphanage()
    {
        return fOrphanage;
    }

    public void processOrphanageFocusEvent(FocusEvent event)
    {
        fTextArea.processOrphanageFocusEvent(event);
    }

    /**
     * Focus is reported from the orphanage. Without one, the pane is never focused and
     * requestFocus does nothing.
     */
    public boolean hasFocus()
    {
        if (fOrphanage != null) {
            return fOrphanage.hasFocus();
        }
        return false;
    }

    public void requestFocus()
    {
        if (fOrphanage != null) {
            fOrphanage.requestFocus();
        }
    }

    /**
     * Painting goes through the owning peer's Graphics; with no peer this returns null.
     */
    public Graphics getGraphics()
    {
        if (fPeer != null) {
            return fPeer.getGraphics();
        }
        return null;
    }

    public void addNotify()
    {
        // AWT requires validateTree to run under the tree lock. The pane is laid out before its
        // peer is swapped.
        synchronized (getTreeLock()) {
            validateTree();
        }
        // JDK 17 wants a peer by the end of Component.addNotify: the text component's peer, not a
        // lightweight one, still gives the scroll pane a dispatcher of its own
        setPeer(fPeer);
        super.addNotify();
        // replace the delegate peer with a lightweight one
        setPeer( new LWLightweightPeer() );
    }

    // Sets the peer field of this class to newPeer.
    // This is a bit complicated because peer is private and non-final.
    private void setPeer (final Object newPeer)
    { final LWScrollPane target = this;
        // Writes Component's private peer field through reflection, inside a privileged block. Any
        // failure is only printed: the peer stays as it was and addNotify carries on.
        try
        {
            AccessController.doPrivileged
                ( new PrivilegedAction()
            { Class componentClass;
                public Object run()
                { try
            { Field peerField;
                peerField = (componentClass == null ? (componentClass = loadClass("java.awt.Component")) : componentClass).getDeclaredField("peer");
                peerField.setAccessible(true);
                peerField.set(target, newPeer);
                // Access is turned off again once the field is written.
                peerField.setAccessible(false);
            }
            catch (Throwable t)
            { t.printStackTrace();
            }
                    return null;
                }
                Class loadClass(String name)
                { try
                { return Class.forName(name);
                }
                catch (ClassNotFoundException e)
                { throw new NoClassDefFoundError(e.getMessage());
                }
                }
            }
            );
        }
        catch (Throwable t)
        { t.printStackTrace();
        }
    }
}
