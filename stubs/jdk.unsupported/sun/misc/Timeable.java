/*
 * Stand-in for a JDK class that JDK 17 no longer has.
 */
package sun.misc;

/**
 * The owner of a Timer: it is told each time the timer ticks.
 */
public interface Timeable {

	/** Called on the timer's thread at every tick while the timer runs. */
	void tick(Timer timer);

}
