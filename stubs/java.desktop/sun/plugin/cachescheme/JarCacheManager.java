/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.cachescheme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.jar.JarFile;

/**
 * The caches of an applet's jars, by the page's cache_option. "browser": the browser's cache, that
 * is the applet's class loader, which loads the jars from the code base. "plugin": a folder of the
 * user's (.java/jar_cache in the home folder) that keeps a copy of each jar, fetched again when
 * its cache_version (one per jar, in the order of cache_archive) changes or, without versions,
 * when the jar at the code base is newer than the copy.
 */
public class JarCacheManager {

	/** A cache. */
	public interface Handler {

		/** The local files of the jars, or null when the jars are not kept locally. */
		Vector<File> getJarFilesPath(String archives, String versions, URL codeBase)
				throws InvalidCacheParameterException, PluginMutexException, IOException, JarCacheException;
	}

	/** One fetch into the plug-in's cache at a time. */
	private static final ReentrantLock sLock = new ReentrantLock();

	public Handler selectHandler(String option) throws InvalidCacheParameterException {
		if ("browser".equalsIgnoreCase(option))
			return (archives, versions, codeBase) -> null;
		if ("plugin".equalsIgnoreCase(option))
			return JarCacheManager::getCachedJars;
		throw new InvalidCacheParameterException("cache_option " + option);
	}

	private static Vector<File> getCachedJars(String archives, String versions, URL codeBase)
			throws InvalidCacheParameterException, PluginMutexException, IOException, JarCacheException {
		if (archives == null)
			return null;
		Vector<String> jars = split(archives);
		Vector<String> jarVersions = versions == null ? null : split(versions);
		if (jarVersions != null && jarVersions.size() != jars.size())
			throw new InvalidCacheParameterException("cache_version " + versions + " for cache_archive " + archives);
		try {
			if (!sLock.tryLock(60, TimeUnit.SECONDS))
				throw new PluginMutexException("jar cache");
		} catch (InterruptedException e) {
			throw new PluginMutexException("jar cache");
		}
		try {
			File folder = new File(System.getProperty("user.home"), ".java" + File.separator + "jar_cache");
			folder.mkdirs();
			Vector<File> files = new Vector<>();
			for (int i = 0; i < jars.size(); i++)
				files.addElement(fetch(new URL(codeBase, jars.get(i)), folder,
						jarVersions == null ? null : jarVersions.get(i)));
			return files;
		} finally {
			sLock.unlock();
		}
	}

	/** The copy in folder of the jar at url, fetched when it is missing or out of date. */
	private static File fetch(URL url, File folder, String version) throws IOException, JarCacheException {
		File copy = new File(folder, url.toString().replaceAll("[^A-Za-z0-9.]", "_"));
		File versionFile = new File(copy.getPath() + ".version");
		URLConnection connection = url.openConnection();
		long modified = connection.getLastModified();
		boolean current;
		if (!copy.isFile())
			current = false;
		else if (version != null)
			current = versionFile.isFile() && version.equals(new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8));
		else
			current = modified != 0 && modified <= copy.lastModified();
		if (current)
			return copy;
		File part = new File(copy.getPath() + ".part");
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
			in.transferTo(out);
		}
		try (JarFile jar = new JarFile(part)) {
			// Opens: it is a jar.
		} catch (IOException e) {
			part.delete();
			throw new JarCacheException(url + ": " + e.getMessage());
		}
		Files.move(part.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (modified != 0)
			copy.setLastModified(modified);
		if (version != null)
			Files.write(versionFile.toPath(), version.getBytes(StandardCharsets.UTF_8));
		else
			versionFile.delete();
		return copy;
	}

	private static Vector<String> split(String list) {
		Vector<String> items = new Vector<>();
		StringTokenizer st = new StringTokenizer(list, ",");
		while (st.hasMoreTokens())
			items.addElement(st.nextToken().trim());
		return items;
	}

}
