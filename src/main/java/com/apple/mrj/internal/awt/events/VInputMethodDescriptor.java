package com.apple.mrj.internal.awt.events;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.im.spi.InputMethod;
import java.awt.im.spi.InputMethodDescriptor;
import java.security.AccessController;
import java.util.Locale;

import sun.security.action.GetPropertyAction;

/** Information about and instance of com.apple.mrj.internal.awt.events.VInputMethod
 */
public class VInputMethodDescriptor implements InputMethodDescriptor  {
    /**
     * Static, so every descriptor shares the locale computed by the first one.
     */
    static private Locale locale = null;

    public VInputMethodDescriptor() {
        locale = getSupportedLocale();
    }

    public Locale[] getAvailableLocales() {
        return new Locale[] { locale };
    }

    /**
     * Whether this InputMethod file supports dynamic query of
     * available locales, by means of the <code>getAvailableLocales</code>
     * method.
     *
     * @return <code>true</code> if the list of available locales does not
     * remain constant and will therefore need a refreshed fetch by the
     * caller; <code>false</code> if the list is guaranteed to be constant
     */
    public boolean hasDynamicLocaleList() {
        return false;
    }
    
    private static final String HOST_IME = "System Input Methods";
    
    /**
     * Return a user-visible name for the <code>InputMethod</code> front-end
     * represented by this class.
     * @param inputLocale the locale that the returned name should be usable with
     * @param displayLanguage the locale that the <code>InputMethod</code> front-end's
     * user-visible name is requested in
     * @return a user-visible name for the input method described by this class,
     * localized for displayLanguage, or in some fallback language
     */
    public synchronized String getInputMethodDisplayName(Locale inputLocale,
                                                         Locale displayLanguage)
    {
        String name = HOST_IME;
        // The toolkit's localized name is used only when the display language is the default
        // locale; otherwise the fixed English name.
        if (Locale.getDefault().equals(displayLanguage))
            name = Toolkit.getProperty("AWT.HostInputMethodDisplayName", name);

        return name;
    }

    public Image getInputMethodIcon(Locale inputLocale) {
        return null;
    }

    public InputMethod createInputMethod() throws Exception {
        return new VInputMethod();
    }

    static Locale getSupportedLocale() {
        if (null == locale) {
            String language = AccessController.doPrivileged(
                new GetPropertyAction("user.language", "en"));
            String region = AccessController.doPrivileged(
                new GetPropertyAction("user.region", ""));
            String variant = "";
            // A region like "US_POSIX" splits into region "US" and variant "POSIX".
            int i = region.indexOf('_');
            if (i >= 0) {
                variant = region.substring(i + 1);
                region = region.substring(0, i);
            }
            locale = new Locale(language, region, variant);
        }
        return locale;
    }
}
