/*
 * Holder of game options, defaulting to a 10 ms tick, not paused, sound and vibration on, debug
 * off and full screen.
 */
package unnamed;

public final class Settings {

    public Settings() {
        tickMillis = 10L;
        paused = false;
        soundEnabled = true;
        vibrationEnabled = true;
        debugMode = false;
        fullScreen = true;
    }

    public long tickMillis;
    public boolean paused;
    public boolean soundEnabled;
    public boolean vibrationEnabled;
    public boolean debugMode;
    public boolean fullScreen;
}
