/*
 * Stand-in for a JDK class that JDK 17 no longer has.
 */
package sun.awt;

/**
 * Access to a drawing surface: lock it before drawing into its surface and unlock it after.
 */
public interface DrawingSurfaceInfo {

	/** Readies the surface for drawing; the answer changes when its geometry has changed. */
	int lock();

	void unlock();

	PhysicalDrawingSurface getSurface();

}
