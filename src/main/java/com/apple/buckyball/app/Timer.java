package com.apple.buckyball.app;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs its target on the timer thread, the one thread on which all timers fire, once or every
 * interval. A timer is made stopped; <code>start(delay)</code> makes it fire after the delay, and
 * then every interval until it is stopped (an interval of 0 fires once). A timer without a target
 * runs its own <code>run</code>, which a subclass overrides.
 */
public class Timer implements Runnable {
    private Runnable fTarget;
    private final double fInterval;
    private ScheduledFuture fFiring;

    /**
     * volatile: the thread factory writes it on one thread, and startOneShotAndBlock reads it on
     * any.
     */
    private static volatile Thread sThread;
    /**
     * A single thread runs every timer, so a slow target delays all the others.
     */
    private static final ScheduledExecutorService sExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Timer");
            // Daemon, so the timer thread does not keep the JVM running.
            thread.setDaemon(true);
            // Remembered so that startOneShotAndBlock can tell whether it is called on the timer
            // thread.
            sThread = thread;
            return thread;
        }
    });

    /**
     * A stopped timer that fires every <code>interval</code> seconds once started (0 for once),
     * running <code>target</code>, or its own <code>run</code> when that is null.
     */
    public Timer(double interval, Runnable target) {
        fInterval = interval;
        fTarget = target;
    }

    public synchronized void setTarget(Runnable target) {
        fTarget = target;
    }

    public synchronized Runnable getTarget() {
        return fTarget;
    }

    /**
     * Fire after <code>delay</code> seconds, then every interval; starting a running timer starts
     * it again.
     */
    public synchronized void start(double delay) {
        // Cancels any earlier schedule, so a restarted timer has only one.
        stop();
        Runnable firing = new Runnable() {
            public void run() {
                fire();
            }
        };
        // Seconds become whole nanoseconds, truncated: 0.25 gives 250000000.
        long delayNanos = (long)(delay * 1e9);
        long intervalNanos = (long)(fInterval * 1e9);
        // scheduleAtFixedRate rejects a period of 0 or less, so a zero, negative or sub-nanosecond
        // interval fires once.
        if (intervalNanos > 0) {
            fFiring = sExecutor.scheduleAtFixedRate(firing, delayNanos, intervalNanos, TimeUnit.NANOSECONDS);
        }
        else {
            fFiring = sExecutor.schedule(firing, delayNanos, TimeUnit.NANOSECONDS);
        }
    }

    /** Stop firing; a firing under way finishes. */
    public synchronized void stop() {
        if (fFiring != null) {
            // false lets a firing that is already running finish instead of interrupting it.
            fFiring.cancel(false);
            fFiring = null;
        }
    }

    /** Stop the timer and let go of its target. */
    public synchronized void dispose() {
        stop();
        // Once the target is dropped, run does nothing.
        fTarget = null;
    }

    /** Run the target; a timer without a target does nothing here. */
    public void run() {
        // run is not synchronized, so stop and setTarget don't wait for a running target. The
        // getter makes a target set on another thread visible.
        Runnable target = getTarget();
        if (target != null) {
            target.run();
        }
    }

    /** An exception from the target is printed, so that the timer thread and the timer go on. */
    private void fire() {
        try {
            run();
        } catch (Throwable t) {
            System.err.println("Exception thrown from timer:");
            t.printStackTrace(System.err);
        }
    }

    /** Run the target once, on the timer thread, as soon as it is free. */
    public static void startOneShot(Runnable target) {
        // The Timer is not kept, so the caller cannot stop it.
        new Timer(0, target).start(0);
    }

    /**
     * Run the target once on the timer thread, as soon as it is free, and wait until it has run. On
     * the timer thread itself the target runs at once.
     */
    public static void startOneShotAndBlock(Runnable target) {
        // Waiting on the timer thread would block forever, because the queued target could never
        // run there.
        if (Thread.currentThread() == sThread) {
            target.run();
            return;
        }
        // The array is both the flag and the monitor. It is final so the inner class can use it.
        final boolean[] done = { false };
        final Runnable blocked = target;
        startOneShot(new Runnable() {
            public void run() {
                try {
                    blocked.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            // The loop guards against spurious wakeups. After an interrupt the wait simply goes
            // on.
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
