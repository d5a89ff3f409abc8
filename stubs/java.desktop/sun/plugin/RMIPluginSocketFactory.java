/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import java.rmi.server.RMISocketFactory;

/** The sockets of the applets' remote calls: plain sockets, through the SOCKS proxy if one is set. */
public class RMIPluginSocketFactory extends RMISocketFactory {

	public Socket createSocket(String host, int port) throws IOException {
		return new Socket(host, port);
	}

	public ServerSocket createServerSocket(int port) throws IOException {
		return new ServerSocket(port);
	}

}
