/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import sun.applet.AppletPanel;

/**
 * The context of the applets of one page: it knows their viewers, finds an applet by its name,
 * and keeps the streams the applets share. Showing status and documents is the browser's part,
 * left to subclasses.
 */
public abstract class ActivatorAppletContext implements AppletContext {

	private final Vector<AppletPanel> fViewers = new Vector<>();
	private final Hashtable<String, InputStream> fStreams = new Hashtable<>();

	public void addAppletInContext(AppletPanel viewer) {
		fViewers.addElement(viewer);
	}

	public void removeAppletFromContext(AppletPanel viewer) {
		fViewers.removeElement(viewer);
	}

	/** The applet whose viewer has the name (its getName), or null. */
	public Applet getApplet(String name) {
		synchronized (fViewers) {
			for (AppletPanel viewer : fViewers)
				if (name.equals(viewer.getName()))
					return viewer.getApplet();
		}
		return null;
	}

	/** The applets of the context that are made. */
	public Enumeration<Applet> getApplets() {
		Vector<Applet> applets = new Vector<>();
		synchronized (fViewers) {
			for (AppletPanel viewer : fViewers) {
				Applet applet = viewer.getApplet();
				if (applet != null)
					applets.addElement(applet);
			}
		}
		return applets.elements();
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	/** Keeps stream under key; a null stream drops the key. */
	public void setStream(String key, InputStream stream) {
		if (stream == null)
			fStreams.remove(key);
		else
			fStreams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return fStreams.get(key);
	}

	public Iterator<String> getStreamKeys() {
		return new Vector<>(fStreams.keySet()).iterator();
	}

}
