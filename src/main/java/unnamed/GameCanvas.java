package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Game globals shared by the screens: state, level, sizes, soft keys, panels, timers.
 */
public class GameCanvas extends BaseCanvas {

    /** Language names for the picker, 0-5 en, fr, de, it, es, ptbr; 6-11 the same in capitals. */
    public static String[] languageLabels = { "English", "Francais", "Deutsch", "Italiano", "Espanol",
        "Portugues", "ENGLISH", "FRANCAIS", "DEUTSCH", "ITALIANO", "ESPANOL", "PORTUGUES" };
    /** The language chosen, as TextRenderer.setLanguage numbers it. */
    public static int currentLanguage;
    /** Carrier build: the start-up screen then hands on flow value 14 (no JAD property sets it). */
    public static boolean carrierMode;
    /** The scrolling message box (help, carrier info); ListView paints it. */
    public final TextBlock messageWidget = new TextBlock();
    /** Level state (GameScreen's table); previousState is the state a pause returns to. */
    public static int state;
    public static int previousState;
    /** Loading step 0..25 of the level, the level 0..7 (8 = the ending), the outer flow sub-step. */
    public static int loadStep;
    public static int level;
    public static int flowStep;
    /** Set when the ending has been seen. */
    public static boolean levelCleared;
    /** Makes the status bar's coin box flash for one frame. */
    public static boolean highlightHud;

    public GameScreen gameScreen;
    public Game gameplay;
    public TileMap tileMap;
    public UnitRoster unitRoster;
    public GameController controller;
    public PathFinder pathFinder;
    public Zone[] zones;
    public Stats stats = new Stats();
    public StageTable stages = new StageTable();
    /** The alarm: every unit chases the player until a token or the continue ends it. */
    public boolean alarmActive;
    /** One-shot messages already shown in this game. */
    public boolean alarmMessageShown;
    public boolean tokenOfferShown;
    public boolean helpShown;

    private final TextBlock messageText = new TextBlock();
    private final Rect messageRect = new Rect();

    /**
     * Resets what a level (re)start or a quit must not carry on: the alarm, the coin flash, and the
     * coins and shop items spent since the level's start (saveProgress).
     */
    public final void restoreProgress() {
        alarmActive = false;
        highlightHud = false;
        // Charges are not put back here; only coins and shop items return to their level-start
        // values.
        stats.coins = stats.savedCoins;
        stats.tokens = stats.savedTokens;
        stats.bonuses = stats.savedBonuses;
        stats.hints = stats.savedHints;
    }

    /** Drops the cached sprite frames of the finished level. */
    public final void unloadFrames() {
        SpriteLoader.clearCache();
    }

    /** Clears what only lasts one level: the charges left and the items bought for it. */
    public final void resetStats() {
        // Coins and the saved copies are left alone, so a later restoreProgress brings back the
        // items held at the level's start.
        stats.charges = 0;
        stats.tokens = 0;
        stats.bonuses = 0;
        stats.hints = 0;
    }

    /** Keeps the coins and shop items as the level's starting point; the coin box flashes to show it. */
    public final void saveProgress() {
        stats.savedCoins = stats.coins;
        stats.savedTokens = stats.tokens;
        stats.savedBonuses = stats.bonuses;
        stats.savedHints = stats.hints;
        // The flash is cleared only by restoreProgress here.
        highlightHud = true;
    }

    public final void showMessage(int textId, SpriteFrame[] font) {
        showMessage(TextRenderer.strings.get(textId), font);
    }

    /** Lays out a centred message box for text; paintMessage draws it. */
    public final void showMessage(String text, SpriteFrame[] font) {
        TextRenderer.renderer.setFont(font);
        // The box is 20 px wider and taller than the text, so 10 px are left on each side;
        // paintMessage draws from +10 to match.
        messageRect.width = Constants.cellSizeA[2];
        messageText.layout(TextRenderer.renderer, text, messageRect.width - 20);
        messageRect.height = messageText.getHeight() + 20;
        // The shift binds looser than the minus, so this is (screenWidth - width) / 2; a 240 px
        // screen and a 200 px box give x = 20.
        messageRect.x = screenWidth - messageRect.width >> 1;
        messageRect.y = screenHeight - messageRect.height >> 1;
    }

    public final void paintMessage(Graphics g, SpriteFrame[] font) {
        drawPanel(g, messageRect.x, messageRect.y, messageRect.width, messageRect.height,
            Constants.frameColorsB, Constants.squareStyle);
        TextRenderer.renderer.setFont(font);
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so every line is centred in the wrap
        // width.
        messageText.drawWrapped(g, messageRect.x + 10, messageRect.y + 10, 17);
    }
    /** The ground tile, drawn at the origin of every map tile without a cell of its own. */
    public static SpriteFrame groundImage;
    public static final int groundId = 8192;
    /** Mini-game score and hit combo; scoring is set after the first correct pick of a round. */
    public static int score, combo, comboTimer;
    public static boolean scoring;
    /** Set once the puzzle's bonus intro (message 73) has been dismissed. */
    public boolean introDone;
    /** Row shown by a mode-1 ListView (one row at a time). */
    public static byte selectedItem;
    /** The grid mini-game starts from an unscrolled view with nothing queued to redraw. */
    public static int viewX, viewY;
    public static boolean redrawPending;

    /**
     * Runs the combo window: a hit within window ms of the last one (comboTimer is zeroed on
     * each hit) keeps the combo going; once the window passes, the combo is lost.
     */
    public static void updateCombo(int dt, short window) {
        // The timer counts up from the last hit. With a 500 ms window and 70 ms frames, the eighth
        // frame reaches 560 and ends the combo.
        comboTimer += dt;
        if (comboTimer >= window) {
            // The timer restarts at 0 once the window runs out, so the next hit starts from a
            // zeroed window.
            comboTimer = 0;
            combo = 0;
            scoring = false;
        }
    }
}
