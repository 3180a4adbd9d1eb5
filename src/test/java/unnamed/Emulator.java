package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import Main.WavesMIDlet;

/**
 * Starts the real MIDlet in-process in MicroEmulator (headless, 240x320 device, system class
 * loader, in-memory RMS) with waves.jad plus extra JAD lines, and drives it with raw key codes.
 */
public class Emulator {
    /** Raw key codes of the emulated phone. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** The picker drops its labels after a choice; a later start in this JVM needs them back. */
    private static final String[] LANGUAGE_LABELS = GameCanvas.languageLabels.clone();

    public final MIDletAccess access;
    public final WavesMIDlet midlet;
    public final BaseCanvas canvas;

    private Emulator(MIDletAccess access) {
        this.access = access;
        midlet = (WavesMIDlet) access.midlet;
        canvas = (BaseCanvas) display().getCurrent();
    }

    /** Starts the game; each extra line ("Key: value") is added to or replaces a line of waves.jad. */
    public static Emulator start(String... jadLines) throws Exception {
        // Must be set before the emulator starts, so that no AWT window is opened.
        System.setProperty("java.awt.headless", "true");
        // Flags startApp only ever sets to true, the flow and the labels carry over between starts in one JVM.
        WavesMIDlet.clientLogoEnabled = false;
        GameFlow.state = 0;
        GameCanvas.level = 0;
        GameCanvas.languageLabels = LANGUAGE_LABELS.clone();
        StringBuilder jad = new StringBuilder();
        // ISO-8859-1 on both read and write keeps every byte of the JAD unchanged.
        for (String line : Files.readAllLines(Paths.get("waves.jad"), java.nio.charset.StandardCharsets.ISO_8859_1)) {
            boolean replaced = false;
            for (String extra : jadLines) {
                // The prefix is the key up to and including ':'. An extra line without ':' gives
                // an empty prefix and so drops every line of waves.jad.
                replaced |= line.startsWith(extra.substring(0, extra.indexOf(':') + 1));
            }
            if (!replaced) {
                jad.append(line).append('\n');
            }
        }
        for (String extra : jadLines) {
            jad.append(extra).append('\n');
        }
        // A fresh file per start, so runs do not share JAD contents.
        File file = File.createTempFile("waves", ".jad");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jad.toString().getBytes("ISO-8859-1"));
        }
        // Kept so the wait below skips the previous test's MIDlet and waits for the new one.
        WavesMIDlet previous = WavesMIDlet.getInstance();
        Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
            "-d", "org/microemu/device/large/device.xml", "Main.WavesMIDlet", "--propertiesjad", file.getPath() });
        final Emulator[] started = new Emulator[1];
        waitUntil(() -> {
            WavesMIDlet m = WavesMIDlet.getInstance();
            MIDletAccess a = m == previous || MIDletBridge.getMIDletContext(m) == null ? null : MIDletBridge.getMIDletAccess(m);
            if (a != null && a.getDisplayAccess() != null && a.getDisplayAccess().getCurrent() instanceof BaseCanvas) {
                started[0] = new Emulator(a);
                // Ready only once the canvas shows a screen. Until then the poll may build an
                // Emulator several times and discard each one.
                return started[0].canvas.current != null;
            }
            return false;
        }, 10000);
        return started[0];
    }

    public DisplayAccess display() {
        return access.getDisplayAccess();
    }

    /** Presses and releases a raw key, as the phone's keypad would. */
    public void key(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        // The pause lets the frame loop handle the key before the next press arrives.
        Thread.sleep(150);
    }

    public void keys(int... keyCodes) throws InterruptedException {
        for (int k : keyCodes) {
            key(k);
        }
    }

    public Screen screen() {
        return canvas.current;
    }

    /** Paints the current screen into a 240x320 image, as the phone would show it. */
    public Image snapshot() {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        return image;
    }

    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha, so results compare with plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    /** True when the emulator has dropped the game (notifyDestroyed). */
    public boolean destroyed() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /**
     * Ends the game as the emulator does on exit: destroyApp stops the frame loop, then the emulator
     * drops the MIDlet (not before the loop has ended: a loop waiting in serviceRepaints would wait
     * for ever once the emulator's event thread is gone).
     */
    public void stop() throws Exception {
        if (!destroyed()) {
            access.destroyApp(true);
        }
        // A null loop means it never started; either way the wait ends.
        waitUntil(() -> canvas.loop == null || !canvas.loop.isAlive(), 5000);
        if (!destroyed()) {
            midlet.notifyDestroyed();
        }
    }

    /** Waits up to ms for the condition; fails the test when it does not come true. */
    public static void waitUntil(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // The condition is always tried once before the deadline is checked, even with ms 0.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + ms + " ms");
            }
            Thread.sleep(20);
        }
    }
}
