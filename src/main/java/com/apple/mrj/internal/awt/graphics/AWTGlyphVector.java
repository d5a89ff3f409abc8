/*
 * Declares static native entry points into the graphics library for glyph vectors, which Java
 * holds only as int handles. A handle of the type CreateAWTGlyphVector returns is passed as
 * glyphVector to the populate calls and to the per-glyph queries for code, position, advance and
 * outline. The populate calls lay out either a char range or a glyph-code range with a size, a
 * transform and layout flags. DisposeGlyphVector takes the same handle type, outlines also come
 * back as ints, and deleteOutline takes such an int. The static linkage field builds the only
 * instance when the class loads.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.libraries.libgraphics;
import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.ApplicationServices;

public final class AWTGlyphVector extends Linker implements ApplicationServices, libgraphics {

    static Object linkage = new AWTGlyphVector();
    
    private AWTGlyphVector() {
        super(false);
    }
    
    public static native int CreateAWTGlyphVector(int[] pointDimension);
    /**
     * Each per-glyph query returns an int and takes a caller-supplied result array sized for its
     * value type.
     */
    public static native int getGlyphOutline(int glyphVector,
                                             int glyphIndex,
                                             double[] transform6,
                                             int[] result);
    public static native int getOutline(int glyphVector,
                                        double[] transform6,
                                        int[] result);
    public static native void deleteOutline(int aPtr);
    public static native int getGlyphCode(int glyphVector,
                                          int glyphIndex,
                                          int[] result);
    public static native int getGlyphPosition(int glyphVector,
                                              int glyphIndex,
                                              float[] result);
    public static native int getGlyphAdvance(int glyphVector,
                                             int glyphIndex,
                                             float[] result);
    public static native void DisposeGlyphVector(int glyphVector);
    /**
     * transform6Length is passed separately from transform6, and Java checks neither the array
     * against it nor start and length against string.
     */
    public static native int populateGlyphVector(int glyphVector,
                                                 int nsReferenceFont,
                                                 float userSize,
                                                 char[] string,
                                                 int start,         // start index in string
                                                 int length,        // substring length
                                                 int transform6Length,
                                                 double[] transform6,
                                                 boolean aliasText,
                                                 boolean useFracMetrics,
                                                 boolean useNonLatinFont,
                                                 boolean applyLigatures,
                                                 boolean rightToLeft,
                                                 boolean useVerticalLayout);    
    /**
     * Mirrors populateGlyphVector, but takes glyph codes in place of characters, so the caller
     * supplies glyph indices that are already resolved.
     */
    public static native int populateGlyphVectorWithGlyphs(int glyphVector,
                                                           int nsReferenceFont,
                                                           float userSize,
                                                           int[] glyphCodes,
                                                           int start,         // start index in glyphCodes
                                                           int length,        // number of glyphs
                                                           int transform6Length,
                                                           double[] transform6,
                                                           boolean aliasText,
                                                           boolean useFracMetrics,
                                                           boolean useNonLatinFont,
                                                           boolean applyLigatures,
                                                           boolean rightToLeft,
                                                           boolean useVerticalLayout);
}
