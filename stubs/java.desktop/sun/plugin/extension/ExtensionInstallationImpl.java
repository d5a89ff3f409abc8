/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.extension;

/**
 * Installs the extensions that an applet's jars ask for. It is handed to the JDK's extension
 * dependency mechanism by reflection; JDK 17 has none, so nothing asks it for an extension.
 */
public class ExtensionInstallationImpl {
}
