/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.cachescheme;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Installs what a page's applet parameters ask to install ahead of the applet's load: the jars of
 * cache_archive, into the cache that cache_option names (see JarCacheManager).
 */
public class HTMLInstaller {

	public void install(Hashtable atts, URL codeBase) throws AppletInstallationException, EntryNotFoundException, IOException {
		String option = (String) atts.get("cache_option");
		if (option == null)
			return;
		try {
			new JarCacheManager().selectHandler(option).getJarFilesPath((String) atts.get("cache_archive"),
					(String) atts.get("cache_version"), codeBase);
		} catch (InvalidCacheParameterException e) {
			throw new AppletInstallationException(e.getMessage());
		} catch (PluginMutexException | JarCacheException e) {
			throw new EntryNotFoundException(e.getMessage());
		}
	}

}
