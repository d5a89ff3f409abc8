package com.apple.mrj.internal.awt.publicpeers;

import java.awt.Component;
import java.awt.event.FocusEvent;

/**
 * An orphan is a JComponent that can only exist as a visual-less client of an OrphanagePeer.
 * An orphanage's peer is therefore a VisualComponent.
 */
public interface Orphan
{
    // Get the orphan's VisualComponent.
    public Component getOrphanage();
    /**
     * Forwards focus events from the orphanage to the orphan.
     */
    public void processOrphanageFocusEvent(FocusEvent e);
}
