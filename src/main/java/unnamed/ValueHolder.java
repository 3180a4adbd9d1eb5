package unnamed;

/**
 * The request a running Screen completes through Screen.setPendingValue: the value it hands back
 * and whether it has been handed back yet. Written by the screen, polled by the canvas loop.
 */
public final class ValueHolder {
    /**
     * Volatile so that the polling loop sees the screen's writes without a lock.
     */
    public volatile int value;
    public volatile boolean ready;
}
