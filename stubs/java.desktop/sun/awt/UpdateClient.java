/*
 * Stand-in for a JDK class that JDK 17 no longer has.
 */
package sun.awt;

/**
 * An object that asks the ScreenUpdater to update it later.
 */
public interface UpdateClient {

	/** Called on the ScreenUpdater's thread when an update asked for is due. */
	void updateClient(Object arg);

}
