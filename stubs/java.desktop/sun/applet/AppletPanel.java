/*
 * Stand-in for a JDK class that JDK 17 no longer has.
 */
package sun.applet;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Panel;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

import sun.plugin.AppletMessageHandler;
import sun.plugin.AppletObjectInputStream;

/**
 * The panel an applet runs in, and the applet's stub. init starts the applet's own thread, in a
 * thread group of its own; sendEvent queues the steps of the applet's life for that thread: load
 * (the class loader of the code base, shared by the panels of that code base, loads the applet's
 * class and the panel makes the applet, or reads the serialized applet), init, start, stop,
 * destroy, dispose and quit, which ends the thread. A step that does not fit the applet's state is
 * skipped; a step that fails puts the panel in the error state and is reported by
 * showAppletException. Status messages go to the applet context.
 */
public abstract class AppletPanel extends Panel implements AppletStub, Runnable {

	/* The steps of sendEvent, and the states of status. */
	static final int APPLET_DISPOSE = 0;
	static final int APPLET_LOAD = 1;
	static final int APPLET_INIT = 2;
	static final int APPLET_START = 3;
	static final int APPLET_STOP = 4;
	static final int APPLET_DESTROY = 5;
	static final int APPLET_QUIT = 6;
	static final int APPLET_ERROR = 7;

	private static final AppletMessageHandler amh = new AppletMessageHandler("appletpanel");

	/** The class loaders of the code bases, by code base. */
	private static final Map<String, AppletClassLoader> sLoaders = new HashMap<>();

	/** The applet's state: the step it last went through (load while it loads), or error. */
	protected int status = APPLET_DISPOSE;

	/** False while the applet was read in serialized: the init step then skips its init. */
	protected boolean doInit = true;

	private final LinkedList<Integer> fQueue = new LinkedList<>();
	private Thread fHandler;
	private Applet fApplet;
	private volatile boolean fLoadStopped;

	protected AppletPanel() {
		setLayout(new BorderLayout());
	}

	/** The applet's class name (with or without ".class"), or null for a serialized applet. */
	public abstract String getCode();

	/** The jars to add to the class loader, separated by commas, relative to the code base. */
	public abstract String getJarFiles();

	/** The resource that holds the serialized applet, or null. */
	public abstract String getSerializedObject();

	/** A new class loader for the code base. */
	protected abstract AppletClassLoader createClassLoader(URL codeBase);

	/** Starts the applet's thread, in a new thread group named after the applet's code. */
	public void init() {
		String name = "applet-" + getCode();
		fHandler = new Thread(new ThreadGroup(name), this, name);
		fHandler.start();
	}

	public Thread getAppletHandlerThread() {
		return fHandler;
	}

	/** Queues the step id (load 1, init 2, start 3, stop 4, destroy 5, dispose 0, quit 6). */
	public void sendEvent(int id) {
		synchronized (fQueue) {
			fQueue.addLast(id);
			fQueue.notifyAll();
		}
	}

	/** The applet's thread: takes the steps in the order they were sent, until quit. */
	public void run() {
		while (true) {
			int id;
			synchronized (fQueue) {
				while (fQueue.isEmpty()) {
					try {
						fQueue.wait();
					} catch (InterruptedException e) {
						// An interrupt meant for a load that is over: wait on.
					}
				}
				id = fQueue.removeFirst();
			}
			if (id == APPLET_QUIT)
				return;
			try {
				handle(id);
			} catch (InterruptedException e) {
				status = APPLET_DISPOSE;
				showAppletStatus("death");
			} catch (Throwable t) {
				status = APPLET_ERROR;
				showAppletException(t);
			}
		}
	}

	private void handle(int id) throws Exception {
		switch (id) {
		case APPLET_LOAD:
			// A step that does not fit the state returns silently here; the JDK panel first shows
			// a status such as notloaded.
			if (status != APPLET_DISPOSE)
				return;
			status = APPLET_LOAD;
			fLoadStopped = false;
			AppletClassLoader loader = getClassLoader(getCodeBase());
			loadJarFiles(loader);
			Applet applet = createApplet(loader);
			if (applet == null) {
				// createApplet gave up, and said so.
				status = APPLET_DISPOSE;
				return;
			}
			if (fLoadStopped) {
				status = APPLET_DISPOSE;
				showAppletStatus("death");
				return;
			}
			fApplet = applet;
			applet.setStub(this);
			applet.setVisible(false);
			add(applet, BorderLayout.CENTER);
			applet.resize(getWidth(), getHeight());
			showAppletStatus("loaded");
			return;
		case APPLET_INIT:
			if (status != APPLET_LOAD && status != APPLET_DESTROY)
				return;
			if (doInit)
				fApplet.init();
			doInit = true;
			status = APPLET_INIT;
			validate();
			showAppletStatus("inited");
			return;
		case APPLET_START:
			if (status != APPLET_INIT && status != APPLET_STOP)
				return;
			fApplet.setVisible(true);
			status = APPLET_START;
			fApplet.start();
			validate();
			showAppletStatus("started");
			return;
		case APPLET_STOP:
			if (status != APPLET_START)
				return;
			status = APPLET_STOP;
			fApplet.setVisible(false);
			fApplet.stop();
			showAppletStatus("stopped");
			return;
		case APPLET_DESTROY:
			if (status != APPLET_STOP && status != APPLET_INIT)
				return;
			status = APPLET_DESTROY;
			fApplet.destroy();
			showAppletStatus("destroyed");
			return;
		case APPLET_DISPOSE:
			if (status != APPLET_DESTROY && status != APPLET_LOAD)
				return;
			status = APPLET_DISPOSE;
			remove(fApplet);
			fApplet = null;
			showAppletStatus("disposed");
			return;
		}
	}

	/** The class loader kept for the code base, made the first time it is asked for. */
	private AppletClassLoader getClassLoader(URL codeBase) {
		String key = String.valueOf(codeBase);
		synchronized (sLoaders) {
			AppletClassLoader loader = sLoaders.get(key);
			if (loader == null) {
				loader = createClassLoader(codeBase);
				sLoaders.put(key, loader);
			}
			return loader;
		}
	}

	/** Forgets the class loader kept for the code base: the next applet from there gets a new one. */
	public static void flushClassLoader(URL codeBase) {
		synchronized (sLoaders) {
			sLoaders.remove(String.valueOf(codeBase));
		}
	}

	/** Adds the jars of getJarFiles to the loader. */
	protected void loadJarFiles(AppletClassLoader loader) throws IOException, InterruptedException {
		String jars = getJarFiles();
		if (jars == null)
			return;
		StringTokenizer st = new StringTokenizer(jars, ",", false);
		while (st.hasMoreTokens()) {
			String jar = st.nextToken().trim();
			if (jar.length() > 0)
				loader.addJar(new URL(getCodeBase(), jar));
		}
	}

	/** Makes the applet: an instance of the class getCode names, else the serialized applet. */
	protected Applet createApplet(AppletClassLoader loader) throws ClassNotFoundException,
			IllegalAccessException, IOException, InstantiationException, InterruptedException {
		String code = getCode();
		if (code != null) {
			if (code.endsWith(".class"))
				code = code.substring(0, code.length() - 6);
			return (Applet) loader.loadClass(code.replace('/', '.')).newInstance();
		}
		String object = getSerializedObject();
		if (object == null)
			throw new InstantiationException(amh.getMessage("nocode"));
		InputStream in = loader.getResourceAsStream(object);
		if (in == null)
			throw new IOException(amh.getMessage("notfound", object));
		try (in) {
			doInit = false;
			return (Applet) new AppletObjectInputStream(in, loader).readObject();
		}
	}

	/** The applet, once made. */
	public Applet getApplet() {
		return fApplet;
	}

	/** Stops a load under way: the applet it makes is dropped. */
	protected void stopLoading() {
		fLoadStopped = true;
	}

	/** Shows status (a message key under "appletpanel", or a message) in the applet context. */
	protected void showAppletStatus(String status) {
		getAppletContext().showStatus(amh.getMessage(status));
	}

	/** Writes msg (a message key under "appletpanel", or a message) to the log, System.out. */
	protected void showAppletLog(String msg) {
		System.out.println(amh.getMessage(msg));
	}

	/** Reports a step that failed: in the status, and in the log. */
	protected void showAppletException(Throwable t) {
		String msg;
		if (t instanceof ClassNotFoundException)
			msg = amh.getMessage("notfound", t.getMessage());
		else
			msg = amh.getMessage("exception", t.toString());
		showAppletStatus(msg);
		showAppletLog(msg);
	}

	public boolean isActive() {
		return status == APPLET_START;
	}

	/** The applet asks for a new size: the panel takes it. */
	public void appletResize(int width, int height) {
		setSize(width, height);
	}

}
