package com.apple.mrj.internal.awt.publicpeers;

import com.apple.buckyball.app.Menu;
import com.apple.mrj.internal.awt.graphics.ThemeFont;
import com.apple.mrj.internal.awt.graphics.VFontPeer;
import com.apple.mrj.internal.awt.guirenderer.GUIRenderer;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.MenuFunctions;
import com.apple.mrj.macos.generated.MenuHandleOpaque;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.toolbox.MenuRef;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.peer.ChoicePeer;

import sun.font.FontAccess;

class VChoicePeer extends VControlPeer implements ChoicePeer, ToolkitPeer {

  private static final int kChoiceShadow = 5;

  private final Choice fChoice;
  private MenuRef fMenu;
  private Menu fBuckyballMenu;
  private boolean fEmptyMenu;
  private boolean fIsPressed = false;

  static final Font kDefaultChoiceFont =
   ThemeFont.GetThemeFont(101, 0);

  private static final int kExtraWidth = 32;
  private static final int kExtraHeight = 4;
  private static final int kButtonShadow = 5;

  protected VChoicePeer(Component choice) {
    // The insets reserve kChoiceShadow pixels on the right and bottom for the shadow; paintChoice
    // subtracts the same amount from the bounds before drawing.
    super(choice, (short)401,
     new Insets(0,0,kChoiceShadow, kChoiceShadow));
    fChoice = (Choice)fComponent;
  }

  public void setLabel(String string) {
    // nothing here
  }

  protected void enableDrawing() {
  }

  protected void disableDrawing() {
  }

  protected void trackControl0(MouseEvent evt) {
    fIsPressed = true;
    // Paints the pressed look before tracking starts, because trackControl blocks until the mouse
    // is released.
    paintChoice(getGraphics(), false);  
    trackControl(evt);
    fIsPressed = false;
    // A full repaint restores the unpressed look once tracking ends.
    fComponent.repaint();
  }

  protected void handleTrackResult(int part, int modifiers) {
    // Select the item chosen in the popup and report it with an ItemEvent
    String item;
    try {
      CarbonLock.acquire();
      // The control may already be disposed by the time tracking finishes; no event is posted in
      // that case.
      if (fControl == null) return;
      // The control value is 1-based like menu items, so value 1 maps to Choice index 0; select()
      // adds the 1 back.
      int index = fControl.get32BitValue() - 1;
      fChoice.select(index);
      item = fChoice.getItem(index);
    } finally {
      CarbonLock.release();
    }
    // The event is posted after the Carbon lock is released, so listeners never run while it is
    // held.
    postEventForComponent(new ItemEvent(fChoice, ItemEvent.ITEM_STATE_CHANGED, item, 
                                        ItemEvent.SELECTED));
  }

  // --------------------------------------------------------------------------

  public void setBounds(int x, int y, int width, int height) {
    // Non-positive sizes are replaced by 20 so the native control is never created with an empty
    // rectangle.
    if (width <= 0) width = 20;
    if (height <= 0) height = 20;
    super.setBounds(x, y, width, height);
  }

  protected String getTitle() {
    return ""; // always empty for popup buttons
  }

  protected short getMaxValue() {
    // The popup button takes its menu ID from the minimum value (see getMinValue)
    return 0;
  }

  /**
   * The popup control reads its menu ID from the minimum value, so fMenu must exist before
   * super.initialize() runs.
   */
  protected short getMinValue() {
    return fMenu.getMenuID();
  }

  protected short getInitialValue() {
    return (short)fChoice.getSelectedIndex();
  }

  /**
   * Order matters here: the menu is filled and inserted before the control is created, and
   * selection happens only after the control exists.
   */
  public synchronized void initialize() {
    // Create a menu to hold our items
    fBuckyballMenu = Menu.createMenu("");
    int menuID = fBuckyballMenu.getMenuHandle();
    fMenu = new MenuRef(menuID);
    // Add all of our items to it
    int nItems = fChoice.countItems();
    if (nItems != 0) {
      for (int itemIndex = 0; itemIndex < nItems; itemIndex++) {
        String item = fChoice.getItem(itemIndex);
        addItem(item, itemIndex);
      }
    } else {
      // We have to append at least one item to the menu to get it to look reasonable;
      // it is removed again once the control has been created
      fMenu.append(" ");
      fEmptyMenu = true;
    }
    // Add the menu to the menu list
    fMenu.insert(-1);
    // Create a control to own the menu
    super.initialize();
    // Select the current item
    if (!fEmptyMenu) {
      select(fChoice.getSelectedIndex());
    } else {
      // Removes the single blank placeholder appended above, leaving the menu truly empty.
      fMenu.deleteItem(1);
    }
  }

  public void disposeControl() {
    // Native resources are released between the two super.disposeControl() calls, so the control
    // is already gone when its menu is deleted.
    super.disposeControl();
    try {
      CarbonLock.acquire();
      if (fMenu != null) {
        fMenu.delete();
        fMenu = null;
      }
    } finally {
      CarbonLock.release();
    }
    if (fBuckyballMenu != null) {
      fBuckyballMenu.dispose();
      fBuckyballMenu = null;
    }
    super.disposeControl();
  }

  // -- Font manipulation --------------

  protected Font getDefaultFont() {
    return kDefaultChoiceFont;
  }

  protected void setControlFont() {
    Font font = getFont();
    VFontPeer fontPeer = (VFontPeer)FontAccess.getFontAccess().getFontPeer(font);

    // Set the control's size and font family/ID
    super.setControlFont();
    // Set the font for the individual menu items
    short itemCount = fMenu.countItems();
    short macFontStyle = fontPeer.getToolboxStyle();
    short macFontSize = (short)font.getSize();
    try {
      CarbonLock.acquire();
      short macFontID = fontPeer.fMacFont;
      MenuHandleOpaque menuHandle = fMenu.getMenu();
      MenuFunctions.SetMenuFont(menuHandle, macFontID, macFontSize);

      // An empty menu still gets its font set; only the per-item style loop is skipped.
      if (itemCount <= 0) return;
      // Menu items are numbered from 1, so the loop runs 1..itemCount inclusive.
      for (short itemNum = 1; itemNum <= itemCount; itemNum++) {
        MenuFunctions.SetItemStyle(menuHandle, itemNum, macFontStyle);
      }
    } finally {
      CarbonLock.release();
    }
  }

  // -- Manipulation of popup item contents --------------

  public void add(String item, int atIndex) {
    if (fMenu == null) return;
    if (fControl != null) {
      // The control maximum tracks the item count, so each insertion raises it by one.
      int max = fControl.get32BitMaximum();
      fControl.set32BitMaximum(max + 1);
    }
    // An empty label is inserted as a single blank
    if ("".equals(item)) item = " ";
    fMenu.insertItem(item, atIndex);
    MenuHandleOpaque menuHandle = fMenu.getMenu();
    // Now, set the style of the newly-added item
    short macFontStyle = ((VFontPeer)FontAccess.getFontAccess().getFontPeer(getFont())).getToolboxStyle();
    try {
      CarbonLock.acquire();
      // Java index atIndex is menu item atIndex+1.
      MenuFunctions.SetItemStyle(menuHandle, (short)(atIndex+1), macFontStyle);
    } finally {
      CarbonLock.release();
    }
    // Any real insertion ends the empty state, so the placeholder logic in getPreferredSize stops
    // applying.
    fEmptyMenu = false;
  }

  public void remove(int itemIndex) {
    if (fMenu == null) return;
    try {
      CarbonLock.acquire();
      if (fControl == null) return;
      // Save the value of the selected item
      int curSelectedItem = fControl.get32BitValue() - 1;
      // Delete the item from the menu
      fMenu.deleteItem(1 + itemIndex);
      // If the selected item was after the removed item,
      // keep the same item selected
      if (itemIndex < curSelectedItem) {
        select(curSelectedItem - 1);
      } else if (itemIndex == curSelectedItem) {
        // Removing the selected item itself leaves nothing selected (control value 0).
        select(-1);
      }
      fEmptyMenu = fChoice.countItems() == 0;
      // Fix up the maximum value
      int max = fControl.get32BitMaximum();
      fControl.set32BitMaximum(max - 1);
    } finally {
      CarbonLock.release();
    }
  }

  public void removeAll() {
    if (fMenu == null) return;
    try {
      CarbonLock.acquire();
      if (fControl == null) return;
      // Delete everything
      short itemCount = fMenu.countItems();
      // The menu may already be empty
      if (itemCount > 0) {
        fMenu.deleteItems(1, itemCount);
      }
      // Deselect any selected item
      select(-1);
      // Set the empty flag
      fEmptyMenu = true;
      // Fix up the maximum
      int max = fControl.get32BitMaximum();
      // Lowers the maximum by the number of items actually removed, which is zero when the menu
      // was already empty.
      fControl.set32BitMaximum(max - itemCount);
    } finally {
      CarbonLock.release();
    }
  }

  public void select(int itemIndex) {
    if (fControl == null) return;
    try {
      CarbonLock.acquire();
      // Control value 0 means no selection, so select(-1) clears it.
      fControl.setValue((short)(itemIndex+1));
    } finally {
      CarbonLock.release();
    }
    repaint();
  }

  public void addItem(String item, int atIndex) {
    add(item, atIndex);
  }

  // -- Metrics --------------

  int getFontBasedMaximumHeight() {
    FontMetrics metrics = getFontMetrics(getFont());
    // A font with ascent 12 and descent 3 gives 12 + 3 + 4 = 19 pixels.
    int height = metrics.getAscent() + metrics.getDescent() + kExtraHeight;
    return height;
  }

  public Dimension getPreferredSize() {
    // Before the native control exists, size comes from the widest label with a 40-pixel floor,
    // plus 32 for the arrow area.
    if (fControl == null || fMenu == null) {
      FontMetrics metrics = getFontMetrics(getFont());
      Choice component = (Choice)fComponent;
      int maxLabelWidth = 40; // Arbitrary; our prefs can't be too small.
      int index = component.countItems() - 1;
      while (index >= 0) {
        String item = component.getItem(index);
        maxLabelWidth = Math.max(maxLabelWidth, metrics.stringWidth(item));
        index--;
      }
      int width = maxLabelWidth + kExtraWidth;
      int height = metrics.getAscent() + metrics.getDescent() + kExtraHeight;
      return new Dimension(width, height);
    }
    // We need to install an item into the menu so that
    // the menu is non-empty
    boolean emptyMenu = fEmptyMenu;
    // The native size query needs a non-empty menu, so a blank item is added temporarily and
    // removed right after.
    if (emptyMenu) fMenu.append(" ");
    Dimension dim = super.getPreferredSize();
    // Remove the fake item we just added
    if (emptyMenu) fMenu.deleteItem(1);
    return dim;
  }

  // -- Painting --------------

  Graphics fGraphics = null; // for the case where someone calls repaint()

  private void paintChoice(Graphics g, boolean erase) {
    if (g == null) {
      // A null Graphics comes from paint(RectStruct, boolean); the component's Graphics is fetched
      // once and cached for later calls.
      if (fGraphics == null) {
        fGraphics = getGraphics();
      }
      g = fGraphics;
    }
    if (erase) {
      g.setColor(getBackground());
      g.fillRect(0, 0, fBounds.width, fBounds.height);
    }
    g.setColor(Color.black);
    Rectangle titleRect = new Rectangle();
    int align = 0;
    int just = 0;
    // Drawing state: pressed, enabled in an active window, or neither
    int state = 0;
    if (fIsPressed) state = 2;
    else if (fComponent.isEnabled() && fWindowActive) state = 1;
    // Keep the button no taller than the font needs and center it vertically
    int maxHeight = getFontBasedMaximumHeight();
      Rectangle renderRect = new Rectangle(0, 0, fBounds.width-kChoiceShadow,
                                           fBounds.height-kChoiceShadow);
    // Extra height is split evenly: a 31-pixel rect with a 19-pixel maximum moves down 6 and
    // becomes 19 tall.
    if (renderRect.height > maxHeight) {
      int diff = renderRect.height - maxHeight;
      renderRect.y += diff / 2;
      renderRect.height = maxHeight;
    }
    // Rects 50 pixels wide or less are too narrow for a title, so only the rounded arrow button is
    // drawn.
    if (renderRect.width > 50) {
      GUIRenderer.DrawPopupButton(g, renderRect, titleRect, state, align, just);
      Font font = getFont();
      FontMetrics metrics = getFontMetrics(font);
      // Here, don't inset the title too much
      titleRect.x -= 2;
      titleRect.y -= 1;
      GUIRenderer.DrawTitle(g, Color.black, font, metrics, fChoice.getSelectedItem(), 
                            1,
                            titleRect.x, titleRect.y, 
                            titleRect.width, titleRect.height);
    } else {
      renderRect.x -= 3;
      renderRect.y -= 2;
      GUIRenderer.DrawRoundedPopupArrowButton(g, renderRect, state, just);
    }
  }

  public void internalPaintImmediately(Graphics g) {
    paintChoice(g, true);
  }

  public void paint(RectStruct bounds, boolean erase) {
    paintChoice(null, true);
  }
}
