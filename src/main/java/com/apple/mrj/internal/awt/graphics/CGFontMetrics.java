package com.apple.mrj.internal.awt.graphics;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Hashtable;

import sun.awt.font.NativeFontWrapper;
import sun.font.FontAccess;

/**
 * Font metrics read once from the native font wrapper. Advance widths for chars below
 * kMetricsCacheSize are fetched in bulk when the object is built; any other char is measured by a
 * native call each time it is asked for.
 */
final class CGFontMetrics extends FontMetrics {
    private static final int kMetricsCacheSize = 255;
    private static final int kMinCacheFontSize = 9;
    private static final int kMaxCacheFontSize = 24;
    /**
     * 24 - 9 = 15 slots, for integer sizes 9 through 23 (offsets 0..14). Size 24 gives offset 15,
     * which is not cached.
     */
    private static final int kCacheSize = kMaxCacheFontSize - kMinCacheFontSize;
    /**
     * Maps each Font, by its equals and hashCode, to its own per-size array. Nothing in this class
     * removes entries.
     */
    private static Hashtable sPerFontCache = new Hashtable();
    private final VFontPeer fFontPeer;
    private double[] fIdentityMatrix;
    private final float fSize;
    private final float[] fWidths;

    private final float fAscent;
    private final float fDescent;
    private final float fLeading;
    private final float fMaxAdvance;
    private final float fMaxAscent;
    private final float fMaxDescent;

    /**
     * The class lock makes the lookup and the store in GetCachedMetrics a single step. Sizes that
     * cannot be cached get a new, unshared instance on every call.
     */
    public static synchronized CGFontMetrics getFontMetrics(Font font) {
        CGFontMetrics metric = GetCachedMetrics(font);
        if (metric == null) {
            metric = new CGFontMetrics(font);
        }
        return metric;
    }

    /**
     * Returns null for fractional sizes, for sizes outside 9..23, or when building fails.
     * Otherwise it fills the slot on first use and returns the shared instance from then on.
     */
    public static CGFontMetrics GetCachedMetrics(Font font) {
        CGFontMetrics[] cache = GetCacheForFont(font);
        CGFontMetrics metricsToUse;
        int integerFontSize = font.getSize();
        int offset = integerFontSize - kMinCacheFontSize;
        // For a 12.5pt font, 12 != 12.5, so it is not cached. For a 12pt font the offset is 3.
        if (integerFontSize != font.getSize2D() || offset >= kCacheSize || offset < 0) {
            metricsToUse = null;
        } else {
            try {
                metricsToUse = cache[offset];
                if (metricsToUse == null) {
                    metricsToUse = new CGFontMetrics(font);
                    cache[offset] = metricsToUse;
                }
            } catch (Exception e) { // Catch all situations
                // A null return makes getFontMetrics build an uncached instance instead.
                metricsToUse = null;
                System.out.println("integerFontSize = "+integerFontSize);
                System.out.println("kMinCacheFontSize = "+kMinCacheFontSize);
                System.out.println("kMaxCacheFontSize = "+kMaxCacheFontSize);
                e.printStackTrace();
            }
        }
        return metricsToUse;
    }

    /**
     * Creates an empty array on the first request for a font. Its slots are filled one by one in
     * GetCachedMetrics.
     */
    public static CGFontMetrics[] GetCacheForFont(Font fontInstance) {
        CGFontMetrics[] cache = (CGFontMetrics[]) sPerFontCache.get(fontInstance);
        if (cache == null) {
            cache = new CGFontMetrics[kCacheSize];
            sPerFontCache.put(fontInstance, cache);
        }

        return cache;
    }

    protected CGFontMetrics(Font font) {
        super(font);
        fSize = font.getSize();
        fFontPeer = (VFontPeer)FontAccess.getFontAccess().getFontPeer(font); 
        // Get the metrics from the native font wrapper.
        float metrics[] = new float[4];
        // This must run before any width query. internalCharsWidth reads the fIdentityMatrix field
        // directly, and only getIdentityMatrix creates it.
        NativeFontWrapper.getFontMetrics(font, getIdentityMatrix(), metrics);
        // These indexes 0..3 must stay within the four-element array filled above.
        fAscent = metrics[kAscent]; 
        fDescent = metrics[kDescent];
        fLeading = metrics[kLeading];
        fMaxAdvance = metrics[kMaxAdvance];
        // ? Do we have Interfaces to the following?
        fMaxAscent = fAscent;
        fMaxDescent = fDescent;

        // The table covers chars 0..254. Char 255 and above take the per-char native path.
        fWidths = new float[kMetricsCacheSize];
        AWT2ATSUIFont.AWT2QuartzGetCharWidths(fFontPeer.getQuartzFont(), fWidths, fWidths.length, font.getSize2D());
    }
    
    /**
     * Despite the name, this is a uniform scale by the point size. For 12pt it is [12, 0, 0, 12,
     * 0, 0].
     */
    double[] getIdentityMatrix() {
        if (fIdentityMatrix == null) {
            fIdentityMatrix = new double[6];
            fIdentityMatrix[0] = font.getSize2D();
            fIdentityMatrix[1] = 0;
            fIdentityMatrix[2] = 0; 
            fIdentityMatrix[3] = font.getSize2D();
            fIdentityMatrix[4] = 0;
            fIdentityMatrix[5] = 0;
        }
        return fIdentityMatrix;
    }

    public int getSize() {
        return roundFloat(fSize);
    }

    public int stringWidth(String line) {
        char[] chars = line.toCharArray();
        // charsWidth already rounds, so rounding its int result again changes nothing.
        return roundFloat(charsWidth(chars, 0, chars.length));
    }

    // returns floats for internal accuracy in charsWidth
    private final float internalCharWidth(char ch) {
        char[] chars = new char[1];
        chars[0] = ch;
        return internalCharsWidth(chars, 0, 1);
    }

    private final float internalCharsWidth(char[] chars, int offset, int length) {
        return AWT2ATSUIFont.AWT2QuartzGetCharsTotalAdvance(fFontPeer.getQuartzFont(), 
                                                                offset, length, 
                                                                font.getSize2D(), 
                                                                fIdentityMatrix, 
                                                                false, 
                                                                false, 
                                                                chars);
    }

    /**
     * Widths are summed as floats and rounded once. Three widths of 3.4 give 10, not 3 + 3 + 3 =
     * 9. Offset and length are not checked against the array.
     */
    public int charsWidth(char[] chars, int offset, int length) {
        float total = 0;
        for (int i = offset; i < offset + length; i++) {
            char ch = chars[i];
            total = total + ((ch < kMetricsCacheSize) ? fWidths[ch] : internalCharWidth(ch));
        }
        return roundFloat(total);
    }

    public int bytesWidth(byte[] bytes, int offset, int length) {
        float total = 0.0f;
        for (int i = offset; i < offset + length; i++) {
            // Bytes are read as unsigned values, so they map to chars 0..255. Char 255 lies above
            // the table, so it is measured through the native call.
            char ch = (char) (bytes[i] & 0xFF);
            total = total + ((((int) ch) < kMetricsCacheSize) ? fWidths[ch] : internalCharWidth(ch));
        }
        return roundFloat(total);
    }

    public int charWidth(char ch) {
        float adv = 0.0f;
        if (((int) ch) < kMetricsCacheSize) {
            adv = fWidths[ch];
        } else {
            adv = internalCharWidth(ch);
        }
        return roundFloat(adv);
    }

    /**
     * Only the low 16 bits are kept. 0x1F600 is measured as 0xF600.
     */
    public int charWidth(int ch) {
        return charWidth((char) ch);
    }

    public int getMaxAscent() {
        return roundFloat(fMaxAscent);
    }

    public int getMaxDescent() {
        return roundFloat(fMaxDescent);
    }

    /**
     * Get the ascent of the font described by this
     * font metric.  The ascent of a font is the
     * distance from the font's baseline to the top of
     * most alphanumeric characters.  Some characters
     * in the font may extend above the ascent.
     */
    public int getAscent() {
        return roundFloat(fAscent);
    }

    /**
     * Get the descent of the font described by this
     * font metric.  The descent of a font is the
     * distance from the font's baseline to the bottom
     * of most alphanumeric characters with descenders.
     * Some characters in the font may extend
     * below the descent.
     */
    public int getDescent() {
        return roundFloat(fDescent);
    }

    /**
     * Get the leading of the font described by, 
     * this font metric.  
     * <p>
     * The leading is the recommended 
     * distance from the bottom of the descent 
     * to the top of the next line in the font 
     */
    public int getLeading() {
        return roundFloat(fLeading);
    }

    /**
     * Get the maximum advance width of any character 
     * in this Font.  The advance is the
     * distance from the leftmost point to
     * the rightmost point on the character's baseline.
     */
    public int getMaxAdvance() {
        return roundFloat(fMaxAdvance);
    }

    /**
     * Rounds half up for non-negative values. Negative values move toward zero: -1.7 + 0.5 = -1.2
     * gives -1.
     */
    private final int roundFloat(float val) {
        return (int)(val + 0.5f);
    }
    
    private static final int kAscent = (byte) 0;
    private static final int kDescent = (byte) 1;
    private static final int kLeading = (byte) 2;
    private static final int kMaxAdvance = (byte) 3;
}
