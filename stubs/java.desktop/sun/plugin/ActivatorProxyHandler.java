/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin;

import java.util.Properties;
import java.util.StringTokenizer;

import sun.plugin.protocol.ProxyHandler;
import sun.plugin.protocol.ProxyType;

/**
 * The proxies of the applets' connections, as the JDK's networking properties. A manual setting
 * is "host:port" for every protocol, or entries "protocol=host:port" (http, https, ftp, socks)
 * separated by ';' or ','; the hosts reached without a proxy are separated the same way. An
 * automatic or browser setting cannot be read here: the connections stay direct.
 */
public class ActivatorProxyHandler implements ProxyHandler, ProxyType {

	private final int fType;
	private final String fProxies;
	private final String fNonProxyHosts;

	public ActivatorProxyHandler(int type, String proxies, String nonProxyHosts) {
		fType = type;
		fProxies = proxies;
		fNonProxyHosts = nonProxyHosts;
	}

	public void setProperties(Properties props) {
		if (fType != PROXY_TYPE_MANUAL || fProxies == null)
			return;
		props.put("javaplugin.proxy.config.type", "manual");
		StringTokenizer st = new StringTokenizer(fProxies, ";,");
		while (st.hasMoreTokens()) {
			String entry = st.nextToken().trim();
			String protocol = null;
			int eq = entry.indexOf('=');
			if (eq >= 0) {
				protocol = entry.substring(0, eq).trim().toLowerCase();
				entry = entry.substring(eq + 1).trim();
			}
			String host = entry;
			String port = null;
			int colon = entry.lastIndexOf(':');
			if (colon >= 0) {
				host = entry.substring(0, colon);
				port = entry.substring(colon + 1);
			}
			if (host.length() == 0)
				continue;
			if (protocol == null) {
				setProxy(props, "http.proxy", host, port);
				setProxy(props, "https.proxy", host, port);
				setProxy(props, "ftp.proxy", host, port);
			} else if (protocol.equals("socks")) {
				setProxy(props, "socksProxy", host, port);
			} else if (protocol.equals("http") || protocol.equals("https") || protocol.equals("ftp")) {
				setProxy(props, protocol + ".proxy", host, port);
			}
		}
		if (fNonProxyHosts != null && fNonProxyHosts.trim().length() > 0) {
			StringBuffer hosts = new StringBuffer();
			StringTokenizer hs = new StringTokenizer(fNonProxyHosts, ";, ");
			while (hs.hasMoreTokens()) {
				if (hosts.length() > 0)
					hosts.append('|');
				hosts.append(hs.nextToken());
			}
			props.put("http.nonProxyHosts", hosts.toString());
			props.put("ftp.nonProxyHosts", hosts.toString());
		}
	}

	private static void setProxy(Properties props, String prefix, String host, String port) {
		props.put(prefix + "Host", host);
		if (port != null && port.length() > 0)
			props.put(prefix + "Port", port);
	}

}
