package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Engine canvas: the frame loop, the current Screen, key mapping, the data-resource reader and static drawing helpers.
 */
public class BaseCanvas extends Canvas implements Runnable {

    /** The MIDlet that shows this canvas: for notifyDestroyed and platformRequest. */
    protected MIDlet midlet;
    /** Key and visibility events waiting for the frame loop; screens reach it as game.input. */
    public final KeyQueue input = new KeyQueue();
    /**
     * Guards current between the loop thread and paint; keys are handled under it too, so a paint
     * never sees an event half done.
     */
    private final Object lock = new Object();
    Thread loop;
    /**
     * 3 ends both loops; the field is volatile because setState runs on another thread.
     */
    private volatile int runState;
    private volatile boolean hidden;
    Screen current;

    /** The current data resource read by readByte (SpriteLoader.open and close set it). */
    static byte[] data;
    /**
     * Index of the next byte in data.
     */
    static int dataPos;

    /** Screen size. */
    public static int screenWidth, screenHeight;
    /** Soft keys swapped (JAD Softkey-Reverse). */
    public static boolean softkeysReversed;
    /** The code of the last key handed to a screen. */
    public static int lastKey;
    public static FrameTimer frameTimer = new FrameTimer();
    /** Blink phase in ms, restarted (0) when a cursor moves; blinkOn follows it. */
    public static int cursorStep;
    public static boolean blinkOn = true;

    public BaseCanvas() {
        setFullScreenMode(true);
        // Called here so the screen size is known before the first event.
        sizeChanged(getWidth(), getHeight());
    }

    protected void sizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    /** Runs the screens one after another: the language menu first, then what GameFlow.state picks. */
    public void run() {
        boolean first = true;
        while (runState != 3) {
            // Each screen gets a new request and runs until the screen marks it ready.
            ValueHolder request = new ValueHolder();
            Screen.pendingRequest = request;
            Screen.currentHandler = this;
            Screen screen;
            if (first) {
                screen = new LanguageMenu();
            } else if (GameFlow.state == 11) {
                GameCanvas.state = 1;
                GameCanvas.loadStep = 0;
                screen = new GameScreen();
            } else {
                screen = new MainMenu();
            }
            first = false;
            // Set under the lock so paint never draws a screen that is being switched.
            synchronized (lock) {
                current = screen;
            }
            // Each screen chooses its own full-screen mode.
            setFullScreenMode(screen.settings.fullScreen);
            // A new screen is told it is visible, in the same way as after SHOW.
            screen.onVisibilityChanged(false);
            while (!request.ready && runState != 3) {
                long start = System.currentTimeMillis();
                dispatch(screen, request);
                // Nothing is painted while hidden, or once the screen has finished.
                if (!hidden && !request.ready) {
                    repaint();
                    serviceRepaints();
                }
                // Keeps a steady tick: with tickMillis 50 and a 30 ms frame, it sleeps 20. A late
                // frame still sleeps 1 ms so other threads get a turn.
                long wait = screen.settings.tickMillis - (System.currentTimeMillis() - start);
                try {
                    Thread.sleep(wait > 1 ? wait : 1);
                } catch (InterruptedException e) {
                }
            }
            synchronized (lock) {
                current = null;
            }
            // The screen that leaves loses focus, as on HIDE.
            screen.onFocusChanged(false);
            Screen.pendingRequest = null;
        }
    }

    /** Hands the queued keys and visibility changes to the screen, on the loop's thread. */
    private void dispatch(Screen screen, ValueHolder request) {
        int event;
        // Stops once the screen is done, so the events still queued go to the next screen.
        while (!request.ready && (event = input.poll()) != 0) {
            synchronized (lock) {
                // Focus is dropped before the screen hears it is hidden, which is the true flag.
                if (event == KeyQueue.HIDE) {
                    screen.onFocusChanged(false);
                    screen.onVisibilityChanged(true);
                } else if (event == KeyQueue.SHOW) {
                    screen.onVisibilityChanged(false);
                } else if (event > KeyQueue.RELEASE) {
                    screen.onKeyReleased(event - KeyQueue.RELEASE);
                } else {
                    // Only presses set lastKey.
                    lastKey = event;
                    screen.onKeyPressed(event);
                }
            }
        }
    }

    protected void paint(Graphics g) {
        // The first paint starts the loop.
        start();
        synchronized (lock) {
            g.setClip(0, 0, screenWidth, screenHeight);
            if (current instanceof Callback) {
                ((Callback) current).paint(g);
            } else if (current != null) {
                current.paintContent(g);
            }
        }
    }

    /** Starts the frame loop once; not in the constructor, since startApp sets the JAD flags after it. */
    private synchronized void start() {
        // Starts at most once, and never after runState 3.
        if (loop == null && runState != 3) {
            (loop = new Thread(this)).start();
        }
    }

    public void showNotify() {
        start();
        // The hidden flag makes each HIDE get exactly one SHOW.
        if (hidden) {
            hidden = false;
            input.post(KeyQueue.SHOW);
        }
    }

    public void hideNotify() {
        if (!hidden) {
            hidden = true;
            input.pendingReset = true;
            input.post(KeyQueue.HIDE);
        }
    }

    /**
     * 3 stops the frame loop (the MIDlet is being destroyed); the interrupt wakes a loop that waits
     * in serviceRepaints for a display that is already gone.
     */
    public void setState(int state) {
        runState = state;
        if (state == 3 && loop != null) {
            loop.interrupt();
        }
    }

    /** Ends the game from its own menu. */
    void exit() {
        setState(3);
        midlet.notifyDestroyed();
    }

    /** Opens a URL on the phone; ends the game first when the phone asks for that. */
    void openUrl(String url) {
        try {
            // platformRequest returns true when the MIDlet has to exit before the request can be
            // carried out.
            if (midlet.platformRequest(url)) {
                exit();
            }
        } catch (ConnectionNotFoundException e) {
        }
    }

    /**
     * Maps a raw key to the code screens test: game actions UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8;
     * digits 16..25; left soft key 27, right 29 (swapped when softkeysReversed); 0 for others.
     */
    private int keyCode(int key) {
        if (key >= KEY_NUM0 && key <= KEY_NUM9) {
            // KEY_NUM0 is 48, so digits become 16..25.
            return key - 32;
        }
        if (key == -6 || key == -7) {
            // The != flips the result when the soft keys are swapped: -6 gives 27 normally and 29
            // reversed.
            return (key == -6) != softkeysReversed ? 27 : 29;
        }
        int action;
        try {
            action = getGameAction(key);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        return action == UP || action == LEFT || action == RIGHT || action == DOWN || action == FIRE ? action : 0;
    }

    protected void keyPressed(int key) {
        int code = keyCode(key);
        // 0 is never queued, because 0 from poll means the queue is empty.
        if (code != 0) {
            input.press(code);
        }
    }

    protected void keyReleased(int key) {
        int code = keyCode(key);
        if (code != 0) {
            input.post(code + KeyQueue.RELEASE);
        }
    }

    /** Next byte (0..255) of the current data resource. */
    static int readByte() {
        // The mask reads bytes as unsigned.
        return data[dataPos++] & 0xFF;
    }

    static boolean readBoolean() {
        return readByte() != 0;
    }

    /**
     * A panel: 1-px rings from colors[0] inwards, the last colour filling the inside; -1 skips a
     * ring or leaves the inside empty. Style roundedStyle rounds the corners (buttons).
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int[] colors, byte style) {
        int arc = style == Constants.roundedStyle ? 6 : 0;
        int last = colors.length - 1;
        for (int i = 0; i < last; i++) {
            if (colors[i] != -1) {
                g.setColor(colors[i]);
                // Ring i is inset i px on every side. drawRoundRect covers width + 1 px, so w 20
                // and i 1 draws 18 px wide.
                g.drawRoundRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i, arc, arc);
            }
        }
        if (colors[last] != -1) {
            g.setColor(colors[last]);
            // With three colours, two rings are drawn and the fill starts 2 px in, w - 4 wide.
            g.fillRoundRect(x + last, y + last, w - 2 * last, h - 2 * last, arc, arc);
        }
    }

    /** Soft-key labels: text ids for the left and right key, -1 for none; swapped with softkeysReversed. */
    public static void drawSoftKeys(Graphics g, int left, int right) {
        if (softkeysReversed) {
            int swap = left;
            left = right;
            right = swap;
        }
        // The caller's font is saved and restored.
        SpriteFrame[] font = TextRenderer.currentFont;
        TextRenderer.renderer.setFont(TextRenderer.titleFont);
        if (left != -1) {
            drawSoftKey(g, TextRenderer.strings.get(left), false);
        }
        if (right != -1) {
            drawSoftKey(g, TextRenderer.strings.get(right), true);
        }
        TextRenderer.renderer.setFont(font);
    }

    /** Height of a soft-key plate: a line of the title font, plus 2. */
    static int softKeyHeight() {
        return TextRenderer.titleFont[0].frameHeight + 2;
    }

    /** One soft-key label on a button plate in the bottom corner, readable on any background. */
    private static void drawSoftKey(Graphics g, String label, boolean right) {
        // 4 px of padding on each side of the label.
        int w = TextRenderer.renderer.stringWidth(label) + 8;
        int h = softKeyHeight();
        int x = right ? screenWidth - w : 0;
        drawPanel(g, x, screenHeight - h, w, h, Constants.frameColorsA, Constants.squareStyle);
        TextRenderer.renderer.drawString(g, label, x + 4, screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
    }

    /** The "go on" mark under a message box, on the confirm key's side; it blinks unless steady. */
    public static void drawFooter(Graphics g, boolean steady) {
        if (steady || blinkOn) {
            SpriteFrame[] font = TextRenderer.currentFont;
            TextRenderer.renderer.setFont(TextRenderer.bodyFont);
            if (softkeysReversed) {
                // The mark goes in the confirm key's corner, which is the right one when the keys
                // are swapped.
                TextRenderer.renderer.drawString(g, " >>", screenWidth - 4, screenHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                TextRenderer.renderer.drawString(g, " >>", 4, screenHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
            }
            TextRenderer.renderer.setFont(font);
        }
    }

    /** Advances the blink phase by the frame's milliseconds. */
    public static void updateBlink(int deltaMillis) {
        cursorStep += deltaMillis;
        // An 800 ms cycle that is on for the first 500: cursorStep 600 is off, 850 is on.
        blinkOn = cursorStep % 800 < 500;
    }

    /** Two paragraphs of text as one. */
    public static String join(String first, String second) {
        return first + "\n\n" + second;
    }

    /** Outline of exactly w x h pixels. */
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        // drawRect covers width + 1 px, hence w - 1.
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
        g.drawRoundRect(x, y, w - 1, h - 1, arcW, arcH);
    }

    /** Shades the area from the top left at half strength in the current colour. */
    public static void fillArea(Graphics g, int w, int h) {
        int[] row = new int[w];
        // Alpha 0x80 over the RGB colour: red 0xFF0000 gives 0x80FF0000.
        int argb = 0x80000000 | g.getColor();
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int y = 0; y < h; y++) {
            // One row is reused for every line, so only w ints are allocated, not w x h.
            g.drawRGB(row, 0, w, 0, y, w, 1, true);
        }
    }

    public static void drawImageAt(Graphics g, Image image, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }
}
