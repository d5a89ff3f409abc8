/*
 * Answers AWT font queries by forwarding them to native Quartz/ATSUI routines in AWT2ATSUIFont and
 * AWTGlyphVector, turning each Font into a native font handle through its VFontPeer. Native
 * handles are cached per font name for four antialias/fractional-metrics variants, and fonts
 * loaded from files are cached by path so each file is created once. Glyph vectors are built by
 * creating a native glyph vector, reading back its glyph codes and positions, and loading them
 * into the StandardGlyphVector; the native handle is kept in an identity map until
 * DisposeGlyphVector releases it. Outline requests lay a vector out on demand if it has no handle
 * yet. Most public methods are static synchronized on the class, and glyph-vector creation and
 * character checks run while holding CarbonLock.
 */
package sun.awt.font;

import com.apple.mrj.internal.awt.graphics.AWT2ATSUIFont;
import com.apple.mrj.internal.awt.graphics.AWTGlyphVector;
import com.apple.mrj.internal.awt.graphics.CGSGraphics;
import com.apple.mrj.internal.awt.graphics.VFontPeer;
import com.apple.mrj.macos.carbon.CarbonLock;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.GlyphJustificationInfo;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;

import sun.font.FontAccess;
import sun.font.StandardGlyphVector;
import sun.security.action.LoadLibraryAction;

/**
 * Holds only static state; the Hashtable caches and the installed-font list are shared by every
 * caller in the process and are read and written under the class lock of the synchronized methods.
 */
public final class NativeFontWrapper {
    static final boolean AntialiasingATSUI = true;
    static final boolean FractionalMetricsATSUI = true;

    /**
     * The five logical family names in capitalised form, so NUMBER_OF_OLD_LOGICAL_FONT_NAMES is 5.
     */
    static public final String[] kOldLogicalFontNames   = { "Dialog", "SansSerif", "Serif", "Monospaced", "DialogInput" };
    static public final int      NUMBER_OF_OLD_LOGICAL_FONT_NAMES = kOldLogicalFontNames.length;
    /**
     * Nine lower-case logical families, each listed in the order plain, bold, bolditalic, italic,
     * so a family's variants start at four times its position; serif is the fifth family and sits
     * at 16 to 19, and NUMBER_OF_LOGICAL_FONT_NAMES is 36.
     */
    static public final String[] kLogicalFontNames      = { "dialog",          "dialog.bold",          "dialog.bolditalic",          "dialog.italic",
                                                            "dialoginput",      "dialoginput.bold",     "dialoginput.bolditalic",     "dialoginput.italic",
                                                            "monospaced",       "monospaced.bold",      "monospaced.bolditalic",      "monospaced.italic",
                                                            "sansserif",        "sansserif.bold",       "sansserif.bolditalic",       "sansserif.italic",
                                                            "serif",            "serif.bold",           "serif.bolditalic",           "serif.italic",
                                                            "application",      "application.bold",     "application.bolditalic",     "application.italic",
                                                            "smallsystem",      "smallsystem.bold",     "smallsystem.bolditalic",     "smallsystem.italic",
                                                            "default",          "default.bold",         "default.bolditalic",         "default.italic",
                                                            "system",           "system.bold",          "system.bolditalic",          "system.italic"
                                                        };
    static public final int      NUMBER_OF_LOGICAL_FONT_NAMES = kLogicalFontNames.length;

    /**
     * Answer codes for rotation queries; fontCanRotate below always returns ROTATE_TRUE.
     */
    static public final int ROTATE_UNKNOWN       = -1;
    static public final int ROTATE_FALSE         = 0;
    static public final int ROTATE_TRUE          = 1;
    static public final int ROTATE_CHECK_STRING  = 2;

     static {
        // Runs once when the class is initialised, so the native awt library is loaded before
        // setGlyphMetrics or any other native entry point is reached.
        AccessController.doPrivileged(new LoadLibraryAction("awt"));
    }

    /**
     * getGlyphMetrics passes this the glyph advance and the four bounds values in x, y, width,
     * height order together with the GlyphMetrics object to fill.
     */
    static native void setGlyphMetrics (GlyphMetrics metrics, float advance, float boundsX, float boundsY, float boundsW, float boundsH);

    public synchronized static void loadJavaFonts() {
        // The privileged block lets the java.home lookup and the directory listing run with this
        // class's permissions whatever the caller's are; the class lock is held for the whole
        // load, and createFont re-enters it.
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                loadJavaFontsWithAccess();
                return null;
            }
        });
    }

    private static void loadJavaFontsWithAccess() {
        String fontDir = System.getProperty("java.home") + File.separator + "lib" + File.separator + "fonts";

        File font_dir = new File(fontDir);
        if (font_dir == null) {
            return;
        }

        // list() returns null when the path is not a directory or cannot be read, which ends the
        // load quietly; an empty directory just skips the loop.
        String files[] = font_dir.list();
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; ++i) {
            String full_file_path = fontDir + File.separator + files[i];
            // Every directory entry is handed to createFont as TrueType with no filtering by name;
            // the returned name is discarded, so the only effect is to fill the dynamic-font
            // caches.
            NativeFontWrapper.createFont(full_file_path, Font.TRUETYPE_FONT);
        }
    }

    public synchronized static boolean getType1FontVar() {
        return true;
    }

    /**
     * -1 marks the installed-font list as not yet fetched; sFonts stays null until getNumFonts
     * runs, so the ByIndex methods below need getNumFonts called first.
     */
    static private int   sNumFonts = -1;
    static private int[] sFonts;
    static public synchronized int getNumFonts() {
        if (sNumFonts == -1) {
            sNumFonts = AWT2ATSUIFont.AWT2QuartzGetNumberOfInstalledFonts();
            if (sNumFonts <= 0) {
                throw new IllegalArgumentException(sNumFonts + " fonts found!");
            }
            // sFonts is sized to the reported count and native code fills it with that many font
            // handles, which are then reused for the life of the process.
            sFonts = new int[sNumFonts];
            AWT2ATSUIFont.AWT2QuartzGetInstalledFonts(sFonts, sNumFonts);
        }
        return sNumFonts;
    }

    static public synchronized String getFamilyNameByIndex(int index) {
        byte buffer[] = new byte[255];
        // index must lie between 0 and getNumFonts()-1; native code fills the 255-byte buffer and
        // returns how many bytes it used, and those bytes are decoded with the platform default
        // charset.
        int  length = AWT2ATSUIFont.AWT2QuartzGetFontFamilyName(sFonts[index], buffer);
        return new String(buffer, 0, length);
    }

    static public synchronized String getFullNameByIndex(int index) {
        byte buffer[] = new byte[255];
        // Same pattern as getFamilyNameByIndex, asking for the full font name of the indexed
        // handle instead.
        int  length = AWT2ATSUIFont.AWT2QuartzGetFontName(sFonts[index], buffer);
        return new String(buffer, 0, length);
    }

    static public synchronized String getFontPath(boolean debugPrint) {
        String fontPath = null;
        return fontPath;
    }

    static public synchronized boolean getDefaultAntialiasValue() {
        return AWT2ATSUIFont.AWT2QuartzGetDefaultAntialiasValue();
    }

    static public synchronized boolean getDefaultFractionalMetricsEnabledValue() {
        return AWT2ATSUIFont.AWT2QuartzGetDefaultFractionalMetricsEnabledValue();
    }

    // caches of native Quartz fonts by name, one per antialias/fractional-metrics combination
    static private Hashtable sCachedFonts_AliasOffFracOff = new Hashtable();
    static private Hashtable sCachedFonts_AliasOffFracOn  = new Hashtable();
    static private Hashtable sCachedFonts_AliasOnFracOff  = new Hashtable();
    static private Hashtable sCachedFonts_AliasOnFracOn   = new Hashtable();

    /**
     * Slot indexes into the four-element handle arrays: antialiasing adds 2 and fractional metrics
     * adds 1, so antialias on with fractions off is slot 2.
     */
    static final public int ALIAS_OFF_FRACTIONS_OFF = 0;
    static final public int ALIAS_OFF_FRACTIONS_ON  = 1;
    static final public int ALIAS_ON_FRACTIONS_OFF  = 2;
    static final public int ALIAS_ON_FRACTIONS_ON   = 3;

    private static int[] getNativeQuartzFontFromCache(String name, boolean antialias, boolean fractionalMetrics) {
        // Builds a fresh four-slot array from the four caches, each checked separately; a name
        // absent from a cache yields 0, the same value as INVALID_QUARTZ_FONT, which callers read
        // as a variant still to be fetched from native code.
        int[] fonts = new int[4];
        Integer font = new Integer(0);

        font = (Integer)sCachedFonts_AliasOffFracOff.get(name);
        if (font != null) {
            fonts[ALIAS_OFF_FRACTIONS_OFF] = font.intValue();
        } else {
            fonts[ALIAS_OFF_FRACTIONS_OFF] = 0;
        }

        font = (Integer)sCachedFonts_AliasOffFracOn.get(name);
        if (font != null) {
            fonts[ALIAS_OFF_FRACTIONS_ON] = font.intValue();
        } else {
            fonts[ALIAS_OFF_FRACTIONS_ON] = 0;
        }

        font = (Integer)sCachedFonts_AliasOnFracOff.get(name);
        if (font != null) {
            fonts[ALIAS_ON_FRACTIONS_OFF] = font.intValue();
        } else {
            fonts[ALIAS_ON_FRACTIONS_OFF] = 0;
        }

        font = (Integer)sCachedFonts_AliasOnFracOn.get(name);
        if (font != null) {
            fonts[ALIAS_ON_FRACTIONS_ON] = font.intValue();
        } else {
            fonts[ALIAS_ON_FRACTIONS_ON] = 0;
        }

        return fonts;
    }

    private static void putNativeQuartzFontIntoCache(String name, int[] nativeQuartzFont) {
        Integer font;

        // All four slots are written, including any that are still 0, so a zero stays in the cache
        // and the next lookup asks native code again for that variant.
        font = new Integer(nativeQuartzFont[ALIAS_OFF_FRACTIONS_OFF]);
        sCachedFonts_AliasOffFracOff.put(name, font);

        font = new Integer(nativeQuartzFont[ALIAS_OFF_FRACTIONS_ON]);
        sCachedFonts_AliasOffFracOn.put(name, font);

        font = new Integer(nativeQuartzFont[ALIAS_ON_FRACTIONS_OFF]);
        sCachedFonts_AliasOnFracOff.put(name, font);

        font = new Integer(nativeQuartzFont[ALIAS_ON_FRACTIONS_ON]);
        sCachedFonts_AliasOnFracOn.put(name, font);
    }

    static public synchronized int[] getNativeQuartzFontFromPlatformFont(String name, int nativeFont) {
        return getNativeQuartzFontFromPlatformFont(name, nativeFont, getDefaultAntialiasValue(), getDefaultFractionalMetricsEnabledValue());
    }

    static public synchronized int[] getNativeQuartzFontFromPlatformFont(String name, int nativeFont, boolean antialias, boolean fracs) {
        // Only slots still 0 after the cache lookup are converted from the native font; a name
        // cached as {5,0,7,8} costs one native call, for slot 1 with antialias false and fractions
        // true, and the merged array is written back.
        int[] fonts = getNativeQuartzFontFromCache(name, antialias, fracs);

        if (fonts[ALIAS_OFF_FRACTIONS_OFF] == 0) fonts[ALIAS_OFF_FRACTIONS_OFF] = AWT2ATSUIFont.AWT2QuartzNativeToQuartzFont(nativeFont, false, false);
        if (fonts[ALIAS_OFF_FRACTIONS_ON ] == 0) fonts[ALIAS_OFF_FRACTIONS_ON]  = AWT2ATSUIFont.AWT2QuartzNativeToQuartzFont(nativeFont, false, true);
        if (fonts[ALIAS_ON_FRACTIONS_OFF]  == 0) fonts[ALIAS_ON_FRACTIONS_OFF]  = AWT2ATSUIFont.AWT2QuartzNativeToQuartzFont(nativeFont, true, false);
        if (fonts[ALIAS_ON_FRACTIONS_ON]   == 0) fonts[ALIAS_ON_FRACTIONS_ON]   = AWT2ATSUIFont.AWT2QuartzNativeToQuartzFont(nativeFont, true, true);

        putNativeQuartzFontIntoCache(name, fonts);

        return fonts;
    }

    static public synchronized int[] getNativeQuartzFontFromName(String name) {
        return getNativeQuartzFontFromName(name, getDefaultAntialiasValue(), getDefaultFractionalMetricsEnabledValue());
    }

    static public synchronized int[] getNativeQuartzFontFromName(String name, boolean antialias, boolean fracs) {
        // Same cache-then-fill scheme as the platform-font variant, but missing slots are looked
        // up by font name; both methods share the same four caches, so a name filled by one is a
        // hit for the other.
        int[] fonts = getNativeQuartzFontFromCache(name, antialias, fracs);

        if (fonts[ALIAS_OFF_FRACTIONS_OFF] == 0) fonts[ALIAS_OFF_FRACTIONS_OFF] = AWT2ATSUIFont.AWT2QuartzGetQuartzFont(name, false, false);
        if (fonts[ALIAS_OFF_FRACTIONS_ON ] == 0) fonts[ALIAS_OFF_FRACTIONS_ON]  = AWT2ATSUIFont.AWT2QuartzGetQuartzFont(name, false, true);
        if (fonts[ALIAS_ON_FRACTIONS_OFF]  == 0) fonts[ALIAS_ON_FRACTIONS_OFF]  = AWT2ATSUIFont.AWT2QuartzGetQuartzFont(name, true, false);
        if (fonts[ALIAS_ON_FRACTIONS_ON]   == 0) fonts[ALIAS_ON_FRACTIONS_ON]   = AWT2ATSUIFont.AWT2QuartzGetQuartzFont(name, true, true);

        putNativeQuartzFontIntoCache(name, fonts);

        return fonts;
    }

    /**
     * Fonts created from files: the first table maps a file path to its native font handle, the
     * second maps that handle to the font name native code reported.
     */
    static private Hashtable sCachedDynamicFonts_ByPath    = new Hashtable();
    static private Hashtable sCachedDynamicFonts_ByFontRef = new Hashtable();

    static public void initializeFont(Font font, String name, int style) {}

    static public synchronized String createFont(String name, int fontFormat) {
        String resultingName = null;
        // Only TrueType is handled; any other format returns null without touching either cache.
        if (fontFormat == Font.TRUETYPE_FONT) {
            Integer intObj = new Integer(0);

            // now see if we get a hit on this cache
            intObj = (Integer)sCachedDynamicFonts_ByPath.get(name);
            // A repeated path returns the name stored at its first load and never reloads the
            // file.
            if (intObj != null) {
                // we got a hit so just return the font name
                resultingName = (String)sCachedDynamicFonts_ByFontRef.get(intObj);
            } else {
                // we didn't get a hit, so lets build a new font
                byte nativeResults[] = new byte[256];
                // One-element out-parameter: native code writes the name's byte count into it and
                // the name bytes into nativeResults, and the name is decoded with the platform
                // default charset.
                int  nameLength[] = new int[1];
                // loads the native font and returns its name
                int nativeFont = AWT2ATSUIFont.AWT2QuartzCreateQuartzFont(name, nativeResults, nameLength);

                // we now have the name, so lets set the return value
                resultingName = new String(nativeResults, 0, nameLength[0]);

                // now add an entry into the hash table
                intObj = new Integer(nativeFont);
                // Both tables are written together so a later path hit can be resolved to a name
                // through its handle; if two paths yield the same handle, the later name replaces
                // the earlier one in the second table.
                sCachedDynamicFonts_ByPath.put(name, intObj);

                // now make another entry in the hashtable so that we can map a native font ref to the name we want to use

                sCachedDynamicFonts_ByFontRef.put(intObj, resultingName);
            }
        }

        return resultingName;
    }

    /**
     * Matches the 0 that the Quartz caches above use for an entry not yet fetched.
     */
    static public final int INVALID_QUARTZ_FONT = 0;

    static public synchronized String getFullName(Font font, short platform) {
        // Full name and font name are the same string here.
        return getFontName(font, platform);
    }

    static public synchronized String getFontName(Font font, short platform) {
        String fontName;
        // The peer is cast to VFontPeer, so a Font whose peer is another class fails with
        // ClassCastException, as in the other per-font queries that read the peer.
        VFontPeer peer = (VFontPeer)FontAccess.getFontAccess().getFontPeer(font);

        // Native fonts are named from their Quartz handle, while logical fonts return the logical
        // name; the family, subfamily and PostScript queries below follow the same split.
        if (!peer.isLogicalFont()) {
            // native font: ask Quartz for the name
            int  nativeFont = peer.getQuartzFont();
            byte buffer[]   = new byte[255];
            int  length     = AWT2ATSUIFont.AWT2QuartzGetFontName(nativeFont, buffer);
            fontName = new String(buffer, 0, length);
        } else {
            // logical font: use its logical name
            fontName = peer.getLogicalName();
        }

        return fontName;
    }

    static public synchronized String getFamilyName(Font font, short platform) {
        String fontFamilyName;
        VFontPeer peer = (VFontPeer)FontAccess.getFontAccess().getFontPeer(font);

        if (!peer.isLogicalFont()) {
            // native font: ask Quartz for the name
            int  nativeFont     = peer.getQuartzFont();
            byte familyBuffer[] = new byte[255];
            int  length         = AWT2ATSUIFont.AWT2QuartzGetFontFamilyName(nativeFont, familyBuffer);
             fontFamilyName = new String(familyBuffer, 0, length);
        } else {
            // logical font: use its logical name
            fontFamilyName = peer.getLogicalName();
        }

        return fontFamilyName;
    }

    static public synchronized String getSubFamilyName(Font font, short platform) {
        String fontSubFamilyName;
        VFontPeer peer = (VFontPeer)FontAccess.getFontAccess().getFontPeer(font);

        if (!peer.isLogicalFont()) {
            // native font: ask Quartz for the name
            int  nativeFont         = peer.getQuartzFont();
            byte fontSubFamilyBuffer[] = new byte[255];
            // Decoded from the byte count returned by native code, like the other name queries.
            int  length             = AWT2ATSUIFont.AWT2QuartzGetFontSubFamilyName(nativeFont, fontSubFamilyBuffer);
            fontSubFamilyName = new String(fontSubFamilyBuffer, 0, length);
        } else {
            // logical font: use its logical name
            fontSubFamilyName = peer.getLogicalName();
        }

        return fontSubFamilyName;
    }

    static public synchronized String getPostscriptName(Font font, short platform) {
        String fontPostscriptName;
        VFontPeer peer = (VFontPeer)FontAccess.getFontAccess().getFontPeer(font);

        if (!peer.isLogicalFont()) {
            // native font: ask Quartz for the name
            int  nativeFont             = peer.getQuartzFont();
            byte fontPostscriptBuffer[] = new byte[255];
            int  length                 = AWT2ATSUIFont.AWT2QuartzGetPostscriptName(nativeFont, fontPostscriptBuffer);
            fontPostscriptName = new String(fontPostscriptBuffer, 0, length);
        } else {
            // logical font: use its logical name
            fontPostscriptName = peer.getLogicalName();
        }
        return fontPostscriptName;
    }

    static public synchronized int getNumGlyphs(Font font) {
        VFontPeer peer    = (VFontPeer)FontAccess.getFontAccess().getFontPeer(font);
        int       quartz  = peer.getQuartzFont();
        // Uses the peer's default Quartz handle rather than an antialias/fraction variant; the
        // missing-glyph query below does the same.
        int       nGlyphs = AWT2ATSUIFont.AWT2QuartzGetNumberOfGlyphs(quartz);

        return nGlyphs;
    }

    static public synchronized int getMissingGlyphCode(Font font) {
        VFontPeer peer       = (VFontPeer)FontAccess.getFontAccess().getFontPeer(font);
        int       quartz     = peer.getQuartzFont();
        int       missingGID = AWT2ATSUIFont.AWT2QuartzGetMissingGlyph(quartz);

        return missingGID;
    }

    static public synchronized byte getBaselineFor(Font font, char c) {
        byte baseLine = 0;
        return baseLine;
    }

    static public synchronized boolean canDisplay(Font font, char c) {
        VFontPeer peer    = (VFontPeer)FontAccess.getFontAccess().getFontPeer(font);
        int       quartz  = peer.getQuartzFont();
        try {
            // CarbonLock covers only the native character check and is released in finally even if
            // that call throws; the peer lookup happens before the lock is taken.
            CarbonLock.acquire();
            return AWT2ATSUIFont.AWT2QuartzCanDisplayCharacter(quartz, c);
        } finally {
            CarbonLock.release();
        }
    }

    static public synchronized boolean doesGlyphShaping(Font font) {
        return true;
    }

    static public synchronized boolean isStyleSupported(Font font, int style) {
        boolean isSupported = false;
        return isSupported;
    }

    /**
     * retOffsets must have at least three elements, or the writes below throw
     * ArrayIndexOutOfBoundsException.
     */
    static public void getBaseLineOffsetsFor(Font font, char c, double transformMatrix[], float retOffsets[]) {
        // all offsets are zero; no baseline offset information is available
        retOffsets[0] = 0; retOffsets[1] = 0; retOffsets[2] = 0;
    }

    static public synchronized int fontCanRotate(Font font) {
        return ROTATE_TRUE;
    }

    static public synchronized boolean fontCanRotateText(Font font, String s, double transform[], boolean antialias, boolean fracMetrics) {
        return true;
    }
    
    static public synchronized boolean fontCanRotateGlyphVector(Font font, int glyphCodes[], double transform[], boolean antialias, boolean fracMetrics) {
        return true;
    }

    static public synchronized void getFontMetrics(Font font, double transformMatrix[], float metrics[]) {
        VFontPeer peer = (VFontPeer) FontAccess.getFontAccess().getFontPeer(font);
        // This overload always asks for non-antialiased, integer-metrics measurements of the
        // peer's default handle, unlike the overload below that selects the matching variant.
        AWT2ATSUIFont.AWT2QuartzGetFontMetrics(
                peer.getQuartzFont(), font.getSize2D(), transformMatrix,
                false, false,
                metrics);
    }

    static public synchronized void getFontMetrics(Font font, double transformMatrix[], boolean useAntialias, boolean useFractionalMetrics, float metrics[]) {
        // The same two flags pick the peer's Quartz variant and are passed on to the metrics call.
        int  nativeFont = ((VFontPeer)(FontAccess.getFontAccess().getFontPeer(font))).getQuartzFont(useAntialias, useFractionalMetrics);
        AWT2ATSUIFont.AWT2QuartzGetFontMetrics(nativeFont, font.getSize2D(), transformMatrix, useAntialias, useFractionalMetrics, metrics);
    }

    static public synchronized float getItalicAngle(Font font, double transformMatrix[], boolean useAntialias, boolean useFractionalMetrics) {
        VFontPeer peer      = (VFontPeer)FontAccess.getFontAccess().getFontPeer(font);
        int       nativeFont = peer.getQuartzFont(useAntialias, useFractionalMetrics);
        float     angle = AWT2ATSUIFont.AWT2QuartzGetItalicAngle(nativeFont);
        return angle;
    }

    /**
     * Takes a raw native font handle, not a Font, such as an entry of the arrays returned by
     * getNativeQuartzFontFromName.
     */
    static public synchronized boolean isMonoSpaced(int font) {
        return AWT2ATSUIFont.AWT2QuartzIsMonospaced(font);
    }

    static public synchronized float getAdvance(Font font, char currentChar, float fontMatrixCurrent[], boolean useAntialias, boolean useFractionalMetrics) {
        // Widens the first six float matrix entries to doubles and delegates; fontMatrixCurrent
        // needs at least six elements, and {12,0,0,12,4,2} arrives as the same six values as
        // doubles.
        double dblMatrix[] = new double[6];
        dblMatrix[0] = fontMatrixCurrent[0];
        dblMatrix[1] = fontMatrixCurrent[1];
        dblMatrix[2] = fontMatrixCurrent[2];
        dblMatrix[3] = fontMatrixCurrent[3];
        dblMatrix[4] = fontMatrixCurrent[4];
        dblMatrix[5] = fontMatrixCurrent[5];
        return getAdvance(font, currentChar, dblMatrix, useAntialias, useFractionalMetrics);
    }

    static public synchronized float getAdvance(Font font, char currentChar, double transformMatrix[], boolean useAntialias, boolean useFractionalMetrics) {
        VFontPeer peer       = (VFontPeer)FontAccess.getFontAccess().getFontPeer(font);
        int       nativeFont = peer.getQuartzFont(useAntialias, useFractionalMetrics);
        // The advance is measured for the character itself, not a glyph code, at the font's point
        // size under the given transform.
        float     advance    = AWT2ATSUIFont.AWT2QuartzGetGlyphAdvance(nativeFont, font.getSize2D(), transformMatrix, useAntialias, useFractionalMetrics, currentChar);
        return advance;
    }

    static public synchronized void getGlyphMetrics(Font font, int gid, double transformMatrix[], boolean useAntialias, boolean useFractionalMetrics, GlyphMetrics metrics) {
        float glyphBounds[] = new float[4];
        int  nativeFont = ((VFontPeer)(FontAccess.getFontAccess().getFontPeer(font))).getQuartzFont(useAntialias, useFractionalMetrics);
        // Advance and bounds come from two native calls with the same handle, size, transform and
        // flags; glyphBounds receives x, y, width and height in slots 0 to 3 before both go into
        // metrics.
        float advance    = AWT2ATSUIFont.AWT2QuartzGetGlyphAdvanceFromGID(nativeFont, font.getSize2D(), transformMatrix, useAntialias, useFractionalMetrics, gid);
        AWT2ATSUIFont.AWT2QuartzGetGlyphBounds(nativeFont, font.getSize2D(), transformMatrix, useAntialias, useFractionalMetrics, gid, glyphBounds);
        setGlyphMetrics(metrics, advance, glyphBounds[0], glyphBounds[1],glyphBounds[2],glyphBounds[3]);
    }

    static public synchronized void getGlyphInfo(Font font, int glyphCodes[], float transformedPositions[], int count, double transformMatrix[], boolean useAntialias, boolean useFractionalMetrics, float glyphInfoFlags[]) {
        int  nativeFont = ((VFontPeer)(FontAccess.getFontAccess().getFontPeer(font))).getQuartzFont(useAntialias, useFractionalMetrics);
        // Apart from the handle lookup, all work is done by the native call, which receives count
        // and the caller's arrays as given.
        AWT2ATSUIFont.AWTGetGlyphInfo(nativeFont, font.getSize2D(), glyphCodes, transformedPositions, count, transformMatrix, useAntialias, useFractionalMetrics, glyphInfoFlags);
    }

    /**
     * The native glyph vector of each glyph vector that populateGlyphVector or layoutGlyphVector
     * has laid out, until DisposeGlyphVector frees it. JDK 17's StandardGlyphVector has no field
     * for it, and lays out the glyph vectors that Font makes itself, so these have none.
     */
    static private Map sNativeGlyphVectors = Collections.synchronizedMap(new IdentityHashMap());

    /**
     * Answers 0 for a glyph vector that has no native glyph vector.
     */
    static public int getNativeGlyphVector(GlyphVector gv) {
        // Lookups go through the synchronized identity map, so this runs without the class lock,
        // and a vector that is equal to but not the same object as a laid-out one answers 0.
        Integer handle = (Integer)sNativeGlyphVectors.get(gv);
        return (handle == null) ? 0 : handle.intValue();
    }

    static public synchronized void populateGlyphVector(Font font, char buffer[], double transformMatrix[], boolean useAntialias, boolean useFractionalMetrics, GlyphVector gv) {
        // Covers the whole buffer, from index 0 to buffer.length.
        populateGlyphVector(font, buffer, 0, buffer.length, transformMatrix, useAntialias, useFractionalMetrics, gv);
    }

    static public synchronized void populateGlyphVector(Font font, char buffer[], int start, int limit, double transformMatrix[], boolean useAntialias, boolean useFractionalMetrics, GlyphVector gv) {
        try {
            // Only a StandardGlyphVector can be filled; any other GlyphVector is reported on
            // standard error and left unchanged.
            if (gv instanceof StandardGlyphVector) {
                StandardGlyphVector sgv = (StandardGlyphVector) gv;

                // One-element out-parameter through which CreateAWTGlyphVector returns the new
                // native handle.
                int handleRef[] = new int[1];

                VFontPeer peer       = (VFontPeer)FontAccess.getFontAccess().getFontPeer(font);
                int      nativeFont  = peer.getQuartzFont(useAntialias, useFractionalMetrics);

                try {
                    CarbonLock.acquire();
                    AWTGlyphVector.CreateAWTGlyphVector(handleRef);
                    // A recorded native glyph vector is how the outline methods tell that this
                    // vector has already been laid out, so the handle is stored before it is
                    // populated.
                    int nativeGlyphVector = handleRef[0];
                    sNativeGlyphVectors.put(sgv, new Integer(nativeGlyphVector));

                    // populate the glyph vector of glyph codes and then fetch back the glyph codes
                    int numGlyphs = AWTGlyphVector.populateGlyphVector(nativeGlyphVector, nativeFont, font.getSize2D(),
                                                                    buffer, start, limit, buffer.length, transformMatrix,
                                                                    font.isBold(), font.isItalic(), peer.isMonospaced(),
                                                                    false, useAntialias, useFractionalMetrics);
                    // positions holds an x,y pair per glyph plus one extra pair for the end of the
                    // run, so 3 glyphs need 8 floats.
                    int glyphs[] = new int[numGlyphs];
                    float positions[] = new float[2*numGlyphs+2];

                    int glyphCode[] = new int[1];
                    float pos[] = new float[2];
                    // Reads each glyph's code and position back from the native vector one at a
                    // time; glyph i's x goes to slot 2*i and its y to 2*i+1.
                    for (int i = 0; i < numGlyphs; i++) {
                        AWTGlyphVector.getGlyphCode(nativeGlyphVector, i, glyphCode);
                        AWTGlyphVector.getGlyphPosition(nativeGlyphVector, i, pos);
                        glyphs[i] = glyphCode[0];
                        positions[2*i] = pos[0];
                        positions[2*i+1] = pos[1];
                    }

                    // add the last gv position as the endpoint of the advance of the last character
                    if (numGlyphs > 0) {
                        float advance[] = new float[1];
                        AWTGlyphVector.getGlyphAdvance(nativeGlyphVector, numGlyphs-1, advance);
                        // The end point is the last glyph's x plus its advance on the same y, so a
                        // last glyph at (20,0) with advance 7 gives (27,0); with no glyphs the
                        // extra pair stays (0,0).
                        positions[2*numGlyphs] = positions[2*(numGlyphs-1)] + advance[0];
                        positions[2*numGlyphs+1] = positions[2*(numGlyphs-1)+1];
                    }
                    // JDK 17's glyph vector takes its codes and positions in one call.
                    sgv.initGlyphVector(font, sgv.getFontRenderContext(), glyphs, positions, null, sgv.getLayoutFlags());
                } finally {
                    // The lock is released whether population and initGlyphVector succeed or
                    // throw.
                    CarbonLock.release();
                }
            } else {
                System.err.println("problem - glyphvector is a " + gv + " " + gv.getClass().getName());
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the caller sees a normal return; a native
            // handle recorded before the failure stays in the map.
            e.printStackTrace();
        }
    }

    static public synchronized void populateAndLayoutGlyphVector(Font font, char buffer[], double transformMatrix[], boolean useAntialias, boolean useFractionalMetrics, float x, float y, GlyphVector gv) {
        if (gv instanceof StandardGlyphVector) {
            // Delegates to populateGlyphVector over the whole buffer.
            NativeFontWrapper.populateGlyphVector(font, buffer, 0, buffer.length, transformMatrix, useAntialias, useFractionalMetrics, gv);
        } else {
            System.err.println("problem - glyphvector is a " + gv + " " + gv.getClass().getName());
        }
    }

    static public synchronized void layoutGlyphVector(Font font, double transformMatrix[], boolean useAntialias, boolean useFractionalMetrics, float x, float y, GlyphVector gv) {
        try {
            int start = 0;
            // Layout starts from the glyph codes the vector already holds, not from characters.
            int nGlyphs = gv.getNumGlyphs();
            // The glyph codes are copied out before sgv's glyphs are replaced below, and the
            // native call takes a plain int array.
            int glyphCodes[] = new int[nGlyphs];
            for (int i = 0; i < nGlyphs; ++i) {
                glyphCodes[i] = gv.getGlyphCode(i);
            }

            if (gv instanceof StandardGlyphVector) {
                StandardGlyphVector sgv = (StandardGlyphVector) gv;
                int handleRef[] = new int[1];

                VFontPeer peer       = (VFontPeer)FontAccess.getFontAccess().getFontPeer(font);
                int      nativeFont  = peer.getQuartzFont(useAntialias, useFractionalMetrics);

                try {
                    CarbonLock.acquire();
                    // A new native vector is created on each layout and recorded under sgv,
                    // replacing any handle stored for that vector before.
                    AWTGlyphVector.CreateAWTGlyphVector(handleRef);
                    int nativeGlyphVector = handleRef[0];
                    sNativeGlyphVectors.put(sgv, new Integer(nativeGlyphVector));

                    // populate the glyph vector of glyph codes and then fetch back the glyph codes
                    int numGlyphs = AWTGlyphVector.populateGlyphVectorWithGlyphs(nativeGlyphVector, nativeFont, font.getSize2D(),
                                                                         glyphCodes, start, nGlyphs, glyphCodes.length, transformMatrix,
                                                                         font.isBold(), font.isItalic(), peer.isMonospaced(), false, useAntialias, useFractionalMetrics);
                    int glyphs[] = new int[numGlyphs];
                    float positions[] = new float[2*numGlyphs+2];

                    int glyphCode[] = new int[1];
                    float pos[] = new float[2];
                    for (int i = 0; i < numGlyphs; i++) {
                        // Glyph codes come from the Java vector, while positions come from native
                        // code shifted by x and y, so a native (10,0) with x=5 and y=3 becomes
                        // (15,3).
                        glyphCode[0] = gv.getGlyphCode(i);
                        AWTGlyphVector.getGlyphPosition(nativeGlyphVector, i, pos);
                        glyphs[i] = glyphCode[0];
                        positions[2*i] = pos[0] + x;
                        positions[2*i+1] = pos[1] + y;
                    }

                    // add the last gv position as the endpoint of the advance of the last character
                    if (numGlyphs > 0) {
                        float advance[] = new float[1];
                        AWTGlyphVector.getGlyphAdvance(nativeGlyphVector, numGlyphs-1, advance);
                        // Same end-point rule as in populateGlyphVector, applied after the x, y
                        // shift.
                        positions[2*numGlyphs] = positions[2*(numGlyphs-1)] + advance[0];
                        positions[2*numGlyphs+1] = positions[2*(numGlyphs-1)+1];
                    }
                    // JDK 17's glyph vector takes its codes and positions in one call.
                    sgv.initGlyphVector(font, sgv.getFontRenderContext(), glyphs, positions, null, sgv.getLayoutFlags());
                } finally {
                    CarbonLock.release();
                }
            } else {
                System.err.println("problem - glyphvector is a " + gv + " " + gv.getClass().getName());
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed here as well.
            e.printStackTrace();
        }
    }

    static public synchronized void shapeGlyphVector(GlyphVector sv, Font font, double transformMatrix[], boolean useAntialias, boolean useFractionalMetrics, Object objectParams, GlyphVector vgv) {
    }

    static public synchronized Shape getGlyphVectorOutline(GlyphVector sv, Font font, double transformMatrix[], boolean useAntialias, boolean useFractionalMetrics, float x, float y, Shape result) {
        // Stays null when sv is not a StandardGlyphVector.
        Shape theShape = null;
        // One-element out-parameter that receives the native outline handle.
        int outlineHandle[] = new int[1];

        if (sv instanceof StandardGlyphVector) {
            StandardGlyphVector sgv = (StandardGlyphVector) sv;
            // No native vector exists yet, so it is laid out lazily at the origin before the
            // outline is taken.
            if (getNativeGlyphVector(sgv) == 0) {
                // the glyphvector hasn't been layout out yet, so lets layout the glyphvector
                NativeFontWrapper.layoutGlyphVector(font, transformMatrix, useAntialias, useFractionalMetrics, 0, 0, sv);
            }
            // x and y go into the translation slots of the caller's matrix, so the array stays
            // changed after return and needs at least six elements; the lazy layout above ran
            // before this change.
            transformMatrix[4] = x;
            transformMatrix[5] = y;
            // The native outline is turned into a Java Shape and only then deleted, so the Shape
            // has to be built before deleteOutline runs.
            AWTGlyphVector.getOutline(getNativeGlyphVector(sgv), transformMatrix, outlineHandle);
            theShape = CGSGraphics.getJavaShapeFromNativeShape(outlineHandle[0]);
            AWTGlyphVector.deleteOutline(outlineHandle[0]);
        } else {
            System.err.println("ERROR not a StandardGlyphVector");
        }

        return theShape;
    }

    static public synchronized Shape getGlyphOutline(GlyphVector sv, Font font, double transformMatrix[], boolean useAntialias, boolean useFractionalMetrics, int glyphIndex, Shape result) {
        Shape theShape = null;
        int outlineHandle[] = new int[1];

        if (sv instanceof StandardGlyphVector) {
            StandardGlyphVector sgv = (StandardGlyphVector) sv;
            // As in getGlyphVectorOutline, a vector without a native handle is first laid out at
            // the origin.
            if (getNativeGlyphVector(sgv) == 0) {
                // the glyphvector hasn't been layout out yet, so lets layout the glyphvector
                NativeFontWrapper.layoutGlyphVector(font, transformMatrix, useAntialias, useFractionalMetrics, 0, 0, sv);
            }
            // glyphIndex addresses a glyph of the native vector; unlike the whole-vector outline,
            // the matrix is passed unchanged.
            AWTGlyphVector.getGlyphOutline(getNativeGlyphVector(sgv), glyphIndex, transformMatrix, outlineHandle);
            theShape = CGSGraphics.getJavaShapeFromNativeShape(outlineHandle[0]);
            AWTGlyphVector.deleteOutline(outlineHandle[0]);
        } else {
            System.err.println("ERROR not a StandardGlyphVector");
        }

        return theShape;
    }

    static public synchronized void getGlyphJustificationInfo(Font font, int glyphIndex, GlyphJustificationInfo info) {
        System.err.println("getGlyphJustificationInfo called - not ready yet");
        Thread.dumpStack();
     }

    /**
     * Not synchronized on the class; the removal relies on the synchronized map.
     */
    static public void DisposeGlyphVector(StandardGlyphVector gv) {
        // The handle is freed before its entry is removed; afterwards getNativeGlyphVector answers
        // 0, so a later outline request lays the vector out again with a new handle.
        AWTGlyphVector.DisposeGlyphVector(getNativeGlyphVector(gv));
        sNativeGlyphVectors.remove(gv);
    }
}
