/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import sun.applet.AppletPanel;

/**
 * What the viewers of one code base share with their class loader: how many viewers use it, the
 * jars already added to it, and whether the local jars were. The lock keeps two viewers from
 * adding jars at once. When the last viewer lets go, the information and the class loader kept
 * for the code base are dropped.
 */
public class ClassLoaderInfo {

	private static final Map<String, ClassLoaderInfo> sInfos = new HashMap<>();

	private final URL fCodeBase;
	private final Set<String> fJars = new HashSet<>();
	private final ReentrantLock fLock = new ReentrantLock();
	private boolean fLocalJarsLoaded;
	private int fReferences;

	private ClassLoaderInfo(URL codeBase) {
		fCodeBase = codeBase;
	}

	/** The information of the viewer's code base, made the first time it is asked for. */
	public static ClassLoaderInfo find(AppletPanel viewer) {
		URL codeBase = viewer.getCodeBase();
		synchronized (sInfos) {
			ClassLoaderInfo info = sInfos.get(String.valueOf(codeBase));
			if (info == null) {
				info = new ClassLoaderInfo(codeBase);
				sInfos.put(String.valueOf(codeBase), info);
			}
			return info;
		}
	}

	public void addReference() {
		synchronized (sInfos) {
			fReferences++;
		}
	}

	/** A viewer lets go; the last one drops the information and the class loader. */
	public void removeReference() {
		synchronized (sInfos) {
			if (--fReferences > 0)
				return;
			if (sInfos.get(String.valueOf(fCodeBase)) == this)
				sInfos.remove(String.valueOf(fCodeBase));
		}
		AppletPanel.flushClassLoader(fCodeBase);
	}

	public void lock() {
		fLock.lock();
	}

	public void unlock() {
		fLock.unlock();
	}

	public synchronized boolean getLocalJarsLoaded() {
		return fLocalJarsLoaded;
	}

	public synchronized void setLocalJarsLoaded(boolean loaded) {
		fLocalJarsLoaded = loaded;
	}

	public synchronized boolean hasJar(String jar) {
		return fJars.contains(jar);
	}

	public synchronized void addJar(String jar) {
		fJars.add(jar);
	}

}
