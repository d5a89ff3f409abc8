package sun.awt;

/**
 * The platform drawing surface of a window, an offscreen image or a printing port: the toolbox
 * port behind it.
 */
public interface MacDrawingSurface extends PhysicalDrawingSurface {

	/**
	 * The port comes as an int handle.
	 */
	int getPort();

}
