package com.apple.mrj.internal.awt.publicpeers;

import javax.swing.JComponent;

// Gives access to an orphan peer's container and component
public interface OrphanContainerPeer
{
    public JComponent getOrphanContainer(); // returns JComponent

    /**
     * Text fields return the same object here and from getOrphanContainer; text areas return the
     * inner text component.
     */
    public JComponent getOrphanComponent(); // text areas may have scrollbars between container and component

    public Orphan getOrphan();
}
