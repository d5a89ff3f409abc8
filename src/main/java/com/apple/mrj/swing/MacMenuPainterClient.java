/*
 * Callback contract through which a menu painter gets a component's menu theme and has its
 * background painted.
 */
package com.apple.mrj.swing;

import java.awt.Graphics;

import javax.swing.JComponent;

interface MacMenuPainterClient {
    public void paintBackground(Graphics g, JComponent c, int width, int height);    
    public ThemeMenu getTheme();
}
