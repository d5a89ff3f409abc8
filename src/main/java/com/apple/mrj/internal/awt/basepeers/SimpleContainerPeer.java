/*
 * Keeps an ordered list of child peers for a container peer and pushes most per-peer work down
 * that tree: invalidation of cached bounds and clip, pen updates, notifications, bit-depth checks,
 * context moves, disposal, painting and printing. The painting clip is the superclass clip minus
 * each visible child's rectangle, and it is cached in fPaintingClip. beginValidate sets
 * fValidating so that notifyChildChangedVisibility skips its repaintAll. endValidate then clears
 * the flag and repaints the whole area once. Hit testing and coordinate mapping walk the tree and
 * shift coordinates by each child's bounds origin.
 */
package com.apple.mrj.internal.awt.basepeers;

import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.graphics.AreaWithRectangleList;
import com.apple.mrj.internal.awt.graphics.CGSGraphics;
import com.apple.mrj.internal.awt.graphics.MacCompPeerGraphicsConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.peer.ContainerPeer;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import sun.awt.AppContext;

public abstract class SimpleContainerPeer
        extends SimpleComponentPeer
        implements ContainerPeer {

    /**
     * True between beginValidate and endValidate; while set, notifyChildChangedVisibility holds
     * back its repaintAll so the single repaint in endValidate covers every change made during
     * layout.
     */
    boolean fValidating = false;
    boolean fValidatedSinceLastClip = true;
    /**
     * Set only when the component passed to initializeSetComponent is a Container; otherwise it
     * stays null.
     */
    Container fContainer;
    /**
     * Null whenever there are no children (removeChild and initiateDispose set it back to null),
     * so every reader checks for null first. List order is paint order: later children are painted
     * after earlier ones.
     */
    Vector fChildren;


    // ============================================================================
    // initializeSetComponent
    // ============================================================================

    public void initializeSetComponent(Component comp) {
        // The base peer state is set up first, and the container reference is kept only for
        // Container components.
        super.initializeSetComponent(comp);
        if (comp instanceof Container) {
            fContainer = (Container)comp;
        }
    }


    // ============================================================================
    // addChild
    // ============================================================================

    public void addChild(SimpleComponentPeer child, SimpleComponentPeer insertBefore) {
        // Frame peers are never put in the child list, so they take no part in this container's
        // clipping, painting or hit testing.
        if (child instanceof SimpleFramePeer) {
            return;
        }
        if (fChildren == null) {
            fChildren = new Vector();
        }

        // The new child goes just after insertBefore. For example, with [A, B, C] and insertBefore
        // B, indexOf gives 1 and the child lands at 2, between B and C. When insertBefore is null
        // or not in the list (indexOf gives -1, so index becomes 0), the child goes to the front.
        // The min clamp keeps the index within the list size.
        int index = 0;
        if (insertBefore != null) {
            index = fChildren.indexOf(insertBefore);

            index++;
            index = Math.min(index, fChildren.size());
            index = Math.max(index, 0);
        }

        fChildren.add(index, child);

        // If the new child overlaps our area, redo the GL decision
        if (child.fBounds.intersects(new Rectangle(0, 0, fBounds.width, fBounds.height))) {
            // child.fBounds is in this peer's coordinates, so it is tested against a rectangle at
            // the origin with this peer's size. A child lying wholly outside that area does not
            // trigger a new decision.
            redoGLDecision();
        }
    }


    // ============================================================================
    // removeChild
    // ============================================================================

    public void removeChild(SimpleComponentPeer child) {
        // Nothing happens when there are no children. If the child is not in the list, the remove
        // has no effect but the visibility notification below still runs.
        if (fChildren != null) {
            fChildren.remove(child);
            // Dropping an empty list keeps the rule that null means no children.
            if (fChildren.size() == 0) {
                fChildren = null;
            }

            // The removed child's area may now show this container, so the GL decision, the clip
            // and (outside validation) a full repaint are redone.
            notifyChildChangedVisibility(child);
        }
    }


    // ============================================================================
    // debugForcePositionUpdate
    // ============================================================================

    void debugForcePositionUpdate() {
        // Recurses through every child in list order.
        if (fChildren != null) {
            for (int i = 0, count = fChildren.size(); i < count; i++) {
                ((SimpleComponentPeer)fChildren.elementAt(i)).debugForcePositionUpdate();
            }
        }
    }


    // ============================================================================
    // beginValidate
    // ============================================================================

    public void beginValidate() {
        // Throw away the cached painting area result
        internalInvalidateBoundsAndClip();

        // this ivar must be set prior to all validate() processing
        fValidating = true;
    }


    // ============================================================================
    // endValidate
    // ============================================================================

    public void endValidate() {

        // The configuration's GL decision is redone only when some visible child overlaps this
        // peer's area.
        if (getHasShowingComponentPeerChildren()) {
            internalGetConfiguration().redoUseGLDecision();
        }

        // The flag is cleared here, so later child visibility changes repaint right away again.
        if (fValidating) {
            // this ivar is turned off at end of validate() processing.
            fValidating = false;
        }

        // Layout may have moved or resized children, so the cached bounds and clip are dropped
        // again for the whole subtree after validation.
        internalInvalidateBoundsAndClip();
        // setPenNeedsUpdate is overridden below to recurse, so every descendant is marked too.
        setPenNeedsUpdate();

        // Repaint everything if we are showing
        if (isFamilyVisible()) {
            // One repaint of the whole area, covering every change made while fValidating was set.
            repaintAll();
        }
    }


    // ============================================================================
    // beginLayout, endLayout
    // ============================================================================

    /**
     * JDK 17's ContainerPeer brackets each layout; beginValidate and endValidate already do the
     * work for the whole validation.
     */
    public void beginLayout() {
    }

    public void endLayout() {
    }


    // ============================================================================
    // flushAll
    // ============================================================================

    public void flushAll() {
        // This peer is flushed first. Children are flushed only while this peer is visible, so a
        // hidden container's subtree is not flushed from here.
        flush();

        if (fChildren != null && isVisible()) {
            for (int i = 0, count = fChildren.size(); i < count; i++) {
                ((SimpleComponentPeer)fChildren.elementAt(i)).flushAll();
            }
        }
    }


    // ============================================================================
    // isValidating
    // ============================================================================

    public boolean isValidating() {
        return fValidating;
    }


    // ============================================================================
    // initiateDispose
    // ============================================================================

    public void initiateDispose() {
        // Every child is asked to dispose before the list is dropped, and this peer's own disposal
        // runs last.
        if (fChildren != null) {
            for (int i = 0, count = fChildren.size(); i < count; i++) {
                SimpleComponentPeer child = (SimpleComponentPeer)fChildren.elementAt(i);
                child.initiateDispose();
            }

            fChildren.clear();
            fChildren = null;
        }

        super.initiateDispose();
    }





    /**
     * Override of the one in SimpleComponentPeer to recurse
     * down the hierarchy.
     *
     */
    public boolean forceCheckBitDepth(int nNewDepth) {

        // -1 means the caller has no depth, so it is read from the owning window through
        // CGSGraphics.
        if (nNewDepth == -1)
            nNewDepth = CGSGraphics.CGSWindowGetBitDepth(CGSGraphics.AWT2QuartzGetConnectionID(-1), fOwningWindow.getWindowID());

        // Work is done only when the depth differs from fSavedDepth. The resolved depth is passed
        // to the children, so none of them has to query the window again. Returns true only when a
        // change was seen at this level.
        if (nNewDepth != fSavedDepth) {

            super.forceCheckBitDepth(nNewDepth);

            if (fChildren != null) {
                for (int i = 0, limit = fChildren.size(); i < limit; i++) {
                    SimpleComponentPeer child = (SimpleComponentPeer)fChildren.elementAt(i);
                    child.forceCheckBitDepth(nNewDepth);
                }
            }
            return true;
        }
        return false;
    }


    // ============================================================================
    // paintImmediately
    // ============================================================================

    public void paintImmediately() {
        // A peer whose family is not visible paints neither itself nor its children.
        if (!isFamilyVisible()) {
            return;
        }

        // The owning window is marked as protected before painting, and the finally block flushes
        // one frame for it even if painting throws.
        MacCompPeerGraphicsConfig.sDrawingFlusher.setProtectedFrame(getOwningWindow());

        try {
            // The container's own painting is skipped when it is not visible and exposed, but its
            // children are still painted below.
            if (isVisibleAndExposed()) {
                // Only paint ourselves when we are visible and exposed.
                super.paintImmediately();
            }

            // Children need to be drawn AFTER us.
            if (fChildren != null) {
                // Children are painted in list order after the parent, so they draw over it and
                // later children draw over earlier ones.
                for (int i = 0, count = fChildren.size(); i < count; i++) {
                    ((SimpleComponentPeer)fChildren.elementAt(i)).paintImmediately();
                }
            }
        }
        finally {
            MacCompPeerGraphicsConfig.sDrawingFlusher.flushOneFrame(getOwningWindow());
        }
    }


    // ============================================================================
    // notifyChildChangedVisibility
    // ============================================================================

    public void notifyChildChangedVisibility(EventHandlingComponentPeer child) {
        // Nothing is recomputed while this peer's family is not visible.
        if (isFamilyVisible()) {
            // If the change in visibility in my child could in any way have affected me
            //   then I may be different now.
            if (child.fBounds.intersects(new Rectangle(0, 0, fBounds.width, fBounds.height))) {
                // The child's bounds are in this peer's coordinates, hence the rectangle at the
                // origin with this peer's size.
                internalGetConfiguration().redoUseGLDecision();
            }

            if (fChildren != null) {
                // Every child redoes its GL decision whether or not it overlaps the changed child.
                for (int i = 0, limit = fChildren.size(); i < limit; i++) {
                    SimpleComponentPeer peer = (SimpleComponentPeer)fChildren.elementAt(i);
                    peer.internalGetConfiguration().redoUseGLDecision();
                }
            }

            // subtractChildrenClip depends on which children are visible, so the cached clips of
            // the whole subtree are dropped.
            internalInvalidateBoundsAndClip();

            // Don't repaint all while we are still validating.
            if (!fValidating) {
                // During validation the repaint is left to endValidate.
                repaintAll();
            }
        }
    }


    // ============================================================================
    // toString
    // ============================================================================

    public String toString() {
        String s = super.toString();
        if (fChildren != null) {
            s += " Num Children : " + fChildren.size();
            // The layout is printed only when there are children, and fComponent must then be a
            // Container.
            s += "\n            layout : "+    ((Container)fComponent).getLayout();
        }
        return s;
    }


    // ============================================================================
    // getPaintingClip
    // ============================================================================

    /**
     * getPaintingClip must take all the child peers of the container into account.
     * The result is cached until the clip is invalidated.
     *
     */
    public AreaWithRectangleList getPaintingClip() {

        // Read once into a local so the null test and the return use the same value.
        AreaWithRectangleList cachedClip = fPaintingClip;

        if (cachedClip == null) {
            // The clip is built in three steps: the superclass clip, minus the children's areas,
            // then post-processed, and only then stored as the cache.
            AreaWithRectangleList clip = super.internalGetPaintingClip();

            subtractChildrenClip(clip);

            postProcessPaintingClip(clip);

            fPaintingClip = clip;

            return clip;
        }
        else {
            return cachedClip;
        }
    }


    // ============================================================================
    // subtractChildrenClip
    // ============================================================================

    public void subtractChildrenClip(AreaWithRectangleList parentClip) {

        // Subtract out all the children's visible areas from my clip.

        if (fChildren != null) {
            // Each child rectangle is first clipped to the child area bounds, so nothing outside
            // that area is subtracted.
            Rectangle childAreaBounds = getChildAreaBounds();

            for (int i = 0, count = fChildren.size(); i < count; i++) {
                SimpleComponentPeer pChild = (SimpleComponentPeer)fChildren.elementAt(i);
                // Frame peers never draw into this container's area, so they are skipped.
                if (pChild instanceof SimpleFramePeer) {
                    continue;
                }
                // Hidden children and children with empty bounds leave no hole in the parent clip.
                if (!pChild.isVisible() || pChild.fBounds.isEmpty()) {
                    continue;
                }

                // For example, child bounds (90, 10, 20, 20) and a child area of (0, 0, 100, 100)
                // give (90, 10, 10, 20) to subtract.
                Rectangle childRect = pChild.fBounds.intersection(childAreaBounds);
                parentClip.subtract(childRect);
            }
        }
    }


    // ============================================================================
    // printChildren
    // ============================================================================

    void printChildren(PrintStream out) {
        // Prints nothing at all when there are no children; otherwise one indented line per child.
        if (fChildren != null) {
            out.println("CHILDREN: ");

            for (int i = 0, count = fChildren.size(); i < count; i++) {
                SimpleComponentPeer peer = (SimpleComponentPeer)fChildren.elementAt(i);
                out.println("     "+peer);
            }
        }
    }


    // ============================================================================
    // childReshaped
    // ============================================================================

    public void childReshaped(int x, int y, int width, int height) {
        // The given area is queued for repaint. The clip is then dropped because the rectangle
        // subtracted for this child may have changed.
        addRepaintArea(x, y, width, height);
        internalInvalidateBoundsAndClip();
    }


    // ============================================================================
    // mapChildCoord
    // ============================================================================

    /**
     * Takes the coordinates found in child and maps them to my coordinate system.
     * The result is written back into params.
     *
     */
    public void mapChildCoord(SimpleComponentPeer child, Point params) {
        // Walks up from child, adding each peer's bounds origin until it reaches this peer. For
        // example, a point (1, 1) in a child at (5, 5) inside a panel at (10, 20) in this peer
        // becomes (16, 26). If this peer is not an ancestor, the walk runs to the root and adds
        // every offset on the way.
        for (EventHandlingComponentPeer peer = child; peer != null && peer != this; peer = peer.getParent()) {
            params.x += peer.fBounds.x;
            params.y += peer.fBounds.y;
        }
    }


    // ============================================================================
    // invalidateFamilyVisibility
    // ============================================================================

    public synchronized void invalidateFamilyVisibility() {
        // Holds only this peer's monitor. Each child's call below takes that child's own monitor.
        super.invalidateFamilyVisibility();

        if (fChildren != null) {
            for (int i = 0, limit = fChildren.size(); i < limit; i++) {
                SimpleComponentPeer peer = (SimpleComponentPeer)fChildren.elementAt(i);
                peer.invalidateFamilyVisibility();
            }
        }
    }


    // ============================================================================
    // setPenNeedsUpdate
    // ============================================================================

    /**
     * Overwrite the parent class's method to propagate to all your children.
     *
     *
     */
    public void setPenNeedsUpdate() {
        // Marks this peer and then every child in turn, so the whole subtree is marked.
        super.setPenNeedsUpdate();

        //--------------------------
        // Call on all our children
        //--------------------------
        if (fChildren != null) {
            for (int i = 0, limit = fChildren.size(); i < limit; i++) {
                SimpleComponentPeer peer = (SimpleComponentPeer)fChildren.elementAt(i);
                peer.setPenNeedsUpdate();
            }
        }
    }


    // ============================================================================
    // setPenCanUpdate
    // ============================================================================

    /**
     * Overwrite the setPenCanUpdate method to do nothing, so containers never
     * let the pen be updated.
     *
     */
    public void setPenCanUpdate(boolean b) {
    }


    // ============================================================================
    // internalInvalidateBoundsAndClip
    // ============================================================================

    public void internalInvalidateBoundsAndClip() {
        // Recursing means invalidating a container drops the cached state of its entire subtree,
        // which beginValidate and endValidate rely on.
        super.internalInvalidateBoundsAndClip();

        if (fChildren != null) {
            for (int i = 0, limit = fChildren.size(); i < limit; i++) {
                SimpleComponentPeer peer = (SimpleComponentPeer)fChildren.elementAt(i);
                peer.internalInvalidateBoundsAndClip();
            }
        }
    }


    // ============================================================================
    // repaintAll
    // ============================================================================

    public void repaintAll() {
        // Covers this peer's whole local area with a when of 0.
        repaintAll(0, 0, 0, fBounds.width, fBounds.height);
    }


    // ============================================================================
    // repaintAll
    // ============================================================================

    /**
     * repaintAll forces everything underneath to paint itself as well as repainting itself.
     *
     * repaintAll RECURSES down the tree.
     *
     */
    public void repaintAll(long when, int x, int y, int width, int height) {
        // Nothing is queued unless the family is visible. Paint areas are added down the tree
        // first, and then this peer's repaint is requested over the same rectangle.
        if (isFamilyVisible()) {
            internalRepaintAll(x, y, width, height);
            super.repaint(when, x, y, width, height);
        }
    }


    // ============================================================================
    // internalRepaintAll
    // ============================================================================

    /**
     * Adds the given area to the paint area of this peer and of every visible
     * child it intersects.
     *
     */
    private void internalRepaintAll(int x, int y, int w, int h) {
        // (1) Invalidate the Rect as necessary.  It's in my own coordinates
        Rectangle invalRect = new Rectangle(x, y, w, h);
        // The rectangle is in this peer's own coordinates.
        internalAddPaintArea(invalRect);

        // (2) call repaintAll on all my children.
        if (fChildren != null) {
            for (int i = 0, limit = fChildren.size(); i < limit; i++) {
                SimpleContainerPeer child = (SimpleContainerPeer)fChildren.elementAt(i);
                // Hidden children and children outside the area receive nothing.
                if (child.isVisible()) {

                    // Only recurse into children that intersect the invalid area.
                    if (child.fBounds.intersects(invalRect)) {
                        // Restrict to the intersection, in the child's coordinates.
                        Rectangle intersection = child.fBounds.intersection(invalRect);
                        // Shifts the overlap into the child's coordinates. For example, an area
                        // (0, 0, 50, 50) and child bounds (40, 30, 20, 20) overlap in (40, 30, 10,
                        // 20), so the child gets (0, 0, 10, 20).
                        child.internalRepaintAll(intersection.x - child.fBounds.x,
                                                intersection.y - child.fBounds.y,
                                                intersection.width,
                                                intersection.height);
                    }
                }
            }
        }
    }


    // ============================================================================
    // internalReallyDoThePaintOrUpdate
    // ============================================================================

    void internalReallyDoThePaintOrUpdate(boolean shouldDraw) {
        // The parent runs first and then each visible child in list order, so children paint over
        // the parent.
        if (isFamilyVisible()) {
            super.internalReallyDoThePaintOrUpdate(shouldDraw);

            if (fChildren != null) {
                for (int i = 0, limit = fChildren.size(); i < limit; i++) {
                    SimpleComponentPeer child = (SimpleComponentPeer)fChildren.elementAt(i);
                    if (child.isVisible()) {
                        child.internalReallyDoThePaintOrUpdate(shouldDraw);
                    }
                }
            }
        }
    }


    // ============================================================================
    // getChildren
    // ============================================================================

    public Vector getChildren() {
        // Returns the live list, or null when there are no children.
        return fChildren;
    }


    // ============================================================================
    // notifyAll
    // ============================================================================

    public void notifyAll(int notification) {
        // Overloads Object.notifyAll with an int argument. Only this peer's own notify runs under
        // its lock; the children are called after the lock is released.
        synchronized (this) {
            notify(notification);
        }

        // The list is read once into a local and iterated from there.
        Vector children = fChildren;

        if (children != null) {
            for (int i = 0, count = children.size(); i < count; i++) {
                SimpleContainerPeer child = (SimpleContainerPeer)children.elementAt(i);
                child.notifyAll(notification);
            }
        }
    }


    // ============================================================================
    // getHasComponentPeerChildren
    // ============================================================================

    public boolean getHasComponentPeerChildren() {
        // True for any child, visible or not.
        return (fChildren != null) && (fChildren.isEmpty() == false);
    }


    // ============================================================================
    // getHasShowingComponentPeerChildrenIntersectingWith
    // ============================================================================

    /**
     * Returns false if any visible child of this container peer intersects
     * with the passed peer, true otherwise.
     *
     */
    public boolean getHasShowingComponentPeerChildrenIntersectingWith(SimpleComponentPeer peer) {
        // Note the inverted result: true when no visible child's bounds intersect peer's bounds,
        // false as soon as one does. With no children it is true.
        boolean hasChildren = (fChildren != null) && (fChildren.isEmpty() == false);
        boolean result = true;
        Enumeration iter = null;
        if (hasChildren) {
            // peer's bounds are compared with the child bounds as given, without any coordinate
            // translation.
            Rectangle peersBounds = peer.fBounds;
            iter = fChildren.elements();
            // Stops at the first intersecting visible child.
            while (iter.hasMoreElements() && result == true) {
                SimpleComponentPeer child = (SimpleComponentPeer)iter.nextElement();
                if (child.isVisible() && child.fBounds.intersects(peersBounds)) {
                    result = false;
                }
            }
        }
        return result;
    }


    // ============================================================================
    // getHasShowingComponentPeerChildren
    // ============================================================================

    /**
     * Determine if this container peer has any visible children within its bounds.
     *
     */
    public boolean getHasShowingComponentPeerChildren() {
        boolean hasChildren = (fChildren != null) && (fChildren.isEmpty() == false);
        boolean result = false;
        Enumeration iter = null;
        Rectangle childBounds = null;
        boolean showing = false;
        // Children's bounds are in this peer's coordinates, so the test rectangle starts at the
        // origin. For example, with a size of 100x50, a child at (120, 0) does not count.
        Rectangle floatingBounds = new Rectangle(0, 0, fBounds.width, fBounds.height);
        if (hasChildren) {
            iter = fChildren.elements();
            // Stops at the first visible child that intersects.
            while (iter.hasMoreElements() && result == false) {
                SimpleComponentPeer child = (SimpleComponentPeer)iter.nextElement();
                showing = child.isVisible();
                childBounds = child.fBounds;
                result = showing && floatingBounds.intersects(childBounds);
            }
        }
        return result;
    }


    // ============================================================================
    // getHitComponent
    // ============================================================================

    public VComponentPeer getHitComponent(int x, int y, Point pt) {
        // If we have children, see if we can find something
        // in them.
        if (fChildren != null) {
            // A disabled container returns itself without looking at its children.
            if (this.isEnabled()) {  //  If I'm not enabled, I don't care if my children are, do I?
                Vector children = fChildren;
                int count = children.size();
                // Children are searched only when containsButNotInChildren reports false for this
                // point.
                if (count != 0 && !containsButNotInChildren(x, y)) {
                    // The first child in list order that contains the point decides the result.
                    for (int i = 0; i < count; i++) {
                        SimpleComponentPeer child = (SimpleComponentPeer)children.elementAt(i);
                        if (child.contains(x, y)) {
                            // A disabled child that is not a container is passed over and the
                            // search continues. A container is entered even when disabled, but it
                            // then returns itself.
                            if (child.isEnabled() || child instanceof ContainerPeer) {
                                // Translates into the child's coordinates. For example, (50, 40)
                                // over a child at (30, 10) becomes (20, 30).
                                return child.getHitComponent(x-child.fBounds.x, y-child.fBounds.y, pt);
                            }
                        }
                    }
                }
            }
        }

        // When given, pt receives the point in the coordinates of the peer that is returned.
        if (pt != null) {
            pt.x = x;
            pt.y = y;
        }

        // No one else was on top of me, so I must be.
        return (VComponentPeer) this;
    }


    // ============================================================================
    // repurposePeerToContext
    // ============================================================================

    public void repurposePeerToContext(AppContext context) {
        // Moves this peer and then every descendant to the new context.
        super.repurposePeerToContext(context);

        if (fChildren != null) {
            Vector children = fChildren;
            for (int i = 0, count = children.size(); i < count; i++) {
                SimpleComponentPeer child = (SimpleComponentPeer)children.elementAt(i);
                child.repurposePeerToContext(context);
            }
        }
    }


    // ============================================================================
    // printHierarchy
    // ============================================================================

    public void printHierarchy(String indent, SimpleComponentPeer peerOfInterest) {
        // Indentation grows by four spaces for each level of the tree.
        super.printHierarchy(indent, peerOfInterest);

        if (fChildren != null) {
            Vector children = fChildren;
            for (int i = 0, count = children.size(); i < count; i++) {
                SimpleComponentPeer child = (SimpleComponentPeer)children.elementAt(i);
                child.printHierarchy(indent+"    ", peerOfInterest);
            }
        }
    }


    // ============================================================================
    // printFamilyVisibilityTree
    // ============================================================================

    public void printFamilyVisibilityTree(String indent, SimpleComponentPeer peerOfInterest) {
        super.printFamilyVisibilityTree(indent, peerOfInterest);

        // Children are printed only while this peer's family is visible.
        if (this.isFamilyVisible() && fChildren != null) {
            Vector children = fChildren;
            for (int i = 0, count = children.size(); i < count; i++) {
                SimpleComponentPeer child = (SimpleComponentPeer)children.elementAt(i);
                child.printFamilyVisibilityTree(indent+"    ", peerOfInterest);
            }
        }
    }


    // ============================================================================
    // print
    // ============================================================================

    public void print(Graphics g) {
        // This peer prints first, then each visible child on top.
        super.print(g);

        if (fChildren != null) {
            Vector children = fChildren;
            for (int i = 0, count = children.size(); i < count; i++) {
                SimpleComponentPeer child = (SimpleComponentPeer)children.elementAt(i);
                if (child.isVisible()) {
                    Rectangle bounds = child.getBoundsNoCopy();
                    // The new Graphics is translated and clipped to the child's bounds, so the
                    // child prints in its own coordinates with its own font and foreground color.
                    Graphics tempG = g.create(bounds.x, bounds.y, bounds.width, bounds.height);
                    tempG.setFont(child.getFont());
                    tempG.setColor(child.getForeground());
                    child.print(tempG);
                }
            }
        }
    }

}
