/*
 * Measures time between tick calls: each tick stores the milliseconds since the previous tick (or
 * since reset) in deltaMillis and counts frames, restarting the count once more than windowMillis
 * (1000) have passed since the window began.
 */
package unnamed;

public final class FrameTimer {

    public FrameTimer() {
        windowMillis = 1000;
        reset();
    }

    public final void reset() {
        frameCount = 0;
        windowStart = System.currentTimeMillis();
        lastTime = windowStart;
        deltaMillis = 0;
    }

    public final void tick() {
        long now = System.currentTimeMillis();
        deltaMillis = (int) (now - lastTime);
        lastTime = now;
        frameCount++;
        if (now - windowStart > (long) windowMillis) {
            frameCount = 0;
            windowStart = now;
        }
    }

    public int deltaMillis;
    private int windowMillis;
    private int frameCount;
    private long windowStart;
    private long lastTime;
}
