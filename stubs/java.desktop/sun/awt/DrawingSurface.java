/*
 * Stand-in for a JDK class that JDK 17 no longer has.
 */
package sun.awt;

/**
 * Something that can be drawn into directly: it hands out the information about its surface.
 */
public interface DrawingSurface {

	DrawingSurfaceInfo getDrawingSurfaceInfo();

}
