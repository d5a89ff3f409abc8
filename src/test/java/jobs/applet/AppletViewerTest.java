package jobs.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.util.Properties;

import jobs.HostStart;

import org.junit.jupiter.api.Test;

import sun.plugin.ActivatorAppletContext;
import sun.plugin.AppletViewer;
import sun.plugin.protocol.ProxyType;

/**
 * The applet viewer's rules (its run is tried through JavaEmbedding, AddNotifyTest): the code
 * base, code and name come from the parameters; a manual SOCKS proxy setting becomes the
 * properties that Java's sockets read.
 */
class AppletViewerTest extends HostStart {

	/** A context of a page that shows nothing. */
	static class Context extends ActivatorAppletContext {
		public void showStatus(String status) {
		}

		public void showDocument(URL url) {
		}

		public void showDocument(URL url, String target) {
		}
	}

	/** A viewer of the page document with the parameters names[i] = values[i]. */
	static class Viewer extends AppletViewer {
		Viewer(Context context, URL document, String... parameters) {
			super(context);
			setDocumentBase(document);
			// Parameters come as name, value pairs; an odd count throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < parameters.length; i += 2)
				setParameter(parameters[i], parameters[i + 1]);
			initProperties();
		}

		protected String getParameterFromHTML(String name) {
			// No HTML is read, so only the parameters set above count.
			return null;
		}
	}

	@Test
	void findsCodeBaseCodeAndName() throws Exception {
		URL page = new URL("file:/pages/index.html");
		Context context = new Context();
		// A relative codebase resolves against the page's folder, giving file:/pages/classes/ with
		// a trailing slash.
		assertEquals(new URL("file:/pages/classes/"), new Viewer(context, page, "codebase", "classes").getCodeBase());
		// java_codebase beats codebase; "/jars" becomes file:/jars/.
		assertEquals(new URL("file:/jars/"), new Viewer(context, page, "codebase", "classes", "java_codebase", "/jars").getCodeBase());

		// classid beats code, with its "java:" prefix dropped.
		assertEquals("a.B", new Viewer(context, page, "classid", "java:a.B", "code", "C.class").getCode());
		// Without a name, the name is the code without ".class"; an uppercase NAME is still found.
		assertEquals("C", new Viewer(context, page, "code", "C.class").getName());
		assertEquals("D", new Viewer(context, page, "code", "C.class", "NAME", "D").getName());
	}

	@Test
	void setsASocksProxy() {
		Properties saved = System.getProperties();
		Applets.permitAll();
		try {
			// "socks=host:port" is split into the host and port properties.
			AppletViewer.initEnvironment(ProxyType.PROXY_TYPE_MANUAL, "socks=socks.example:1080", "");
			assertEquals("socks.example", System.getProperty("socksProxyHost"));
			assertEquals("1080", System.getProperty("socksProxyPort"));
		} finally {
			// Removed so that later tests run without the security manager.
			System.setSecurityManager(null);
			System.setProperties(saved);
		}
	}
}
