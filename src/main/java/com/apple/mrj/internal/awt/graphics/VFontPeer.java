/*
 * Supplies AWT font peers on Mac OS by turning a Java font name and style into a toolbox font
 * family ID, a set of per-script font descriptors and four Quartz font handles. The static
 * initializer reads the anti-aliasing system properties, fills in the Swing Metal font properties
 * that are unset, and builds the sFontMap table that the constructor reads for the Serif,
 * SansSerif, Dialog and DialogInput names. getPeer caches peers under a lock on the
 * NativeFontWrapper class, in two hashtables keyed by font name and by resolved family. Each value
 * is an array holding four style slots plus the family name, and peers are built on first use. The
 * constructor fills fDescriptorArray, picks fMacFont for the application's script, and resolves
 * the Quartz handles, falling back to the Application and System peers. Renderers then choose a
 * Quartz handle by the anti-alias and fractional-metrics flags, take descriptor bytes for a point
 * size, and map characters to glyphs.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.macos.generated.ScriptFunctions;
import com.apple.mrj.macos.generated.TXNMacOSPreferredFontDescriptionStruct;

import java.awt.Font;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;

import sun.awt.font.NativeFontWrapper;

/**
 * Holds the native state of one font family and style, and is shared by every Font that maps to
 * the same slot in getPeer's cache.
 */
public class VFontPeer implements java.awt.peer.FontPeer, java.io.Serializable
{

    private static final boolean DEBUG = false;
    /**
     * Covers character codes 0 to 255, the range that getGlyphsFromUnicodes reads from the cache
     * instead of asking Quartz.
     */
    private static final short kGlyphCacheSize = 256;
    /**
     * Filled at the end of the constructor from the anti-aliased, fractional-metrics Quartz font.
     */
    short fGlyphCache[] = null;

    /**
     * The constructor seeds fAntialiased from the static property; setRenderingHints and
     * getQuartzFont(boolean, boolean) overwrite both flags.
     */
    boolean fAntialiased, fFractionalMetrics;

    static {
        // The property reads run inside doPrivileged so that they can succeed when a security
        // manager is installed.
        java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
            public Object run()
            {
                String flag = System.getProperty("com.apple.macosx.AntiAliasedTextOn");

                // After this block the IsSet flag is true whether or not the property exists. A
                // missing property means anti-aliasing is on, and any value other than "true" (for
                // example "yes") turns it off.
                sAntiAliasedTextOnIsSet = flag != null;
                if(sAntiAliasedTextOnIsSet)
                    sAntiAliasedTextOn = flag.equals("true");
                else {
                    sAntiAliasedTextOnIsSet = true;
                    sAntiAliasedTextOn = true;
                }

                String threshold = System.getProperty("com.apple.macosx.AntiAliasedTextThreshold");

                sAntiAliasedTextThresholdIsSet = threshold != null;
                if(sAntiAliasedTextThresholdIsSet) {
                    try {
                        // Integer.decode accepts decimal, hex or octal text, so "0x10" gives 16
                        // and "010" gives 8. Text that does not parse clears the IsSet flag and
                        // leaves the threshold at 0.
                        sAntiAliasedTextThreshold = Integer.decode(threshold).intValue();
                    } catch(NumberFormatException e) {
                        sAntiAliasedTextThresholdIsSet = false;
                    }
                }

                flag = System.getProperty("com.apple.macosx.AntiAliasedGraphicsOn");
                sAntiAliasedGraphicsOnIsSet = flag != null;
                if(sAntiAliasedGraphicsOnIsSet)
                    sAntiAliasedGraphicsOn = flag.equals("true");
                else {
                    sAntiAliasedGraphicsOnIsSet = true;
                    sAntiAliasedGraphicsOn = true;
                }

                flag = (String)java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
                    public Object run() {
                        return System.getProperty("com.apple.macos.xUseQD");
                    }
                });

                // ATSUI is used when the property is absent or exactly "false"; any other value,
                // such as "true", turns kUseATSUI off.
                kUseATSUI = flag == null || flag.equals("false");
                return null;
            }
        });
        // Each step is wrapped so that the failure is printed first. Errors and RuntimeExceptions
        // are then rethrown, so class initialization fails, while other Throwables are only
        // printed.
        try {
            setSwingMetalFontProps();
        } catch(Throwable vv) {
            reportInitializerError(vv, "Can't  initialize setSwingMetalFontProps");
        }
        try {
            GetFontMap();
        } catch(Throwable vv) {
            reportInitializerError(vv, "Can't initialize VFontPeer.GetFontMap()");
        }
        // A shared 256-byte buffer that GetFontName writes into while the constructor builds
        // descriptors for the four sFontMap-based names.
        sCacheFontBytes = new byte[256];
        // this hashtable maps names, obtained from Font, to peers
        sNameToPeer = new Hashtable(5);
        // Keyed by the resolved family, so different names that resolve to the same family share
        // one array of style slots.
        sFamilyToPeer = new Hashtable(5);
    }


    /**
     * Returns the cached peer for a name and style, creating it the first time. The returned peer
     * is stored in both tables, so later calls with the same name skip the Toolkit lookup.
     */
    public static VFontPeer getPeer(String fontname, int awtstyle)
    {
        VFontPeer rv;

        // A single class-wide lock guards both hashtables and the static ID counter used by the
        // constructor.
        synchronized(NativeFontWrapper.class) {
            // Masking with 3 keeps only the BOLD and ITALIC bits, so style is 0 to 3 and indexes
            // face4peer[0..3]; slot 4 holds the family name.
            int style = (awtstyle & (VFontPeer.kMaxAWTStyle));
            String family = null;
            Object[] face4peer = (Object[])sNameToPeer.get(fontname);

            if (face4peer == null) {
                // The Toolkit property "awt.font." plus the lowercased name gives the family, and
                // the name itself is the default. For example, "Serif" looks up "awt.font.serif".
                String fontfamily = java.awt.Toolkit.getProperty("awt.font." + fontname.toLowerCase(), fontname);

                // use font family (java or logical) to index hash table

                face4peer = (Object[])sFamilyToPeer.get(family = fontfamily);
                if (face4peer == null) {
                    // place in fontkind and fontface hash table
                    face4peer = new Object[5];     // font faces + family
                    face4peer[4] = family;         // stored away
                    sFamilyToPeer.put(fontfamily, face4peer);
                }
                sNameToPeer.put(fontname, face4peer);
            }

            // Each style slot is filled on its own, so one family can hold up to four peers.
            rv = (VFontPeer)face4peer[style];
            if (rv == null) {
                try {
                    // family is null when the entry was already known by name, use saved value
                    if (family == null)
                        family = (String)face4peer[4];
                    rv = new VFontPeer(family, style);
                } catch (java.lang.IllegalArgumentException _e) {
                    _e.printStackTrace();
                    // On an IllegalArgumentException the Application peer of the same style is
                    // used and cached in this slot, so later calls also get it.
                    rv = getPeer("Application", style);
                }
                face4peer[style] = rv;
            }

            if (rv == null)
                System.err.println("returning null font peer from public static VFontPeer.getPeer(fontnmae, awtstyle)");
        }
        return rv;
    }

  private static Hashtable sNameToPeer;
  private static Hashtable sFamilyToPeer;
  private static String[] sFontList;
  /**
   * Equals Font.BOLD | Font.ITALIC and is used as the style mask in getPeer.
   */
  private static final int kMaxAWTStyle = 3;
  private static final int kMinSize = 9;
  private static final int kMaxSize = 24;

    /**
      * [script][fontIndex - 1] = Mac font family number, for scripts 0..32
      * and the four positive font indices (Serif, SansSerif, Dialog, DialogInput).
      * Entries come from the properties AWT.<scriptkey><script><fontkey><n>.
      */
    static short[][]sFontMap;

            /**
             * Marks a table entry with no font; GetFontMap replaces such entries before storing
             * them.
             */
            final static int kInvalidFontID = -1;

                /**
                 * Indices 1 to 4 select column fontIndex - 1 of sFontMap. Zero and the negative
                 * indices read fonts from script variables instead, and eUndefinedFont means any
                 * other name.
                 */
                static final int eUndefinedFont=-4;
        static final int eMonospaced=-3;
        static final int eSmallSystemFont = -2;
        static final int eApplicationFont = -1;
        static final int eSystemFont = 0;
        static final int eSerif = 1;
        static final int eSansSerif = 2;
        static final int eDialogFont = 3;
        static final int eDialogInput = 4;

    static byte[] sCacheFontBytes;
    /**
     * Fills sFontMap for the 33 scripts, 0 to 32, and the 4 positive font indices from Toolkit
     * properties.
     */
    static void GetFontMap()
    {
       try {
           // Every toolbox call here runs under CarbonLock, and the finally block releases it even
           // when a call throws.
           com.apple.mrj.macos.carbon.CarbonLock.acquire();

        sFontMap = new short[33][4];
       // With the default keys the property names look like "AWT.script0font1" through
       // "AWT.script32font4".
       String SCRIPT = java.awt.Toolkit.getProperty("AWT.scriptkey1", "script");
       String FONT = java.awt.Toolkit.getProperty("AWT.scriptkey2", "font");

             for (short i = 0; i <= 32; i++) {
                 for (int j = 1; j <= 4; ++j) {
                     String val;
                     short value = kInvalidFontID;

                     // A missing property defaults to "Application", which takes the font from
                     // script variable 84.
                     val = java.awt.Toolkit.getProperty("AWT." + SCRIPT + i + FONT + j, "Application");

              // "System" and "Application" both take the high 16 bits of script variable 84, and
              // "Monospaced" takes them from variable 78.
              if (val.equalsIgnoreCase("System"))
                        value = (short)(com.apple.mrj.macos.generated.ScriptFunctions.GetScriptVariable(i, (short)84) >> 16);
              else if (val.equalsIgnoreCase("Application"))
           value = (short)(com.apple.mrj.macos.generated.ScriptFunctions.GetScriptVariable(i, (short)84) >> 16);
        else if (val.equalsIgnoreCase("Monospaced"))
                        value = (short)(com.apple.mrj.macos.generated.ScriptFunctions.GetScriptVariable(i, (short)78) >> 16);
              else {
                            // Any other value is treated as a font name: it is converted to Pascal
                            // bytes and looked up with GetFNum. A result of 0 falls back to the
                            // variable-84 font.
                            short[] value2 = new short[1];
                            short[] num = new short[1];

                num[0] = 0;
              value2[0] = -128;
                            byte[] propval = new byte[256];

                            com.apple.mrj.macos.generated.FontFunctions.GetFNum(com.apple.mrj.macos.toolbox.TranslateString.asPascalBytes(val, value2, true), num);

              value = num[0];
                            if (value == 0)
                             value = (short)(com.apple.mrj.macos.generated.ScriptFunctions.GetScriptVariable(i, (short)84) >> 16);
              }

        // An ID of -1 is also replaced by the variable-84 font, so the table holds no
        // kInvalidFontID entries.
        if (value == kInvalidFontID)
          value = (short)(com.apple.mrj.macos.generated.ScriptFunctions.GetScriptVariable(i, (short)84) >> 16);
        sFontMap[i][j - 1] = value;
       }
          }
       } finally {
           com.apple.mrj.macos.carbon.CarbonLock.release();
       }
    }


    /*
     * Maps a logical font name to one of the e* font indices,
     * eUndefinedFont for any other name.
     */
    int GetFontIndex(String name)
    {
     // Switching on the length first means at most a few string compares run. For example,
     // "Dialog" (length 6) gives eDialogFont and "Courier" (length 7) gives eUndefinedFont.
     int idx = eUndefinedFont;

           switch(name.length()) {
               case 5:
                   idx = name.equalsIgnoreCase("Serif") ? eSerif : eUndefinedFont;
           break;
               case 6:
                   if(name.equalsIgnoreCase("Dialog")) idx = eDialogFont;
                   else idx = name.equalsIgnoreCase("System") ? eSystemFont : idx;
           break;
               case 9:
                   idx = name.equalsIgnoreCase("SansSerif") ? eSansSerif : eUndefinedFont;
           break;
        case 10:
                idx = name.equalsIgnoreCase("Monospaced") ? eMonospaced : eUndefinedFont;
        break;
        case 11:
                   if(name.equalsIgnoreCase("DialogInput")) idx = eDialogInput;
           else idx = name.equalsIgnoreCase("Application") ? eApplicationFont : idx;
            // "DialogInput", "Application" and "SmallSystem" all have 11 characters and are
            // distinct names, so at most one of these compares matches.
            idx = name.equalsIgnoreCase("SmallSystem") ? eSmallSystemFont : idx;
               break;
           default: idx = eUndefinedFont;
            break;

           }

           return idx;
    }

    transient private TXNMacOSPreferredFontDescriptionStruct[] fDescriptorArray;
        transient private byte[] fFontDescriptorList;
    private int fLastSize = -1;

    /**
     * Rebuilds the packed list on the first call or when size differs from the previous call, and
     * otherwise returns the same cached array. Each descriptor takes 14 bytes, so 3 descriptors at
     * size 12 give 42 bytes with a point size of 12 << 16 = 786432. setPointSize changes the
     * descriptors themselves.
     */
    public synchronized byte[] getFontDescriptorList(int size)
    {
        // fLastSize is never updated, so every call with a size other than -1 rebuilds the list.
        if ((fFontDescriptorList == null) || (size != fLastSize)) {
            // get array of descriptors
            int descLen = 14;   // fixed byte size of one descriptor

            fFontDescriptorList = new byte[fDescriptorArray.length * descLen];
            for (int i = 0; i < fDescriptorArray.length; i++) {
            fDescriptorArray[i].setPointSize(size << 16); // size as 16.16 fixed
            System.arraycopy(fDescriptorArray[i].getBytes(), 0, fFontDescriptorList, i * descLen, descLen);
            }
        }
        return fFontDescriptorList;
    }

    /**
     * Returns a toolbox font ID for the given script.
     */
    public synchronized short getToolboxFontForScript(short script)
    {
        /*
         * Map a script to the font of the descriptor with its encoding,
         * falling back to the Application font peer, then to fMacFont.
         */
        short rv = kInvalidFontID;

        // Asking for the peer's own script, or for a script outside 0 to 32, skips the search and
        // returns fMacFont.
        if ((script != fScript) &&
                (script <= 32) &&
                (script >= 0)) {
            int[] enc = new int[1];

                // The script is converted to a text encoding, and the first descriptor with that
                // encoding supplies the font.
                com.apple.mrj.macos.generated.TextCommonFunctions.UpgradeScriptInfoToTextEncoding(script, (short)-128, (short)-128, null, enc);
            for (int i = 0; i < fDescriptorArray.length; i++) {
                if (fDescriptorArray[i].getEncoding() == enc[0]) {
                    rv = (short)fDescriptorArray[i].getFontID();
                    break;
                }
            }
            if (rv == kInvalidFontID) {
                VFontPeer peer = getPeer("Application",  java.awt.Font.PLAIN);
                // The identity check stops the Application peer from calling itself without end.
                if (peer != this)
                    rv = peer.getToolboxFontForScript(script);
            }
        }
        return (rv == kInvalidFontID) ? fMacFont : rv;
    }

    /**
     * Copies the first length bytes of the string's default-charset encoding and adds a trailing
     * zero byte; for example "Serif" gives 6 bytes.
     */
    static final byte[] toCharArray(String string)
    {
        int len;
        byte temp[] = new byte[(len = string.length()) + 1];

        System.arraycopy(string.getBytes(), 0, temp, 0, len);
        temp[len] = (byte)0;
        return temp;
    }

    /**
     * Creates the peer for a font name, optionally followed by
     * ".Bold", ".Italic" or ".BoldItalic" which then overrides awtstyle.
     */
    private VFontPeer(String fontname, int awtstyle)
    {
        // Builds the peer for a family name and style.
        int i = 0;

        // turn on antialiasing via property
                if(sAntiAliasedTextOnIsSet) fAntialiased = sAntiAliasedTextOn;
                try
                {
                    com.apple.mrj.macos.carbon.CarbonLock.acquire();
                    // IDs come from the static counter, which getPeer calls under the
                    // NativeFontWrapper lock and which is incremented here under CarbonLock.
                    fID = sID++;

                    // "Serif.Bold" gives name "Serif" and face BOLD. An unrecognized suffix such
                    // as "Serif.Heavy" leaves face at 0, so the font is plain and awtstyle is
                    // ignored.
                    java.util.StringTokenizer st = new java.util.StringTokenizer(fontname, ".");
                    String name = null;
                    String facestring;
                    int face = 0;
                    if(st.hasMoreTokens())  name = st.nextToken();
                    else                    name = fontname;
                    String familyname = name;
                    facestring = "";
                    if(st.hasMoreTokens()) {
                        facestring = st.nextToken();
                        if(facestring.equalsIgnoreCase("Bold"))
                            face = java.awt.Font.BOLD;
                        else if(facestring.equalsIgnoreCase("Italic"))
                            face = java.awt.Font.ITALIC;
                        else if(facestring.equalsIgnoreCase("BoldItalic"))
                            face = java.awt.Font.BOLD | java.awt.Font.ITALIC;
                        // Only the family part goes on to GetFontIndex and to the native name copy
                        // below.
                        fontname = name;    // swap in the family name
                    }
                    face = facestring.equalsIgnoreCase("") ? awtstyle : face;
                    // The face is converted to toolbox style bits: bold is 1 and italic is 2.
                    fMacFace = awt2macFace(face);
                    int fontIndex = GetFontIndex(fontname);
                    // The application's script decides which descriptor's font becomes fMacFont.
                    fScript = (short) AWT2ATSUIFont.AWT2QuartzGetApplicationScript();
                    boolean quartzFontSet;

                    // Serif, SansSerif, Dialog and DialogInput take their per-script fonts from
                    // sFontMap.
                    if (fontIndex > 0) {
                        setLogicalName(familyname, face);

                            int count = 0;
                            int scriptVar = 84;

                            fDescriptorArray = new TXNMacOSPreferredFontDescriptionStruct[33];
                            for(short idx = 0; idx <= 32; idx++) {
                                // For example, SansSerif (index 2) reads column 1.
                                short fontID = sFontMap[idx][fontIndex - 1];
                                if(fontID == kInvalidFontID) continue;
                byte[] val2 = sCacheFontBytes;

                                com.apple.mrj.macos.generated.FontFunctions.GetFontName(fontID, val2);
                                // A Pascal name whose length byte is 0 means the ID names no font,
                                // so that script gets no descriptor.
                                if(val2[0] == (byte)0) continue;
                                fDescriptorArray[count] = new TXNMacOSPreferredFontDescriptionStruct();
                                fDescriptorArray[count].setFontID(fontID); /* get font info from toolbox */
                                fDescriptorArray[count].setFontStyle((byte)fMacFace);
                                int[] enc = new int[1];

                                com.apple.mrj.macos.generated.TextCommonFunctions.UpgradeScriptInfoToTextEncoding(idx, (short)-128, (short)-128, null, enc);

                                fDescriptorArray[count].setEncoding(enc[0]);
                                // If no descriptor matches fScript, fMacFont keeps its default of
                                // 1.
                                if (idx == fScript) fMacFont = fontID;
                                count++;
                            }
                            // make right size array
                            TXNMacOSPreferredFontDescriptionStruct lst[] = new TXNMacOSPreferredFontDescriptionStruct[count];
                            // After trimming, descriptor positions match script numbers only if no
                            // script was skipped.
                            System.arraycopy(fDescriptorArray, 0, lst,  0, count);
                            fDescriptorArray = lst;
                            {
                                byte temp[] = new byte[256];

                                // The chosen font's name is converted using fScript, then the
                                // Quartz handles are resolved from that name and ID.
                                com.apple.mrj.macos.generated.FontFunctions.GetFontName(fMacFont, temp);
                                String fontNameInterned = com.apple.mrj.macos.toolbox.TranslateString.pascalByteArrayToString(temp, fScript);

                                                quartzFontSet = setQuartzFontFromMacFontID(fontNameInterned, fMacFont);
                }
            } else if (fontIndex == eMonospaced ||
                fontIndex == eSystemFont || fontIndex == eApplicationFont || fontIndex == eSmallSystemFont) {
                        // System-level names read the font ID from the high 16 bits of a script
                        // variable: 82 for SmallSystem, 78 for Monospaced and 84 otherwise. An ID
                        // of 0 means no font for that script.
                        setLogicalName(familyname, face);
                            int count = 0;
                            if (fontIndex == eMonospaced)
                                setMonospaced(true);
                            int scriptVar = (fontIndex == eSmallSystemFont) ? 82 :
                                            (fontIndex == eMonospaced) ? 78 : 84;

                            fDescriptorArray = new TXNMacOSPreferredFontDescriptionStruct[33];
                            for(short idx = 0; idx <= 32; idx++) {
                                short fontID = (short)(com.apple.mrj.macos.generated.ScriptFunctions.GetScriptVariable(idx, (short)scriptVar) >> 16);
                                if(fontID == 0) continue;
                                byte[] val = new byte[256];

                                com.apple.mrj.macos.generated.FontFunctions.GetFontName(fontID, val);
                                if (val[0] == (byte)0) continue;
                                fDescriptorArray[count] = new TXNMacOSPreferredFontDescriptionStruct();
                                fDescriptorArray[count].setFontID(fontID); /* get font info from toolbox */
                                fDescriptorArray[count].setFontStyle((byte)fMacFace);
                                int[] enc = new int[1];

                                com.apple.mrj.macos.generated.TextCommonFunctions.UpgradeScriptInfoToTextEncoding(idx, (short)-128, (short)-128, null, enc);

                                fDescriptorArray[count].setEncoding(enc[0]);
                                if (idx == fScript)
                                    fMacFont = fontID;

                count++;
                        }
                        // make right size array
                            TXNMacOSPreferredFontDescriptionStruct lst[] = new TXNMacOSPreferredFontDescriptionStruct[count];
                            System.arraycopy(fDescriptorArray, 0, lst, 0, count);
                            fDescriptorArray = lst;
                            {
                                byte temp[] = new byte[256];

                                com.apple.mrj.macos.generated.FontFunctions.GetFontName(fMacFont, temp);
                                String fontNameInterned = com.apple.mrj.macos.toolbox.TranslateString.pascalByteArrayToString(temp, fScript);

                                quartzFontSet = setQuartzFontFromMacFontID(fontNameInterned, fMacFont);
                        }
                    } else {
                                    // Any other name is first looked up in Quartz by name. On
                                    // success, fMacFont comes back from the Quartz font through
                                    // AWT2QuartzToQDFont.
                                    quartzFontSet = setQuartzFont(familyname);
                        if (quartzFontSet) {
                                        fMacFont = (short)AWT2ATSUIFont.AWT2QuartzToQDFont(getQuartzFont());
                        } else {
                                        short[] num = new short[1];
                                                short[] value2 = new short[1];

                                        num[0] = 0;
                                                value2[0] = -128;
                                        byte[] temp = new byte[256];

                                                // Otherwise GetFNum resolves the name. If Quartz
                                                // then accepts the ID, fScript is taken from
                                                // value2[0] and the name is recorded in fFontName.
                                                com.apple.mrj.macos.generated.FontFunctions.GetFNum(com.apple.mrj.macos.toolbox.TranslateString.asPascalBytes(familyname, value2, true), num);

                                                fMacFont = num[0];
                                        quartzFontSet = setQuartzFontFromMacFontID(familyname, fMacFont);
                                        if (quartzFontSet) {
                                            fScript = value2[(short)0];
                                            fFontName = new String(familyname);
                                        }
                                    }
                        // The descriptors are copied from the Application peer of the same style.
                        // Only position fScript, the script that FontToScript returns for
                        // fMacFont, is replaced with this font.
                        VFontPeer p = getPeer("Application",  awtstyle);
                                TXNMacOSPreferredFontDescriptionStruct[] appDescList = p.fDescriptorArray;

                                fScript = com.apple.mrj.macos.generated.ScriptFunctions.FontToScript(fMacFont);
                                fDescriptorArray = new TXNMacOSPreferredFontDescriptionStruct[appDescList.length];
                                for(i = 0; i < appDescList.length; i++) {
                if(i == fScript) {
                                    fDescriptorArray[i] = new TXNMacOSPreferredFontDescriptionStruct();
                                    fDescriptorArray[i].setFontID(fMacFont);
                                    fDescriptorArray[i].setFontStyle((byte)fMacFace);
                                    int[]enc = new int[1];
                                    com.apple.mrj.macos.generated.TextCommonFunctions.UpgradeScriptInfoToTextEncoding(fScript, (short)-128, (short)-128, null, enc);
                                    fDescriptorArray[i].setEncoding(enc[0]);
                } else
                                        fDescriptorArray[i] = new TXNMacOSPreferredFontDescriptionStruct(appDescList[i], 0);
                            }
                    }
            // When no Quartz font was found, the font for fScript is taken from the Application
            // peer's descriptors, then from the System peer's. An ID of 0 from both, or a Quartz
            // failure on the result, raises AWTError.
            if (!quartzFontSet) {
                            /*
                             * the requested font could not be created, fall back
                             * to the Application font for this script, then System.
                             */
                            VFontPeer p = getPeer("System", java.awt.Font.PLAIN);
                            fMacFont = p.fMacFont;
                            fMacFont = (short) getPeer("Application", java.awt.Font.PLAIN).fDescriptorArray[fScript].getFontID();
                            if (fMacFont == 0) {
                                fMacFont = (short)getPeer("System", java.awt.Font.PLAIN).fDescriptorArray[fScript].getFontID();
                                if (fMacFont == 0)
                                                throw new java.awt.AWTError("Could not create \"" + familyname + "\" font! Even Application and System fonts are NOT available!");
                            }

                            byte temp[] = new byte[256];

                            com.apple.mrj.macos.generated.FontFunctions.GetFontName(fMacFont, temp);
                            String fontNameInterned = com.apple.mrj.macos.toolbox.TranslateString.pascalByteArrayToString(temp, fScript);

                            quartzFontSet = setQuartzFontFromMacFontID(fontNameInterned, fMacFont);
                            if (!quartzFontSet)
                                throw new java.awt.AWTError("Could not create \"" + familyname + "\" font! Even Application and System fonts are NOT available!");
                        }
            } finally {
                // CarbonLock is released here even when an AWTError is thrown above.
                com.apple.mrj.macos.carbon.CarbonLock.release();
            }
                // The name is copied as UTF-16 chars into a native block of 2 bytes per char with
                // no terminator, so "Serif" takes 10 bytes. A zero pointer from NewPtr becomes an
                // OutOfMemoryError.
                char[] n = fontname.toCharArray();

                fFontNameLength = (n.length);
                fFontNamePtr = com.apple.mrj.macos.generated.MemoryFunctions.NewPtr((fFontNameLength) * 2);
                if(fFontNamePtr == 0) throw new OutOfMemoryError("NewPtr failed");

                com.apple.mrj.internal.jdirect.ArrayCopy.copyArrayToPointer(n, 0, fFontNamePtr, 0, fFontNameLength * 2);

        // The cache is empty on a new peer, so it is filled here from the anti-aliased,
        // fractional-metrics handle.
        if(fGlyphCache == null) {
            fGlyphCache = new short[kGlyphCacheSize];
            AWT2ATSUIFont.AWT2QuartzGetGlyphCache(fQuartzFont_AliasOnFracOn, fGlyphCache, kGlyphCacheSize);
        }

    }


    /**
     * Takes the plain-style font of the family ID, then asks NativeFontWrapper for the four Quartz
     * variants by name and that font. Success is judged by the anti-aliased, fractional-metrics
     * handle alone.
     */
    private boolean setQuartzFontFromMacFontID(String nativeFontName, short macFontID)
    {
        int[] result = new int[1];
                        short[] style = new short[1];
        short i = 0; // plain

        com.apple.mrj.macos.generated.FontFunctions.FMGetFontFromFontFamilyInstance(macFontID, i, result, style);
        assignFonts(NativeFontWrapper.getNativeQuartzFontFromPlatformFont(nativeFontName, result[0]));
        return fQuartzFont_AliasOnFracOn != 0;  // nonzero when a font was found
    }

    private boolean setQuartzFont(String nativeFontname, int macStyles)
    {
        assignFonts(NativeFontWrapper.getNativeQuartzFontFromPlatformFont(nativeFontname, macStyles));
        return fQuartzFont_AliasOnFracOn != 0;  // nonzero when a font was found
    }

    private boolean setQuartzFont(String nativeFontname)
    {
        assignFonts(NativeFontWrapper.getNativeQuartzFontFromName(nativeFontname));
        return (fQuartzFont_AliasOnFracOn != 0); // nonzero when a font was found
    }

    /**
     * Expects at least four entries in this order: alias off and fractional off, off and on, on
     * and off, on and on.
     */
    private void assignFonts(int[] nativeFont)
    {
        fQuartzFont_AliasOffFracOff = nativeFont[0];
        fQuartzFont_AliasOffFracOn = nativeFont[1];
        fQuartzFont_AliasOnFracOff = nativeFont[2];
        fQuartzFont_AliasOnFracOn = nativeFont[3];
    }

    public void setRenderingHints(boolean aa, boolean fm)
    {
        fAntialiased = aa;
        fFractionalMetrics = fm;
    }

    public int getQuartzFont()
                        { return getQuartzFont(fAntialiased, fFractionalMetrics); }

    /**
     * Also stores the flags, so a later getQuartzFont() with no arguments reuses them.
     */
    public int getQuartzFont(boolean aa, boolean fm)
    {
        fAntialiased = aa;
        fFractionalMetrics = fm;
        // For example, aa true and fm false select fQuartzFont_AliasOnFracOff.
        int aq = !aa ?  (!fm ? fQuartzFont_AliasOffFracOff :  fQuartzFont_AliasOffFracOn) :
                        (!fm ? fQuartzFont_AliasOnFracOff :   fQuartzFont_AliasOnFracOn);
        return aq;
    }

    public static java.awt.FontMetrics getMetrics(java.awt.Font font)
    {
        // A null font gives null rather than metrics.
        return font != null ? CGFontMetrics.getFontMetrics(font) : null;
    }

    /**
     * Returning a clone means callers cannot change the shared array.
     */
    public static String[] getFontList()
    {
        // JDK 17's graphics environment has no font list; the list is the logical font names.
        return NativeFontWrapper.kOldLogicalFontNames.clone();
    }

    public short getToolboxStyle() { return fMacFace; }
    public short getPreferedScript() { return fScript; }


    /**
     * Only a size of 0 is changed, to 10; every other value is returned unchanged.
     */
    private static int fixFontSize(int fontSize)
    {
        if(fontSize == 0) fontSize = 10;
        return fontSize;
    }

    private boolean fMonospaced = false;
    public boolean isMonospaced() { return fMonospaced; }
    public void setMonospaced(boolean monospaced) { fMonospaced = monospaced; }



    public static Font getDefaultWindowFont()
    {
    // The low 16 bits of script manager variable 84 give the point size, and 0 becomes 10.
    int size = ScriptFunctions.GetScriptManagerVariable((short)84) & 0xffff;

    size = fixFontSize(size);
        return new Font("Application", Font.PLAIN, size);
    }

    public static Font getDefaultDialogFont()
    {
    int size = ScriptFunctions.GetScriptManagerVariable((short)84) & 0xffff;

    size = fixFontSize(size);
        return new Font("Dialog", Font.PLAIN, size);
    }


    /**
     * Keeps this initial value whenever no branch of the constructor assigns it.
     */
    public short fMacFont = 1;  // Mac font family ID

    short fScript = 0;  /* script of font */

    public final short fMacFace;
    final transient int fFontNamePtr;

    final transient int fFontNameLength;

    private CGFontMetrics fMetrics[] = new CGFontMetrics[16];
    private CGFontMetrics fOtherMetrics;

    private int fQuartzFont_AliasOffFracOff,fQuartzFont_AliasOffFracOn;
        private int fQuartzFont_AliasOnFracOff, fQuartzFont_AliasOnFracOn;

    private boolean fIsLogicalName = false;
    private String fLogicalName = "";       // "" != a valid logical name
    private String fFontName = "";          // ditto
    private void setIsLogicalFont(boolean enable) { fIsLogicalName = enable; }
    public boolean isLogicalFont() { return (fIsLogicalName); }
    /**
     * Adds a lowercase style suffix; for example ("Dialog", BOLD|ITALIC) gives
     * "Dialog.bolditalic". It also marks the peer as a logical font.
     */
    private void setLogicalName(String name, int style)
    {
        if((style & java.awt.Font.BOLD) != 0 && (style & java.awt.Font.ITALIC) != 0) name = name + ".bolditalic";
        else if((style & java.awt.Font.BOLD) != 0) name = name + ".bold";
        else if((style & java.awt.Font.ITALIC) != 0) name = name + ".italic";
        fLogicalName = new String(name);
        setIsLogicalFont(true);
    }
    public String getLogicalName() { return new String(fLogicalName); }

    // chars below 256 come from the glyph cache, others from Quartz
    final short[] getGlyphsFromUnicodes(char[] unicodes, short[] glyph, int off, int len)
    {

    // glyph is written from index 0 whatever off is: with off 3 and len 2, unicodes[3..4] go to
    // glyph[0..1]. glyph therefore needs at least len entries.
    short[] glyphCache = fGlyphCache;

    for(int i = 0; i < len; i++) {

        char uc = unicodes[off + i];
        glyph[i] = uc < 256 ? glyphCache[uc] : AWT2ATSUIFont.AWT2QuartzGetGlyphFromUnicode(fQuartzFont_AliasOnFracOn, uc);

    }

    return glyph;
    }

    final short[] getGlyphsFromUnicodes(char[] unicodes, short[] glyph, int len)
    {
        return getGlyphsFromUnicodes(unicodes, glyph,  0, len);
    }

    static int sID; // next unique ID per font
    final int fID;

    public int getPeerID() {
        return fID;
    }

    /**
     * The size is truncated to an index into the 100-slot arrays. An index outside 0 to 99, such
     * as 150, is caught, printed, and returns -1.
     */
    public int getGlyphCache(float fontSize, boolean antialiased) {
        try {
        if(antialiased == true)
         return fAAGLGlyphCache[(int)fontSize];
    else
         return fGLGlyphCache[(int)fontSize];
        } catch(Exception e) {
                System.err.println("fontSize : " + fontSize);
        e.printStackTrace();
        return -1;
    }
    }

    /**
     * The same truncated index is used here, but with no catch, so sizes outside 0 to 99 throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setGlyphCache(float fontSize, int value, int seed, boolean antialiased) {
    if(antialiased == true) {
         fAAGLGlyphCache[(int)fontSize] = value;
         fAAGLGlyphCacheSeed[(int)fontSize] = seed;
        } else {
         fGLGlyphCache[(int)fontSize] = value;
         fGLGlyphCacheSeed[(int)fontSize] = seed;
    }
    }

    /**
     * Each array has one slot per whole point size, from 0 to 99. The Seed arrays are written next
     * to the values in setGlyphCache.
     */
    int fGLGlyphCache[] = new int[100];
    int fGLGlyphCacheSeed[] = new int[100];
    int fAAGLGlyphCache[] = new int[100];
    int fAAGLGlyphCacheSeed[] = new int[100];

    static boolean sAntiAliasedTextOnIsSet;
    static boolean sAntiAliasedTextOn;
    static boolean sAntiAliasedTextThresholdIsSet;
    static int sAntiAliasedTextThreshold;
    static boolean sAntiAliasedGraphicsOnIsSet;
    static boolean sAntiAliasedGraphicsOn;
    public static boolean kUseATSUI;

    /**
     * Builds Metal font specs from the default window font. For example, "Application" at 12 gives
     * "Application-bold-12" for controlFont and "Application-12" for the others. Only properties
     * that are still unset are written.
     */
    static void setSwingMetalFontProps() {

        java.awt.Font windowFont = getDefaultWindowFont();
        final String fontName = windowFont.getName() + "-";
        final String fontSize = "-" + windowFont.getSize();

        AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    if (System.getProperty("swing.plaf.metal.controlFont") == null)
                        System.setProperty("swing.plaf.metal.controlFont", fontName + "bold" + fontSize);
                    if (System.getProperty("swing.plaf.metal.systemFont") == null)
                        System.setProperty("swing.plaf.metal.systemFont", fontName + fontSize);
                    if (System.getProperty("swing.plaf.metal.userFont") == null)
                        System.setProperty("swing.plaf.metal.userFont", fontName + fontSize);
                    if (System.getProperty("swing.plaf.metal.smallFont") == null)
                        System.setProperty("swing.plaf.metal.smallFont", fontName + fontSize);
                    return null;
                }
            }
        );

    }

    /**
     * Prints the cause and stack trace, then rethrows Errors and RuntimeExceptions unchanged;
     * other Throwables are only reported.
     */
    static void reportInitializerError(Throwable e, String cause) {
        System.err.println("Error in static initializer -- " + cause);
        e.printStackTrace(System.err);
        if (e instanceof Error)
            throw (Error) e;
        if (e instanceof RuntimeException)
            throw (RuntimeException) e;
    }

    /**
     * BOLD maps to 1 and ITALIC to 2, so BOLD|ITALIC gives 3.
     */
    private static final short awt2macFace(int style) {
        short rv = 0;

        if((style & java.awt.Font.BOLD) != 0) rv |= 1;
        if((style & java.awt.Font.ITALIC) != 0) rv |= 2;
        return rv;
    }

    /**
     * The reverse of awt2macFace: bit 1 maps to BOLD and bit 2 to ITALIC, and any other bits are
     * dropped.
     */
    static final int mac2awtFace(short face) {
        int rv = 0;

        if( ( face & 1 ) != 0 )
            rv |= Font.BOLD;
        if( ( face & 2 ) != 0 )
            rv |= Font.ITALIC;

        return rv;
    }
}
