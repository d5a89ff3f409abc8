/*
 * Base for text peers whose AWT component is shown through an off-screen Swing text component. The
 * constructor calls the subclass initialize to build that component, copies font, editable,
 * enabled, bounds and colors from the AWT target, links the container to the AWT parent by
 * reflection, and only then listens to the document. Each document change is passed on as a
 * TEXT_VALUE_CHANGED event to the target's TextListeners. Becoming editable or read-only swaps
 * between a drag-and-drop caret and a plain caret. Most TextComponentPeer calls go straight to the
 * Swing component.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.swing.MacCaret;
import com.apple.mrj.swing.MacDnDCaret;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.im.InputMethodRequests;
import java.awt.peer.TextComponentPeer;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

abstract class LWTextComponentPeer extends OrphanagePeer implements TextComponentPeer, ToolkitPeer, DocumentListener
{
    /**
     * Added by the subclasses to every computed width and height.
     */
    protected static short kHorizontalMargin = 10;
    protected static short kVerticalMargin = 6;
    /**
     * Holds a Graphics only while reallyDoThePaintOrUpdate is running and is null otherwise.
     */
    Graphics fGraphics = null;

    protected LWTextComponentPeer(Component target, VClipboard clipboard)
    {
        super(target);

        // Called before the subclass constructor body and its field initializers run, so an
        // override can use only its arguments and inherited state.
        initialize(target, clipboard);
        final JTextComponent text = this.getSwingTextComponent();
        text.setFont(target.getFont());
        text.setEditable(((TextComponent)target).isEditable());
        text.setEnabled(((TextComponent)target).isEnabled());
        this.getOrphanContainer().setBounds(target.getBounds());
        text.setBackground(target.getBackground());
        text.setForeground(target.getForeground());
        // The parent is linked before the base initialize runs.
        this.addParentAndNotify(target.getParent());
        super.initialize();
        // Registered last, so document changes made during setup are not passed on as text events.
        text.getDocument().addDocumentListener(this);		// forward document changes as AWT text events
    }

    protected void installDnDCaret()
    {
        final JTextComponent text = this.getSwingTextComponent();
        // The new caret keeps the old caret's blink rate; uninstallDnDCaret does the same with a
        // plain MacCaret.
        final Caret oldCaret = text.getCaret();
        final Caret newCaret = new MacDnDCaret();
        newCaret.setBlinkRate(oldCaret.getBlinkRate());
        text.setCaret(newCaret);
    }

    protected void uninstallDnDCaret()
    {
        final JTextComponent text = this.getSwingTextComponent();
        final Caret oldCaret = text.getCaret();
        final Caret newCaret = new MacCaret();
        newCaret.setBlinkRate(oldCaret.getBlinkRate());
        text.setCaret(newCaret);
    }

    // set the orphan container's private parent field to the AWT parent, then notify it
    private void addParentAndNotify(final Container parent)
    {
        try
        {
            // Sets Component's private parent field directly, without Container.add. A failure is
            // printed and ignored, and addNotify still runs afterwards.
            AccessController.doPrivileged(new PrivilegedAction()
            {
                public Object run()
                {
                    try
                    {
                        Field fld = Component.class.getDeclaredField("parent");
                        fld.setAccessible(true);
                        fld.set(LWTextComponentPeer.this.getOrphanContainer(), parent);
                        fld.setAccessible(false);
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                    return null;
                }
            }
            );
            // A null parent makes parent.validate throw, and the outer catch prints that.
            this.getOrphanContainer().addNotify();
            parent.validate();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public void insertUpdate(DocumentEvent e)
    {
        // Inserts and removals both go through changedUpdate, so each document change gives
        // exactly one TEXT_VALUE_CHANGED event.
        this.changedUpdate(e);
    }

    public void removeUpdate(DocumentEvent e)
    {
        this.changedUpdate(e);
    }

    public void changedUpdate(DocumentEvent e)
    {
        TextComponent text = (TextComponent)fComponent;
        // Looks up the TextListener class on the first call and caches it; when the target has no
        // listeners, no event is built.
        TextListener listeners[] = (TextListener[])text.getListeners((textListenerClass == null ? textListenerClass = classForName("java.awt.event.TextListener") : textListenerClass));
        if (listeners == null || listeners.length == 0)
            return;
        TextEvent event = new TextEvent(text, TextEvent.TEXT_VALUE_CHANGED);
        // Listeners are called directly on the thread that changed the document, not through the
        // event queue.
        for (int i = 0; i < listeners.length; ++i)
            listeners[i].textValueChanged(event);
    }

    protected abstract void initialize(Component target, VClipboard clipboard);
    public abstract JTextComponent getSwingTextComponent();

    public JComponent getOrphanComponent()
    {
        return (this.getSwingTextComponent());
    }

    public void internalPaintImmediately(Graphics g)
    {
        // Let the component paint itself
        this.getOrphanContainer().paint(g);
    }

    public void reallyDoThePaintOrUpdate(boolean fillBackground)
    {
        // Takes a fresh Graphics on each call and disposes of it in finally; fillBackground is not
        // used.
        fGraphics = getGraphics();
        // paint with a fresh Graphics, released afterwards
        try
        {
            this.getOrphanContainer().paint(fGraphics);
        }
        finally
        {
            if (fGraphics != null)
            {
                fGraphics.dispose();
                fGraphics = null;
            }
        }
    }

    public void setEditable(boolean editable)
    {
        // Only a real change of state swaps the caret, but the visibility notification below runs
        // on every call.
        if (this.getSwingTextComponent().isEditable() && !editable)
        {
            this.getSwingTextComponent().setEditable(false);
            uninstallDnDCaret();
        }
        else if (!this.getSwingTextComponent().isEditable() && editable)
        {
            this.getSwingTextComponent().setEditable(true);
            // Swing enables input methods on the orphan again; as it has the peer's focus, it
            // becomes the client of the window's input context, and the window's dispose fails.
            this.getSwingTextComponent().enableInputMethods(false);
            installDnDCaret();
        }
        this.notifyChildChangedVisibility(this);
    }

    public String getText()
    {
        return this.getSwingTextComponent().getText();
    }
    public void setText(String text)
    {
        this.getSwingTextComponent().setText(text);
    }
    public int getSelectionStart()
    {
        return (this.getSwingTextComponent().getSelectionStart());
    }
    public int getSelectionEnd()
    {
        return (this.getSwingTextComponent().getSelectionEnd());
    }
    public void select(int start, int length)
    {
        this.getSwingTextComponent().select(start, length);
    }
    public void setCaretPosition(int position)
    {
        this.getSwingTextComponent().setCaretPosition(position);
    }
    public int getCaretPosition()
    {
        return (this.getSwingTextComponent().getCaretPosition());
    }

    /**
     * No input method requests: input methods show composed text in their own window.
     */
    public InputMethodRequests getInputMethodRequests()
    {
        return null;
    }
    public int getIndexAtPoint(int x, int y)
    {
        // Maps a point in the Swing component's coordinates to a document offset.
        return (this.getSwingTextComponent().viewToModel(new Point(x, y)));
    }
    public Rectangle getCharacterBounds(int index)
    {
        // Character bounds come from the Swing accessible context, which this line casts to
        // AccessibleJTextComponent.
        return (((JTextComponent.AccessibleJTextComponent)(this.getSwingTextComponent().getAccessibleContext())).getCharacterBounds(index));
    }
    public long filterEvents(long filter)
    {
        // if we end up not handling all events that the component peer
        // expects, we'll need to remove them from the filter set.
        return filter;
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError with the same message.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Filled on the first changedUpdate; concurrent first calls would only load the same class
     * again.
     */
    static Class textListenerClass;
}
