/*
 * Defines a Swing look and feel that fills the UIDefaults table from native theme objects. It
 * supplies system colors from theme brushes, text colors and AWT SystemColor, maps UI delegate
 * class names to the Mac classes in this package, and sets per-component fonts, borders, icons,
 * insets and text key bindings. Swing calls it in a fixed order: isSupportedLookAndFeel reads the
 * small-tabs property and loads the appearance, then initialize sets up the spy, theme and popup
 * factory. After that, the basic getDefaults runs initClassDefaults, initSystemColorDefaults and
 * initComponentDefaults, and the last of these reads back colors the system step stored. Static
 * helpers turn modifier masks into glyph strings, and nested classes supply a key-typed action, a
 * mouse event that reports command as control, a menu arrow icon and a toolbar border.
 */
package com.apple.mrj.swing;

import com.apple.mrj.internal.awt.VSpy;
import com.apple.mrj.internal.awt.graphics.ThemeBrush;
import com.apple.mrj.internal.awt.graphics.ThemeFont;
import com.apple.mrj.internal.awt.graphics.ThemeTextColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MacSwingGraphics;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.DimensionUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicLookAndFeel;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import sun.swing.SwingAccessor;

/**
 * 
 * The MrJ implementation of the Mac Look and Feel.
 * 
 */
public class MacLookAndFeel extends BasicLookAndFeel implements Serializable, ThemeConstants
{
	/**
	 * The Java VM spy.
	 */
	protected static VSpy sVSpy;

	/**
	 * Created by the first initialize call and kept in this static for every later instance;
	 * uninitialize only switches it off, so a later initialize reuses the same factory.
	 */
	private static ScreenPopupFactory sPopupFactory;
		
	/**
	 * Set only in isSupportedLookAndFeel and read by initComponentDefaults for
	 * TabbedPane.useSmallLayout, so the table gets whatever that earlier check found; it stays
	 * false until the check runs.
	 */
	private static boolean sSmallTabs;

	/**
	 * Created on the first setDefaultAction call and installed in every keymap passed to that
	 * method afterwards, so those keymaps share one action instance.
	 */
	static MacKeyTypedAction sKeyTypedAction;
	
	final static String sPropertyPrefix = "com.apple.macos.";
	
	public static final String FRAME_ACTIVE_PROPERTY = "Frame.active";
	
	/**
	 * Raw value of the smallTabs system property, or null when it is unset; only the exact string
	 * "true" turns small tabs on, so "TRUE" or "yes" leave them off.
	 */
	static String sSmallTabProperty;
	
	/**
	 * Same bit as InputEvent.ALT_GRAPH_MASK; the old Event class has no constant for it, so the
	 * modifier code below tests this value next to Event.ALT_MASK.
	 */
	static final int ALT_GRAPH_MASK = 32;
	
	// every modifier bit other than shift, control, meta, alt and alt graph
	static final int sUnsupportedModifiersMask = ~(Event.SHIFT_MASK | Event.CTRL_MASK | Event.META_MASK | Event.ALT_MASK | ALT_GRAPH_MASK);

	/**
	 * 
	 * MacLookAndFeel Constructor
	 */
	public MacLookAndFeel()
	{
		super();
	}

	/**
	 *
	 * @see javax.swing.LookAndFeel#getName
	 */
	public String getName()
	{
		return "MacOS";
	}


	/**
	 * 
	 * @see javax.swing.LookAndFeel#getID
	 */
	public String getID()
	{
		return "Mac";
	}


	/**
	 * 
	 * @see javax.swing.LookAndFeel#getDescription
	 */
	public String getDescription()
	{
		return "The MacOS(tm) Look and Feel";
	}

	
	/**
	 * 
	 * @see javax.swing.LookAndFeel#isNativeLookAndFeel
	 */
	public boolean isNativeLookAndFeel()
	{
		return true;
	}

	
	/**
	 * If this look and feel requires special OS support, this method
	 * allows the <code>LookAndFeel</code> to
	 * indicate whether it is supported on this particular installation.
	 * This method returns true only when this class is the system look
	 * and feel and the appearance could be loaded.
	 *
	 * @return true if this is the system look and feel and its appearance loaded.
	 */
	public final boolean isSupportedLookAndFeel()
	{
 		// True only when UIManager names this exact class as the system look and feel; a subclass
 		// has a different class name and so reports unsupported. The method is final, so
 		// subclasses cannot change this test.
 		boolean supported = UIManager.getSystemLookAndFeelClassName().equals(getClass().getName());
 		
 		if (supported)
 		{
 			// The property is read inside a privileged block so that a caller without property
 			// permission does not stop the check; the value is handed out through the static
 			// field.
 			AccessController.doPrivileged( new PrivilegedAction()
				{
					public Object run()
					{
						MacLookAndFeel.sSmallTabProperty = System.getProperty( "com.apple.macos.smallTabs" );
		 				return null;
					}
				});		
	 		// Recomputed on each check, so the small-tab choice is current before getDefaults
	 		// builds the tabbed pane entries.
	 		MacLookAndFeel.sSmallTabs = "true".equals( sSmallTabProperty );
	 		
			try
			{
				// Any Throwable while loading the appearance, errors included, is printed and
				// turns the answer into false, so UIManager refuses to install this look and feel
				// instead of failing later while building defaults.
				AbstractTheme.loadAppearance( false );
			}
			catch( Throwable t )
			{
				t.printStackTrace( System.err );
				return false;
			}
		}
		return supported;
	}
	
	// ----------------------------------------------------------------------
	//
	// Information about the Mac Look and Feel
	//
	// ----------------------------------------------------------------------
	

	/**
	 * Returns the number of pixels between the border and focus rectangle on buttons.
	 */
	public static int getButtonFocusInset(boolean isDefaultButton) 
	{ 
		// The argument does not change the result: default and ordinary buttons both get 3 pixels.
		return 3;
	}

	/**
	 * Returns the maximum allowable button height.
	 */
	public static int getButtonMaxHeight() { return 26; }

	//
	// End Mac Publics
	
	
	public void initialize()
	{
		// Pump the toolkit to make sure it is initialized before we get
		// to the LookAndFeel.
		Toolkit.getDefaultToolkit();
		// The spy is built on the first call only and shared through the static field; later
		// initialize calls keep the existing one.
		if( sVSpy == null )
		{
			sVSpy = new VSpy();
		}
		
		// Theme setup runs on every initialize, unlike the spy and the popup factory, which are
		// each created once.
		AbstractTheme.initialize();

		if( sPopupFactory == null )
		{
			sPopupFactory = new ScreenPopupFactory();
		}
		// The factory is handed to MacSwingGraphics on every call and then switched on;
		// uninitialize only switches it off and leaves it installed.
		MacSwingGraphics.setPopupFactory( sPopupFactory );
		sPopupFactory.setActive( true );
	}
	
	
	/**
	 * Expects initialize to have run first, since it uses the factory that initialize creates.
	 */
	public void uninitialize()
	{
		sPopupFactory.setActive( false );
	}
	
	
	/**
	 * Shared orientation test, used so the menu arrow and the toolbar handle flip for
	 * right-to-left components.
	 */
	static boolean isLeftToRight(Component c) 
	{
		return MacSwingGraphics.isLeftToRight( c );
	}


	/**
	 * If any bit outside shift, control, meta, alt and alt graph is set, it falls back to the
	 * standard AWT text; otherwise it builds the glyph string. With Event masks shift 1, control
	 * 2, meta 4, alt 8 and alt graph 32, the allowed set is 47. So modifiers 5 (shift and meta)
	 * give glyphs, while 16 lies outside 47 and gets KeyEvent's text.
	 */
	public static String getKeyModifiersText(int modifiers, boolean cmdFirst)
	{
		if ((modifiers & sUnsupportedModifiersMask) > 0)
			return KeyEvent.getKeyModifiersText(modifiers);
		else
			return MacLookAndFeel.getKeyModifiersUnicode(modifiers, cmdFirst);
	}


	/**
	 * Builds the modifier sequence from single-byte glyph codes, turned into a String with the
	 * platform default charset. At most one glyph per modifier is written, four in all, so the
	 * four-byte buffer cannot overflow; cnt trims the unused tail, and no modifiers give an empty
	 * string.
	 */
	static String getKeyModifiersAscii(int modifiers, boolean cmdFirst) 
	{
		int cnt;
		byte[] seq;
		
		seq = new byte[4];
		cnt = 0;
		
		// With cmdFirst set, the order is control, option, shift, command; otherwise it is
		// command, shift, option, control.
		if (cmdFirst)
		{
			if ((modifiers & Event.CTRL_MASK) != 0)
				seq[cnt++] = kControlGlyph;
			if ((modifiers & Event.ALT_MASK) != 0)
				seq[cnt++] = kOptionGlyph;
			if ((modifiers & Event.SHIFT_MASK) != 0)
				seq[cnt++] = kShiftGlyph;
			if ((modifiers & Event.META_MASK) != 0)
				seq[cnt++] = kCommandMark;
		}
		else
		{
			if ((modifiers & Event.META_MASK) != 0)
				seq[cnt++] = kCommandMark;		
			if ((modifiers & Event.SHIFT_MASK) != 0)
				seq[cnt++] = kShiftGlyph;
			if ((modifiers & (Event.ALT_MASK | ALT_GRAPH_MASK)) != 0)
				seq[cnt++] = kOptionGlyph;
			if ((modifiers & Event.CTRL_MASK) != 0)
				seq[cnt++] = kControlGlyph;
		}

		return new String(seq, 0, cnt);
	}	

	
	/**
	 * Writes one char per modifier into a four-char buffer and returns only the filled part. For
	 * example, meta plus shift (mask 5) with cmdFirst false gives the command glyph then the shift
	 * glyph. With cmdFirst true the same mask gives shift then command, because that order puts
	 * command last.
	 */
	static String getKeyModifiersUnicode(int modifiers, boolean cmdFirst) 
	{
		int cnt;
		char[] seq;
		
		seq = new char[4];
		cnt = 0;
		
		if (cmdFirst)
		{
			if ((modifiers & Event.CTRL_MASK) != 0)
				seq[cnt++] = kUControlGlyph;
			// Alt and alt graph both map to the single option glyph, so having both set still
			// writes it once and keeps the count within four.
			if ((modifiers & (Event.ALT_MASK | ALT_GRAPH_MASK)) != 0)
				seq[cnt++] = kUOptionGlyph;
			if ((modifiers & Event.SHIFT_MASK) != 0)
				seq[cnt++] = kUShiftGlyph;
			if ((modifiers & Event.META_MASK) != 0)
				seq[cnt++] = kUCommandGlyph;
		}
		else
		{
			if ((modifiers & Event.META_MASK) != 0)
				seq[cnt++] = kUCommandGlyph;		
			if ((modifiers & Event.SHIFT_MASK) != 0)
				seq[cnt++] = kUShiftGlyph;
			if ((modifiers & (Event.ALT_MASK | ALT_GRAPH_MASK)) != 0)
				seq[cnt++] = kUOptionGlyph;
			if ((modifiers & Event.CTRL_MASK) != 0)
				seq[cnt++] = kUControlGlyph;
		}

		return new String(seq, 0, cnt);
	}

	
	/**
	 * Fixed 16 by 16 icon that fills a triangle sWidth wide and sHeight tall, starting 5 pixels
	 * right and 3 down from the given origin, with its tip pointing in the component's reading
	 * direction.
	 */
	public class MenuArrowIcon implements Icon, UIResource	
	{
		public void paintIcon(Component c, Graphics g, int x, int y) 
		{
			Polygon arrowShape = new Polygon();
			x += 5;
			y += 3;
			arrowShape.addPoint( x, y );
			// For a left-to-right component painted at (0,0), the points are (5,3), (11,8) and
			// (5,14); sHeight/2 is integer division, so 11 gives a tip 5 pixels below the top
			// point.
			if( MacLookAndFeel.isLeftToRight( c ) )
			{
				arrowShape.addPoint( x+sWidth, y+sHeight/2);
			}
			else
			{
				arrowShape.addPoint( x-sWidth, y+sHeight/2);
			}
			arrowShape.addPoint( x, y+sHeight);
			// The icon never sets a color, so the fill uses whatever color the caller's Graphics
			// already holds.
			g.fillPolygon(arrowShape);
		}
		public int getIconWidth() { return 16;}
		public int getIconHeight() { return 16;}
	}
	
	/**
	 * Triangle size read by every MenuArrowIcon; these are plain shared statics, so changing them
	 * changes all menu arrows at once.
	 */
	static int sWidth = 6;
	static int sHeight = 11;

	/*
	 * Glyph codes used to draw modifier keys and menu marks.
	 */

	static final byte kShiftGlyph			= (byte)5;
	static final byte kOptionGlyph			= (byte)7;
	static final byte kControlGlyph			= (byte)6;
	static final byte kPencilGlyph			= (byte)15;
	static final byte kCommandMark			= (byte)17;
	
	/**
	 * Characters written by getKeyModifiersUnicode and passed to the GlyphIcon check icons built
	 * in initComponentDefaults.
	 */
	static final char kUBlackDiamond	= (char)0x25c6;
	static final char kUCheckMark		= (char)0x2713;
	static final char kUControlGlyph	= (char)0x2303;
	static final char kUOptionGlyph		= (char)0x2325;
	static final char kUEnterGlyph		= (char)0x2324;
	static final char kUCommandGlyph	= (char)0x2318;
	static final char kULeftDeleteGlyph	= (char)0x232B;
	static final char kURightDeleteGlyph= (char)0x2326;
	static final char kUShiftGlyph		= (char)0x21e7;
	static final char kUCapsLockGlyph	= (char)0x21ea;


	/**
	 * Replaces the basic system-color step without calling it, so only the keys listed here exist
	 * as system colors. Theme values come from ThemeBrush and ThemeTextColor by numeric selector,
	 * caption and text values come from AWT SystemColor, and info is the fixed RGB color (255,
	 * 255, 193). initComponentDefaults reads these keys back with table.get, so this must run
	 * before it.
	 */
	protected void initSystemColorDefaults( UIDefaults table )
	{
		String [] colors;
		colors = new String[0];

		Object defaults[] =
		{
			"window",					ThemeBrush.GetThemeBrushAsColor( 1 ),
			"control",					ThemeBrush.GetThemeBrushAsColor( 29 ),
			"controlHighlight",			ThemeBrush.GetThemeBrushAsColor( 41 ),
			"controlLtHighlight",		ThemeBrush.GetThemeBrushAsColor( 33 ),
			"controlShadow",			ThemeBrush.GetThemeBrushAsColor( 32 ),
			"controlDkShadow",			ThemeBrush.GetThemeBrushAsColor( 40 ),
			"scrollbar",				ThemeBrush.GetThemeBrushAsColor( 26 ),
			"listView",					ThemeBrush.GetThemeBrushAsColor( 10 ),
			"activeCaptionText",		ThemeTextColor.GetThemeTextColor( 23 ),
			"inactiveCaptionText",		ThemeTextColor.GetThemeTextColor( 24 ),
			"menuText",					ThemeTextColor.GetThemeTextColor( 34 ),
			"controlText",				ThemeTextColor.GetThemeTextColor( 12 ),
			"infoText",					ThemeTextColor.GetThemeTextColor( -1 ),
			"listViewText",				ThemeTextColor.GetThemeTextColor( 22 ),
			"desktop",					ThemeTextColor.GetThemeVariantColor( 0 ),
			"accentDark",				ThemeTextColor.GetThemeVariantColor( 1 ),
			"accentMedium",				ThemeTextColor.GetThemeVariantColor( 2 ),
			"accentLight",				ThemeTextColor.GetThemeVariantColor( 3 ),
			"menu",						ThemeBrush.GetThemeBrushForMenu( true, false ),
			
			"activeCaption",			SystemColor.activeCaption,					
			"inactiveCaptionBorder",	SystemColor.inactiveCaptionBorder,
			"inactiveCaption",			SystemColor.inactiveCaption,
			"windowBorder",				SystemColor.windowBorder,
			"activeCaptionBorder",		SystemColor.activeCaptionBorder,
			
			"text",						SystemColor.text,
			"textText",					SystemColor.textText,
			"textHighlight",			SystemColor.textHighlight,
			"textHighlightText",		SystemColor.textHighlightText,
			"textInactiveText",			SystemColor.textInactiveText,
			"windowText",				SystemColor.windowText,

			"info",						new ColorUIResource( 255, 255, 193 ) // used for tool tips
		};
		
		// The array must alternate key and value; dropping a single entry would pair each later
		// key with the wrong value.
		table.putDefaults(defaults);
	}

	protected void initClassDefaults( UIDefaults table )
	{
		// The basic version runs first, so components not listed here keep their basic delegate
		// classes, and the putDefaults below then overwrite the listed keys with classes from this
		// package.
		super.initClassDefaults( table );
		String macPackageName = "com.apple.mrj.swing.";
		
		// The check-box and radio-button menu items share MacMenuItemUI with plain menu items, and
		// every class name is built by prefixing the package name.
		Object[] uiDefaults =
		{
		    "ButtonUI",					macPackageName + "MacButtonUI",
		    "CheckBoxUI",				macPackageName + "MacCheckBoxUI",
		    "RadioButtonUI",			macPackageName + "MacRadioButtonUI",
		    "ToggleButtonUI",			macPackageName + "MacToggleButtonUI",
		    "ScrollBarUI",				macPackageName + "MacScrollBarUI",
		    "SliderUI",					macPackageName + "MacSliderUI",
		    "ProgressBarUI",			macPackageName + "MacProgressBarUI",
		    "IndeterminateBarUI",		macPackageName + "MacIndeterminateBarUI",
		    "MenuBarUI",				macPackageName + "MacMenuBarUI",
  		    "MenuUI",					macPackageName + "MacMenuUI",
  		    "PopupMenuUI",				macPackageName + "MacPopupMenuUI",
		    "MenuItemUI",				macPackageName + "MacMenuItemUI",
		    "CheckBoxMenuItemUI",		macPackageName + "MacMenuItemUI",
		    "RadioButtonMenuItemUI",	macPackageName + "MacMenuItemUI",
		    "PopupMenuSeparatorUI",		macPackageName + "MacPopupMenuSeparatorUI",
		    "TabbedPaneUI",				macPackageName + "MacTabbedPaneUI",
		    "TreeUI",					macPackageName + "MacTreeUI",
		    "TableUI",					macPackageName + "MacTableUI",
		    "TextAreaUI",				macPackageName + "MacTextAreaUI",
		    "TextFieldUI",				macPackageName + "MacTextFieldUI",
		    "PasswordFieldUI",			macPackageName + "MacPasswordFieldUI",
		    "EditorPaneUI",				macPackageName + "MacEditorPaneUI",
		    "OptionPaneUI",				macPackageName + "MacOptionPaneUI",
		    "TextPaneUI",				macPackageName + "MacTextPaneUI",
		    "ListUI",				    macPackageName + "MacListUI",
		    "ComboBoxUI",				macPackageName + "MacComboBoxUI",
		    "InternalFrameUI",			macPackageName + "MacInternalFrameUI",
		    "SplitPaneUI",				macPackageName + "MacSplitPaneUI",
		    "SeparatorUI",				macPackageName + "MacSeparatorUI",
		    "FileChooserUI",			macPackageName + "MacFileChooserUI"
		};
		table.putDefaults(uiDefaults);

		// The desktop pane and desktop icon map to classes whose names do not follow the
		// Mac-plus-key pattern used in the array above.
		table.put("DesktopPaneUI", macPackageName + "MacDockingDesktopPaneUI");
		
		table.put("DesktopIconUI", macPackageName + "MacDockIconUI");

		table.put( "RootPaneUI", macPackageName + "MacRootPaneUI" );

	}
	
	private void loadResourceBundle(UIDefaults table, String bundleName )
	{
		// The table reads the bundle's keys when they are asked for, turning the basic bundle's
		// "X.textAndMnemonic" strings into the "XText" and "XMnemonic" keys that the basic UIs
		// read. A later bundle wins over an earlier one, and a put key over both.
		SwingAccessor.getUIDefaultsAccessor().addInternalBundle( table, bundleName );
	}

	/**
	 * Does not call the basic initComponentDefaults, so a key read by a basic UI exists only if it
	 * comes from the two bundles, the arrays here or the optional helper class. The steps run in
	 * this order: bundles, key bindings, main array, special array, helper, and each later put
	 * replaces an earlier value for the same key. Values taken with table.get are read once, here,
	 * so they depend on initSystemColorDefaults having run first.
	 */
	protected void initComponentDefaults( UIDefaults table )
	{
		// load the resource-bundle defaults first; theme values are added below
		loadResourceBundle(table, "com.sun.swing.internal.plaf.basic.resources.basic");
		loadResourceBundle(table, "com.apple.mrj.swing.resources.mac");
		
		// The key bindings go in before the main array; that array has no keyBindings keys, so
		// neither step overwrites the other.
		initKeyBindings( table );
		// One line border in theme brush 19 is shared by the list and table focus-cell keys.
		BorderUIResource.LineBorderUIResource border = new BorderUIResource.LineBorderUIResource( ThemeBrush.GetThemeBrushAsColor(19));
				
		// This instance is shared by the text field, password field and tree editor keys, while
		// the scroll pane border below is shared by the scroll pane, list and table keys.
		Border textFieldBorder = new ThemeBorder( 0 );
	
		Border scrollPaneBorder = new ThemeBorder( 1 );
		
		Border splitPaneBorder = new ThemeBorder( 1 );
		
		Border marginBorder = new BasicBorders.MarginBorder();
		
		Border paddedBorder = new BorderUIResource.EmptyBorderUIResource( 3, 3, 3, 3 );
		
		Border blackLineBorder = BorderUIResource.getBlackLineBorderUIResource();
		Insets todoMargin = new InsetsUIResource( 3, 3, 3, 3 );
		Insets smallInsets = new InsetsUIResource( 2, 2, 2, 2 );
		
		// font and smallFont are created first because the derived fonts below take one of them as
		// their second argument.
		ThemeFont font = ThemeFont.GetThemeFont( 0 );
		ThemeFont smallFont = ThemeFont.GetThemeFont( 1 );
		ThemeFont tableFont = ThemeFont.GetThemeFont( 3, smallFont );
		ThemeFont iconFont = ThemeFont.GetThemeFont( 6, smallFont );
		
		ThemeFont menuBarFont = ThemeFont.GetThemeFont( 100, font );
		ThemeFont menuItemFont = ThemeFont.GetThemeFont( 101, font );
		ThemeFont acceleratorFont = ThemeFont.GetThemeFont( 103, font );
		ThemeFont titleFont = ThemeFont.GetThemeFont( 104, font );
		ThemeFont paletteTitleFont = ThemeFont.GetThemeFont( 106, smallFont );
		ThemeFont optionPaneFont = ThemeFont.GetThemeFont( 107, font );
		
		// The glyph icon with code 0 is the check icon for MenuItem and Menu; the check-box and
		// radio-button menu items get character icons in the special array.
		GlyphIcon checkIcon = new GlyphIcon( (byte) 0 );
		// Shared Integer objects: textIconGap (4) goes to buttons, toggles, radio buttons, check
		// boxes and tabbed panes, and textShiftOffset (0) also serves as ProgressBar.cellSpacing.
		Object textIconGap = new Integer( 4 );
		Object textShiftOffset = new Integer( 0 );
		
		// One zero-insets object is shared by many margin keys and also serves as the menu item
		// margin.
		Insets zeroInsets = new InsetsUIResource( 0, 0, 0, 0 );
		Insets menuItemMargin = zeroInsets;
		
		// some basic types.
		Object on = Boolean.TRUE;
		Object off = Boolean.FALSE;
		
		Dimension panelMinimumSize = new DimensionUIResource( 262, 90 );
		Border emptyBorder = new BorderUIResource.EmptyBorderUIResource( 0, 0, 0, 0 );

		// EmptyBorder takes top, left, bottom and right, so this leaves 13 pixels above and to the
		// left and 9 below and to the right of the option pane content.
		Border optionPaneBorder = new BorderUIResource.EmptyBorderUIResource( 13, 13, 9, 9 );

		Object optionPaneButtonMinWidth = new Integer( 12 );
		Object optionPaneButtonOrientation = new Integer( 0 );
		
		// Text components use logical Java fonts at 12 points rather than theme fonts: sans serif
		// for text fields, monospaced for password fields and text areas, and serif for text and
		// editor panes.
		Font forcedSerif = new FontUIResource( "Serif", Font.PLAIN, 12 );
		Font forcedSansSerif = new FontUIResource( "SansSerif", Font.PLAIN, 12 );
		Font forcedMonospaced = new FontUIResource( "Monospaced", Font.PLAIN, 12 );

		// 500 milliseconds between caret blinks, one object shared by all five text component
		// caret keys.
		Object caretBlinkRate = new Integer( 500 );
		
		// An ActiveValue is evaluated on each lookup, so every list that asks for
		// List.cellRenderer gets a new renderer instead of sharing one.
		UIDefaults.ActiveValue factoryListCellRenderer = new UIDefaults.ActiveValue() 
			{
        		public Object createValue(UIDefaults table) 
        		{
					return new DefaultListCellRenderer.UIResource();
        		}
			};
		
		// Menu-style selection brush used as the selection background for combo boxes, menus, the
		// three menu item kinds and popup menus.
		ThemeBrush selectionBrush = ThemeBrush.GetThemeBrushForMenu( true, true );

		
		// Pairs alternate key then value. A null value makes putDefaults remove that key, so
		// entries such as InternalFrame.icon, Label.border and ScrollBar.border end up absent
		// rather than stored as null. Where a key appears twice, as with the InternalFrame title
		// foregrounds, the later pair is the one kept.
		Object[] defaults =
		{
			"Frame.supportsWindowModified",		Boolean.TRUE,			
		
 			"MacButton.pushButton", 			ThemeButton.getThemeButton( 0 ),
			"MacButton.checkBox", 				ThemeButton.getThemeButton( 1 ),
			"MacButton.radioButton", 			ThemeButton.getThemeButton( 2 ),
			"MacButton.mediumBevelButton", 		ThemeButton.getThemeButton( 3 ),
			"MacButton.arrowButton", 			ThemeButton.getThemeButton( 4 ),				
			"MacButton.popupButton", 			ThemeButton.getThemeButton( 5 ),
			"MacButton.disclosureButton", 		ThemeButton.getThemeButton( 6 ),
			"MacButton.incDecButton", 			ThemeButton.getThemeButton( 7 ),
			"MacButton.smallBevelButton", 		ThemeButton.getThemeButton( 8 ),
			"MacButton.largeBevelButton", 		ThemeButton.getThemeButton( 9 ),
			"MacButton.listHeaderButton", 		ThemeButton.getThemeButton( 10 ),
			"MacButton.roundButton", 			ThemeButton.getThemeButton( 11 ),
			"MacButton.largeRoundButton", 		ThemeButton.getThemeButton( 12 ),
			"MacButton.smallCheckBox", 			ThemeButton.getThemeButton( 13 ),
			"MacButton.smallRadioButton", 		ThemeButton.getThemeButton( 14 ),
			"MacButton.roundedBevelButton", 	ThemeButton.getThemeButton( 15 ),

			// Button properties			
			"Button.font", 						font,
			"Button.backgroundOpaque",			table.get( "window" ),
			"Button.background", 				table.get( "control" ),
			"Button.foreground", 				ThemeTextColor.GetThemeTextColor( 12 ),
			"Button.select", 					ThemeBrush.GetThemeBrushAsColor( 31 ),

			"Button.disabledText", 				ThemeTextColor.GetThemeTextColor( 13 ),
			"Button.border", 					ThemeButton.pushButton(),
			"Button.margin", 					zeroInsets,
			"Button.textIconGap", 				textIconGap,
			"Button.textShiftOffset",			textShiftOffset,
			
			// IconButton property (internal)
			"IconButton.font",					iconFont,
			
			// ToggleButton properties			
			"ToggleButton.font", 				font,
			"ToggleButton.backgroundOpaque",	table.get( "window" ),
			"ToggleButton.background", 			table.get( "control" ),
			"ToggleButton.foreground", 			ThemeTextColor.GetThemeTextColor( 15 ),
			"ToggleButton.select", 				ThemeBrush.GetThemeBrushAsColor( 31 ),

			"ToggleButton.disabledText", 		ThemeTextColor.GetThemeTextColor( 13 ),
			"ToggleButton.border", 				ThemeButton.toggleButton(),
			"ToggleButton.margin", 				zeroInsets,
			"ToggleButton.textIconGap", 		textIconGap,
			"ToggleButton.textShiftOffset",		textShiftOffset,
			
			// RadioButton properties			
			"RadioButton.font", 				font,
			"RadioButton.background", 			table.get( "window" ),
			"RadioButton.foreground", 			table.get( "controlText" ),											
			"RadioButton.border", 				emptyBorder,
			"RadioButton.margin", 				smallInsets,
			"RadioButton.textIconGap", 			textIconGap,
			"RadioButton.textShiftOffset", 		textShiftOffset,
			"RadioButton.icon", 				ThemeButton.radioButton(),
			
			// CheckBox properties			
			"CheckBox.font", 					font,
			"CheckBox.background", 				table.get( "window" ),
			"CheckBox.foreground", 				table.get( "controlText" ),											
			"CheckBox.border", 					emptyBorder,
			"CheckBox.margin", 					smallInsets,
			"CheckBox.textIconGap", 			textIconGap,
			"CheckBox.textShiftOffset", 		textShiftOffset,
			"CheckBox.icon", 					ThemeButton.checkBox(),
			
			// ColorChooser properties			
			"ColorChooser.font", 				font,
			"ColorChooser.background", 			table.get( "window" ),
			"ColorChooser.foreground", 		table.get( "controlText" ),
			"ColorChooser.swatchesSwatchSize",			new Dimension(10, 10),
            "ColorChooser.swatchesRecentSwatchSize", 	new Dimension(10, 10),
            "ColorChooser.swatchesDefaultRecentColor",	table.get("control"), 
            
            "ColorChooser.rgbRedMnemonic", 		new Integer(KeyEvent.VK_R),
            "ColorChooser.rgbGreenMnemonic", 	new Integer(KeyEvent.VK_G),
            "ColorChooser.rgbBlueMnemonic", 	new Integer(KeyEvent.VK_B),
			
		    // ComboBox properties
       		"ComboBox.font",					 	font,
			"ComboBox.background",				 	table.get( "menu" ),
			"ComboBox.foreground",				 	ThemeTextColor.GetThemeTextColor( 34 ),
			"ComboBox.selectionBackground",		 	selectionBrush,
			"ComboBox.selectionForeground", 		ThemeTextColor.GetThemeTextColor( 35 ),
			"ComboBox.disabledBackground",		 	table.get( "menu" ),
			"ComboBox.disabledForeground", 			ThemeTextColor.GetThemeTextColor( 36 ),
			"ComboBox.border",					 	ThemeMenu.popupMenu(),
			"ComboBox.borderPainted",				Boolean.TRUE,
			
			// FileChooser properties
			"FileChooser.cancelButtonMnemonic",		new Integer(KeyEvent.VK_C),
			"FileChooser.saveButtonMnemonic",		new Integer(KeyEvent.VK_S),
			"FileChooser.openButtonMnemonic",		new Integer(KeyEvent.VK_O),
			"FileChooser.updateButtonMnemonic",		new Integer(KeyEvent.VK_U),
			"FileChooser.helpButtonMnemonic",		new Integer(KeyEvent.VK_H),

			// ThemeIcon types are four-character codes, e.g. 1718379634 is 'fldr'
			"FileChooser.newFolderIcon",			new ThemeIcon( 16, 16, 1718379634 ),
			"FileChooser.upFolderIcon",				new ThemeIcon( 16, 16, 1718379634 ),
			"FileChooser.homeFolderIcon",			new ThemeIcon( 16, 16, 1684370283 ),
			"FileChooser.detailsViewIcon",			new ThemeIcon( 16, 16, 1179534418 ),
			"FileChooser.listViewIcon",				new ThemeIcon( 16, 16, 1179534418 ),
			
 			// FileView properties
			"FileView.directoryIcon",				new ThemeIcon( 16, 16, 1718379634 ),
			"FileView.fileIcon",					new ThemeIcon( 16, 16, 1685021557 ),
			"FileView.computerIcon",				new ThemeIcon( 16, 16, 1684370283 ),
			"FileView.hardDriveIcon",				new ThemeIcon( 16, 16, 1751413611 ),
			"FileView.floppyDriveIcon",				new ThemeIcon( 16, 16, 1718382713 ),
									
		    // InternalFrame properties
		    "InternalFrame.titleFont",				titleFont,
		    "InternalFrame.border",					ThemeWindow.window(),
		    "InternalFrame.icon",					null,
			"InternalFrame.activeTitleForeground", 	ThemeTextColor.GetThemeTextColor( 7 ),
			"InternalFrame.inactiveTitleForeground", ThemeTextColor.GetThemeTextColor( 8 ),
			"InternalFrame.background", 			table.get( "window" ),
			
			"InternalFrame.paletteBorder",			ThemeWindow.utility(),
			"InternalFrame.paletteTitleFont",		paletteTitleFont,
			"InternalFrame.paletteBackground",		ThemeBrush.GetThemeBrushAsColor( 7 ),
			
			"InternalFrame.optionDialogBorder",		ThemeWindow.dialog(),
			"InternalFrame.optionDialogTitleFont",	titleFont,
			"InternalFrame.optionDialogBackground",	ThemeBrush.GetThemeBrushAsColor( 1 ),

			"InternalFrame.activeTitleBackground",	table.get( "activeCaption" ),
			"InternalFrame.activeTitleForeground",	table.get( "activeCaptionText" ),
			"InternalFrame.inactiveTitleBackground", table.get( "inactiveCaption" ),
			"InternalFrame.inactiveTitleForeground", table.get( "inactiveCaptionText" ),

			// Desktop properties
		    "Desktop.background", 					table.get( "desktop" ),
            
			// Label properties
			"Label.font", 							font,				
			"Label.background", 					table.get( "text" ),
			"Label.foreground", 					table.get( "textText" ),
			"Label.disabledForeground", 			table.get( "textInactiveText" ),
			"Label.disabledShadow", 				table.get( "controlShadow" ),
			"Label.border",							null,

			// List properties
			"List.font", 							font,
			"List.background", 						table.get( "listView" ),
			"List.foreground", 						table.get( "listViewText" ),
			"List.selectionBackground",				table.get( "textHighlight" ),
			"List.selectionForeground",				table.get( "textHighlightText" ),
			"List.focusCellHighlightBorder",		border,
			"List.border",							null,
			"List.cellRenderer",					factoryListCellRenderer,
			"List.scrollPaneBorder",				scrollPaneBorder,

			// Mac Menu Item Item properties
			"ListItem.border",						ThemeMenu.listItemBorder(),

			// MenuBar properties
			"MenuBar.font", 						menuBarFont,
			"MenuBar.background", 					ThemeBrush.GetThemeBrushForMenu( false, false),
			"MenuBar.foreground", 					ThemeTextColor.GetThemeTextColor( 31 ),
			"MenuBar.border", 						null,
			"MenuBar.margin", 						new InsetsUIResource( 0, 8, 0, 8 ),

			"MenuBar.selectionBackground", 			ThemeBrush.GetThemeBrushForMenu( false, true),
			"MenuBar.selectionForeground",			ThemeTextColor.GetThemeTextColor( 32 ),
			"MenuBar.disabledBackground",			ThemeBrush.GetThemeBrushForMenu( false, false),
			"MenuBar.disabledForeground",			ThemeTextColor.GetThemeTextColor( 33 ),

			// MenuItem properties
			"MenuItem.font",						menuItemFont,
			"MenuItem.acceleratorFont",				acceleratorFont,
			"MenuItem.background",					table.get( "menu" ),
			"MenuItem.foreground",					ThemeTextColor.GetThemeTextColor( 34 ),
			"MenuItem.selectionBackground",			selectionBrush,
			"MenuItem.selectionForeground",			ThemeTextColor.GetThemeTextColor( 35 ),
			"MenuItem.disabledBackground",			table.get( "menu" ),
			"MenuItem.disabledForeground",			ThemeTextColor.GetThemeTextColor( 36 ),

			"MenuItem.acceleratorForeground",				ThemeTextColor.GetThemeTextColor( 34 ),
			"MenuItem.acceleratorSelectionForeground",		ThemeTextColor.GetThemeTextColor( 35 ),
			"MenuItem.acceleratorDelimiter",		new String(""), 		// MacOS puts no delimiter between Mods and Key glyphs
			
			"MenuItem.border",						ThemeMenu.menuItemBorder(),			
			"MenuItem.margin",						menuItemMargin,
			"MenuItem.borderPainted",				Boolean.TRUE,
			"MenuItem.checkIcon",					checkIcon,
			"MenuItem.arrowIcon",					null,

			// RadioButtonMenuItem properties
			"RadioButtonMenuItem.font",						menuItemFont,
			"RadioButtonMenuItem.acceleratorFont",			acceleratorFont,
			"RadioButtonMenuItem.background",				table.get( "menu" ),
			"RadioButtonMenuItem.foreground",				ThemeTextColor.GetThemeTextColor( 34 ),
			"RadioButtonMenuItem.selectionBackground",		selectionBrush,
			"RadioButtonMenuItem.selectionForeground",		ThemeTextColor.GetThemeTextColor( 35 ),
			"RadioButtonMenuItem.disabledBackground",		table.get( "menu" ),
			"RadioButtonMenuItem.disabledForeground",		ThemeTextColor.GetThemeTextColor( 36 ),

			"RadioButtonMenuItem.acceleratorForeground",			ThemeTextColor.GetThemeTextColor( 34 ),
			"RadioButtonMenuItem.acceleratorSelectionForeground",		ThemeTextColor.GetThemeTextColor( 35 ),
			"RadioButtonMenuItem.acceleratorDelimiter",		new String(""), // MacOS puts no delimiter between Mods and Key glyphs

			"RadioButtonMenuItem.border",					ThemeMenu.menuItemBorder(),
			"RadioButtonMenuItem.margin",					menuItemMargin,
			"RadioButtonMenuItem.borderPainted",			Boolean.TRUE,
			"RadioButtonMenuItem.arrowIcon",				null,
			
			// CheckBoxMenuItem properties
			"CheckBoxMenuItem.font",						menuItemFont,
			"CheckBoxMenuItem.acceleratorFont",				acceleratorFont,
			"CheckBoxMenuItem.background",					table.get( "menu" ),
			"CheckBoxMenuItem.foreground",					ThemeTextColor.GetThemeTextColor( 34 ),
			"CheckBoxMenuItem.selectionBackground",			selectionBrush,
			"CheckBoxMenuItem.selectionForeground",			ThemeTextColor.GetThemeTextColor( 35 ),
			"CheckBoxMenuItem.disabledBackground",			table.get( "menu" ),
			"CheckBoxMenuItem.disabledForeground",			ThemeTextColor.GetThemeTextColor( 36 ),

			"CheckBoxMenuItem.acceleratorForeground",				ThemeTextColor.GetThemeTextColor( 34 ),
			"CheckBoxMenuItem.acceleratorSelectionForeground",		ThemeTextColor.GetThemeTextColor( 35 ),
			"CheckBoxMenuItem.acceleratorDelimiter",		new String(""),	// MacOS puts no delimiter between Mods and Key glyphs

			"CheckBoxMenuItem.border",						ThemeMenu.menuItemBorder(),			
			"CheckBoxMenuItem.margin",						menuItemMargin,
			"CheckBoxMenuItem.borderPainted",				Boolean.TRUE,
			"CheckBoxMenuItem.arrowIcon",					null,
			
			// Menu properties
			"Menu.font",									menuItemFont,
			"Menu.acceleratorFont",							acceleratorFont,
			"Menu.background",								table.get( "menu" ),
			"Menu.foreground",								ThemeTextColor.GetThemeTextColor( 34 ),
			"Menu.selectionBackground",						selectionBrush,
			"Menu.selectionForeground",						ThemeTextColor.GetThemeTextColor( 35 ),
			"Menu.disabledBackground",						table.get( "menu" ),
			"Menu.disabledForeground",						ThemeTextColor.GetThemeTextColor( 36 ),

			"Menu.acceleratorForeground",					ThemeTextColor.GetThemeTextColor( 34 ),
			"Menu.acceleratorSelectionForeground",			ThemeTextColor.GetThemeTextColor( 35 ),
			
			"Menu.border",									ThemeMenu.menuItemBorder(),
			"Menu.borderPainted",							Boolean.FALSE,
			"Menu.margin",									menuItemMargin,
			"Menu.checkIcon",								checkIcon,
			"Menu.arrowIcon",								new MenuArrowIcon(),
			"Menu.consumesTabs",							Boolean.TRUE,
			
			// PopupMenu properties
			"PopupMenu.font",								menuItemFont,
			"PopupMenu.background",							table.get( "menu" ),
			"PopupMenu.foreground",							ThemeTextColor.GetThemeTextColor( 34 ),
			"PopupMenu.selectionBackground",				selectionBrush,
			"PopupMenu.selectionForeground",				ThemeTextColor.GetThemeTextColor( 35 ),

			"PopupMenu.border",								ThemeMenu.popupMenu(),
            "PopupMenu.upIcon",     						new ThemeArrowIcon(16, 16, 1, true),
			"PopupMenu.downIcon",   						new ThemeArrowIcon(16, 16, 5, true),
			"PopupMenu.inactiveUpIcon",     				new ThemeArrowIcon(16, 16, 1, false),
			"PopupMenu.inactiveDownIcon",   				new ThemeArrowIcon(16, 16, 5, false),
			
			// OptionPane properties
			"OptionPane.font", 								optionPaneFont,
			"OptionPane.background", 						ThemeBrush.GetThemeBrushAsColor( 1 ),
			"OptionPane.foreground", 						ThemeTextColor.GetThemeTextColor( 3 ),
			"OptionPane.messageForeground", 				ThemeTextColor.GetThemeTextColor( 3 ),
            
			"OptionPane.border", 							optionPaneBorder,
			
			"OptionPane.messageAreaBorder", 				new BorderUIResource.EmptyBorderUIResource(0, 0, 13, 0),
			"OptionPane.buttonAreaBorder", 					emptyBorder,
            // special
		    "OptionPane.minimumSize",						panelMinimumSize,
		    "OptionPane.errorIcon", 						new ThemeIcon( 32, 32, 1937010544 ),
		    "OptionPane.informationIcon", 					new ThemeIcon( 32, 32, 1852798053 ),
		    "OptionPane.warningIcon", 						new ThemeIcon( 32, 32, 1667331444 ),
		    "OptionPane.questionIcon", 						new ThemeIcon( 32, 32, 1852798053 ),
			"OptionPane.windowBindings",					new Object[] { "ESCAPE", "close" },
		    
			// Panel properties		
			"Panel.font", 									font,
			"Panel.background", 							table.get( "window" ),
			"Panel.foreground", 							table.get( "textText" ),

			// ProgressBar properties		
			"ProgressBar.font", 							iconFont,
			"ProgressBar.foreground",						table.get( "accentMedium" ),
			"ProgressBar.backgroundOpaque",					table.get( "window" ),
			"ProgressBar.background",						table.get( "control" ),
			"ProgressBar.selectionForeground",				table.get( "control" ),
			"ProgressBar.selectionBackground",				table.get( "textText" ),				
			"ProgressBar.border",							emptyBorder,
			"ProgressBar.cellLength",						new Integer( 1 ),
			"ProgressBar.cellSpacing",						textShiftOffset,
			
			// Separator properties		
			"Separator.shadow", 							table.get( "controlShadow" ),
			"Separator.highlight", 							table.get( "controlLtHighlight" ),
			"Separator.background", 						table.get( "controlLtHighlight" ),
			"Separator.foreground", 						table.get( "controlShadow" ),

			// ScrollBar properties
			"ScrollBar.background", 						table.get( "scrollbar" ),
			"ScrollBar.foreground", 						table.get( "control" ),
			"ScrollBar.track", 								table.get( "scrollbar" ),
			"ScrollBar.trackHighlight",						table.get( "controlDkShadow" ),
			"ScrollBar.thumb", 								table.get( "accentMedium" ),
			"ScrollBar.thumbHighlight", 					table.get( "accentLight" ),
			"ScrollBar.thumbDarkShadow", 					table.get( "accentDark" ),
			"ScrollBar.thumbLightShadow",					table.get( "accentLight" ),
			"ScrollBar.border",								null,
			"ScrollBar.minimumThumbSize",					new DimensionUIResource( 16, 16 ),
			"ScrollBar.maximumThumbSize", 					new DimensionUIResource( 4096, 4096 ),
			
			// ScrollPane properties
			"ScrollPane.font", 								font,
			"ScrollPane.background", 						table.get( "window" ),
			"ScrollPane.foreground", 						table.get( "textText" ),
			"ScrollPane.border", 							scrollPaneBorder,						
			
			// Viewport properties
			"Viewport.font", 								font,
			"Viewport.background", 							table.get( "listView" ),
			"Viewport.foreground", 							table.get( "listViewText" ),
  			
			// Slider properties
			"Slider.focusInsets",							smallInsets,
			"Slider.foreground",							table.get( "control" ),
			"Slider.background",							table.get( "control" ),
			"Slider.highlight",								table.get( "controlLtHighlight" ),
			"Slider.shadow",								table.get( "controlShadow" ),
			"Slider.focus",									ThemeBrush.GetThemeBrushAsColor( 19 ),
			"Slider.font",									iconFont, //for the tick marks and labels
						
			// Split Pane properties
			"SplitPane.highlight",							table.get( "controlLtHighlight" ),
			"SplitPane.shadow",								table.get( "controlShadow" ),
			"SplitPane.border",								splitPaneBorder,
			"SplitPane.dividerSize",						new Integer(7),
			
			// Split Pane Divider properties
			"SplitPaneDivider.border",						null,
			
			// TabbedPane properties
			"TabbedPane.font", 								font,
			"TabbedPane.smallFont",							smallFont,
			"TabbedPane.useSmallLayout",					sSmallTabs ? on : off,
			"TabbedPane.background", 						table.get( "window" ),
			"TabbedPane.foreground", 						ThemeTextColor.GetThemeTextColor( 39 ),
			"TabbedPane.lightHighlight",					table.get( "controlLtHighlight" ),
			"TabbedPane.highlight",							table.get( "controlHighlight" ),
			"TabbedPane.shadow",							table.get( "controlShadow" ),
			"TabbedPane.darkShadow",						table.get( "controlDkShadow" ),
			"TabbedPane.focus",								table.get( "controlText" ),
			"TabbedPane.textIconGap",						textIconGap,
            "TabbedPane.tabInsets",                         new InsetsUIResource(0, 10, 3, 10),
            "TabbedPane.selectedTabPadInsets",              new InsetsUIResource(  0, 0, 1, 0 ),

			"TabbedPane.tabRunOverlay",						new Integer( 2 ),
			
			// Table properties		
            "Table.font", 									tableFont,
			"Table.foreground", 							table.get( "listViewText" ),
			"Table.background", 							table.get( "listView" ),
			"Table.selectionForeground",					table.get( "textHighlightText" ),
			"Table.selectionBackground",					table.get( "textHighlight" ),
			"Table.gridColor",								ThemeBrush.GetThemeBrushAsColor( 12 ),
			"Table.focusCellBackground",					table.get( "textHighlightText" ),
			"Table.focusCellForeground",					table.get( "textHighlight" ),
			"Table.focusCellHighlightBorder",				border,
			"Table.scrollPaneBorder",						scrollPaneBorder,
			
			// TableHeader properties
			"TableHeader.font", 							tableFont,
			"TableHeader.foreground", 						ThemeTextColor.GetThemeTextColor( 7 ),
			"TableHeader.background", 						table.get( "control" ),
			"TableHeader.cellBorder",						ThemeButton.listHeaderButton(),
            
            // TextField properties
            "TextField.font", 								forcedSansSerif,
			"TextField.background", 						table.get( "text" ),
			"TextField.foreground", 						table.get( "textText" ),
			"TextField.inactiveForeground", 				table.get( "textInactiveText" ),
			"TextField.selectionBackground",				table.get( "textHighlight" ),
			"TextField.selectionForeground",				table.get( "textHighlightText" ),
			"TextField.caretForeground", 					table.get( "textText" ),
			"TextField.caretBlinkRate",						caretBlinkRate, /* NOTE: keep in sync with PasswordField */
			"TextField.border",								textFieldBorder,
			"TextField.margin",								zeroInsets,
            
            // PasswordField properties		
			"PasswordField.font", 							forcedMonospaced,
			"PasswordField.background",						table.get( "text" ),
			"PasswordField.foreground", 					table.get( "textText" ),
			"PasswordField.inactiveForeground", 			table.get( "textInactiveText" ),
			"PasswordField.selectionBackground",			table.get( "textHighlight" ),
			"PasswordField.selectionForeground",			table.get( "textHighlightText" ),
			"PasswordField.caretForeground", 				table.get( "textText" ),
			"PasswordField.caretBlinkRate",					caretBlinkRate,/* NOTE: keep in sync with TextField */
			"PasswordField.border",							textFieldBorder,
			"PasswordField.margin",							zeroInsets,
            
            // Text Area properties
			"TextArea.font",								forcedMonospaced,
			
			"TextArea.background",							table.get( "text" ),
			"TextArea.foreground", 							table.get( "textText" ),
			"TextArea.inactiveForeground", 					table.get( "textInactiveText" ),
			"TextArea.selectionBackground",					table.get( "textHighlight" ),
			"TextArea.selectionForeground",					table.get( "textHighlightText" ),
			"TextArea.caretForeground", 					table.get( "textText" ),
			"TextArea.caretBlinkRate",						caretBlinkRate,
			
			"TextArea.border",								marginBorder, 
			"TextArea.margin",								zeroInsets,

			// Text Pane properties
			"TextPane.font", 								forcedSerif,
			"TextPane.background",							table.get( "text" ),
			"TextPane.foreground", 							table.get( "textText" ),
			"TextPane.selectionBackground",					table.get( "textHighlight" ),
			"TextPane.selectionForeground",					table.get( "textHighlightText" ),
			"TextPane.caretForeground", 					table.get( "textText" ),
			"TextPane.caretBlinkRate",						caretBlinkRate, /* NOTE: keep in sync with TextArea */
            "TextPane.inactiveForeground", 					table.get( "textInactiveText" ),

			"TextPane.border",								marginBorder,
			"TextPane.margin",								emptyBorder,
            
            // Editor Pane properties		
			"EditorPane.font", 								forcedSerif,
			"EditorPane.background", 						table.get( "text" ),
			"EditorPane.foreground", 						table.get( "textText" ),
			"EditorPane.selectionBackground",				table.get( "textHighlight" ),
			"EditorPane.selectionForeground",				table.get( "textHighlightText" ),
			"EditorPane.caretForeground", 					table.get( "textText" ),
			"EditorPane.caretBlinkRate",					caretBlinkRate,/* NOTE: keep in sync with TextArea */
            "EditorPane.inactiveForeground", 				table.get( "textInactiveText" ),
     		
			"EditorPane.border",							marginBorder, 
			"EditorPane.margin",							emptyBorder,
			
		    // TitledBorder
			"TitledBorder.font",		font,
			"TitledBorder.titleColor",	table.get( "controlText" ),
			"TitledBorder.border",		new ThemeBorder( 2 ),
            
            // ToolBar properties
			"ToolBar.font",									font,
			"ToolBar.background",							table.get( "window" ),
			"ToolBar.foreground",							table.get( "controlText" ),
			"ToolBar.dockingBackground",					table.get( "window" ),
			"ToolBar.dockingForeground",					new ColorUIResource(Color.red),
			"ToolBar.floatingBackground",					table.get( "window" ),
			"ToolBar.floatingForeground",					new ColorUIResource( Color.darkGray ),
			"ToolBar.border",								new ToolBarBorder(),
            // Special
            "ToolBar.separatorSize",        				new DimensionUIResource(10, 10),
 
 			// Tool Tip properties
			"ToolTip.font",									tableFont,
			"ToolTip.background",							table.get( "info" ),
			"ToolTip.foreground",							table.get( "infoText" ),
			"ToolTip.border",								blackLineBorder,

			// Tree properties		
			"Tree.font", 									smallFont,		
			"Tree.background", 								table.get( "listView" ),
			"Tree.foreground", 								table.get( "listViewText" ),
			"Tree.hash",									table.get( "listView" ),
			"Tree.textForeground",							table.get( "listViewText" ),
			"Tree.textBackground",							table.get( "listView" ),
			"Tree.selectionForeground",						table.get( "textHighlightText" ),
			"Tree.selectionBackground",						table.get( "textHighlight" ),
			"Tree.selectionBorderColor",					table.get( "textHighlight" ),
			"Tree.editorBorderSelectionColor",				null,

			"Tree.editorBorder",							textFieldBorder,
			
			"Tree.leftChildIndent",							new Integer( 7 ),
			"Tree.rightChildIndent",						new Integer( 13 ),
			"Tree.rowHeight",								new Integer(19),
			"Tree.scrollsOnExpand",							Boolean.TRUE,

			"Tree.openIcon",								new ThemeIcon( 16, 16, 1868983396 ),
			"Tree.closedIcon",								new ThemeIcon( 16, 16, 1718379634 ),
			"Tree.leafIcon",								new ThemeIcon( 16, 16, 1685021557 ),
			"Tree.expandedIcon",							ThemeButton.getTreeArrowIcon( true ),
			"Tree.collapsedIcon",							ThemeButton.getTreeArrowIcon( false ),
			"Tree.changeSelectionWithFocus",				Boolean.TRUE,
			"Tree.drawsFocusBorderAroundIcon",				Boolean.FALSE
			};
		// Stored before specialDefaults, so any key that appeared in both arrays would end with
		// the special array's value.
		table.putDefaults(defaults);
		
		// special cases
		Object[] specialDefaults =
		{
			"SplitPane.background", 						ThemeBrush.GetThemeBrushAsColor( 51 ),
			
			"RadioButtonMenuItem.checkIcon", 				new GlyphIcon( kUBlackDiamond, true ),
			"CheckBoxMenuItem.checkIcon", 					new GlyphIcon( kUCheckMark, true ),
			"ListItem.checkIcon", 							new GlyphIcon( kUCheckMark, false ),
			
			// JTabbedPane Spacing and Insets
			"TabbedPane.leftTabInsets",     new InsetsUIResource( 0, 8, 2, 0),
			"TabbedPane.rightTabInsets",    new InsetsUIResource( 0, 0, 2, 8),
			"TabbedPane.tabAreaInsets",     new InsetsUIResource( 3, 9, -1, 9),
			
			// northside of content panel gets 7, Combine's with last tab's Bottom inset of 3 to give 10.
			"TabbedPane.contentBorderInsets",	new InsetsUIResource( 7, 0, 0, 0),
    	};

		// Adds the split pane background, the character check icons and the tabbed pane insets;
		// none of these keys are in the main array, so nothing above is overwritten.
		table.putDefaults(specialDefaults);
		
		try {
			// The helper is loaded by name, so this class has no compile-time link to it. If
			// loading, instantiating or calling it throws any Exception, the empty catch drops it
			// and the table keeps the values set above.
			Class helper = Class.forName( "com.apple.mrj.swing.MacLAFJava2Support" );
			LAFVersionSupport lafSupport = (LAFVersionSupport)helper.newInstance();
			// Runs last, so anything the helper puts replaces earlier values for the same keys.
			lafSupport.initComponentDefaults( table );	
		} catch( Exception e ) { }
	}

    /**
     * Contract for the helper loaded at the end of initComponentDefaults: it receives the filled
     * table and may add or replace entries. The implementing class also needs an accessible
     * no-argument constructor for newInstance.
     */
    interface LAFVersionSupport
    {
        public void initComponentDefaults( UIDefaults table );
    }

	
	/**
	 * Builds three binding lists and puts the shared editing and arrow keys in front of the
	 * single-line and multi-line sets. The common list has 30 bindings, the single-line list 9 and
	 * the multi-line list 26, so fields get 39 bindings and multi-line components 56. Command
	 * shortcuts use the meta mask and option moves use the alt mask, matching the glyph mapping
	 * above.
	 */
	void initKeyBindings( UIDefaults table )
	{
		// Each modified arrow has a twin binding for the matching keypad arrow, so both keys run
		// the same action.
		JTextComponent.KeyBinding[] commonTextBindings = 
		{	
			new JTextComponent.KeyBinding( KeyStroke.getKeyStroke("BACK_SPACE"),
															DefaultEditorKit.deletePrevCharAction ),
			new JTextComponent.KeyBinding( KeyStroke.getKeyStroke("shift BACK_SPACE"),
															DefaultEditorKit.deletePrevCharAction ),
			new JTextComponent.KeyBinding( KeyStroke.getKeyStroke("DELETE"), 
															DefaultEditorKit.deleteNextCharAction ),
			new JTextComponent.KeyBinding( KeyStroke.getKeyStroke("shift DELETE"), 
															DefaultEditorKit.deleteNextCharAction ),
			new JTextComponent.KeyBinding( 
				KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.META_MASK), 
				DefaultEditorKit.cutAction),
			new JTextComponent.KeyBinding( 
				KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.META_MASK), 
				DefaultEditorKit.copyAction),
			new JTextComponent.KeyBinding( 
				KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.META_MASK), 
				DefaultEditorKit.pasteAction),
			new JTextComponent.KeyBinding( 
				KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.META_MASK), 
				DefaultEditorKit.selectAllAction),
			// charcter navigation
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
				DefaultEditorKit.backwardAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),  
				DefaultEditorKit.forwardAction),

			// character selection, with keypad aliases
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, Event.SHIFT_MASK),
				DefaultEditorKit.selectionBackwardAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("shift KP_LEFT"),
				DefaultEditorKit.selectionBackwardAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, Event.SHIFT_MASK),  
				DefaultEditorKit.selectionForwardAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("shift KP_RIGHT"),  
				DefaultEditorKit.selectionForwardAction),
			 
			// word navigation
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, Event.ALT_MASK),
				DefaultEditorKit.previousWordAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("alt KP_LEFT"),  
				DefaultEditorKit.previousWordAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, Event.ALT_MASK),  
				DefaultEditorKit.nextWordAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("alt KP_RIGHT"),  
				DefaultEditorKit.nextWordAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 
									   Event.SHIFT_MASK | Event.ALT_MASK),
				DefaultEditorKit.selectionBeginWordAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("alt shift KP_LEFT"),  
				DefaultEditorKit.selectionBeginWordAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 
									   Event.SHIFT_MASK | Event.ALT_MASK),  
				DefaultEditorKit.selectionEndWordAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("alt shift KP_RIGHT"),  
				DefaultEditorKit.selectionEndWordAction),

			// line navigation
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, Event.META_MASK),
				DefaultEditorKit.beginLineAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("meta KP_LEFT"),  
				DefaultEditorKit.beginLineAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, Event.META_MASK),  
				DefaultEditorKit.endLineAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("meta KP_RIGHT"),  
				DefaultEditorKit.endLineAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 
									   Event.SHIFT_MASK | Event.META_MASK),
				DefaultEditorKit.selectionBeginLineAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("shift meta KP_LEFT"),  
				DefaultEditorKit.selectionBeginLineAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 
									   Event.SHIFT_MASK | Event.META_MASK),  
				DefaultEditorKit.selectionEndLineAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("shift meta KP_RIGHT"),  
				DefaultEditorKit.selectionEndLineAction),
		}; 
		
		// In one-line fields, up and down jump to the start and end of the line, and Enter maps to
		// notify-field-accept, the action name JTextField uses to fire its action event.
		JTextComponent.KeyBinding[] singleLineBindings =
        {
			new JTextComponent.KeyBinding( KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "notify-field-accept" ),
			
			// Line-moving between fields:
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
				DefaultEditorKit.beginLineAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("KP_UP"),  
				DefaultEditorKit.beginLineAction),
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
				DefaultEditorKit.endLineAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("KP_DOWN"),  
				DefaultEditorKit.endLineAction),
            
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_UP, Event.SHIFT_MASK),
				DefaultEditorKit.selectionBeginAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("shift KP_UP"),  
				DefaultEditorKit.selectionBeginAction),
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Event.SHIFT_MASK),
				DefaultEditorKit.selectionEndAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("shift KP_DOWN"),  
				DefaultEditorKit.selectionEndAction),

		};
		// Multi-line components insert a break for Enter and a tab for Tab. Plain arrows move by
		// line, option arrows by paragraph, and command arrows or Home and End move to the
		// document ends, with shift extending the selection in each case.
		JTextComponent.KeyBinding[] multiLineBindings =
		{
            new JTextComponent.KeyBinding( KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), DefaultEditorKit.insertBreakAction ), 
            new JTextComponent.KeyBinding( KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), DefaultEditorKit.insertTabAction ),
            
			// Line and Paragraph moving
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
				DefaultEditorKit.upAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("KP_UP"),  
				DefaultEditorKit.upAction),
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
				DefaultEditorKit.downAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("KP_DOWN"),  
				DefaultEditorKit.downAction),
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_UP, Event.SHIFT_MASK),
				DefaultEditorKit.selectionUpAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("shift KP_UP"),  
				DefaultEditorKit.selectionUpAction),
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Event.SHIFT_MASK),
				DefaultEditorKit.selectionDownAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke("shift KP_DOWN"),  
				DefaultEditorKit.selectionDownAction),

			// document navigation
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, Event.META_MASK),
				DefaultEditorKit.beginAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Event.META_MASK),  
				DefaultEditorKit.endAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, 
									   Event.SHIFT_MASK | Event.META_MASK),
				DefaultEditorKit.selectionBeginAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 
									   Event.SHIFT_MASK | Event.META_MASK),  
				DefaultEditorKit.selectionEndAction),

			// Paragraph navigation
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, Event.ALT_MASK),
				DefaultEditorKit.beginParagraphAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Event.ALT_MASK),  
				DefaultEditorKit.endParagraphAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, 
									   Event.SHIFT_MASK | Event.ALT_MASK),
				DefaultEditorKit.selectionBeginParagraphAction),
			new JTextComponent.KeyBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 
									   Event.SHIFT_MASK | Event.ALT_MASK),  
				DefaultEditorKit.selectionEndParagraphAction),
			// page, home and end navigation
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
				DefaultEditorKit.pageUpAction),
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
				DefaultEditorKit.pageDownAction),
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, Event.SHIFT_MASK),
				"selection-page-up"),
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, Event.SHIFT_MASK),
				"selection-page-down"),

			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0),
				DefaultEditorKit.beginAction),
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0),
				DefaultEditorKit.endAction),
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, Event.SHIFT_MASK),
				DefaultEditorKit.selectionBeginAction),
			new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_END, Event.SHIFT_MASK),
				DefaultEditorKit.selectionEndAction),
 		};

	    // Each array is sized as common plus specific: 30 + 9 = 39 and 30 + 26 = 56.
	    JTextComponent.KeyBinding[] singleLineStrings = new JTextComponent.KeyBinding[ commonTextBindings.length + singleLineBindings.length ];
	    JTextComponent.KeyBinding[] ttyStrings = new JTextComponent.KeyBinding[ commonTextBindings.length + multiLineBindings.length ];
	    
        int commonCount = commonTextBindings.length;
        int i;
        // Common bindings fill indices 0 to 29 of both arrays; the specific ones start at
        // commonCount, so they follow with no gap.
        for ( i = 0; i < commonCount; i++ )
        {
            singleLineStrings[ i ] = commonTextBindings[ i ];
            ttyStrings[ i ] = commonTextBindings[ i ];
        }
        
        for ( i = 0; i < singleLineBindings.length; i++ )
        {
            singleLineStrings[ i + commonCount ] = singleLineBindings[ i ];
        }
        
        for ( i = 0; i < multiLineBindings.length; i++ )
        {
            ttyStrings[ i + commonCount ] = multiLineBindings[ i ];
        }
        
        // The single-line array object is shared by text and password fields, and the multi-line
        // one by text areas, text panes and editor panes, so changing an element in place affects
        // every key that shares that array.
        table.putDefaults( new Object[] {
            "TextField.keyBindings", singleLineStrings,
            "PasswordField.keyBindings", singleLineStrings,
            "TextArea.keyBindings", ttyStrings,
            "TextPane.keyBindings", ttyStrings,
            "EditorPane.keyBindings", ttyStrings,
        });
	}
		
	/**
	 * Creates the shared key-typed action on first use, then installs it as the named keymap's
	 * default action, which a keymap runs for key-typed events that no binding handles. The keymap
	 * must already exist, because getKeymap returns null for an unknown name.
	 */
	static void setDefaultAction( String keymapName )
	{
		if( sKeyTypedAction == null )
		{
			sKeyTypedAction = new MacKeyTypedAction();
		}
		
	    JTextComponent.getKeymap( keymapName ).setDefaultAction( sKeyTypedAction );
	}
	
    /**
     * Registered under the standard default key-typed action name, with its own rules for which
     * typed characters get inserted.
     */
    public static class MacKeyTypedAction extends TextAction 
    {
        public MacKeyTypedAction() 
        {
	    super( DefaultEditorKit.defaultKeyTypedAction );
        }

        public void actionPerformed(ActionEvent e)
        {
		JTextComponent target = getTextComponent(e);
        // Nothing is inserted when there is no target text component or no event, or when the
        // target is read-only or disabled.
        if ((target == null) || (e == null)) return;
        
		if ((! target.isEditable()) || (! target.isEnabled())) return;
		
		String content = e.getActionCommand();
	    int mod = e.getModifiers();
            
		// Typed text is ignored while the meta key is down, so a command shortcut does not also
		// insert its character; a null or empty action command is skipped too.
		if ((content != null) && (content.length() > 0) && ((mod & KeyEvent.META_MASK) == 0)) 
		{
	            char c = content.charAt(0);
	            // Only the first character is tested. Anything below space or equal to DEL (0x7F)
	            // is dropped; otherwise the whole command string replaces the selection. So "a" is
	            // inserted while a tab (0x09) is not.
	            if ((c >= 0x20) && (c != 0x7F)) 
				{
	                target.replaceSelection(content);
	            }
	        }
        }
    }	
	
	
	/**
	 * Copies the source's component, id, time, modifiers, position, click count and popup flag
	 * into a new event; the source is left untouched, and its consumed state is not carried over.
	 */
	static class SelectionMouseEvent extends MouseEvent 
	{
		SelectionMouseEvent( MouseEvent src )
		{  
			super( src.getComponent(), src.getID(), src.getWhen(), src.getModifiers(), src.getX(), src.getY(), src.getClickCount(), src.isPopupTrigger() );
		}
		
		/**
		 * Reports the meta state in place of control, while isMetaDown itself is unchanged. With
		 * only command held both methods return true; with only control held this one returns
		 * false.
		 */
		public boolean isControlDown() {
			return( isMetaDown() );
		}
	}	
    /**
     * Paints a toolbar border such that it can be distinguished from
     * one which is floatable and one that is not.
     */
    public static class ToolBarBorder extends AbstractBorder implements UIResource, SwingConstants
    {
		/**
		 * Paints a white box from (x1,y1) up to but not including (x2,y2), then a dotted diagonal
		 * pattern on a 4-pixel grid in controlDkShadow, then the same pattern one pixel to the
		 * right in controlShadow. The clip is narrowed to the box first because the last cells and
		 * the shifted pass reach past x2 and y2. The caller's color and clip are put back at the
		 * end.
		 */
		protected void fillHandle( Graphics g, int x1, int y1, int x2, int y2 )
		{
			Color savedColor = g.getColor();
			Shape savedClip = g.getClip();
			
			g.setColor( Color.white );
			g.clipRect( x1, y1, x2 - x1, y2 - y1 );
			g.fillRect( x1, y1, x2 - x1, y2 - y1 );
			
			g.setColor( UIManager.getColor( "controlDkShadow" ) );
			
			// Example: a handle from x 2 to 10 has cells at x 2 and 6; each cell draws the points
			// (x,y+3), (x+1,y+2), (x+2,y+1) and (x+3,y), one rising diagonal per cell.
			for ( int x = x1; x < x2; x+=4 )
			{
				for ( int y = y1; y < y2; y+=4 )
				{
					g.drawLine( x, y+3, x, y+3 );
					g.drawLine( x+1, y+2, x+1, y+2 );
					g.drawLine( x+2, y+1, x+2, y+1 );
					g.drawLine( x+3, y, x+3, y );
				}
			}
			
			g.setColor( UIManager.getColor( "controlShadow" ) );
			
			for ( int x = x1; x < x2; x+=4 )
			{
				for ( int y = y1; y < y2; y+=4 )
				{
					g.drawLine( x+1, y+3, x+1, y+3 );
					g.drawLine( x+2, y+2, x+2, y+2 );
					g.drawLine( x+3, y+1, x+3, y+1 );
					g.drawLine( x+4, y, x+4, y );
				}
			}
			
			g.setColor( savedColor );
			g.setClip( savedClip );
		}
		
		
        /**
         * Casts the component to JToolBar, so this border must be set only on tool bars. It draws
         * only the drag handle: after translating to the border origin, a floatable horizontal bar
         * gets an 8-pixel strip 2 pixels in from the left edge, or from the right edge when
         * right-to-left. A floatable vertical bar gets the strip across the top, and the
         * translation is undone afterwards.
         */
        public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
        {
			g.translate( x, y );
			
			// If the tool bar is floatable, fill in the drag affordance on the left or top edge
			if ( ((JToolBar)c).isFloatable() )
			{
				if ( ((JToolBar) c).getOrientation() == JToolBar.HORIZONTAL )
				{
					if ( isLeftToRight(c) )
						fillHandle( g, 2, 2, 10, height-2 );
					else
						fillHandle( g, width-10, 2, width-2, height-2 );
				}
				else
					fillHandle( g, 2, 2, width-2, 10 );
			}
			
			g.translate( -x, -y );
        }

        public Insets getBorderInsets(Component c) 
        {
	    // Allocates new insets on each call; the two-argument form fills the object it is given
	    // and returns that same object.
	    return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

        /**
         * Starts from 2 on each side, widens one edge to 12 for floatable bars (left when
         * horizontal, top when vertical) and then adds the tool bar's margin. A floatable
         * horizontal bar with margin 1 on every side gets top 3, left 13, bottom 3 and right 3.
         */
        public Insets getBorderInsets( Component c, Insets borderInsets )
        {
			borderInsets.bottom = 2;
			borderInsets.top = 2;
			borderInsets.right = 2;
			borderInsets.left = 2;
			
			// If the tool bar is floatable, allow for the drag affordance on the left or top edge
			if ( ((JToolBar)c).isFloatable() )
			{
				if ( ((JToolBar) c).getOrientation() == JToolBar.HORIZONTAL )
					borderInsets.left = 12;
				else
					borderInsets.top = 12;
			}
			
			// Check for margins; if they exist, add them in
			Insets margin = ((JToolBar)c).getMargin();
			// A null margin adds nothing, leaving only the 2- or 12-pixel values.
			if ( margin != null )
			{
				borderInsets.left += margin.left;
				borderInsets.top += margin.top;
				borderInsets.right += margin.right;
				borderInsets.bottom += margin.bottom;
			}
	    
	    return borderInsets;
	}
    }
}
