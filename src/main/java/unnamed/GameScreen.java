/*
 * Runs one level of the game on the shared GameCanvas. It loads the level in numbered steps while
 * drawing a progress bar, then drives everything through the integer GameCanvas.state, which
 * paint, updateState, renderFrame and onKeyPressed each switch on. Key handlers only change state
 * numbers and flags; the next paint call measures the frame time, advances the play clock, updates
 * the current state and redraws it. Level objects such as the tile map, player, unit roster, path
 * movers and controller live on the GameCanvas; loadStage builds them and releaseResources frees
 * them. After play come a results strip, a countdown bar and a charge-collecting phase, then
 * either an animated summary with falling coin tokens or, on the last level, an ending banner,
 * before control returns through GameFlow.state.
 */
package unnamed;

import Main.WavesMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screen subclass whose visibility callback pauses the level. The constructor casts
 * Screen.currentHandler to GameCanvas, so that handler must already be the game canvas when an
 * instance is created.
 */
public final class GameScreen extends Screen
    implements Callback {

    /**
     * Shared canvas that holds the level objects (tileMap, gameplay, unitRoster, controller,
     * pathFinder, zones, stats) which every phase here reads and replaces.
     */
    GameCanvas game;

    /**
     * Loading percentage, computed as loadStep * 100 / 25 and capped at 100; reaching 100 ends
     * loading and picks the level's first state.
     */
    private byte loadProgress;

    /**
     * Pause-menu list, built at load step 3. It is static, and its cellRect and spareRect sizes
     * are also borrowed to lay out the unit panel, results and countdown buttons, so it must exist
     * before any of those panels is drawn.
     */
    public static ListView menuList;

    /**
     * Page of the pause menu being shown: 0 is the main list, 1 and 3 are single confirm texts, 2
     * is the scrolling message. Up, down and confirm keys branch on it.
     */
    private byte menuIndex;

    /**
     * Icon used in the unit panel: 6 selects hudIcons[7], while 1 to 4 index summaryIcons and come
     * from the unit's pickIndex in prepareUnit.
     */
    private byte unitFrame;

    /**
     * Highlighted unit-panel button, kept in 0..optionCount-1 by wrap-around; pinned to 1 while
     * the buy price is above the coins held.
     */
    private byte menuCursor;

    /**
     * Number of unit-panel buttons: 1 for kinds 2 and 3, 2 for every other kind.
     */
    private byte optionCount;

    /**
     * Status-bar sprites loaded at load step 6. Index 7 is also the icon on the countdown panel,
     * the charge counter and the kind 2 unit panel.
     */
    public SpriteFrame[] hudIcons;

    /**
     * Unit last chosen with the select key. Charge collection and purchases act on it, and
     * endAlarm hands it back to the roster unless its status is 3.
     */
    Character selectedUnit;

    /**
     * Whole seconds of play time; paint splits it into hours, minutes and seconds on the stats
     * object every counted frame.
     */
    private long elapsedSeconds;

    /**
     * Milliseconds below one second still waiting to carry into elapsedSeconds; at most one second
     * carries per frame.
     */
    private long elapsedMillis;

    /**
     * Zero-padded clock parts rebuilt by every drawClock call, together with timeText below.
     */
    private String hoursText = "";

    private String minutesText = "";

    private String secondsText = "";

    private String timeText = "";

    /**
     * Path movers created at load step 7, one entry per stage item; the same objects are also
     * added to the tile map. Suspend, alarm, alert and route-restart loops walk this list.
     */
    public Vector units;

    /**
     * Set when the countdown bar completes, or by key 16 while WavesMIDlet.cheatEnabled is on.
     * Once set, the status bar shows the charge counter and state 4 ends the level when charges
     * reach zero.
     */
    private boolean finished;

    /**
     * Counts updates while the alarm is on and wraps at 100; the red border is drawn on frames
     * where it is a multiple of 4.
     */
    private int frameCounter;

    /**
     * Alert result from the previous updateAlert call, kept so the roster mode is only switched
     * when the result flips.
     */
    private boolean alertActive;

    /**
     * Centered panel box shared by the results strip and the countdown; whichever of the two
     * starts later sets it.
     */
    private Rect panelRect = new Rect();

    /**
     * Horizontal pixels between icons and separators in the results row.
     */
    private byte gap = 4;

    /**
     * Left edge of the results icon row, chosen so the whole row is centered on screen.
     */
    private short iconStartX;

    /**
     * Top of the results icons, one line spacing below the panel top.
     */
    private short iconRowY;

    /**
     * Y of the separator icons, which centers them on the height of summaryIcons[3].
     */
    private short separatorY;

    /**
     * Which of the four result marquees is playing; it stops at 3 once all have finished.
     */
    private short resultIndex;

    /**
     * Milliseconds per step, reused by three phases: 100 for the results strip, 150 for the
     * countdown, and a per-frame table value for the ending.
     */
    private short stepDuration;

    /**
     * Time gathered toward stepDuration; it returns to zero each time a step is taken.
     */
    private short stepElapsed;

    /**
     * Vertical offset of the result marquees from the icon row; set to -8 so they sit above the
     * icons.
     */
    private short marqueeOffsetY;

    /**
     * True after the fourth result marquee is done; only then does the confirm button appear and
     * respond.
     */
    private boolean resultsDone;

    /**
     * Four marquees drawn over the result icons, started one after another.
     */
    private Marquee[] resultMarquees;

    /**
     * Left edge and top of the wrapped text block on the results and countdown panels (with labelY
     * below).
     */
    private short labelX;

    private short labelY;

    /**
     * Y of the countdown icon, centered between the panel top and the track.
     */
    private short countdownIconY;

    /**
     * Panel sprites loaded at load step 18, only on level 2 and above, and only if not loaded
     * already.
     */
    public SpriteFrame[] panelSprites;

    /**
     * Scripted dialog created at load step 17. In state 16 its state number decides the text, the
     * bars and the coin drop that are drawn and updated.
     */
    private StageDialog stageDialog;

    public boolean introEnabled;

    /**
     * Whether the play clock keeps running while state 16 shows the dialog; paint stops the clock
     * in state 16 when it is false.
     */
    private boolean dialogCountsTime;

    /**
     * When set, choosing the second unit-panel option first opens dialog page 13 instead of the
     * controller.
     */
    public boolean puzzleHelpPending;

    /**
     * When set, selecting a kind 1 unit opens dialog page 15 once; selectUnit clears it so later
     * selections go straight to the controller.
     */
    public boolean gridHelpPending;

    /**
     * Ending banner animation, created by loadEndingAssets and freed by unloadEndingAssets.
     */
    private Banner banner;

    /**
     * Top of the banner, placed so the banner's bottom edge meets the screen bottom.
     */
    private short bannerY;

    /**
     * Current ending frame; tickEnding holds it at trackSteps - 1, which doubles as the last-frame
     * test for keys and text.
     */
    private short bannerStep = 0;

    public boolean hasWeapon;

    public boolean hasWeaponBonus;

    /**
     * Font used for the blinking text during the ending frames, loaded with the banner.
     */
    private static SpriteFrame[] endingFont;

    /**
     * Stage entry for the current level: its count sizes the stat targets at load step 5 and its
     * items become path movers at load step 7.
     */
    private ChunkList currentStage;

    /**
     * Shared sprite sheet from load step 6; the bounds of frame 6 place every summary and result
     * marquee.
     */
    public Sprite2 spriteSheet;

    private SpriteFrame[] spriteParts;

    private ShopMenu shopMenu;

    /**
     * Phase of the level summary, 0 to 14. drawSummary reveals more panels as it grows, and the
     * summary keys only act once it reaches 14.
     */
    private byte summaryStep;

    /**
     * Fixed-point distance carried from frame to frame, so slides move whole pixels without
     * dropping the fraction.
     */
    private int slideAccum;

    /**
     * Milliseconds since the last row tick in the summary; compared with stepInterval.
     */
    private int stepTimer;

    /**
     * Milliseconds between summary row ticks, set to 150 by startSummary.
     */
    private int stepInterval;

    /**
     * Current top of the sliding main summary panel; starts 20 px below the screen and moves up to
     * mainRect.y before step 1 begins.
     */
    private short panelY;

    /**
     * Slide speed in fixed point per millisecond; startSummary sets 0.8, so a 50 ms frame moves a
     * panel 40 px.
     */
    private int slideSpeed;

    /**
     * Current top of the summary title; starts above the screen and slides down to titleRect.y.
     */
    private short titleY;

    /**
     * Current x of summary row 0. Rows 0 to 4 start 20 px right of the screen and slide left to
     * rowRect.x; rowX5, the footer, slides to footerRect.x.
     */
    private short rowX0;

    /**
     * Row ticks since row 0 arrived; each value reveals one more element of that row, and the same
     * holds for rowHits1 to rowHits4.
     */
    private short rowHits0;

    private short rowX1;

    private short rowHits1;

    private short rowX2;

    private short rowHits2;

    private short rowX3;

    private short rowHits3;

    private short rowX4;

    private short rowHits4;

    private short rowX5;

    /**
     * Summary sprites loaded on demand from one resource by several paths. Indices 0 to 4 are row
     * icons, 5 marks a payout, 6 is the falling token and 7 the results separator. Several
     * handlers drop the reference so it is loaded again when next needed.
     */
    public SpriteFrame[] summaryIcons;

    /**
     * Final position of the main summary panel; startSummary replaces it and clearSummaryData
     * nulls it, so it is only valid between those calls.
     */
    private Rect mainRect = new Rect();

    /**
     * Final position of the summary title, centered horizontally and straddling the top edge of
     * the main panel.
     */
    private Rect titleRect = new Rect();

    /**
     * Final position of the footer panel that holds the running coin total.
     */
    private Rect footerRect = new Rect();

    /**
     * Size and target x of the four stat rows; rowRect.y is the top of row 0.
     */
    private Rect rowRect = new Rect();

    /**
     * Vertical gap between summary rows: height / 3 + height / 7, for example 7 + 3 = 10 for a 21
     * px button.
     */
    private int rowGap;

    /**
     * Inner padding of the summary panel in pixels; startSummary sets 4.
     */
    private int margin;

    /**
     * Right limit for row icons, and the x rows slide to: the panel's right edge less two margins
     * and one row width.
     */
    private int maxX;

    /**
     * Last clock text from drawClock in "HH : MM : SS" form. Summary row 0 shows it, and because
     * the status bar is not drawn in state 12 it keeps the final play time.
     */
    private String statusText;

    /**
     * Coins earned per stat in the summary (with payout1 to payout3 below); each stays zero unless
     * its stat went below zero.
     */
    private int payout0;

    private int payout1;

    private int payout2;

    private int payout3;

    /**
     * Offsets of a row's marquee and payout icon: the x values are absolute, the y values are
     * added to each row's top.
     */
    private int marqueeX;

    private int marqueeY;

    private int coinIconX;

    private int coinIconY;

    /**
     * Anchor of the "$" total text inside the footer panel.
     */
    private int totalX;

    private int totalY;

    /**
     * Total shown in the footer, raised by tokenValue per dropped token and finally set to the
     * real coin count.
     */
    private int totalValue;

    /**
     * Every summary token in creation order, drawn each frame from step 13 on.
     */
    private Slot[] tokens;

    /**
     * Tokens not yet released; one is released per frame during step 13.
     */
    private int remainingTokens;

    /**
     * Total tokens created; step 13 ends once placedCount reaches it.
     */
    private int totalTokens;

    /**
     * Tokens grouped by stack row; within a row index 0 is the highest token and the last index
     * the lowest.
     */
    private Slot[][] tokenGrid;

    /**
     * Token capacity of each of the six stack rows, copied from the layout table.
     */
    private int[] gridCounts = new int[6];

    /**
     * Tokens still waiting per row; step 13 skips rows that reach zero.
     */
    private int[] gridLeft = new int[6];

    /**
     * Coins each token adds to the shown total: the coin count divided by the number of tokens.
     */
    private int tokenValue;

    /**
     * Tokens that have landed; counted as each falling token reaches its landing y.
     */
    private int placedCount;

    /**
     * One marquee per payout row, played only when that row's payout is zero.
     */
    private Marquee[] barMarquees;

    /**
     * Milliseconds toward the next blink of the token icon while the alarm is on.
     */
    private int blinkTimer;

    /**
     * 0 or 1, flipped every 100 ms during the alarm; it is added to sprite frame 9 to animate the
     * token icon.
     */
    private byte blinkState;

    /**
     * Left edge and top of the countdown bar area; the track sits below it.
     */
    private int barX;

    private int barTop;

    /**
     * Position and size of the countdown track background (with the three fields below).
     */
    private int trackX;

    private int trackY;

    private int trackWidth;

    private int trackHeight;

    /**
     * Countdown step reached, held at trackSteps - 1 when done.
     */
    private int trackIndex;

    /**
     * Step count of the countdown track; startEnding reuses it as the banner's frame count.
     */
    private int trackSteps;

    /**
     * Pixels the filled track grows per countdown step.
     */
    private int trackStepPx;

    /**
     * True once the countdown has stepped past its last step; it swaps the bar for the done text
     * and enables the confirm key.
     */
    private boolean trackDone;

    /**
     * Filled portion of the countdown track; its width grows by trackStepPx per step.
     */
    private Rect trackRect = new Rect();

    /**
     * Milliseconds passed to updateState this frame; zero in the pause menu.
     */
    private int frameTicks;

    /**
     * Flags the game as running and registers this screen on the canvas, so other code can reach
     * it through game.gameScreen.
     */
    public GameScreen() {
        GameState.inGame = true;
        game = (GameCanvas) Screen.currentHandler;
        game.gameScreen = this;
        new Animator();
    }

    /**
     * Clears held-direction flags on the player and the scroll flags on the map. onKeyReleased
     * ignores states 1 and 2, so a key released during pause or while hidden would otherwise stay
     * held once play resumes.
     */
    private void resetKeyFlags() {
        if (game.gameplay != null) {
            game.gameplay.leftHeld = false;
            game.gameplay.rightHeld = false;
            game.gameplay.upHeld = false;
            game.gameplay.downHeld = false;
        }
        if (game.tileMap != null) {
            game.tileMap.scrollLeft = false;
            game.tileMap.scrollRight = false;
            game.tileMap.scrollUp = false;
            game.tileMap.scrollDown = false;
        }
    }

    /**
     * Called with true when the screen is hidden; the frame timer is reset so the hidden time does
     * not arrive as one huge frame delta.
     */
    public final void onVisibilityChanged(boolean hidden) {
        GameCanvas.frameTimer.reset();
        resetKeyFlags();

        // Loading, the ending, the shop, the summary and state 6 are left as they are; every other
        // state drops into the pause menu.
        if (hidden
            && GameCanvas.state != 1
            && GameCanvas.state != 25
            && GameCanvas.state != 15
            && GameCanvas.state != 12
            && GameCanvas.state != 6) {
            enterPause();
        }
    }

    /**
     * Focus changes need no handling here; pausing is done through visibility.
     */
    public final void onFocusChanged(boolean focused) {
    }

    // Performs one step of the level loading sequence.
    private void loadStage() {
        // Step 1 frees whatever a previous run left, which matters because retrying sets loadStep
        // back to 0 and reloads the same screen.
        if (GameCanvas.loadStep == 1) {
            releaseResources();
            return;
        }

        if (GameCanvas.loadStep == 2) {
            return;
        }

        // Step 3 builds the pause list: the background and title are centered horizontally and the
        // background also vertically, while cell and spare rects take the button size.
        if (GameCanvas.loadStep == 3) {
            (menuList = new ListView(game)).allocate(4);
            ListView listView = menuList;
            listView.backgroundRect = new Rect();
            listView.backgroundRect.width = Constants.bannerSize[2];
            listView.backgroundRect.height = Constants.bannerSize[3];
            listView.titleRect.width = Constants.cellSizeB[2];
            listView.titleRect.height = Constants.cellSizeB[3];
            listView.backgroundRect.x = (GameCanvas.screenWidth
                - listView.backgroundRect.width) >> 1;
            listView.backgroundRect.y = (GameCanvas.screenHeight
                - listView.backgroundRect.height) >> 1;
            listView.cellRect = new Rect();
            listView.spareRect = new Rect();
            listView.cellRect.width = Constants.buttonSize[2];
            listView.cellRect.height = Constants.buttonSize[3];
            listView.spareRect.width = Constants.buttonSize[2];
            listView.spareRect.height = Constants.buttonSize[3];
            listView.titleRect.x = (GameCanvas.screenWidth
                - listView.titleRect.width) >> 1;
            listView.cellRect.x = 0;
            listView.cellRect.y = 0;
            return;
        }

        // Step 4 loads the tile map and reads the unit file: an int slot count, that many slot
        // values, a unit count, then per unit a tile index, a kind and one value, weight, symbol
        // triple per slot.
        if (GameCanvas.loadStep == 4) {
            currentStage = (ChunkList) game.stages.entries.elementAt(GameCanvas.level);
            game.tileMap = new TileMap();
            game.tileMap.load(Constants.levelMapIds[GameCanvas.level]);

            game.unitRoster = new UnitRoster(game);
            UnitRoster roster = game.unitRoster;
            TileMap tiles = game.tileMap;
            roster.tileMap = tiles;
            // Bit per slot for the first five slots: a unit whose slot 2 holds a positive value
            // gets flags |= 4.
            int[] flagBits = { 1, 2, 4, 8, 16 };
            SpriteLoader.open(Constants.unitFileIds[GameCanvas.level]);
            int slotCount = DataReader.readInt();
            // Releases any slot map left from earlier so a reload does not keep two.
            if (roster.slotMap != null) {
                roster.slotMap.release();
                roster.slotMap = null;
            }
            roster.slotMap = new ScreenBuffer(slotCount);
            for (int slotIdx = 0; slotIdx < slotCount; slotIdx++) {
                int slotValue = DataReader.readInt();
                roster.slotMap.slotValues[slotIdx] = slotValue;
            }
            int unitCount = DataReader.readInt();
            for (int unitIdx = 0; unitIdx < unitCount; unitIdx++) {
                Character unit = new Character();
                int tileIndex = DataReader.readInt();
                int kind = DataReader.readInt();
                Sprite tileSprite = tiles.tiles[tileIndex];
                unit.tileIndex = (short) tileIndex;
                unit.owner = tiles.tiles[tileIndex];
                unit.slotMap = roster.slotMap;
                unit.values = new int[slotCount];
                unit.weights = new int[slotCount];
                unit.symbols = new byte[slotCount];
                // Kind 2 (a charge) starts not yet shown (status 4); every other kind starts
                // active (status 1).
                unit.kind = (byte) kind;
                // A unit's start status depends only on its kind.
                if (unit.kind == 2) {
                    unit.status = 4;
                }
                else {
                    unit.status = 1;
                }
                unit.health = 0;
                unit.energy = 0;
                // Called after the kind and status are set, so the timer can use them.
                unit.updateTimer();
                unit.center = tileSprite.center;
                for (int valueIdx = 0; valueIdx < slotCount; valueIdx++) {
                    int value = DataReader.readInt();
                    int weight = DataReader.readInt();
                    int symbol = DataReader.readInt();
                    unit.symbols[valueIdx] = (byte) symbol;
                    // Only slots 0 to 4 with a positive value set a flag bit and store value and
                    // weight; the symbol is stored for every slot.
                    if (value > 0 && valueIdx < 5) {
                        int flag = flagBits[valueIdx];
                        unit.flags |= flag;
                        unit.values[valueIdx] = value;
                        unit.weights[valueIdx] = weight;
                    }
                }
                roster.units.addElement(unit);
            }
            // The sprite cache is cleared before the slot map sprites load.
            SpriteLoader.clearCache();
            ScreenBuffer slotMap = roster.slotMap;
            slotMap.parts = SpriteLoader.loadSprites(12289);
            slotMap.sprites = SpriteLoader.loadSprite2(12288);
            slotMap.sprites.setParts(slotMap.parts);
            // Frame 9's bounds become the box that renderFrame uses to place the blinking token
            // icon in the bottom corner.
            slotMap.box = new Rect(
                slotMap.sprites.getBounds(9).x,
                slotMap.sprites.getBounds(9).y,
                slotMap.sprites.getBounds(9).width,
                slotMap.sprites.getBounds(9).height
            );
            game.unitRoster.selected = null;
            // Zones are built from the newly loaded tile map, so this must come after the map load
            // above.
            buildZones();
            return;
        }

        // Step 5 sets the stat targets from the stage size n: stat0 5n, stat1 3n, stat3 2n, stat2
        // n, with copies in statMax and n charges. For n = 4 that gives 20, 12, 8 and 4.
        if (GameCanvas.loadStep == 5) {
            finished = false;
            int stageSize = currentStage.count;
            Stats stats;
            (stats = game.stats).statMax = new int[5];
            stats.hours = 0;
            stats.minutes = 0;
            stats.seconds = 0;
            stats.stat0 = stageSize * 5;
            stats.stat1 = stageSize * 3;
            stats.stat3 = stageSize << 1;
            stats.stat2 = stageSize;
            stats.statMax[0] = stats.stat0;
            stats.statMax[1] = stats.stat1;
            stats.statMax[2] = stats.stat3;
            stats.statMax[3] = stats.stat2;
            stats.statMax[4] = stageSize;
            game.stats.charges = stageSize;
            game.restoreProgress();
            return;
        }

        // Step 6 loads the status-bar icons and the shared sprite sheet, then builds the path
        // finder over the loaded map.
        if (GameCanvas.loadStep == 6) {
            hudIcons = SpriteLoader.loadSprites(52224);
            spriteSheet = SpriteLoader.loadSprite2(15360);
            spriteParts = SpriteLoader.loadSprites(15361);
            spriteSheet.setParts(spriteParts);
            game.pathFinder = new PathFinder(game.tileMap);
            return;
        }

        // Step 7 creates the player. The positions table has eight entries, one start tile per
        // level, so the level must be 0 to 7.
        if (GameCanvas.loadStep == 7) {
            int[] positions = new int[] {
                84, 112, 142, 154, 112, 98, 138, 115
            };
            game.gameplay = new Game(this);
            Game gameplay = game.gameplay;
            TileMap tiles = game.tileMap;
            gameplay.banner = new Banner();
            gameplay.banner.loadPanel(13312);
            gameplay.banner.loadSheet(13313);
            gameplay.attachMap(tiles);
            gameplay.setOffset(Constants.offsetX, Constants.offsetY);
            // Player speed is parsed into the fixed-point format used by BaseLayer.
            gameplay.speed = BaseLayer.parseFixed("0.070");
            gameplay.setBlockedFlags(11264);
            gameplay.setPose(0);
            gameplay.animating = false;
            gameplay.setVelocity(new Point(1, -1));
            gameplay.setGrace(false);
            game.tileMap.addUnit(game.gameplay);
            game.gameplay.setOwner(game.tileMap.tiles[positions[GameCanvas.level]]);
            game.gameplay.setBoth(game.tileMap.tiles[positions[GameCanvas.level]].mapCenter.vecX,
                game.tileMap.tiles[positions[GameCanvas.level]].mapCenter.vecY);
            units = new Vector();
            // One entry per stage item: items of kind 1 get a PathMover configured on the map, and
            // the result goes into both the map and the units list.
            for (int i = 0; i < currentStage.items.size(); i++) {
                SpriteState item = (SpriteState) currentStage.items.elementAt(
                    i);
                PathMover mover = null;
                switch (item.kind) {
                    case 1: {
                        (mover = new PathMover(game)).configure(
                            game.tileMap, item);
                        break;
                    }
                    default:
                        break;
                }
                game.tileMap.addUnit(mover);
                units.addElement(mover);
            }
            // Moves the map focus to the next unit, wrapping with modulo, and centers the scroll
            // on it.
            TileMap tileMap = game.tileMap;
            tileMap.focusIndex++;
            tileMap.focusIndex %= tileMap.units.size();
            tileMap.focusUnit = (Entity) tileMap.units.elementAt(
                tileMap.focusIndex);
            Vec2 pos = tileMap.focusUnit.getPosition();
            tileMap.endPoint.set(pos.vecX, pos.vecY);
            tileMap.scrollX = (short) (GameCanvas.screenWidth / 2);
            tileMap.scrollY = (short) (GameCanvas.screenHeight / 2);
            // Scroll is the focus unit's world position less half the screen, so that unit lands
            // in the screen center.
            if (tileMap.focusUnit != null) {
                tileMap.scrollX = (short) (BaseLayer.fromFixed(tileMap.focusUnit.getWorldPosition().vecX)
                    - (GameCanvas.screenWidth >> 1));
                tileMap.scrollY = (short) (BaseLayer.fromFixed(tileMap.focusUnit.getWorldPosition().vecY)
                    - (GameCanvas.screenHeight >> 1));
            }
            return;
        }

        if (GameCanvas.loadStep == 8) {
            game.controller = new GameController(game);
            return;
        }

        if (GameCanvas.loadStep == 9) {
            return;
        }

        // Step 10 clears the chosen unit, the play clock, its text and both alarm flags for a new
        // run.
        if (GameCanvas.loadStep == 10) {
            selectedUnit = null;
            elapsedSeconds = 0L;
            elapsedMillis = 0L;
            timeText = "";
            hoursText = "";
            minutesText = "";
            secondsText = "";
            game.alarmActive = false;
            alertActive = false;
            return;
        }

        if (GameCanvas.loadStep >= 11 && GameCanvas.loadStep <= 16) {
            return;
        }

        // Step 17 creates the stage dialog; the clock does not count while it shows until a path
        // sets dialogCountsTime.
        if (GameCanvas.loadStep == 17) {
            stageDialog = new StageDialog(this, game);
            dialogCountsTime = false;
            return;
        }

        // Step 18 builds the shop only on level 2 and above.
        if (GameCanvas.loadStep == 18) {
            if (GameCanvas.level >= 2) {
                if (panelSprites == null) {
                    panelSprites = SpriteLoader.loadSprites(37888);
                }
                shopMenu = new ShopMenu(this, game);
                shopMenu.initLayout();
                return;
            }
        }
        else if (GameCanvas.loadStep == 19) {
            Animator.reset();
        }
    }

    /**
     * This frees everything loadStage builds. Each reference is nulled after release, so calling
     * it twice is harmless. It also clears summary data, which leaves mainRect and the other
     * summary rects null until startSummary runs again.
     */
    public final void releaseResources() {
        if (game.tileMap != null) {
            game.tileMap.release();
            game.tileMap = null;
        }
        if (game.gameplay != null) {
            game.gameplay.release();
            game.gameplay = null;
        }
        clearUnits();
        if (game.zones != null) {
            for (int i = 0; i < game.zones.length; i++) {
                game.zones[i].cellIds = null;
                game.zones[i] = null;
            }
            game.zones = null;
        }
        if (game.controller != null) {
            game.controller.release();
            game.controller = null;
        }
        if (game.unitRoster != null) {
            game.unitRoster.release();
            game.unitRoster = null;
        }
        if (hudIcons != null) {
            for (int i = 0; i < hudIcons.length; i++) {
                hudIcons[i] = null;
            }
            hudIcons = null;
        }
        if (game.pathFinder != null) {
            game.pathFinder.release();
            game.pathFinder = null;
        }
        if (menuList != null) {
            menuList.release();
            menuList = null;
        }
        if (panelSprites != null) {
            for (int i = 0; i < panelSprites.length; i++) {
                panelSprites[i] = null;
            }
            panelSprites = null;
        }
        if (stageDialog != null) {
            StageDialog dialog;
            if ((dialog = stageDialog).coins != null) {
                for (int i = 0; i < dialog.coins.length; i++) {
                    dialog.coins[i] = null;
                }
                dialog.coins = null;
            }
            stageDialog = null;
        }
        spriteSheet = null;
        if (spriteParts != null) {
            for (int i = 0; i < spriteParts.length; i++) {
                spriteParts[i] = null;
            }
            spriteParts = null;
        }
        if (summaryIcons != null) {
            for (int i = 0; i < summaryIcons.length; i++) {
                summaryIcons[i] = null;
            }
            summaryIcons = null;
        }

        clearSummaryData();
    }

    /**
     * Resets all controllers, releases each unit and empties the list; units stays null until load
     * step 7 runs again.
     */
    private void clearUnits() {
        BaseController.resetAll();
        if (units != null) {
            for (int i = 0; i < units.size(); i++) {
                ((BaseController) units.elementAt(i)).release();
            }
            units.removeAllElements();
            units = null;
        }
    }

    /**
     * Suspends every path mover while a dialog or pause-like phase is shown; showUnits resumes
     * them.
     */
    private void hideUnits() {
        for (int idx = 0; idx < units.size(); idx++) {
            ((BaseController) units.elementAt(idx)).suspended = true;
        }
    }

    public final void showUnits() {
        for (int idx = 0; idx < units.size(); idx++) {
            ((BaseController) units.elementAt(idx)).suspended = false;
        }
    }

    /**
     * Fills menuList with page menu. Passing -1 selects page 0 with a reset. When reset is set the
     * page's item state is released first, so the cursor starts afresh.
     */
    private void openMenu(int menu, boolean reset) {
        if (menu == -1) {
            menu = 0;
            menuIndex = 0;
            reset = true;
        }

        menuIndex = (byte) menu;
        menuList.setVisibleRows(7);
        menuList.setMode(0);
        if (reset) {
            menuList.itemStates[menu].release();
        }

        menuList.layoutColumn(5);
        switch (menu) {
            // Main pause page: item ids 23, 24, 13 and 25 lead to targets -1, 1, 2 and 3, where -1
            // means confirmMenu acts directly.
            case 0: {
                int[] actions = new int[] { 23, 24, 13, 25 };
                int[] targets = new int[] { -1, 1, 2, 3 };
                int count = actions.length;
                menuList.setListRect(menuList.backgroundRect);
                menuList.setVisibleRows(count);
                menuList.setItem(menu, actions, targets, -1, count, -1, -1, 7, -1);
                ListView listView = menuList;
                listView.resetVisible();
                listView.itemStates[menu].count = count;
                // The count is capped at the list capacity before rows are laid out.
                if (count > listView.capacity) {
                    count = listView.capacity;
                }
                if (menu >= 0 && menu < listView.stateCount && count > 0
                    && count <= listView.itemCount) {
                    // Row height is rounded up to even so half of it, the spacing, is exact: 25
                    // becomes 26 with 13 px spacing.
                    int rowHeight;
                    if ((rowHeight = listView.cellRect.height) % 2 != 0) {
                        rowHeight++;
                    }
                    int spacing = rowHeight >> 1;
                    int hidden = 0;
                    // Items whose action is -1 are skipped in the shown count and removed from the
                    // page's item count.
                    for (int i = 0; i < count; i++) {
                        if (actions[i] == -1) {
                            hidden++;
                        }
                    }
                    int shown = count - hidden;
                    listView.itemStates[menu].count -= hidden;
                    // Block height is rows plus gaps between them: 4 rows of 26 with 13 px gaps
                    // give 4*26 + 3*13 = 143, centered in listRect.
                    int totalHeight = shown * rowHeight + (shown - 1) * spacing;
                    switch (listView.mode) {
                        case 0: {
                            listView.visibleRows = shown;
                            int x = GameCanvas.screenWidth >> 1;
                            int y = listView.listRect.y
                                + (listView.listRect.height - totalHeight >> 1);
                            for (int i = 0; i < shown; i++) {
                                listView.items[i].x = x;
                                listView.items[i].y = y;
                                listView.cells[i].x = listView.items[i].x;
                                listView.cells[i].y = listView.items[i].y;
                                y += rowHeight + spacing;
                            }
                            return;
                        }
                        case 1: {
                            listView.visibleRows = shown;
                            int x = GameCanvas.screenWidth >> 1;
                            int y = listView.cellRect.y
                                + (listView.cellRect.height - TextRenderer.lineHeight >> 1) - 1;
                            for (int i = 0; i < shown; i++) {
                                listView.items[i].x = x;
                                listView.items[i].y = y;
                                listView.cells[i].x = listView.items[i].x;
                                listView.cells[i].y = listView.items[i].y;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                return;
            }
            // Page 1 is a single confirm text: the wrapped string is centered vertically and the
            // title box is centered on it.
            case 1: {
                TextRenderer.renderer.setFont(TextRenderer.bodyFont);
                TextRenderer.wrapper.layout(TextRenderer.renderer,
                    TextRenderer.strings.get(26), menuList.titleRect.width - 20);
                int textHeight = TextRenderer.wrapper.getHeight();
                ListView.textY = GameCanvas.screenHeight - textHeight >> 1;
                ListView.textX = menuList.titleRect.x + 10;
                menuList.titleRect.y = ListView.textY + (textHeight >> 1)
                    - (menuList.titleRect.height >> 1);
                menuList.setItem(menu, null, null, -1, 0, -1, 0, 8, 1);
                return;
            }
            // Page 2 is a scrolling message sized to the list rect; lines left after 3.5 cell
            // heights of room. With height 200, cell 20 and line spacing 13: (200 - 70) / 13 = 10
            // lines.
            case 2: {
                menuList.setListRect(menuList.backgroundRect);
                game.messageWidget.bounds.height = menuList.listRect.height;
                game.messageWidget.bounds.width = menuList.listRect.width
                    - game.messageWidget.margin;
                game.messageWidget.bounds.x = menuList.listRect.x
                    + (game.messageWidget.margin >> 1);
                game.messageWidget.bounds.y = menuList.listRect.y;
                int lines = (menuList.listRect.height - ((menuList.cellRect.height << 1)
                    + menuList.cellRect.height + (menuList.cellRect.height >> 1)))
                    / TextRenderer.lineSpacing;
                String text = TextRenderer.strings.get(15);
                String message;
                // The two key labels are joined in the order that matches the soft-key layout.
                if (GameCanvas.softkeysReversed) {
                    message = GameCanvas.join(
                        GameCanvas.join(text,
                            TextRenderer.strings.get(106)),
                        TextRenderer.strings.get(105));
                }
                else {
                    message = GameCanvas.join(
                        GameCanvas.join(text,
                            TextRenderer.strings.get(105)),
                        TextRenderer.strings.get(106));
                }
                // When WavesMIDlet.sprintScreen is set, the joined message is replaced by a fixed
                // text.
                if (WavesMIDlet.sprintScreen) {
                    message = (new StringBuffer(String.valueOf(
                        TextRenderer.strings.get(15)))).append("\n\n").append(
                        "EC Revolt").append(" ").append(TextRenderer.strings.get(
                            103)).toString();
                }

                game.messageWidget.show(message, lines);
                menuList.setItem(menu, null, null, 13, 0, -1, 0, -1, 10);
                break;
            }
            // Page 3 is laid out like page 1 with a different string.
            case 3: {
                TextRenderer.renderer.setFont(TextRenderer.bodyFont);
                TextRenderer.wrapper.layout(TextRenderer.renderer,
                    TextRenderer.strings.get(27), menuList.titleRect.width - 20);
                int textHeight = TextRenderer.wrapper.getHeight();
                ListView.textY = GameCanvas.screenHeight - textHeight >> 1;
                ListView.textX = menuList.titleRect.x + 10;
                menuList.titleRect.y = ListView.textY + (textHeight >> 1)
                    - (menuList.titleRect.height >> 1);
                menuList.setItem(menu, null, null, -1, 0, -1, 0, 8, 1);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Acts on the confirm key for the current pause page; when nothing handled it, the page's
     * target page opens, reset only if it differs from the current one.
     */
    private void confirmMenu() {
        boolean handled = false;
        switch (menuIndex) {
            case 0:
                // Item id 23 on the main page resumes play by restoring the state saved when the
                // pause began.
                if (menuList.itemStates[menuIndex].index != -1
                    && menuList.items[menuList.itemStates[menuIndex].index].id != -1
                    && menuList.items[menuList.itemStates[menuIndex].index].id != -2) {
                    switch (menuList.items[menuList.itemStates[menuIndex].index].id) {
                        case 23:
                            handled = true;
                            GameCanvas.state = GameCanvas.previousState;
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Page 1 reloads the level from the start by returning to loading at step 0; handled
            // stays false, so the target lookup below still runs.
            case 1:
                GameCanvas.state = 1;
                GameCanvas.loadStep = 0;
                break;
            // Page 3 leaves the level: resources go, GameFlow.state becomes 0 and input is cleared
            // before the pending value is posted.
            case 3:
                handled = true;
                releaseResources();
                GameFlow.state = 0;
                GameCanvas.flowStep = 0;
                game.restoreProgress();
                game.input.release();
                game.input.clear();
                Screen.setPendingValue(1);
                break;
            default:
                break;
        }
        if (!handled && menuList.hasTargetMenu(menuIndex)) {
            int target;
            boolean reset;
            if ((target = menuList.getTargetMenu(menuIndex)) != menuIndex) {
                reset = true;
            }
            else {
                reset = false;
            }
            openMenu(target, reset);
        }
    }

    /**
     * Goes back one pause page when the page has a back target.
     */
    private void cancelMenu() {
        if (menuList.hasBackMenu(menuIndex)) {
            openMenu(menuList.getBackMenu(menuIndex), false);
        }
    }

    /**
     * Opens the pause menu and remembers the state to return to.
     */
    public final void enterPause() {
        resetKeyFlags();
        // Already paused: returning here keeps previousState from being overwritten with 2, which
        // would make resume land back in the pause menu.
        if (GameCanvas.state == 2) {
            return;
        }
        GameCanvas.previousState = GameCanvas.state;
        GameCanvas.state = 2;
        openMenu(0, true);
    }

    /**
     * Dispatches a key code by state; states other than 2 switch on GameCanvas.state, while state
     * 2 drives the pause list. Codes 1/18, 2/20, 5/22 and 6/24 act as up, left, right and down,
     * and 8 and 21 as confirm.
     */
    protected final void onKeyPressed(int key) {
        if (GameCanvas.state != 2) {
            if (GameCanvas.state != 1) {
                switch (GameCanvas.state) {
                    // State 3 waits for confirm, then wakes the movers, starts the player and
                    // enters normal play.
                    case 3:
                        switch (key) {
                            case 8:
                            case 21:
                                showUnits();
                                game.gameplay.start();
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                break;
                            default:
                                break;
                        }
                        return;
                    // State 4 is normal play: directions go to the player, 21 selects a unit and
                    // 27 pauses.
                    case 4:
                        switch (key) {
                            case 1:
                            case 18:
                                if (game.gameplay != null) {
                                    game.gameplay.pressDirection(1);
                                    return;
                                }
                                return;
                            case 2:
                            case 20:
                                if (game.gameplay != null) {
                                    game.gameplay.pressDirection(2);
                                    return;
                                }
                                return;
                            case 5:
                            case 22:
                                if (game.gameplay != null) {
                                    game.gameplay.pressDirection(5);
                                    return;
                                }
                                return;
                            case 6:
                            case 24:
                                if (game.gameplay != null) {
                                    game.gameplay.pressDirection(6);
                                    return;
                                }
                                return;
                            // Keys 16, 17 and 19 only act while WavesMIDlet.cheatEnabled is on; 19
                            // removes 100 coins but never leaves fewer than zero.
                            case 16:
                                if (WavesMIDlet.cheatEnabled) {
                                    game.stats.charges = 0;
                                    finished = true;
                                    return;
                                }
                                return;
                            case 17:
                                if (WavesMIDlet.cheatEnabled) {
                                    game.stats.coins += 100;
                                    return;
                                }
                                return;
                            case 19:
                                if (WavesMIDlet.cheatEnabled) {
                                    game.stats.coins -= 100;
                                    if (game.stats.coins <= 0) {
                                        game.stats.coins = 0;
                                        return;
                                    }
                                }
                                return;
                            case 21:
                                selectUnit();
                                return;
                            case 23:
                                return;
                            case 27:
                                enterPause();
                                return;
                            case 29:
                                // Free scroll (state 28) is only entered when no alert, alarm or
                                // pending results are active. The current scroll is saved so it
                                // can be restored when scroll mode ends.
                                if (!game.alarmActive && !alertActive
                                    && !game.gameplay.resultsPending) {
                                    GameCanvas.state = 28;
                                    GameCanvas.previousState = 28;
                                    game.tileMap.savedScrollX = game.tileMap.scrollX;
                                    game.tileMap.savedScrollY = game.tileMap.scrollY;
                                }
                                // Runs whatever the branch above did: during the alarm key 29
                                // cannot open scrolling, but it still spends a token to end the
                                // alarm when one is held.
                                useToken();
                                return;
                            default:
                                return;
                        }
                    // State 5 is the countdown; confirm only returns to play after the track is
                    // done.
                    case 5:
                        switch (key) {
                            case 8:
                            case 21:
                                if (trackDone) {
                                    GameCanvas.state = 4;
                                    GameCanvas.previousState = 4;
                                    break;
                                }
                                return;
                            default:
                                break;
                        }
                        return;
                    // State 6 offers 27 to reload the level and 29 to leave it through
                    // GameFlow.state 0.
                    case 6:
                        switch (key) {
                            case 27:
                                game.unloadFrames();
                                game.restoreProgress();
                                GameCanvas.state = 1;
                                GameCanvas.loadStep = 0;
                                return;
                            case 29:
                                game.unloadFrames();
                                releaseResources();
                                GameFlow.state = 0;
                                GameCanvas.flowStep = 0;
                                game.input.release();
                                game.input.clear();
                                Screen.setPendingValue(1);
                                break;
                            default:
                                break;
                        }
                        return;
                    // State 7 is the unit panel for kinds 0 and 3.
                    case 7:
                        switch (key) {
                            case 1:
                            case 18:
                                // With two options and too few coins, both cursor keys keep the
                                // cursor on option 1, so buy cannot be highlighted.
                                if (optionCount == 2
                                    && game.unitRoster.selected.weightedValue() > game.stats.coins) {
                                    menuCursor = 1;
                                    return;
                                }
                                if (optionCount > 1) {
                                    GameCanvas.cursorStep = 0;
                                }
                                menuCursor--;
                                if (menuCursor < 0) {
                                    menuCursor = (byte) (optionCount - 1);
                                    return;
                                }
                                return;
                            case 6:
                            case 24:
                                if (optionCount == 2
                                    && game.unitRoster.selected.weightedValue() > game.stats.coins) {
                                    menuCursor = 1;
                                    return;
                                }
                                if (optionCount > 1) {
                                    GameCanvas.cursorStep = 0;
                                }
                                menuCursor++;
                                if (menuCursor >= optionCount) {
                                    menuCursor = 0;
                                    return;
                                }
                                return;
                            // Option 0 buys; purchaseUpgrade does nothing when coins fall short,
                            // which covers the single-option kind 3 panel.
                            case 21:
                            case 256:
                                if (menuCursor == 0) {
                                    purchaseUpgrade();
                                    return;
                                }
                                if (menuCursor == 1) {
                                    // Panel icons are dropped here; prepareUnit and the other
                                    // users load them again when needed.
                                    summaryIcons = null;
                                    if (puzzleHelpPending) {
                                        hideUnits();
                                        game.gameplay.suspend();
                                        GameCanvas.state = 16;
                                        GameCanvas.previousState = 16;
                                        dialogCountsTime = true;
                                        stageDialog.state = 13;
                                        stageDialog.loadFrames();
                                        stageDialog.refresh();
                                        return;
                                    }
                                    GameCanvas.state = 8;
                                    GameCanvas.previousState = 8;
                                    game.controller.enter(game.unitRoster.selected, 0);
                                    return;
                                }
                                return;
                            case 29:
                                summaryIcons = null;
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                break;
                            default:
                                break;
                        }
                        return;
                    // In controller states every key goes to the controller.
                    case 8:
                    case 9:
                        game.controller.keyPressed(key);
                        return;
                    case 10:
                        switch (key) {
                            case 8:
                            case 21:
                                // Uses one charge and adds the unit's weight to coins. The unit's
                                // status is set to 3.
                                game.stats.charges--;
                                game.stats.coins += selectedUnit.getWeight();
                                selectedUnit.status = 3;
                                game.showMessage(59, TextRenderer.bodyFont);
                                GameCanvas.state = 24;
                                GameCanvas.previousState = 24;
                                return;
                            case 29:
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 11:
                        switch (key) {
                            case 8:
                            case 21:
                                // Level 7 goes to the ending banner, state 25, and not to the
                                // level summary.
                                if (GameCanvas.level == 7) {
                                    GameCanvas.level = Constants.maxLevel;
                                    releaseResources();
                                    loadEndingAssets();
                                    startEnding();
                                    GameCanvas.state = 25;
                                    GameCanvas.previousState = 25;
                                    return;
                                }
                                startSummary();
                                GameCanvas.state = 12;
                                GameCanvas.previousState = 12;
                                break;
                            default:
                                break;
                        }
                        return;
                    // Summary keys only act after the token drop (step 14): 8, 21 and 27 go on to
                    // GameFlow.state 11, 29 to GameFlow.state 0.
                    case 12:
                        switch (key) {
                            case 8:
                            case 21:
                            case 27:
                                if (summaryStep >= 14) {
                                    releaseResources();
                                    GameFlow.state = 11;
                                    GameCanvas.flowStep = 0;
                                    game.input.release();
                                    game.input.clear();
                                    game.input.flush();
                                    game.input.pendingReset = false;
                                    Screen.setPendingValue(1);
                                    break;
                                }
                                return;
                            case 29:
                                if (summaryStep >= 14) {
                                    releaseResources();
                                    GameFlow.state = 0;
                                    GameCanvas.flowStep = 0;
                                    game.input.release();
                                    game.input.clear();
                                    Screen.setPendingValue(1);
                                    return;
                                }
                                return;
                            default:
                                break;
                        }
                        return;
                    // State 14 shows the results strip; confirm starts the countdown once all four
                    // marquees have finished.
                    case 14:
                        switch (key) {
                            case 8:
                            case 21:
                                if (resultsDone) {
                                    summaryIcons = null;
                                    initCountdown();
                                    GameCanvas.state = 5;
                                    GameCanvas.previousState = 5;
                                    break;
                                }
                                return;
                            default:
                                break;
                        }
                        return;
                    case 15:
                        shopMenu.keyPressed(key);
                        return;
                    case 16:
                        stageDialog.onKey(key);
                        return;
                    // Message states 18 and 19 return to play on confirm.
                    case 18:
                    case 19:
                        switch (key) {
                            case 8:
                            case 21:
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                break;
                            default:
                                break;
                        }
                        return;
                    // State 20 is the alarm message. Confirm marks it shown and, if tokens are
                    // held and the offer was never shown, opens the token offer with the text that
                    // matches the soft-key layout.
                    case 20:
                        switch (key) {
                            case 8:
                            case 21:
                                game.alarmMessageShown = true;
                                if (game.stats.tokens > 0) {
                                    if (!game.tokenOfferShown) {
                                        if (GameCanvas.softkeysReversed) {
                                            game.showMessage(76,
                                                TextRenderer.bodyFont);
                                        }
                                        else {
                                            game.showMessage(75,
                                                TextRenderer.bodyFont);
                                        }
                                        GameCanvas.state = 27;
                                        GameCanvas.previousState = 27;
                                        return;
                                    }
                                    GameCanvas.state = 4;
                                    GameCanvas.previousState = 4;
                                    return;
                                }
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                break;
                            default:
                                break;
                        }
                        return;
                    // Confirming the alert help message marks it shown, so updateAlert does not
                    // raise it again.
                    case 21:
                        switch (key) {
                            case 8:
                            case 21:
                                game.helpShown = true;
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                break;
                            default:
                                break;
                        }
                        return;
                    // State 22 charges 50 coins. With enough coins the message shows the paid sum
                    // and leads to state 23; otherwise message 33 appears in state 6, which offers
                    // retry or quit.
                    case 22:
                        switch (key) {
                            case 8:
                            case 21:
                                if (game.stats.coins >= 50) {
                                    game.stats.coins -= 50;
                                    String message = (new StringBuffer(String.valueOf(
                                        TextRenderer.strings.get(78)))).append(50).
                                        toString();
                                    game.showMessage(message,
                                        TextRenderer.bodyFont);
                                    GameCanvas.state = 23;
                                    GameCanvas.previousState = 23;
                                    return;
                                }
                                game.showMessage(33,
                                    TextRenderer.bodyFont);
                                GameCanvas.state = 6;
                                GameCanvas.previousState = 6;
                                break;
                            default:
                                break;
                        }
                        return;
                    // After paying, the alarm ends if on, the player gets grace, movers in aiState
                    // 2 switch to aiState 8 and pending results clear.
                    case 23:
                        switch (key) {
                            case 8:
                            case 21:
                                if (game.alarmActive) {
                                    endAlarm();
                                }
                                game.gameplay.setGrace(true);
                                for (int i = 0; i < units.size(); i++) {
                                    Entity entity;
                                    if ((entity = (BaseController) units.elementAt(
                                        i)).aiState == 2) {
                                        entity.aiState = 8;
                                    }
                                }
                                game.gameplay.resultsPending = false;
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 24:
                        switch (key) {
                            case 8:
                            case 21:
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                break;
                            default:
                                break;
                        }
                        return;
                    // The ending only accepts keys on its last frame; it then adds the level's
                    // charge total to totalEarned, resets stats, frees the banner and hands over
                    // to GameFlow.state 15.
                    case 25:
                        switch (key) {
                            case 8:
                            case 21:
                            case 27:
                                if (bannerStep >= trackSteps - 1) {
                                    game.unloadFrames();
                                    game.stats.totalEarned += game.stats.statMax[4];
                                    game.resetStats();
                                    unloadEndingAssets();
                                    GameCanvas.levelCleared = true;
                                    GameFlow.state = 15;
                                    GameCanvas.flowStep = 0;
                                    game.input.release();
                                    game.input.clear();
                                    Screen.setPendingValue(1);
                                    break;
                                }
                                return;
                            default:
                                break;
                        }
                        return;
                    // State 26 is the alert shown during free scroll; confirm marks help shown and
                    // puts the view back where scrolling began.
                    case 26:
                        switch (key) {
                            case 8:
                            case 21:
                                game.helpShown = true;
                                game.tileMap.scrollX = game.tileMap.savedScrollX;
                                game.tileMap.scrollY = game.tileMap.savedScrollY;
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                break;
                            default:
                                break;
                        }
                        return;
                    // Confirming the token offer marks it shown so state 20 skips it next time.
                    case 27:
                        switch (key) {
                            case 8:
                            case 21:
                                game.tokenOfferShown = true;
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                break;
                            default:
                                break;
                        }
                        return;
                    // In free scroll the arrow keys only set flags; onKeyReleased clears them, and
                    // the map scrolls while they are set.
                    case 28:
                        switch (key) {
                            case 1:
                            case 18:
                                game.tileMap.scrollUp = true;
                                return;
                            case 2:
                            case 20:
                                game.tileMap.scrollLeft = true;
                                return;
                            case 5:
                            case 22:
                                game.tileMap.scrollRight = true;
                                return;
                            case 6:
                            case 24:
                                game.tileMap.scrollDown = true;
                                return;
                            case 27:
                                enterPause();
                                return;
                            // Leaving free scroll restores the scroll saved on entry, so the view
                            // returns to the player.
                            case 29:
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                game.tileMap.scrollX = game.tileMap.savedScrollX;
                                game.tileMap.scrollY = game.tileMap.savedScrollY;
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            }
        }
        else {
            // In the pause menu the cursor step is reset on every key; up and down scroll the text
            // on page 2 and move the selection elsewhere.
            GameCanvas.cursorStep = 0;
            switch (key) {
                case 1:
                case 18:
                    if (menuIndex == 2) {
                        game.messageWidget.scroll(true);
                        return;
                    }
                    menuList.moveUp(menuIndex);
                    return;
                case 6:
                case 24:
                    if (menuIndex == 2) {
                        game.messageWidget.scroll(false);
                        return;
                    }
                    menuList.moveDown(menuIndex);
                    return;
                // Key 21 confirms only pages 0 and 2; the text pages 1 and 3 need key 27, and 29
                // goes back.
                case 21:
                    if (menuIndex != 1 && menuIndex != 3) {
                        confirmMenu();
                        return;
                    }
                    break;
                case 27:
                    confirmMenu();
                    return;
                case 29:
                    cancelMenu();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Releases held directions outside loading and pause; both the scroll flag and the player's
     * direction are cleared, whichever is present.
     */
    protected final void onKeyReleased(int key) {
        if (GameCanvas.state != 2 && GameCanvas.state != 1) {
            switch (key) {
                case 1:
                case 18:
                    if (game.tileMap != null) {
                        game.tileMap.scrollUp = false;
                    }
                    if (game.gameplay != null) {
                        game.gameplay.releaseDirection(1);
                        return;
                    }
                    break;
                case 2:
                case 20:
                    if (game.tileMap != null) {
                        game.tileMap.scrollLeft = false;
                    }
                    if (game.gameplay != null) {
                        game.gameplay.releaseDirection(2);
                        return;
                    }
                    break;
                case 5:
                case 22:
                    if (game.tileMap != null) {
                        game.tileMap.scrollRight = false;
                    }
                    if (game.gameplay != null) {
                        game.gameplay.releaseDirection(5);
                        return;
                    }
                    break;
                case 6:
                case 24:
                    if (game.tileMap != null) {
                        game.tileMap.scrollDown = false;
                    }
                    if (game.gameplay != null) {
                        game.gameplay.releaseDirection(6);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Panel layout depends on the unit kind (selectedUnit.kind). Kinds 3 and 2 show one button
     * and kind 0 shows optionCount buttons. When the price is more than the coins held, the buy
     * button is drawn crossed out.
     */
    private void drawUnitPanel(Graphics graphics) {
        TextRenderer.renderer.setFont(TextRenderer.titleFont);
        drawShade(graphics);
        int panelWidth = Constants.unitPanelSize[2];
        int panelHeight = Constants.unitPanelSize[3];
        int panelX = GameCanvas.screenWidth - panelWidth >> 1;
        int panelTop = GameCanvas.screenHeight - panelHeight >> 1;
        GameCanvas.drawPanel(graphics, panelX, panelTop, panelWidth, panelHeight,
            Constants.frameColorsB, Constants.squareStyle);
        int buttonWidth = Constants.iconRowD[2];
        int buttonHeight = Constants.iconRowD[3];
        // Vertical text offset that centers one line in a button, less one pixel.
        int textOffset = (buttonHeight - TextRenderer.lineHeight >> 1) - 1;
        int price = 0;
        int coinsY = 0;
        int coinsX = 0;
        int count = 0;
        // The count box is 1.5 buttons wide and 3 buttons tall; for a 60 by 20 button it is 90 by
        // 60.
        int boxWidth = buttonWidth + (buttonWidth >> 1);
        int boxHeight = buttonHeight * 3;
        int boxX = 0;
        int boxY = 0;
        if (selectedUnit.kind == 3) {
            price = selectedUnit.weightedValue();
            count = selectedUnit.firstValue();
            int buttonY = panelTop + panelHeight - (buttonHeight << 1);
            int buttonX = panelX + (panelWidth - buttonWidth >> 1);
            if (GameCanvas.blinkOn) {
                GameCanvas.drawPanel(graphics, buttonX, buttonY,
                    Constants.iconRowD[2], Constants.iconRowD[3],
                    Constants.frameColorsC, Constants.roundedStyle);
            }
            else {
                GameCanvas.drawPanel(graphics, buttonX, buttonY,
                    Constants.iconRowD[2], Constants.iconRowD[3],
                    Constants.frameColorsA, Constants.roundedStyle);
            }
            String label = TextRenderer.strings.get(79);
            int labelCenterX = buttonX + (buttonWidth >> 1);
            TextRenderer.renderer.drawString(graphics, label, labelCenterX,
                buttonY + textOffset, 17);

            // With too few coins the buy button is redrawn without the highlight and a 2 px line
            // is drawn across it, 5 px wider on each side.
            if (game.stats.coins < price) {
                GameCanvas.drawPanel(graphics, buttonX, buttonY,
                    Constants.iconRowD[2], Constants.iconRowD[3],
                    Constants.frameColorsA, Constants.roundedStyle);
                TextRenderer.renderer.drawString(graphics, label, labelCenterX, buttonY
                    + textOffset, 17);
                graphics.setColor(1708556);
                graphics.fillRect(buttonX - 5, buttonY + (buttonHeight >> 1) - 1, buttonWidth + 10,
                    2);
            }

            coinsY = buttonY - (buttonHeight >> 1) - menuList.spareRect.height;
            coinsX = panelX + (panelWidth - menuList.spareRect.width >> 1);
            boxX = panelX + (panelWidth - boxWidth >> 1);
            boxY = panelTop + buttonHeight;
        }
        else if (selectedUnit.kind == 2) {
            price = selectedUnit.weights[4];
            count = 1;
            int buttonY = panelTop + panelHeight - (buttonHeight << 1);
            int buttonX = panelX + (panelWidth - buttonWidth >> 1);
            if (GameCanvas.blinkOn) {
                GameCanvas.drawPanel(graphics, buttonX, buttonY,
                    Constants.iconRowD[2], Constants.iconRowD[3],
                    Constants.frameColorsC, Constants.roundedStyle);
            }
            else {
                GameCanvas.drawPanel(graphics, buttonX, buttonY,
                    Constants.iconRowD[2], Constants.iconRowD[3],
                    Constants.frameColorsA, Constants.roundedStyle);
            }
            String label = TextRenderer.strings.get(82);
            TextRenderer.renderer.drawString(graphics, label, buttonX
                + (buttonWidth >> 1), buttonY + textOffset, 17);

            coinsY = buttonY - (buttonHeight >> 1) - menuList.spareRect.height;
            coinsX = panelX + (panelWidth - menuList.spareRect.width >> 1);
            boxX = panelX + (panelWidth - boxWidth >> 1);
            boxY = panelTop + buttonHeight;
        }
        else if (selectedUnit.kind == 0) {
            price = selectedUnit.weightedValue();
            count = selectedUnit.firstValue();
            // Kind 0 stacks two buttons spaced a quarter button apart; the first sits 2.5 buttons
            // plus one gap above the panel bottom.
            int spacing = buttonHeight / 4;
            int buttonX = panelX + (panelWidth - buttonWidth >> 1);
            int buttonY;
            coinsY = (buttonY = panelTop + panelHeight - ((buttonHeight << 1) + (buttonHeight >> 1) + spacing))
                - menuList.spareRect.height - spacing;
            coinsX = panelX + (panelWidth - menuList.spareRect.width >> 1);
            int labelCenterX = buttonX + (buttonWidth >> 1);

            // Each option gets a plain frame, then the highlight when it is the cursor and the
            // blink is on.
            for (int option = 0; option < optionCount; option++) {
                GameCanvas.drawPanel(graphics, buttonX, buttonY,
                    Constants.iconRowD[2], Constants.iconRowD[3],
                    Constants.frameColorsA, Constants.roundedStyle);
                if (option == menuCursor && GameCanvas.blinkOn) {
                    GameCanvas.drawPanel(graphics, buttonX, buttonY,
                        Constants.iconRowD[2], Constants.iconRowD[3],
                        Constants.frameColorsC, Constants.roundedStyle);
                }
                if (option == 0) {
                    String label = TextRenderer.strings.get(79);
                    TextRenderer.renderer.drawString(graphics, label, labelCenterX,
                        buttonY + textOffset, 17);

                    if (game.stats.coins < price) {
                        GameCanvas.drawPanel(graphics, buttonX, buttonY,
                            Constants.iconRowD[2], Constants.iconRowD[3],
                            Constants.frameColorsA, Constants.roundedStyle);
                        TextRenderer.renderer.drawString(graphics, label,
                            labelCenterX, buttonY + textOffset, 17);
                        graphics.setColor(1708556);
                        graphics.fillRect(buttonX - 5, buttonY + (buttonHeight >> 1) - 1,
                            buttonWidth + 10, 2);
                    }
                }
                else if (option == 1) {
                    String label = TextRenderer.strings.get(80);
                    TextRenderer.renderer.drawString(graphics, label, labelCenterX,
                        buttonY + textOffset, 17);
                }

                buttonY += spacing + buttonHeight;
            }

            boxX = panelX + (panelWidth - boxWidth >> 1);
            boxY = panelTop + (buttonHeight >> 1);
        }
        GameCanvas.drawPanel(graphics, coinsX, coinsY, Constants.buttonSize[2],
            Constants.buttonSize[3], Constants.frameColorsC, Constants.roundedStyle);
        String coinsText = (new StringBuffer(String.valueOf(TextRenderer.strings.get(
            88)))).append(game.stats.coins).toString();
        int coinsTextX = coinsX + (menuList.spareRect.width >> 1);
        TextRenderer.renderer.drawString(graphics, coinsText, coinsTextX,
            coinsY + (menuList.spareRect.height - TextRenderer.lineHeight >> 1), 17);
        GameCanvas.drawPanel(graphics, boxX, boxY, boxWidth, boxHeight,
            Constants.frameColorsC, Constants.roundedStyle);
        int priceX = boxX + (boxWidth - buttonWidth >> 1);
        // The price frame sits centered in the lower half of the count box, the icon and count in
        // the upper half.
        int priceY = boxY + (boxHeight >> 1) + ((boxHeight >> 1) - buttonHeight >> 1);
        GameCanvas.drawPanel(graphics, priceX, priceY, Constants.iconRowD[2],
            Constants.iconRowD[3], Constants.frameColorsA, Constants.roundedStyle);
        String priceText = (new StringBuffer("$ ")).append(price).toString();
        int priceTextX = coinsX + (menuList.spareRect.width >> 1);
        TextRenderer.renderer.drawString(graphics, priceText, priceTextX,
            priceY + (menuList.spareRect.height - TextRenderer.lineHeight >> 1), 17);
        String countText = (new StringBuffer("X ")).append(count).toString();
        int countWidth = TextRenderer.renderer.stringWidth(countText);
        int countX;
        int countY;
        // unitFrame 6 draws from hudIcons. The other frames use summaryIcons, which prepareUnit
        // loads.
        if (unitFrame == 6) {
            int iconX;
            // Icon and count text are centered together: their combined width, plus twice
            // Constants.squareStyle as a gap, is centered in the box.
            countX = (iconX = boxX + (boxWidth - (hudIcons[7].width + countWidth
                + (Constants.squareStyle << 1)) >> 1)) + hudIcons[7].width
                + (Constants.squareStyle << 1);
            int iconY = boxY + (boxHeight >> 1) - hudIcons[7].height;
            countY = boxY + (boxHeight >> 1) - buttonHeight;
            int drawX = hudIcons[7].getDrawX(0);
            hudIcons[7].draw(graphics, iconX - drawX, iconY, 0);
        }
        else {
            int iconX;
            countX = (iconX = boxX + (boxWidth - (summaryIcons[unitFrame].width
                + countWidth + (Constants.squareStyle << 1)) >> 1))
                + summaryIcons[unitFrame].width + (Constants.squareStyle << 1);
            int iconY = boxY + (boxHeight >> 1) - summaryIcons[unitFrame].height;
            countY = boxY + (boxHeight >> 1) - buttonHeight;
            summaryIcons[unitFrame].draw(graphics, iconX, iconY, 0);
        }
        TextRenderer.renderer.drawString(graphics, countText, countX, countY, 20);
        GameCanvas.drawSoftKeys(graphics, -1, 10);
    }

    /**
     * Writes the clock at x, y from stats.hours, minutes and seconds. Each part is padded to two
     * digits, so 1 h 2 min 5 s gives " 01:02:05", and statusText gets "01 : 02 : 05".
     */
    public final void drawClock(Graphics graphics, int x, int y) {
        if (game.stats.hours < 10) {
            hoursText = (new StringBuffer("0")).append(game.stats.hours).
                toString();
        }
        else {
            hoursText = (new StringBuffer()).append(game.stats.hours).toString();
        }
        if (game.stats.minutes < 10) {
            minutesText = (new StringBuffer("0")).append(game.stats.minutes).
                toString();
        }
        else {
            minutesText = (new StringBuffer()).append(game.stats.minutes).
                toString();
        }
        if (game.stats.seconds < 10) {
            secondsText = (new StringBuffer("0")).append(game.stats.seconds).
                toString();
        }
        else {
            secondsText = (new StringBuffer()).append(game.stats.seconds).
                toString();
        }
        timeText = (new StringBuffer(String.valueOf(" "))).append(hoursText).
            append(":").append(minutesText).append(":").append(secondsText).
            toString();
        statusText = (new StringBuffer(String.valueOf(hoursText))).append(" : ").
            append(minutesText).append(" : ").append(secondsText).toString();

        TextRenderer.renderer.drawString(graphics, timeText, x, y, 20);
    }

    /**
     * Clears the screen, draws the current state and overlays the alarm border. Most play states
     * draw the map, roster and status bar first and then their own panel.
     */
    private void renderFrame(Graphics graphics) {
        graphics.setColor(132, 186, 81);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        switch (GameCanvas.state) {
            case 2:
                GameCanvas.drawPanel(graphics, 0, 0, GameCanvas.screenWidth,
                    GameCanvas.screenHeight, Constants.backgroundColors, Constants.squareStyle);
                if (menuIndex == 0) {
                    GameCanvas.drawPanel(graphics, menuList.backgroundRect.x,
                        menuList.backgroundRect.y, Constants.bannerSize[2], Constants.bannerSize[3],
                        Constants.frameColorsB, Constants.squareStyle);
                }
                menuList.paintList(graphics, menuIndex);
                break;
            case 3:
            case 19:
            case 20:
            case 24:
                game.tileMap.paint(graphics);
                game.unitRoster.paint(graphics);
                drawStatusBar(graphics);
                game.paintMessage(graphics, TextRenderer.bodyFont);
                GameCanvas.drawFooter(graphics, false);
                break;
            case 4:
                game.tileMap.paint(graphics);
                game.unitRoster.paint(graphics);
                drawStatusBar(graphics);
                // While the alarm is on and tokens are held, the blinking token icon is drawn at
                // the bottom right, or at the left when soft keys are reversed.
                if (game.alarmActive && game.stats.tokens > 0) {
                    int boxX = GameCanvas.screenWidth - game.unitRoster.slotMap.box.
                        width - game.unitRoster.slotMap.box.x;
                    int boxY = GameCanvas.screenHeight - game.unitRoster.slotMap.box.
                        height - game.unitRoster.slotMap.box.y;
                    if (GameCanvas.softkeysReversed) {
                        game.unitRoster.slotMap.sprites.draw(graphics, 9
                            + blinkState, 2 - game.unitRoster.slotMap.box.x,
                            boxY, 0);
                    }
                    else {
                        game.unitRoster.slotMap.sprites.draw(graphics, 9
                            + blinkState, boxX, boxY, 0);
                    }
                }
                // The second soft key appears only when key 29 could open free scroll, the same
                // three conditions that key checks.
                if (!game.alarmActive && !alertActive
                    && !game.gameplay.resultsPending) {
                    GameCanvas.drawSoftKeys(graphics, 12, 13);
                }
                else {
                    GameCanvas.drawSoftKeys(graphics, 12, -1);
                }
                Animator.draw(graphics);
                break;
            case 5:
                game.tileMap.paint(graphics);
                game.unitRoster.paint(graphics);
                drawStatusBar(graphics);
                drawCountdown(graphics);
                break;
            case 6:
                game.tileMap.paint(graphics);
                game.unitRoster.paint(graphics);
                drawStatusBar(graphics);
                game.paintMessage(graphics, TextRenderer.bodyFont);
                GameCanvas.drawSoftKeys(graphics, 8, 1);
                break;
            case 7:
            case 10:
                game.tileMap.paint(graphics);
                game.unitRoster.paint(graphics);
                drawStatusBar(graphics);
                drawUnitPanel(graphics);
                break;
            case 8:
                game.tileMap.paint(graphics);
                game.unitRoster.paint(graphics);
                drawStatusBar(graphics);
                game.controller.paint(graphics);
                Animator.draw(graphics);
                break;
            case 9:
                game.controller.paint(graphics);
                Animator.draw(graphics);
                break;
            case 11:
                game.tileMap.paint(graphics);
                drawStatusBar(graphics);
                game.paintMessage(graphics, TextRenderer.bodyFont);
                GameCanvas.drawFooter(graphics, false);
                break;
            case 12:
                game.tileMap.paint(graphics);
                drawSummary(graphics);
                break;
            case 14:
                game.tileMap.paint(graphics);
                game.unitRoster.paint(graphics);
                drawStatusBar(graphics);
                drawResults(graphics);
                break;
            case 15:
                shopMenu.paint(graphics);
                break;
            // Dialog screens show the map below level 7; on level 7 the ending banner's first
            // frame is used once it is loaded.
            case 16: {
                if (GameCanvas.level < 7) {
                    game.tileMap.paint(graphics);
                    if (stageDialog.state > 10) {
                        game.unitRoster.paint(graphics);
                        drawStatusBar(graphics);
                    }
                }
                else if (banner != null && banner.frames != null) {
                    BaseCanvas.drawImageAt(graphics, banner.frames[0],
                        GameCanvas.screenWidth >> 1, bannerY, 17);
                }
                else {
                    game.tileMap.paint(graphics);
                }
                StageDialog dialog = stageDialog;
                // Dialog pages 11 to 16 dim the background under the dialog.
                switch (dialog.state) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        drawShade(graphics);
                        break;
                    default:
                        break;
                }

                GameCanvas.drawPanel(graphics, dialog.rect.x, dialog.rect.y,
                    dialog.rect.width, dialog.rect.height, Constants.frameColorsB,
                    Constants.squareStyle);
                if (dialog.state == 2) {
                    dialog.frames[7].draw(graphics, dialog.iconX, dialog.iconY, 0);
                }

                TextRenderer.renderer.setFont(TextRenderer.bodyFont);
                dialog.textBlock.drawWrapped(graphics, dialog.textX, dialog.textY, 17);
                if (dialog.softKeyLabel != -1) {
                    GameCanvas.drawSoftKeys(graphics, dialog.softKeyLabel, -1);
                }
                if (dialog.buttonLabel != -1) {
                    GameCanvas.drawPanel(graphics,
                        GameCanvas.screenWidth - Constants.buttonSize[2] >> 1,
                        dialog.buttonY, Constants.buttonSize[2],
                        Constants.buttonSize[3], Constants.frameColorsA, Constants.roundedStyle);
                    TextRenderer.renderer.setFont(TextRenderer.titleFont);
                    TextRenderer.renderer.drawString(graphics,
                        TextRenderer.strings.get(dialog.buttonLabel),
                        GameCanvas.screenWidth >> 1, dialog.labelY, 17);
                }
                // Pages 3 to 10 draw the dialog's bars, and page 9 also draws the falling coins
                // with summaryIcons[6].
                if (dialog.state >= 3 && dialog.state <= 10) {
                    dialog.drawBars(graphics);
                }
                if (dialog.state == 9) {
                    for (int i = 0; i < dialog.coins.length; i++) {
                        dialog.screen.summaryIcons[6].draw(graphics,
                            dialog.coins[i].position.vecX, dialog.coins[i].position.vecY, 0);
                    }
                }
                break;
            }
            case 18:
                game.tileMap.paint(graphics);
                game.unitRoster.paint(graphics);
                drawStatusBar(graphics);
                game.paintMessage(graphics, TextRenderer.bodyFont);
                GameCanvas.drawFooter(graphics, true);
                break;
            case 21:
                game.tileMap.paint(graphics);
                game.unitRoster.paint(graphics);
                drawStatusBar(graphics);
                game.paintMessage(graphics, TextRenderer.bodyFont);
                GameCanvas.drawFooter(graphics, false);
                break;
            case 22:
            case 23:
                game.tileMap.paint(graphics);
                game.unitRoster.paint(graphics);
                drawStatusBar(graphics);
                game.paintMessage(graphics, TextRenderer.bodyFont);
                GameCanvas.drawFooter(graphics, false);
                break;
            case 25:
                drawEnding(graphics);
                break;
            case 26:
                game.tileMap.paint(graphics);
                game.unitRoster.paint(graphics);
                game.paintMessage(graphics, TextRenderer.bodyFont);
                GameCanvas.drawFooter(graphics, false);
                break;
            case 27:
                game.tileMap.paint(graphics);
                game.unitRoster.paint(graphics);
                drawStatusBar(graphics);
                game.paintMessage(graphics, TextRenderer.bodyFont);
                if (game.alarmActive && game.stats.tokens > 0) {
                    int boxX = GameCanvas.screenWidth - game.unitRoster.slotMap.box.
                        width - game.unitRoster.slotMap.box.x;
                    int boxY = GameCanvas.screenHeight - game.unitRoster.slotMap.box.
                        height - game.unitRoster.slotMap.box.y;
                    if (GameCanvas.softkeysReversed) {
                        game.unitRoster.slotMap.sprites.draw(graphics, 9
                            + blinkState, 2 - game.unitRoster.slotMap.box.x,
                            boxY, 0);
                    }
                    else {
                        game.unitRoster.slotMap.sprites.draw(graphics, 9
                            + blinkState, boxX, boxY, 0);
                    }
                }
                GameCanvas.drawFooter(graphics, false);
                break;
            // Arrows show while the map extends past each edge; the map is centered on zero, so
            // half its width is the limit. For 20 columns of 16 px the left arrow shows while
            // scrollX > -160 - 60 = -220.
            case 28:
                game.tileMap.paint(graphics);
                game.unitRoster.paint(graphics);
                drawStatusBar(graphics);
                if (game.tileMap.scrollX > -(game.tileMap.cols
                    * game.tileMap.tileWidth >> 1) - 60) {
                    drawArrow(graphics, 0);
                }
                if (game.tileMap.scrollX + GameCanvas.screenWidth < game.tileMap.cols
                    * game.tileMap.tileWidth >> 1) {
                    drawArrow(graphics, 1);
                }
                if (game.tileMap.scrollY > -(game.tileMap.rows
                    * game.tileMap.tileHeight >> 1) - 60) {
                    drawArrow(graphics, 2);
                }
                if (game.tileMap.scrollY + GameCanvas.screenHeight < game.tileMap.rows
                    * game.tileMap.tileHeight >> 1) {
                    drawArrow(graphics, 3);
                }
                GameCanvas.drawSoftKeys(graphics, 12, 10);
                break;
            default:
                break;
        }
        // While the alarm is on, a red 5-pixel frame flashes on one frame in every four.
        if (game.alarmActive && GameCanvas.state != 2 && frameCounter % 4 == 0) {
            graphics.setColor(255, 0, 0);
            for (int i = 0; i < 5; i++) {
                BaseCanvas.drawFrame(graphics, i, i,
                    GameCanvas.screenWidth - (i << 1), GameCanvas.screenHeight - (i << 1));
            }
        }
    }

    // Slides the summary panels in one after another, then drops the coin tokens.
    private void updateSummary(int delta) {
        // Slide steps move a panel until it reaches its target; landing returns without advancing,
        // so the next frame moves to the next step.
        switch (summaryStep) {
            case 0:
                if (panelY > mainRect.y) {
                    // With slideSpeed 0.8 and a 50 ms frame, 40 px in fixed point are added, 40
                    // whole pixels are moved and the fraction stays in slideAccum.
                    slideAccum += slideSpeed * delta;
                    if (slideAccum >= BaseLayer.fixedOne) {
                        int step = BaseLayer.fromFixed(slideAccum);
                        panelY -= step;
                        slideAccum -= BaseLayer.toFixed(step);
                        if (panelY <= mainRect.y) {
                            panelY = (short) mainRect.y;
                            return;
                        }
                    }
                    break;
                }
                summaryStep = 1;
                slideAccum = 0;
                return;
            case 1:
                if (titleY < titleRect.y) {
                    slideAccum += slideSpeed * delta;
                    if (slideAccum >= BaseLayer.fixedOne) {
                        int step = BaseLayer.fromFixed(slideAccum);
                        titleY += step;
                        slideAccum -= BaseLayer.toFixed(step);
                        if (titleY >= titleRect.y) {
                            titleY = (short) titleRect.y;
                            return;
                        }
                    }
                    break;
                }
                summaryStep = 2;
                slideAccum = 0;
                return;
            case 2:
                if (rowX0 > rowRect.x) {
                    slideAccum += slideSpeed * delta;
                    if (slideAccum >= BaseLayer.fixedOne) {
                        int step = BaseLayer.fromFixed(slideAccum);
                        rowX0 -= step;
                        slideAccum -= BaseLayer.toFixed(step);
                        if (rowX0 <= rowRect.x) {
                            rowX0 = (short) rowRect.x;
                            return;
                        }
                    }
                    break;
                }
                summaryStep = 3;
                stepTimer = 0;
                return;
            // Row 0 needs two ticks: the first shows the play time, the second moves on to row 1.
            case 3:
                stepTimer += delta;
                if (stepTimer >= stepInterval) {
                    stepTimer = 0;
                    rowHits0++;
                    if (rowHits0 >= 2) {
                        summaryStep = 4;
                        slideAccum = 0;
                        return;
                    }
                }
                break;
            case 4:
                if (rowX1 > rowRect.x) {
                    slideAccum += slideSpeed * delta;
                    if (slideAccum >= BaseLayer.fixedOne) {
                        int step = BaseLayer.fromFixed(slideAccum);
                        rowX1 -= step;
                        slideAccum -= BaseLayer.toFixed(step);
                        if (rowX1 <= rowRect.x) {
                            rowX1 = (short) rowRect.x;
                            return;
                        }
                    }
                    break;
                }
                summaryStep = 5;
                stepTimer = 0;
                return;
            // Rows with a payout advance after four ticks (count text, coin icon, "$" amount).
            // Rows without one start their marquee on tick 2 and advance once it finishes.
            case 5:
                stepTimer += delta;
                if (stepTimer >= stepInterval) {
                    stepTimer = 0;
                    rowHits1++;
                    if (payout0 == 0 && rowHits1 == 2) {
                        barMarquees[0].setPosition(0);
                    }
                    if (payout0 > 0 && rowHits1 >= 4) {
                        summaryStep = 6;
                        slideAccum = 0;
                    }
                }
                // The marquee is advanced every frame, whether or not the row has a payout.
                barMarquees[0].advance(delta);
                if (payout0 == 0 && barMarquees[0].finished) {
                    summaryStep = 6;
                    slideAccum = 0;
                    return;
                }
                break;
            case 6:
                if (rowX2 > rowRect.x) {
                    slideAccum += slideSpeed * delta;
                    if (slideAccum >= BaseLayer.fixedOne) {
                        int step = BaseLayer.fromFixed(slideAccum);
                        rowX2 -= step;
                        slideAccum -= BaseLayer.toFixed(step);
                        if (rowX2 <= rowRect.x) {
                            rowX2 = (short) rowRect.x;
                            return;
                        }
                    }
                    break;
                }
                summaryStep = 7;
                stepTimer = 0;
                return;
            case 7:
                stepTimer += delta;
                if (stepTimer >= stepInterval) {
                    stepTimer = 0;
                    rowHits2++;
                    if (payout1 == 0 && rowHits2 == 2) {
                        barMarquees[1].setPosition(0);
                    }
                    if (payout1 > 0 && rowHits2 >= 4) {
                        summaryStep = 8;
                        slideAccum = 0;
                    }
                }
                barMarquees[1].advance(delta);
                if (payout1 == 0 && barMarquees[1].finished) {
                    summaryStep = 8;
                    slideAccum = 0;
                    return;
                }
                break;
            case 8:
                if (rowX3 > rowRect.x) {
                    slideAccum += slideSpeed * delta;
                    if (slideAccum >= BaseLayer.fixedOne) {
                        int step = BaseLayer.fromFixed(slideAccum);
                        rowX3 -= step;
                        slideAccum -= BaseLayer.toFixed(step);
                        if (rowX3 <= rowRect.x) {
                            rowX3 = (short) rowRect.x;
                            return;
                        }
                    }
                    break;
                }
                summaryStep = 9;
                stepTimer = 0;
                return;
            case 9:
                stepTimer += delta;
                if (stepTimer >= stepInterval) {
                    stepTimer = 0;
                    rowHits3++;
                    if (payout2 == 0 && rowHits3 == 2) {
                        barMarquees[2].setPosition(0);
                    }
                    if (payout2 > 0 && rowHits3 >= 4) {
                        summaryStep = 10;
                        slideAccum = 0;
                    }
                }
                barMarquees[2].advance(delta);
                if (payout2 == 0 && barMarquees[2].finished) {
                    summaryStep = 10;
                    slideAccum = 0;
                    return;
                }
                break;
            case 10:
                if (rowX4 > rowRect.x) {
                    slideAccum += slideSpeed * delta;
                    if (slideAccum >= BaseLayer.fixedOne) {
                        int step = BaseLayer.fromFixed(slideAccum);
                        rowX4 -= step;
                        slideAccum -= BaseLayer.toFixed(step);
                        if (rowX4 <= rowRect.x) {
                            rowX4 = (short) rowRect.x;
                            return;
                        }
                    }
                    break;
                }
                summaryStep = 11;
                stepTimer = 0;
                return;
            case 11:
                stepTimer += delta;
                if (stepTimer >= stepInterval) {
                    stepTimer = 0;
                    rowHits4++;
                    if (payout3 == 0 && rowHits4 == 2) {
                        barMarquees[3].setPosition(0);
                    }
                    if (payout3 > 0 && rowHits4 >= 4) {
                        summaryStep = 12;
                        slideAccum = 0;
                    }
                }
                barMarquees[3].advance(delta);
                if (payout3 == 0 && barMarquees[3].finished) {
                    summaryStep = 12;
                    slideAccum = 0;
                    return;
                }
                break;
            // Step 12 slides the footer in; step 13 starts the token drop.
            case 12:
                if (rowX5 > footerRect.x) {
                    slideAccum += slideSpeed * delta;
                    if (slideAccum >= BaseLayer.fixedOne) {
                        int step = BaseLayer.fromFixed(slideAccum);
                        rowX5 -= step;
                        slideAccum -= BaseLayer.toFixed(step);
                        if (rowX5 <= footerRect.x) {
                            rowX5 = (short) footerRect.x;
                            return;
                        }
                    }
                    break;
                }
                summaryStep = 13;
                stepTimer = 0;
                return;
            // Releases one random token per frame: rows are drawn at random until one still has
            // tokens, and its lowest waiting slot is taken, so stacks fill bottom up.
            case 13:
                if (remainingTokens > 0) {
                    int row;
                    do {
                        row = Math.abs(Collision.random.nextInt() % 6);
                    }
                    while (gridLeft[row] == 0);
                    tokenGrid[row][gridLeft[row] - 1].active = true;
                    gridLeft[row]--;
                    remainingTokens--;
                    totalValue += tokenValue;
                }
                else {
                    // Once every token is out, the shown total is set to the real coin count,
                    // which brings back the remainder lost in the per-token division.
                    totalValue = game.stats.coins;
                }

                // Active tokens fall 15 px per frame; a token within 15 px of its landing y snaps
                // onto it and counts as placed.
                for (int row = 0; row < 6; row++) {
                    for (int col = 0; col < gridCounts[row]; col++) {
                        if (tokenGrid[row][col].active) {
                            if (tokenGrid[row][col].position.vecY + 15
                                >= tokenGrid[row][col].landingY) {
                                tokenGrid[row][col].position.vecY = tokenGrid[row][col].
                                    landingY;
                                tokenGrid[row][col].active = false;
                                placedCount++;
                            }
                            else {
                                tokenGrid[row][col].position.vecY += 15;
                            }
                        }
                    }
                }
                // Step 14 begins when every created token has landed.
                if (placedCount >= totalTokens) {
                    summaryStep = 14;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops the summary marquees and rects; startSummary has to run before drawSummary can use
     * them again.
     */
    private void clearSummaryData() {
        if (barMarquees != null) {
            for (int i = 0; i < barMarquees.length; i++) {
                barMarquees[i].player = null;
                barMarquees[i] = null;
            }
            barMarquees = null;
        }
        mainRect = null;
        titleRect = null;
        footerRect = null;
        rowRect = null;
    }

    /**
     * Prepares the summary for the level just finished, credits the payouts, builds the token
     * stacks and saves progress. It also advances GameCanvas.level, capped at 7.
     */
    public final void startSummary() {
        if (summaryIcons == null) {
            summaryIcons = SpriteLoader.loadSprites(33792);
        }
        mainRect = new Rect();
        titleRect = new Rect();
        footerRect = new Rect();
        rowRect = new Rect();
        stepInterval = 150;
        margin = 4;
        slideSpeed = BaseLayer.parseFixed("0.8");
        mainRect.width = Constants.bannerSize[2];
        mainRect.height = Constants.bannerSize[3];
        mainRect.x = GameCanvas.screenWidth - mainRect.width >> 1;
        mainRect.y = GameCanvas.screenHeight - mainRect.height >> 1;
        // Panels start off screen: the main panel 20 px below, the title above, and the rows 20 px
        // right.
        panelY = (short) (GameCanvas.screenHeight + 20);
        titleRect.width = Constants.buttonSize[2];
        titleRect.height = Constants.buttonSize[3];
        rowRect.width = Constants.buttonSize[2];
        rowRect.height = Constants.buttonSize[3];
        titleRect.x = GameCanvas.screenWidth - titleRect.width >> 1;
        titleRect.y = mainRect.y - (titleRect.height >> 1);
        titleY = (short) (-20 - titleRect.height);
        rowGap = titleRect.height / 3 + titleRect.height / 7;
        // Rows end flush right inside the panel; the space left of maxX holds each row's icon.
        maxX = mainRect.x + mainRect.width - (margin << 1) - rowRect.width;
        rowRect.x = maxX;
        rowRect.y = titleRect.y + titleRect.height + (rowRect.height >> 1)
            + rowRect.height / 3;
        rowX0 = (short) (GameCanvas.screenWidth + 20);
        rowHits0 = 0;
        rowX1 = (short) (GameCanvas.screenWidth + 20);
        rowHits1 = 0;
        rowX2 = (short) (GameCanvas.screenWidth + 20);
        rowHits2 = 0;
        rowX3 = (short) (GameCanvas.screenWidth + 20);
        rowHits3 = 0;
        rowX4 = (short) (GameCanvas.screenWidth + 20);
        rowHits4 = 0;
        rowX5 = (short) (GameCanvas.screenWidth + 20);
        footerRect.width = rowRect.width;
        footerRect.height = rowRect.height;
        footerRect.x = mainRect.x + mainRect.width - footerRect.width
            - (margin << 2);
        footerRect.y = mainRect.y + mainRect.height - margin - rowGap
            - footerRect.height;
        totalX = footerRect.x + (footerRect.width >> 1);
        totalY = footerRect.y + (footerRect.height - TextRenderer.lineHeight >> 1) - 1;
        totalValue = 0;
        // Marquee and coin icon x are centered in a row; their y values are offsets inside a row
        // and get each row's top added when drawn.
        marqueeX = rowRect.x + (rowRect.width - spriteSheet.getBounds(6).width >> 1);
        marqueeY = rowRect.height - spriteSheet.getBounds(6).height >> 1;
        coinIconX = rowRect.x + (rowRect.width - summaryIcons[5].width >> 1);
        coinIconY = rowRect.height - summaryIcons[5].height >> 1;
        // Only stats that went below zero pay: payout0 is twice the overshoot, payout1 and payout2
        // once, payout3 three times. stat0 = -3 pays 6 and stat2 = -2 pays 6.
        if (game.stats.stat0 < 0) {
            payout0 = -(game.stats.stat0 << 1);
        }
        else {
            payout0 = 0;
        }
        if (game.stats.stat1 < 0) {
            payout1 = -game.stats.stat1;
        }
        else {
            payout1 = 0;
        }
        if (game.stats.stat3 < 0) {
            payout2 = -game.stats.stat3;
        }
        else {
            payout2 = 0;
        }
        if (game.stats.stat2 < 0) {
            payout3 = -(game.stats.stat2 * 3);
        }
        else {
            payout3 = 0;
        }
        // Payouts are added to coins before the token count is fixed, so the tokens spread the new
        // total.
        game.stats.coins += payout0 + payout1 + payout2 + payout3;
        int totalCoins = game.stats.coins;
        tokens = null;
        placedCount = 0;
        short tokenWidth = summaryIcons[6].width;
        short tokenHeight = summaryIcons[6].height;
        int baseX = mainRect.x + margin;
        // Each row: token count, x, landing y, number already stacked.
        int[][] gridLayout = new int[][] {
            { 3, baseX, footerRect.y + footerRect.height - tokenHeight, 0 },
            { 6, baseX + (tokenWidth << 1) - 4,
                footerRect.y + footerRect.height - tokenHeight + (tokenHeight >> 1), 0 },
            { 3, baseX + tokenWidth * 3 - 8,
                footerRect.y + footerRect.height - tokenHeight - margin / 2, 0 },
            { 4, baseX + tokenWidth - 2,
                footerRect.y + footerRect.height - (tokenHeight << 1), 0 },
            { 2, baseX + tokenWidth - 2,
                mainRect.y + mainRect.height - tokenHeight - margin - (tokenHeight >> 1), 0 },
            { 1, baseX + (tokenWidth << 1) - 4,
                mainRect.y + mainRect.height - tokenHeight - margin, 0 }
        };

        // Rows from an earlier summary are dropped and rebuilt from the layout table.
        if (tokenGrid != null) {
            for (int row = 0; row < tokenGrid.length; row++) {
                if (tokenGrid[row] != null) {
                    tokenGrid[row] = null;
                }
            }
            tokenGrid = null;
        }
        if (tokenGrid == null) {
            tokenGrid = new Slot[gridLayout.length][];
            for (int row = 0; row < tokenGrid.length; row++) {
                if (gridLayout[row][0] > 0) {
                    tokenGrid[row] = new Slot[gridLayout[row][0]];
                }
            }
        }
        // The six rows hold 3 + 6 + 3 + 4 + 2 + 1 = 19 tokens in all.
        int remaining = 0;
        for (int row = 0; row < gridLayout.length; row++) {
            remaining += gridLayout[row][0];
            gridCounts[row] = gridLayout[row][0];
            gridLeft[row] = gridLayout[row][0];
        }
        // Integer division per token: 100 coins over 19 tokens gives 5 each, and the 5 coins left
        // over appear when the drop ends.
        tokenValue = remaining > 0 ? totalCoins / remaining : 0;
        int tokenCount = remaining;
        remainingTokens = remaining;
        totalTokens = remaining;
        if (remaining > 0) {
            tokens = new Slot[remaining];
        }
        int row = 0;
        // Tokens are placed row by row; a row's count is decremented as it fills, and the next row
        // starts when it reaches zero. Each token lands 6 px above the previous one in its row and
        // gets 0 to 3 px of random x jitter.
        while (remaining-- > 0) {
            if (gridLayout[row][0] == 0) {
                row++;
            }
            int index = tokenCount - 1 - remaining;
            tokens[index] = new Slot();
            tokens[index].position.vecX = gridLayout[row][1]
                + Math.abs(Collision.random.nextInt() % 4);
            tokens[index].landingY = (short) (gridLayout[row][2]
                - gridLayout[row][3] * 6);
            tokens[index].active = false;
            tokens[index].position.vecY = -20;
            gridLayout[row][3]++;
            gridLayout[row][0]--;
            // The first token of a row goes to its highest index, so the drop in updateSummary,
            // which takes the highest waiting index first, lands it at the base of the stack.
            tokenGrid[row][gridLayout[row][0]] = tokens[index];
        }

        barMarquees = new Marquee[4];
        for (int i = 0; i < 4; i++) {
            barMarquees[i] = new Marquee(spriteSheet);
        }

        summaryStep = 0;
        // The level advances here, before resetStats and saveProgress, so the saved progress
        // already points at the next level.
        if (++GameCanvas.level > 7) {
            GameCanvas.level = 7;
        }
        game.stats.totalEarned += game.stats.statMax[4];
        game.resetStats();
        game.saveProgress();
        game.unloadFrames();
    }

    /**
     * Reveals summary parts as summaryStep grows; rows use their sliding x values, while the main
     * panel is drawn at mainRect.
     */
    private void drawSummary(Graphics graphics) {
        TextRenderer.renderer.setFont(TextRenderer.titleFont);
        if (summaryStep >= 0) {
            GameCanvas.drawPanel(graphics, mainRect.x, mainRect.y,
                Constants.bannerSize[2], Constants.bannerSize[3], Constants.frameColorsB, Constants.squareStyle);
        }
        if (summaryStep > 0) {
            GameCanvas.drawPanel(graphics, titleRect.x, titleY,
                Constants.buttonSize[2], Constants.buttonSize[3], Constants.frameColorsA, Constants.roundedStyle);
            TextRenderer.renderer.drawString(graphics,
                TextRenderer.strings.get(11), titleRect.x
                + (titleRect.width >> 1),
                titleY + (titleRect.height - TextRenderer.lineHeight >> 1) - 1, 17);
        }

        int rowY = rowRect.y;
        int iconX = mainRect.x + margin;
        int textOffset = rowRect.height - TextRenderer.lineHeight >> 1;
        if (summaryStep >= 2) {
            GameCanvas.drawPanel(graphics, rowX0, rowY,
                Constants.buttonSize[2], Constants.buttonSize[3], Constants.frameColorsC, Constants.roundedStyle);
            int centered;
            // Row icons are centered between the left padding and maxX and never start left of the
            // padding; left 24, maxX 120 and width 40 give 24 + (56 >> 1) = 52.
            iconX = (centered = mainRect.x + margin + (maxX - (mainRect.x + margin)
                - summaryIcons[0].width >> 1)) > mainRect.x + margin ? centered : mainRect.x + margin;
            int iconY = rowY + (rowRect.height >> 1)
                - (summaryIcons[0].height >> 1);
            summaryIcons[0].draw(graphics, iconX, iconY, 0);
        }
        if (summaryStep >= 3 && rowHits0 > 0) {
            TextRenderer.renderer.drawString(graphics, statusText, rowRect.x
                + (rowRect.width >> 1), rowY + textOffset, 17);
        }

        int row1Y = rowY + (rowRect.height + rowGap);
        if (summaryStep >= 4) {
            GameCanvas.drawPanel(graphics, rowX1, row1Y,
                Constants.buttonSize[2], Constants.buttonSize[3], Constants.frameColorsC, Constants.roundedStyle);
            int centered;
            iconX = (centered = mainRect.x + margin + (maxX - (mainRect.x + margin)
                - summaryIcons[1].width >> 1)) > mainRect.x + margin ? centered : mainRect.x + margin;
            int iconY = row1Y + (rowRect.height >> 1)
                - (summaryIcons[1].height >> 1);
            summaryIcons[1].draw(graphics, iconX, iconY, 0);
        }
        if (summaryStep >= 5) {
            iconX += summaryIcons[1].width;
            if (rowHits1 > 0) {
                String text;
                int textX;
                // With a payout the text shows how far the stat went past its target: statMax 20
                // and stat0 -3 give "23 / 20"; otherwise it shows "20 / 20".
                if (payout0 > 0) {
                    text = (new StringBuffer(String.valueOf(game.stats.
                        statMax[0] - game.stats.stat0)))
                        .append(" / ").append(game.stats.statMax[0]).toString();
                    textX = iconX + (coinIconX - iconX >> 1);
                }
                else {
                    text = (new StringBuffer(String.valueOf(game.stats.
                        statMax[0]))).append(" / ").append(game.stats.statMax[0]).
                        toString();
                    textX = iconX + (marqueeX - iconX >> 1);
                }
                TextRenderer.renderer.drawString(graphics, text, textX, row1Y
                    + textOffset, 17);
            }
            if (rowHits1 > 1) {
                if (payout0 > 0) {
                    summaryIcons[5].draw(graphics, coinIconX, row1Y + coinIconY, 0);
                }
                else {
                    barMarquees[0].paint(graphics, marqueeX, row1Y + marqueeY);
                }
            }
            if (rowHits1 > 2 && payout0 > 0) {
                String text = (new StringBuffer("$")).append(payout0).toString();
                // The "$" amount is centered in the room right of the coin icon inside the row.
                int textX = rowRect.x + (rowRect.width >> 1)
                    + (summaryIcons[5].width >> 1)
                    + ((rowRect.width >> 1) - (summaryIcons[5].width >> 1) >> 1);
                TextRenderer.renderer.drawString(graphics, text, textX, row1Y + textOffset, 17);
            }
        }

        int row2Y = row1Y + (rowRect.height + rowGap);
        if (summaryStep >= 6) {
            GameCanvas.drawPanel(graphics, rowX2, row2Y,
                Constants.buttonSize[2], Constants.buttonSize[3], Constants.frameColorsC, Constants.roundedStyle);
            int centered;
            iconX = (centered = mainRect.x + margin + (maxX - (mainRect.x + margin)
                - summaryIcons[2].width >> 1)) > mainRect.x + margin ? centered : mainRect.x + margin;
            int iconY = row2Y + (rowRect.height >> 1)
                - (summaryIcons[2].height >> 1);
            summaryIcons[2].draw(graphics, iconX, iconY, 0);
        }
        if (summaryStep >= 7) {
            iconX += summaryIcons[2].width;
            if (rowHits2 > 0) {
                String text;
                int textX;
                if (payout1 > 0) {
                    text = (new StringBuffer(String.valueOf(game.stats.
                        statMax[1] - game.stats.stat1))).append(" / ").
                        append(game.stats.statMax[1]).toString();
                    textX = iconX + (coinIconX - iconX >> 1);
                }
                else {
                    text = (new StringBuffer(String.valueOf(game.stats.
                        statMax[1]))).append(" / ").append(game.stats.statMax[1]).
                        toString();
                    textX = iconX + (marqueeX - iconX >> 1);
                }
                TextRenderer.renderer.drawString(graphics, text, textX, row2Y
                    + textOffset, 17);
            }
            if (rowHits2 > 1) {
                if (payout1 > 0) {
                    summaryIcons[5].draw(graphics, coinIconX, row2Y + coinIconY, 0);
                }
                else {
                    barMarquees[1].paint(graphics, marqueeX, row2Y + marqueeY);
                }
            }
            if (rowHits2 > 2 && payout1 > 0) {
                String text = (new StringBuffer("$")).append(payout1).toString();
                int textX = rowRect.x + (rowRect.width >> 1)
                    + (summaryIcons[5].width >> 1)
                    + ((rowRect.width >> 1) - (summaryIcons[5].width >> 1) >> 1);
                TextRenderer.renderer.drawString(graphics, text, textX, row2Y + textOffset, 17);
            }
        }

        int row3Y = row2Y + (rowRect.height + rowGap);
        if (summaryStep >= 8) {
            GameCanvas.drawPanel(graphics, rowX3, row3Y,
                Constants.buttonSize[2], Constants.buttonSize[3], Constants.frameColorsC, Constants.roundedStyle);
            int centered;
            iconX = (centered = mainRect.x + margin + (maxX - (mainRect.x + margin)
                - summaryIcons[3].width >> 1)) > mainRect.x + margin ? centered : mainRect.x + margin;
            int iconY = row3Y + (rowRect.height >> 1)
                - (summaryIcons[3].height >> 1);
            summaryIcons[3].draw(graphics, iconX, iconY, 0);
        }
        if (summaryStep >= 9) {
            iconX += summaryIcons[3].width;
            if (rowHits3 > 0) {
                String text;
                int textX;
                if (payout2 > 0) {
                    text = (new StringBuffer(String.valueOf(game.stats.
                        statMax[2] - game.stats.stat3))).append(" / ").
                        append(game.stats.statMax[2]).toString();
                    textX = iconX + (coinIconX - iconX >> 1);
                }
                else {
                    text = (new StringBuffer(String.valueOf(game.stats.
                        statMax[2]))).append(" / ").append(game.stats.statMax[2]).
                        toString();
                    textX = iconX + (marqueeX - iconX >> 1);
                }
                TextRenderer.renderer.drawString(graphics, text, textX, row3Y
                    + textOffset, 17);
            }
            if (rowHits3 > 1) {
                if (payout2 > 0) {
                    summaryIcons[5].draw(graphics, coinIconX, row3Y + coinIconY, 0);
                }
                else {
                    barMarquees[2].paint(graphics, marqueeX, row3Y + marqueeY);
                }
            }
            if (rowHits3 > 2 && payout2 > 0) {
                String text = (new StringBuffer("$")).append(payout2).toString();
                int textX = rowRect.x + (rowRect.width >> 1)
                    + (summaryIcons[5].width >> 1)
                    + ((rowRect.width >> 1) - (summaryIcons[5].width >> 1) >> 1);
                TextRenderer.renderer.drawString(graphics, text, textX, row3Y + textOffset, 17);
            }
        }

        int row4Y = row3Y + (rowRect.height + rowGap);
        if (summaryStep >= 10) {
            GameCanvas.drawPanel(graphics, rowX4, row4Y,
                Constants.buttonSize[2], Constants.buttonSize[3], Constants.frameColorsC, Constants.roundedStyle);
            int centered;
            iconX = (centered = mainRect.x + margin + (maxX - (mainRect.x + margin)
                - summaryIcons[4].width >> 1)) > mainRect.x + margin ? centered : mainRect.x + margin;
            int iconY = row4Y + (rowRect.height >> 1)
                - (summaryIcons[4].height >> 1);
            summaryIcons[4].draw(graphics, iconX, iconY, 0);
        }
        if (summaryStep >= 11) {
            int afterIconX = iconX + summaryIcons[4].width;
            if (rowHits4 > 0) {
                String text;
                int textX;
                if (payout3 > 0) {
                    text = (new StringBuffer(String.valueOf(game.stats.
                        statMax[3] - game.stats.stat2))).append(" / ").
                        append(game.stats.statMax[3]).toString();
                    textX = afterIconX + (coinIconX - afterIconX >> 1);
                }
                else {
                    text = (new StringBuffer(String.valueOf(game.stats.
                        statMax[3]))).append(" / ").append(game.stats.statMax[3]).
                        toString();
                    textX = afterIconX + (marqueeX - afterIconX >> 1);
                }
                TextRenderer.renderer.drawString(graphics, text, textX, row4Y
                    + textOffset, 17);
            }
            if (rowHits4 > 1) {
                if (payout3 > 0) {
                    summaryIcons[5].draw(graphics, coinIconX, row4Y + coinIconY, 0);
                }
                else {
                    barMarquees[3].paint(graphics, marqueeX, row4Y + marqueeY);
                }
            }
            if (rowHits4 > 2 && payout3 > 0) {
                String text = (new StringBuffer("$")).append(payout3).toString();
                int textX = rowRect.x + (rowRect.width >> 1)
                    + (summaryIcons[5].width >> 1)
                    + ((rowRect.width >> 1) - (summaryIcons[5].width >> 1) >> 1);
                TextRenderer.renderer.drawString(graphics, text, textX, row4Y + textOffset, 17);
            }
        }

        if (summaryStep >= 12) {
            GameCanvas.drawPanel(graphics, rowX5, footerRect.y,
                Constants.buttonSize[2], Constants.buttonSize[3], Constants.frameColorsA, Constants.roundedStyle);
        }
        // From step 13 the running total and every token are drawn; tokens not yet released are
        // still off screen at y -20.
        if (summaryStep >= 13) {
            TextRenderer.renderer.drawString(graphics,
                (new StringBuffer("$ ")).append(totalValue).toString(), totalX,
                totalY, 20);
            if (tokens != null) {
                for (int i = 0; i < tokens.length; i++) {
                    summaryIcons[6].draw(graphics, tokens[i].position.
                        vecX, tokens[i].position.vecY, 0);
                }
            }
        }
        if (summaryStep >= 14) {
            GameCanvas.drawSoftKeys(graphics, 5, 11);
        }
    }

    /**
     * Buys the selected unit's chosen slot. The price comes off the coins and the slot's value off
     * the matching stat, then the slot is zeroed.
     */
    private void purchaseUpgrade() {
        int price = game.unitRoster.selected.weightedValue();
        int index = game.unitRoster.selected.pickIndex();
        if (game.stats.coins >= price) {
            game.stats.coins -= price;
            // Slot 2 lowers stat3 and slot 3 lowers stat2, the same pairing used in startSummary
            // and drawSummary. Example: stat1 6 with a slot 1 value of 2 leaves 4.
            switch (index) {
                case 0:
                    game.stats.stat0 -= game.unitRoster.selected.values[index];
                    break;
                case 1:
                    game.stats.stat1 -= game.unitRoster.selected.values[index];
                    break;
                case 2:
                    game.stats.stat3 -= game.unitRoster.selected.values[index];
                    break;
                case 3:
                    game.stats.stat2 -= game.unitRoster.selected.values[index];
                    break;
                default:
                    break;
            }
            game.unitRoster.selected.values[index] = 0;
            // A kind 0 unit with any positive value left in slots 0 to 3 is selected again and
            // stays usable; every other unit gets status 3.
            done: {
                if (selectedUnit.kind == 0) {
                    boolean cleared = true;
                    for (int i = 0; i < 4; i++) {
                        if (selectedUnit.values[i] > 0) {
                            cleared = false;
                            break;
                        }
                    }
                    if (!cleared) {
                        game.unitRoster.select(selectedUnit);
                        break done;
                    }
                }
                game.unitRoster.selected.status = 3;
            }

            summaryIcons = null;
            GameCanvas.state = 19;
            GameCanvas.previousState = 19;
            game.showMessage(58, TextRenderer.bodyFont);
        }
    }

    /**
     * Spends one token to end the alarm; nothing happens without an alarm or without tokens.
     */
    private void useToken() {
        if (game.alarmActive && game.stats.tokens > 0) {
            game.stats.tokens--;
            endAlarm();
        }
    }

    /**
     * Alert mode is on during gameplay phases 12 to 15, during the alarm, or while any unit has
     * aiState 2. Roster mode only changes when the alert flag flips.
     */
    private void updateAlert() {
        boolean alert = false;
        if (game.gameplay.gameplayPhase >= 12 && game.gameplay.
            gameplayPhase <= 15) {
            alert = true;
        }
        else if (game.alarmActive) {
            alert = true;
        }
        else if (units != null) {
            for (int i = 0; i < units.size(); i++) {
                if (((BaseController) units.elementAt(i)).aiState == 2) {
                    alert = true;
                    // A mover in aiState 2 during free scroll shows the alert in state 26, which
                    // restores the saved scroll; otherwise it shows once, until helpShown is set.
                    if (GameCanvas.state == 28) {
                        game.showMessage(72, TextRenderer.bodyFont);
                        GameCanvas.state = 26;
                        GameCanvas.previousState = 26;
                        break;
                    }
                    if (!game.helpShown) {
                        game.showMessage(72, TextRenderer.bodyFont);
                        GameCanvas.state = 21;
                        GameCanvas.previousState = 21;
                    }
                    break;
                }
            }
        }

        if (alert && !alertActive) {
            game.unitRoster.setMode((byte) 5);
            alertActive = true;
            return;
        }
        if (!alert && alertActive) {
            game.unitRoster.setMode((byte) 1);
            alertActive = false;
        }
    }

    /**
     * Advances the current state by delta milliseconds; state 2 never gets here, so the world is
     * frozen while paused.
     */
    private void updateState(int delta) {
        switch (GameCanvas.state) {
            case 3:
                game.tileMap.update(delta);
                break;
            case 4: {
                game.tileMap.update(delta);
                updateAlert();
                game.unitRoster.update(delta);
                // The token icon blinks every 100 ms while the alarm lasts.
                if (game.alarmActive) {
                    blinkTimer += delta;
                    if (blinkTimer >= 100) {
                        blinkTimer = 0;
                        if (blinkState == 1) {
                            blinkState = 0;
                        }
                        else {
                            blinkState = 1;
                        }
                    }
                }
                updateHints();
                Animator.update(delta);
                // After the countdown, play continues until charges run out; then movers and
                // player stop and the level ends.
                if (finished) {
                    if (game.stats.charges <= 0) {
                        hideUnits();
                        game.gameplay.suspended = true;
                        // Levels 0, 1, 2 and 7 end with a stage dialog page; other levels show
                        // message 92 in state 11, whose confirm opens the summary.
                        if (GameCanvas.level >= 0 && GameCanvas.level <= 2 || GameCanvas.level == 7) {
                            GameCanvas.state = 16;
                            GameCanvas.previousState = 16;
                            dialogCountsTime = false;
                            if (GameCanvas.level == 0) {
                                stageDialog.state = 11;
                            }
                            else if (GameCanvas.level == 1) {
                                stageDialog.state = 14;
                            }
                            else if (GameCanvas.level == 2) {
                                stageDialog.state = 16;
                            }
                            else if (GameCanvas.level == 7) {
                                if (game.tileMap != null) {
                                    game.tileMap.release();
                                    game.tileMap = null;
                                }
                                if (game.gameplay != null) {
                                    game.gameplay.release();
                                    game.gameplay = null;
                                }
                                clearUnits();
                                if (game.zones != null) {
                                    for (int i = 0; i < game.zones.length; i++) {
                                        game.zones[i].cellIds = null;
                                        game.zones[i] = null;
                                    }
                                    game.zones = null;
                                }
                                if (game.controller != null) {
                                    game.controller.release();
                                    game.controller = null;
                                }
                                if (game.unitRoster != null) {
                                    game.unitRoster.release();
                                    game.unitRoster = null;
                                }
                                if (hudIcons != null) {
                                    for (int i = 0; i < hudIcons.length; i++) {
                                        hudIcons[i] = null;
                                    }
                                    hudIcons = null;
                                }
                                if (game.pathFinder != null) {
                                    game.pathFinder.release();
                                    game.pathFinder = null;
                                }
                                if (panelSprites != null) {
                                    for (int i = 0; i < panelSprites.length; i++) {
                                        panelSprites[i] = null;
                                    }
                                    panelSprites = null;
                                }
                                spriteSheet = null;
                                if (spriteParts != null) {
                                    for (int i = 0; i < spriteParts.length; i++) {
                                        spriteParts[i] = null;
                                    }
                                    spriteParts = null;
                                }
                                if (summaryIcons != null) {
                                    for (int i = 0; i < summaryIcons.length; i++) {
                                        summaryIcons[i] = null;
                                    }
                                    summaryIcons = null;
                                }
                                clearSummaryData();
                                loadEndingAssets();
                                stageDialog.state = 17;
                            }
                            stageDialog.refresh();
                            break;
                        }
                        game.showMessage(92, TextRenderer.bodyFont);
                        GameCanvas.state = 11;
                        GameCanvas.previousState = 11;
                    }
                    break;
                }
                Stats stats;
                // Once all four stats are at or below zero and no alarm is on, the results strip
                // opens.
                if (!game.alarmActive && ((stats = game.stats).stat0 <= 0 && stats.stat1 <= 0
                    && stats.stat3 <= 0 && stats.stat2 <= 0)) {
                    GameCanvas.state = 14;
                    GameCanvas.previousState = 14;
                    if (summaryIcons == null) {
                        summaryIcons = SpriteLoader.loadSprites(33792);
                    }
                    stepDuration = 100;
                    stepElapsed = 0;
                    resultsDone = false;
                    resultIndex = 0;
                    marqueeOffsetY = -8;
                    panelRect.width = Constants.panelSize[2];
                    panelRect.height = Constants.panelSize[3];
                    panelRect.x = GameCanvas.screenWidth - panelRect.width >> 1;
                    panelRect.y = GameCanvas.screenHeight - panelRect.height >> 1;
                    // The results row is four icons, three separators and six gaps, one between
                    // each pair of the seven items.
                    int rowWidth = summaryIcons[1].width + summaryIcons[2].width
                        + summaryIcons[3].width + summaryIcons[4].width
                        + summaryIcons[7].width * 3 + gap * 6;
                    iconStartX = (short) (GameCanvas.screenWidth - rowWidth >> 1);
                    iconRowY = (short) (panelRect.y + TextRenderer.lineSpacing);
                    separatorY = (short) (iconRowY + (summaryIcons[3].height - summaryIcons[7].height >> 1));
                    TextRenderer.renderer.setFont(TextRenderer.bodyFont);
                    if (GameCanvas.level == 0) {
                        TextRenderer.wrapper.layout(TextRenderer.renderer,
                            TextRenderer.strings.get(47), panelRect.width - 20);
                    }
                    else {
                        TextRenderer.wrapper.layout(TextRenderer.renderer,
                            TextRenderer.strings.get(48), panelRect.width - 20);
                    }
                    int textHeight = TextRenderer.wrapper.getHeight();
                    labelX = (short) (panelRect.x + 10);
                    // The text is centered between the bottom of the icons and the top of the
                    // confirm button.
                    int bottom = panelRect.y + panelRect.height - (menuList.cellRect.height << 1);
                    int top = iconRowY + summaryIcons[3].height;
                    labelY = (short) (top + (bottom - top - textHeight >> 1));
                    resultMarquees = new Marquee[4];
                    for (int i = 0; i < 4; i++) {
                        resultMarquees[i] = new Marquee(spriteSheet);
                    }
                    resultMarquees[resultIndex].setPosition(0);
                }
                break;
            }
            case 5:
                tickCountdown(delta);
                break;
            case 7:
            case 10:
                GameCanvas.updateBlink(delta);
                break;
            case 8:
            case 9:
                game.controller.update(GameCanvas.frameTimer.deltaMillis);
                Animator.update(delta);
                break;
            case 11:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 27:
                // Message states blink at a quarter of the frame time.
                GameCanvas.updateBlink(frameTicks >> 2);
                break;
            case 12:
                updateSummary(delta);
                break;
            case 14:
                // Each result marquee waits until the one before it has finished and a further 100
                // ms have passed.
                if (!resultsDone) {
                    resultMarquees[resultIndex].advance(delta);
                    if (resultMarquees[resultIndex].finished) {
                        stepElapsed += delta;
                        if (stepElapsed >= stepDuration) {
                            stepElapsed = 0;
                            resultIndex++;
                            if (resultIndex >= 4) {
                                resultIndex = 3;
                                resultsDone = true;
                                break;
                            }
                            resultMarquees[resultIndex].setPosition(0);
                        }
                    }
                }
                break;
            case 15:
                shopMenu.update(delta);
                break;
            case 16: {
                if (GameCanvas.level < 7) {
                    game.tileMap.update(delta);
                }
                StageDialog dialog = stageDialog;
                // Dialog pages 3 to 5 move to their next page on their own every 750 ms.
                if (dialog.state >= 3 && dialog.state < 6) {
                    dialog.timer += delta;
                    if (dialog.timer >= 750) {
                        dialog.timer = 0;
                        dialog.state = dialog.nextState;
                        dialog.refresh();
                    }
                }
                // On page 9 a coin is released every 125 ms up to six, while coinsShown climbs by
                // 5 up to the real count. The drop stops once the soft-key label is set.
                if (dialog.state == 9 && dialog.softKeyLabel == -1) {
                    dialog.timer += delta;
                    if (dialog.timer > 125) {
                        dialog.timer = 0;
                        dialog.dropCount++;
                        if (dialog.dropCount > 6) {
                            dialog.dropCount = 6;
                        }
                        dialog.coinsShown += 5;
                        if (dialog.coinsShown >= dialog.game.stats.coins) {
                            dialog.coinsShown = dialog.game.stats.coins;
                        }
                    }
                    for (int i = 0; i <= dialog.dropCount - 1; i++) {
                        // All coins fall by the first coin's landing y less 20, divided by 6,
                        // minus 1, per frame: a landing y of 140 gives 19 px.
                        dialog.coins[i].position.vecY += (dialog.coins[0].landingY - 20) / 6 - 1;
                        if (dialog.coins[i].position.vecY > dialog.coins[i].landingY) {
                            dialog.coins[i].position.vecY = dialog.coins[i].landingY;
                            // The label appears only when the sixth coin lands while still active,
                            // so it is set once.
                            if (i == 5 && dialog.coins[i].active) {
                                dialog.softKeyLabel = 5;
                            }
                            dialog.coins[i].active = false;
                        }
                    }
                }
                break;
            }
            case 25:
                tickEnding(delta);
                break;
            case 28:
                game.tileMap.update(delta);
                updateAlert();
                game.unitRoster.update(delta);
                updateHints();
                break;
            default:
                break;
        }
        // Kept in 0..99 so the border's every-fourth-frame test keeps working.
        if (game.alarmActive) {
            frameCounter++;
            if (frameCounter >= 100) {
                frameCounter = 0;
            }
        }
    }

    /**
     * Rebuilds the player's hint list every frame; hint 1 is listed only during an alert.
     */
    private void updateHints() {
        game.gameplay.hintCount = 0;
        if (alertActive && game.gameplay.hintCount < 2) {
            game.gameplay.hints[game.gameplay.hintCount++] = 1;
        }
    }

    /**
     * Lays out the countdown panel and starts an empty track.
     */
    private void initCountdown() {
        trackDone = false;
        stepDuration = 150;
        stepElapsed = 0;
        trackIndex = 0;
        panelRect.width = Constants.panelSize[2];
        panelRect.height = Constants.panelSize[3];
        panelRect.x = GameCanvas.screenWidth - panelRect.width >> 1;
        panelRect.y = GameCanvas.screenHeight - panelRect.height >> 1;
        int barWidth = Constants.trackWidth;
        int barHeight = Constants.trackHeight;
        trackSteps = Constants.trackSteps;
        int pad = Constants.trackPad;
        barX = GameCanvas.screenWidth - barWidth >> 1;
        barTop = panelRect.y + (pad << 1);
        trackWidth = barWidth;
        trackX = GameCanvas.screenWidth - trackWidth >> 1;
        trackY = barTop + barHeight + (pad >> 1);
        trackHeight = pad;
        trackRect.x = barX;
        trackRect.y = trackY;
        trackRect.height = pad;
        // Each step adds barWidth / (trackSteps - 1) + 1 px, rounded up so the last step fills the
        // bar: 100 px and 11 steps give 11 px, so step 9 reaches 99 and step 10 is capped at 100.
        trackStepPx = barWidth / (trackSteps - 1) + 1;
        trackRect.width = trackIndex * trackStepPx;
        TextRenderer.renderer.setFont(TextRenderer.bodyFont);
        TextRenderer.wrapper.layout(TextRenderer.renderer,
            TextRenderer.strings.get(94), panelRect.width - 20);
        short iconHeight = hudIcons[7].height;
        countdownIconY = (short) (panelRect.y + (trackRect.y - panelRect.y - iconHeight >> 1));
        labelX = (short) (panelRect.x + 10);
        labelY = (short) (panelRect.y + (panelRect.height >> 1) + 2);
    }

    /**
     * Moves the track one step every 150 ms. With 11 steps the last shown step is 10, and the next
     * tick finishes, about 1.65 s in all.
     */
    private void tickCountdown(int delta) {
        if (!trackDone) {
            stepElapsed += delta;
            if (stepElapsed >= stepDuration) {
                stepElapsed = 0;
                trackIndex++;
                if (trackIndex >= trackSteps) {
                    trackIndex = trackSteps - 1;
                    trackDone = true;
                    finished = true;
                    UnitRoster roster = game.unitRoster;
                    // When the countdown ends, kind 2 units become active and all others take
                    // status 3.
                    for (int i = 0; i < roster.units.size(); i++) {
                        Character unit;
                        if ((unit = (Character) roster.units.elementAt(i)).kind == 2) {
                            unit.status = 1;
                        }
                        else {
                            unit.status = 3;
                        }
                    }
                    TextRenderer.wrapper.layout(TextRenderer.renderer,
                        TextRenderer.strings.get(50), panelRect.width - 20);
                }
                trackRect.width = trackIndex * trackStepPx;
                if (trackRect.width >= trackWidth) {
                    trackRect.width = trackWidth;
                }
            }
        }
    }

    /**
     * Draws the icon and track while counting, then the done text and confirm button.
     */
    private void drawCountdown(Graphics graphics) {
        drawShade(graphics);
        GameCanvas.drawPanel(graphics, panelRect.x, panelRect.y,
            Constants.panelSize[2], Constants.panelSize[3], Constants.frameColorsB, Constants.squareStyle);
        if (!trackDone) {
            int iconX = GameCanvas.screenWidth - hudIcons[7].width >> 1;
            hudIcons[7].draw(graphics, iconX, countdownIconY, 0);
            GameCanvas.drawPanel(graphics, trackX, trackY, trackWidth,
                trackHeight, Constants.tintColors, Constants.squareStyle);
            graphics.setColor(13395456);
            graphics.fillRect(trackRect.x, trackRect.y, trackRect.width,
                trackRect.height);
            return;
        }
        int iconX = panelRect.x + (Constants.panelSize[2] - hudIcons[7].width >> 1);
        int iconY = panelRect.y
            + ((panelRect.height >> 1) - hudIcons[7].height >> 1);
        hudIcons[7].draw(graphics, iconX, iconY, 0);
        TextRenderer.renderer.setFont(TextRenderer.bodyFont);
        TextRenderer.wrapper.layout(TextRenderer.renderer,
            TextRenderer.strings.get(50), panelRect.width - 20);
        TextRenderer.wrapper.drawWrapped(graphics, labelX, labelY, 17);
        int buttonY = panelRect.y + panelRect.height - menuList.cellRect.height
            - (menuList.cellRect.height >> 1);
        int textOffset = (menuList.cellRect.height - TextRenderer.lineHeight >> 1)
            - 1;
        TextRenderer.renderer.setFont(TextRenderer.titleFont);
        GameCanvas.drawPanel(graphics,
            GameCanvas.screenWidth - Constants.buttonSize[2] >> 1, buttonY,
            Constants.buttonSize[2], Constants.buttonSize[3], Constants.frameColorsA, Constants.roundedStyle);
        TextRenderer.renderer.drawString(graphics,
            TextRenderer.strings.get(1), GameCanvas.screenWidth >> 1,
            buttonY + textOffset, 17);
    }

    /**
     * Restarts the ending at frame 0; trackSteps takes the banner's frame count, which marks the
     * last frame.
     */
    public final void startEnding() {
        stepDuration = 100;
        stepElapsed = 0;
        bannerStep = 0;
        trackSteps = banner.frameCount();
        TextRenderer.renderer.setFont(TextRenderer.titleFont);
    }

    /**
     * Loads the ending font and banner; the banner's bottom edge sits on the screen bottom.
     */
    private void loadEndingAssets() {
        endingFont = SpriteLoader.loadSprites(2048, SpriteLoader.loadBytes(2055));
        banner = new Banner();
        banner.loadSheet(Resources.endingBanner);
        bannerY = (short) (GameCanvas.screenHeight - banner.getHeight());
    }

    private void unloadEndingAssets() {
        banner.release();
        banner.unload();
        banner = null;
        endingFont = null;
    }

    /**
     * Each ending frame lasts its table entry times 10 ms; entry 5 holds frame 5 for 2000 ms. The
     * table has 40 entries, so the banner can have at most 40 frames.
     */
    private void tickEnding(int delta) {
        stepDuration = (short) ((new int[] {
            50, 50, 50, 50, 50, 200, 10, 10, 10, 10,
            10, 10, 20, 10, 10, 10, 20, 10, 10, 100,
            50, 7, 20, 7, 20, 7, 20, 7, 30, 20,
            100, 50, 50, 50, 50, 150, 2, 1, 100, 200
        })[bannerStep] * 10);
        stepElapsed += delta;
        if (stepElapsed >= stepDuration) {
            stepElapsed = 0;
            bannerStep++;
            if (bannerStep >= trackSteps) {
                bannerStep = (short) ((byte) trackSteps - 1);
            }
        }
    }

    /**
     * Odd frames 21 to 31 show text 95 and even ones hide it, so it blinks; the last frame shows
     * text 96 and a soft key. Text sits at the bottom left when soft keys are reversed, otherwise
     * bottom right.
     */
    private void drawEnding(Graphics graphics) {
        banner.draw(graphics, 0, bannerStep, 0, bannerY);
        if (bannerStep > 20 && bannerStep < 32) {
            if (bannerStep % 2 == 1) {
                TextRenderer.renderer.setFont(endingFont);
                if (GameCanvas.softkeysReversed) {
                    TextRenderer.renderer.drawString(graphics,
                        TextRenderer.strings.get(95), 5, GameCanvas.screenHeight
                        - TextRenderer.lineHeight - 3, 20);
                    return;
                }
                TextRenderer.renderer.drawString(graphics,
                    TextRenderer.strings.get(95),
                    GameCanvas.screenWidth - 5, GameCanvas.screenHeight
                    - TextRenderer.lineHeight - 3, 24);
                return;
            }
        }
        else if (bannerStep == trackSteps - 1) {
            TextRenderer.renderer.setFont(TextRenderer.titleFont);
            if (GameCanvas.softkeysReversed) {
                TextRenderer.renderer.drawString(graphics,
                    TextRenderer.strings.get(96), 5, GameCanvas.screenHeight
                    - TextRenderer.lineHeight - 3, 20);
            }
            else {
                TextRenderer.renderer.drawString(graphics,
                    TextRenderer.strings.get(96), GameCanvas.screenWidth - 5,
                    GameCanvas.screenHeight - TextRenderer.lineHeight - 3, 24);
            }
            GameCanvas.drawSoftKeys(graphics, 5, -1);
        }
    }

    /**
     * All four icons are always drawn; marquees appear up to the one playing, and the text and
     * button once all are done.
     */
    private void drawResults(Graphics graphics) {
        drawShade(graphics);
        GameCanvas.drawPanel(graphics, panelRect.x, panelRect.y,
            Constants.panelSize[2], Constants.panelSize[3], Constants.frameColorsB, Constants.squareStyle);
        int x = iconStartX;
        for (int i = 0; i < 4; i++) {
            summaryIcons[i + 1].draw(graphics, x, iconRowY, 0);
            if (i <= resultIndex) {
                short markWidth = spriteSheet.getBounds(6).width;
                int markX = x + summaryIcons[i + 1].width - ((markWidth >> 1) + markWidth / 3);
                int markY = iconRowY + marqueeOffsetY;
                resultMarquees[i].paint(graphics, markX, markY);
            }
            x += gap + summaryIcons[i + 1].width;
            if (i < 3) {
                summaryIcons[7].draw(graphics, x, separatorY, 0);
                x += gap + summaryIcons[7].width;
            }
        }
        if (resultsDone) {
            TextRenderer.renderer.setFont(TextRenderer.bodyFont);
            if (GameCanvas.level == 0) {
                TextRenderer.wrapper.layout(TextRenderer.renderer,
                    TextRenderer.strings.get(47), panelRect.width - 20);
            }
            else {
                TextRenderer.wrapper.layout(TextRenderer.renderer,
                    TextRenderer.strings.get(48), panelRect.width - 20);
            }
            TextRenderer.wrapper.drawWrapped(graphics, labelX, labelY, 17);
            int buttonY = panelRect.y + panelRect.height - (menuList.cellRect.height << 1);
            int textOffset = (menuList.cellRect.height - TextRenderer.lineHeight >> 1) - 1;
            TextRenderer.renderer.setFont(TextRenderer.titleFont);
            GameCanvas.drawPanel(graphics,
                GameCanvas.screenWidth - Constants.buttonSize[2] >> 1, buttonY,
                Constants.buttonSize[2], Constants.buttonSize[3], Constants.frameColorsA, Constants.roundedStyle);
            TextRenderer.renderer.drawString(graphics,
                TextRenderer.strings.get(49), GameCanvas.screenWidth >> 1,
                buttonY + textOffset, 17);
        }
    }

    /**
     * Runs one frame. While loading, one load step runs per call and a progress bar is drawn;
     * otherwise the frame time is measured, the clock and current state are updated and the frame
     * is redrawn.
     */
    public final void paint(Graphics graphics) {
        if (GameCanvas.state != 1) {
            GameCanvas.frameTimer.tick();
            frameTicks = 0;
            // A fixed frame time from WavesMIDlet.fixedDtms wins when positive; a measured gap of
            // a second or more is dropped as a stall.
            if (GameCanvas.state != 2) {
                frameTicks = WavesMIDlet.fixedDtms;
                if (WavesMIDlet.fixedDtms <= 0) {
                    frameTicks = GameCanvas.frameTimer.deltaMillis;
                    if (frameTicks >= 1000) {
                        GameCanvas.frameTimer.reset();
                        frameTicks = 0;
                    }
                }
                // The play clock runs in every state except 15, 6 and 16; state 16 counts only
                // while dialogCountsTime is set. Example: 3725 elapsed seconds gives hours 1, minutes
                // 2, seconds 5.
                if ((GameCanvas.state != 16 || dialogCountsTime)
                    && GameCanvas.state != 15 && GameCanvas.state != 6) {
                    int elapsed;
                    // At most one second carries per frame. Example: 3725 seconds is 1 hour, 2
                    // minutes and 5 seconds.
                    if ((elapsed = GameCanvas.frameTimer.deltaMillis) >= 1000) {
                        GameCanvas.frameTimer.reset();
                        elapsed = 0;
                    }
                    elapsedMillis += elapsed;
                    if (elapsedMillis >= 1000L) {
                        elapsedSeconds += 1L;
                        elapsedMillis -= 1000L;
                    }
                    game.stats.hours = (int) (elapsedSeconds / 3600L);
                    long rest = elapsedSeconds % 3600L;
                    game.stats.minutes = (int) (rest / 60L);
                    game.stats.seconds = (int) (rest % 60L);
                }
                updateState(frameTicks);
            }
            else {
                GameCanvas.updateBlink(GameCanvas.frameTimer.deltaMillis);
            }
            renderFrame(graphics);
            return;
        }
        // The step runs before the bar is drawn; loadStep goes 0 to 25 over 26 frames, and the
        // step-25 call only ends loading.
        loadStage();
        GameCanvas.drawPanel(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight,
            Constants.backgroundColors, Constants.squareStyle);
        loadProgress = (byte) (GameCanvas.loadStep * 100 / 25);
        if (loadProgress >= 100) {
            loadProgress = 100;
        }
        graphics.setColor(16777215);
        // Bar width is rounded down to a multiple of 100 so each percent is whole pixels: a 240 px
        // screen gives 200 px, 2 px per percent, and 40 % fills 80 - 3 = 77 px.
        int barWidth = GameCanvas.screenWidth / 100 * 100;
        int barY = GameCanvas.screenHeight - 10 >> 1;
        int barLeft = GameCanvas.screenWidth - barWidth >> 1;
        graphics.setColor(13395456);
        graphics.fillRect(barLeft + 3, barY + 3,
            loadProgress * (barWidth / 100) - 3, 4);
        graphics.setColor(2495489);
        BaseCanvas.drawFrame(graphics, barLeft, barY, barWidth, 9);
        BaseCanvas.drawFrame(graphics, barLeft + 1, barY + 1, barWidth - 2, 7);
        BaseCanvas.drawFrame(graphics, barLeft + 2, barY + 2, barWidth - 4, 5);
        if (loadProgress < 100) {
            GameCanvas.loadStep++;
            return;
        }
        // Units and the player start suspended. The first state comes from Constants.firstStates for
        // this level.
        hideUnits();
        game.gameplay.suspended = true;
        // The first state comes from the table for the level; state 16 on levels 0 and 1 also sets
        // the starting dialog page.
        GameCanvas.previousState = GameCanvas.state = Constants.firstStates[GameCanvas.level];
        if (GameCanvas.state == 16) {
            if (GameCanvas.level == 0) {
                dialogCountsTime = false;
                introEnabled = true;
                stageDialog.state = 1;
            }
            else if (GameCanvas.level == 1) {
                puzzleHelpPending = true;
                dialogCountsTime = true;
                stageDialog.state = 12;
            }
            stageDialog.loadFrames();
            stageDialog.refresh();
        }
    }

    /**
     * Sets the unit panel's icon, option count and starting cursor for selectedUnit. A pickIndex
     * outside 0 to 3 keeps the previous unitFrame.
     */
    private void prepareUnit() {
        if (summaryIcons == null) {
            summaryIcons = SpriteLoader.loadSprites(33792);
        }
        menuCursor = 0;
        if (selectedUnit.kind != 2 && selectedUnit.kind != 3) {
            optionCount = 2;
        }
        else {
            optionCount = 1;
        }
        if (selectedUnit.kind == 2) {
            unitFrame = 6;
        }
        else {
            switch (selectedUnit.pickIndex()) {
                case 0:
                    unitFrame = 1;
                    break;
                case 1:
                    unitFrame = 2;
                    break;
                case 2:
                    unitFrame = 3;
                    break;
                case 3:
                    unitFrame = 4;
                    break;
                default:
                    break;
            }
        }
        if (optionCount == 2 && game.unitRoster.selected.weightedValue() > game.stats.coins) {
            menuCursor = 1;
        }
    }

    /**
     * Splits the map into four quadrant zones and gives each the tiles whose state has bit 1. For
     * 10 rows and 12 columns: rows 0-5 and 6-9, columns 0-6 and 7-11.
     */
    private void buildZones() {
        game.zones = new Zone[4];
        for (int i = 0; i < game.zones.length; i++) {
            game.zones[i] = new Zone();
        }
        int halfRows = game.tileMap.rows / 2;
        int halfCols = game.tileMap.cols / 2;
        game.zones[0].setBounds(0, 0, halfRows, halfCols);
        game.zones[1].setBounds(0, halfCols + 1, halfRows, game.tileMap.cols - 1);
        game.zones[2].setBounds(halfRows + 1, 0, game.tileMap.rows - 1, halfCols);
        game.zones[3].setBounds(halfRows + 1, halfCols + 1, game.tileMap.rows - 1, game.tileMap.cols - 1);
        Vector cells = new Vector();
        for (int zone = 0; zone < game.zones.length; zone++) {
            for (int row = game.zones[zone].minRow; row <= game.zones[zone].maxRow; row++) {
                for (int col = game.zones[zone].minCol; col <= game.zones[zone].maxCol; col++) {
                    Sprite tile = game.tileMap.tiles[row * game.tileMap.cols + col];
                    if ((tile.state & 1) > 0) {
                        cells.addElement(tile);
                    }
                }
            }
            // The shared vector is emptied after each zone so cells are not carried into the next
            // one.
            game.zones[zone].setCells(cells);
            cells.removeAllElements();
        }
        // Reads each zone cell's link position; cells without a link are skipped.
        for (int zone = 0; zone < game.zones.length; zone++) {
            for (int i = 0; i < game.zones[zone].cellIds.length; i++) {
                try {
                    TileMap tileMap = game.tileMap;
                    int cellId = game.zones[zone].cellIds[i];
                    Sprite tile;
                    Placement link;
                    Vec2 position = (link = (tile = tileMap.tiles[cellId]).placement).origin;
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * Opens the handler for the roster's highlighted unit by kind; nothing happens during the
     * alarm or when no index is highlighted.
     */
    private void selectUnit() {
        if (game.unitRoster != null && !game.alarmActive) {
            selectedUnit = null;
            int index;
            if ((index = game.unitRoster.selectedIndex) >= 0) {
                game.unitRoster.selected = (Character) game.unitRoster.units.elementAt(index);
                selectedUnit = game.unitRoster.selected;
                switch (selectedUnit.kind) {
                    case 0:
                    case 3:
                        GameCanvas.state = 7;
                        prepareUnit();
                        return;
                    case 1:
                        if (gridHelpPending) {
                            hideUnits();
                            game.gameplay.suspended = true;
                            gridHelpPending = false;
                            GameCanvas.state = 16;
                            GameCanvas.previousState = 16;
                            dialogCountsTime = true;
                            stageDialog.state = 15;
                            stageDialog.loadFrames();
                            stageDialog.refresh();
                            return;
                        }
                        GameCanvas.state = 9;
                        GameCanvas.previousState = 9;
                        game.controller.enter(selectedUnit, 1);
                        return;
                    case 2:
                        GameCanvas.state = 10;
                        prepareUnit();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws a two-tone box from a four-byte rect of x, y, width and height: an outer fill, then an
     * inner one inset by 1 px, shifted right by x.
     */
    public static void drawBorder(Graphics graphics, int x, byte[] rect) {
        graphics.setColor(Constants.glowColors[0]);
        graphics.fillRect(x + rect[0], rect[1], rect[2], rect[3]);
        graphics.setColor(Constants.glowColors[1]);
        graphics.fillRect(x + rect[0] + 1, rect[1] + 1, rect[2] - 2,
            rect[3] - 2);
    }

    /**
     * Draws the 21 px top bar: four stat slots 32 px apart, or the charge counter after the
     * countdown, then coins and the clock.
     */
    private void drawStatusBar(Graphics graphics) {
        TextRenderer.renderer.setFont(TextRenderer.bodyFont);
        int textX = hudIcons[0].getDrawX(0);
        int textY = hudIcons[0].getDrawY(0);
        graphics.setColor(Constants.alertColors[0]);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, 21);
        graphics.setColor(Constants.alertColors[1]);
        graphics.fillRect(0, 20, GameCanvas.screenWidth, 1);
        if (!finished) {
            drawBorder(graphics, 0, Constants.statSlotRect);
            hudIcons[2].draw(graphics, 0, 0, 0);
            // Each stat shows its absolute value padded to two digits; a negative stat also gets
            // the overlay icon. -3 shows "03" with the overlay, 7 shows "07", and 0 shows an icon
            // instead of digits.
            if (game.stats.stat0 <= -10) {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer()).append(-game.stats.stat0).toString(),
                    textX, textY, 20);
            }
            else if (game.stats.stat0 < 0) {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer("0")).append(-game.stats.stat0).
                    toString(), textX, textY, 20);
            }
            else if (game.stats.stat0 == 0) {
                hudIcons[0].draw(graphics, 0, 0, 0);
            }
            else if (game.stats.stat0 < 10) {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer("0")).append(game.stats.stat0).toString(),
                    textX, textY, 20);
            }
            else {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer()).append(game.stats.stat0).toString(),
                    textX, textY, 20);
            }
            if (game.stats.stat0 < 0) {
                hudIcons[1].draw(graphics, 0, 0, 0);
            }

            drawBorder(graphics, 32, Constants.statSlotRect);
            hudIcons[3].draw(graphics, 0, 0, 0);
            if (game.stats.stat1 <= -10) {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer()).append(-game.stats.stat1).toString(),
                    textX + 32, textY, 20);
            }
            else if (game.stats.stat1 < 0) {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer("0")).append(-game.stats.stat1).
                    toString(), textX + 32, textY, 20);
            }
            else if (game.stats.stat1 == 0) {
                hudIcons[0].draw(graphics, 32, 0, 0);
            }
            else if (game.stats.stat1 < 10) {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer("0")).append(game.stats.stat1).toString(),
                    textX + 32, textY, 20);
            }
            else {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer()).append(game.stats.stat1).toString(),
                    textX + 32, textY, 20);
            }
            if (game.stats.stat1 < 0) {
                hudIcons[1].draw(graphics, 32, 0, 0);
            }

            drawBorder(graphics, 64, Constants.statSlotRect);
            hudIcons[4].draw(graphics, 0, 0, 0);
            if (game.stats.stat3 <= -10) {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer()).append(-game.stats.stat3).toString(),
                    textX + 64, textY, 20);
            }
            else if (game.stats.stat3 < 0) {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer("0")).append(-game.stats.stat3).
                    toString(), textX + 64, textY, 20);
            }
            else if (game.stats.stat3 == 0) {
                hudIcons[0].draw(graphics, 64, 0, 0);
            }
            else if (game.stats.stat3 < 10) {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer("0")).append(game.stats.stat3).toString(),
                    textX + 64, textY, 20);
            }
            else {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer()).append(game.stats.stat3).toString(),
                    textX + 64, textY, 20);
            }
            if (game.stats.stat3 < 0) {
                hudIcons[1].draw(graphics, 64, 0, 0);
            }

            drawBorder(graphics, 96, Constants.statSlotRect);
            hudIcons[5].draw(graphics, 0, 0, 0);
            if (game.stats.stat2 <= -10) {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer()).append(-game.stats.stat2).toString(),
                    textX + 96, textY, 20);
            }
            else if (game.stats.stat2 < 0) {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer("0")).append(-game.stats.stat2).
                    toString(), textX + 96, textY, 20);
            }
            else if (game.stats.stat2 == 0) {
                hudIcons[0].draw(graphics, 96, 0, 0);
            }
            else if (game.stats.stat2 < 10) {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer("0")).append(game.stats.stat2).toString(),
                    textX + 96, textY, 20);
            }
            else {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer()).append(game.stats.stat2).toString(),
                    textX + 96, textY, 20);
            }
            if (game.stats.stat2 < 0) {
                hudIcons[1].draw(graphics, 96, 0, 0);
            }
        }
        else {
            drawBorder(graphics,
                (hudIcons[7].width >> 1) + (hudIcons[7].width >> 2),
                Constants.chargeSlotRect);
            hudIcons[7].draw(graphics, 0, 0, 0);
            textY = hudIcons[0].getDrawY(0);
            if (game.stats.charges <= 0) {
                hudIcons[0].draw(graphics, 54, 0, 0);
            }
            else if (game.stats.charges < 10) {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer("0")).append(game.stats.charges).
                    toString(), 54, textY, 20);
            }
            else {
                TextRenderer.renderer.drawString(graphics,
                    (new StringBuffer()).append(game.stats.charges).toString(),
                    54, textY, 20);
            }
        }
        // The highlight lasts one frame because the flag is cleared as soon as it is drawn.
        if (GameCanvas.highlightHud) {
            GameCanvas.drawPanel(graphics, 128 + Constants.chargeSlotRect[0],
                Constants.chargeSlotRect[1], Constants.chargeSlotRect[2], Constants.chargeSlotRect[3],
                Constants.accentColors, Constants.squareStyle);
            GameCanvas.highlightHud = false;
        }
        else {
            GameCanvas.drawPanel(graphics, 128 + Constants.chargeSlotRect[0],
                Constants.chargeSlotRect[1], Constants.chargeSlotRect[2], Constants.chargeSlotRect[3],
                Constants.glowColors, Constants.roundedStyle);
        }
        hudIcons[6].draw(graphics, 0, 0, 0);
        TextRenderer.renderer.drawString(graphics,
            (new StringBuffer()).append(game.stats.coins).toString(), textX
            + 128 + 1, textY, 20);
        // The clock box sits 58 px from the right edge.
        int clockX = GameCanvas.screenWidth - 58;
        drawBorder(graphics, clockX, Constants.clockSlotRect);
        drawClock(graphics, clockX + 1, textY);
    }

    /** The alarm after a lost mini-game: every unit goes after the player. */
    public final void raiseAlarm() {
        game.alarmActive = true;
        chasePlayer();
    }

    /**
     * Points every mover at the player's owner tile and sets aiState 5.
     */
    public final void chasePlayer() {
        for (int i = 0; i < units.size(); i++) {
            BaseController unit = (BaseController) units.elementAt(i);
            unit.setChaseTarget(game.gameplay.owner);
            unit.aiState = 5;
        }
    }

    /**
     * Clears chase targets, sets aiState 8 on every mover and turns the alarm off.
     */
    public final void endAlarm() {
        for (int i = 0; i < units.size(); i++) {
            BaseController unit = (BaseController) units.elementAt(i);
            unit.setChaseTarget(null);
            unit.aiState = 8;
        }
        game.alarmActive = false;
        // An alarm raised by a unit's sighting has no mini-game unit to hand back.
        if (selectedUnit != null && selectedUnit.status != 3) {
            selectedUnit.status = 1;
            game.unitRoster.select(selectedUnit);
        }
    }

    /**
     * Sets every mover to aiState 9.
     */
    public final void restartRoutes() {
        for (int i = 0; i < units.size(); i++) {
            ((BaseController) units.elementAt(i)).aiState = 9;
        }
    }

    /**
     * Draws a 9-line triangle at one screen edge, lines growing from 1 to 17 px; the up arrow
     * starts at y 23, below the status bar. It is drawn in the highlight color while its scroll
     * flag is set.
     */
    private void drawArrow(Graphics graphics, int direction) {
        graphics.setColor(255, 255, 255);
        switch (direction) {
            case 0: {
                if (game.tileMap.scrollLeft) {
                    graphics.setColor(2562057);
                }
                short size = 1;
                int x = 0;
                int y = GameCanvas.screenHeight - 1 >> 1;
                for (int i = 8; i >= 0; i--) {
                    graphics.fillRect(x, y, 1, size);
                    size += 2;
                    y = GameCanvas.screenHeight - size >> 1;
                    x++;
                }
                return;
            }
            case 1: {
                if (game.tileMap.scrollRight) {
                    graphics.setColor(2562057);
                }
                short size = 1;
                int x = GameCanvas.screenWidth - 1;
                int y = GameCanvas.screenHeight - 1 >> 1;
                for (int i = 8; i >= 0; i--) {
                    graphics.fillRect(x, y, 1, size);
                    size += 2;
                    y = GameCanvas.screenHeight - size >> 1;
                    x--;
                }
                break;
            }
            case 2: {
                if (game.tileMap.scrollUp) {
                    graphics.setColor(2562057);
                }
                short size = 1;
                int x = GameCanvas.screenWidth - 1 >> 1;
                int y = 23;
                for (int i = 8; i >= 0; i--) {
                    graphics.fillRect(x, y, size, 1);
                    size += 2;
                    x = GameCanvas.screenWidth - size >> 1;
                    y++;
                }
                return;
            }
            case 3: {
                if (game.tileMap.scrollDown) {
                    graphics.setColor(2562057);
                }
                short size = 1;
                int x = GameCanvas.screenWidth - 1 >> 1;
                int y = GameCanvas.screenHeight - 1;
                for (int i = 8; i >= 0; i--) {
                    graphics.fillRect(x, y, size, 1);
                    size += 2;
                    x = GameCanvas.screenWidth - size >> 1;
                    y--;
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Dims the whole screen with black before a panel is drawn on top.
     */
    private static void drawShade(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        BaseCanvas.fillArea(graphics, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}
