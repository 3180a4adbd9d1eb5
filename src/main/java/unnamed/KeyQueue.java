package unnamed;

/**
 * Key presses, key releases and visibility changes waiting for the canvas's frame loop, which
 * hands them to the current screen on its own thread. Screens reach it as game.input.
 */
public final class KeyQueue {
    /**
     * A release event is RELEASE plus the key code. HIDE and SHOW lie outside that range, so post
     * never treats them as releases.
     */
    static final int RELEASE = 1000, HIDE = 2000, SHOW = 2001;
    /** Set when the canvas is hidden: when it shows again the keys held before are let go. */
    public boolean pendingReset;
    private final int[] events = new int[32];
    private int head, count;
    /** One bit per key code held down since its press was queued. */
    private int held;

    synchronized void press(int code) {
        // A code must stay within 0..31. An int shift uses only its low five bits, so code 32
        // would share bit 0 with code 0.
        held |= 1 << code;
        post(code);
    }

    /** Queues an event; a release whose press was let go (see release) is dropped. */
    synchronized void post(int event) {
        if (event > RELEASE && event < HIDE) {
            if ((held & 1 << event - RELEASE) == 0) {
                return;
            }
            held &= ~(1 << event - RELEASE);
        }
        // When 32 events are already waiting, the new one is dropped without notice.
        if (count < events.length) {
            // This is a ring buffer: the slot after the last waiting event wraps to the start of
            // the array.
            events[(head + count++) % events.length] = event;
        }
    }

    /** The next event, 0 when none waits. */
    synchronized int poll() {
        if (count == 0) {
            return 0;
        }
        int event = events[head];
        head = (head + 1) % events.length;
        count--;
        // Held keys are let go when SHOW is handed out, not when it is posted, so releases posted
        // after that are dropped by post.
        if (event == SHOW && pendingReset) {
            pendingReset = false;
            release();
        }
        return event;
    }

    /** Lets go of the keys held now: their releases will not reach a screen. */
    public synchronized void release() {
        held = 0;
    }

    /** Drops every event not handed out yet. */
    public synchronized void clear() {
        head = count = 0;
    }

    /** Drops waiting events and forgets the last key. */
    public void flush() {
        // Not synchronized itself; only the clear step holds the lock.
        clear();
        BaseCanvas.lastKey = 0;
    }
}
