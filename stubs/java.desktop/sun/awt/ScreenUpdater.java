/*
 * Stand-in for a JDK class that JDK 17 no longer has.
 */
package sun.awt;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls back UpdateClients after the delay they ask for, on a thread of its own. A client that
 * asks again before its update is due keeps the earlier of the two times, and is updated once.
 */
public class ScreenUpdater {

	/** The one updater. */
	public static final ScreenUpdater updater = new ScreenUpdater();

	private final Map<UpdateClient, Long> fDue = new HashMap<>();
	private Thread fThread;

	private ScreenUpdater() {
	}

	/** Asks for client.updateClient(null) delay milliseconds from now. */
	public synchronized void notify(UpdateClient client, long delay) {
		long when = System.currentTimeMillis() + delay;
		Long due = fDue.get(client);
		if (due == null || when < due)
			fDue.put(client, when);
		if (fThread == null) {
			fThread = new Thread(this::run, "Screen Updater");
			fThread.setDaemon(true);
			fThread.start();
		}
		notifyAll();
	}

	/** Drops the client's pending update, if any. */
	public synchronized void removeClient(UpdateClient client) {
		fDue.remove(client);
	}

	/** Waits until some client's update is due, takes it off the queue and answers it. */
	private synchronized UpdateClient nextClient() throws InterruptedException {
		while (true) {
			UpdateClient first = null;
			long firstDue = Long.MAX_VALUE;
			for (Map.Entry<UpdateClient, Long> e : fDue.entrySet()) {
				if (e.getValue() < firstDue) {
					first = e.getKey();
					firstDue = e.getValue();
				}
			}
			long now = System.currentTimeMillis();
			if (first == null) {
				wait();
			} else if (firstDue <= now) {
				fDue.remove(first);
				return first;
			} else {
				wait(firstDue - now);
			}
		}
	}

	private void run() {
		try {
			while (true) {
				// The client is called outside the updater's lock, so it may ask again meanwhile.
				UpdateClient client = nextClient();
				try {
					client.updateClient(null);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			synchronized (this) {
				fThread = null;
			}
		}
	}

}
