package sun.awt;

import java.awt.Rectangle;

/**
 * The platform drawing surface of a window, an offscreen image or a printing port: the toolbox
 * port, device and window behind it, and where it sits in its parent.
 */
public interface MacDrawingSurface extends PhysicalDrawingSurface {

	int getPort();

	int getDevice();

	int getWindow();

	int getWindowID();

	int getConnectionID();

	Rectangle getLocationInParent();

}
