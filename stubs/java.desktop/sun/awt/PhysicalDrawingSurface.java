/*
 * Stand-in for a JDK class that JDK 17 no longer has.
 */
package sun.awt;

/**
 * The platform's surface behind a DrawingSurfaceInfo; platform types extend it.
 */
public interface PhysicalDrawingSurface {
}
