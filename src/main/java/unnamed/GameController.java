/*
 * Runs a two-mode mini-game chosen by a byte stored in enter(). In mode 0 it builds and drives a
 * timed matching puzzle: a meter sweeps across a strip of tiles, and each key press must pick a
 * tile matching the next required slot. In mode 1 it hands setup to GameScreen2 and drives its
 * grid of cells from here. enter must run before update, paint and keyPressed; update advances
 * timers and phases by dt, keyPressed makes picks and leaves, and paint only reads. Both modes
 * share the GameCanvas statics for score, combo, scoring and the global state, and finish by
 * setting GameCanvas.state to 4, 20 or 27.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Runs one of two mini-games chosen by the mode passed to enter(): state 0 drives a BoardView,
 * state 1 drives a GameScreen2. update, paint and keyPressed only dispatch on that state, so any
 * other value makes every call a no-op.
 */
public final class GameController {
    /**
     * Slot state that keyPressed writes on a correct puzzle pick. update then steps its frame up
     * to 2, and paint draws the effect frames from 4 + frame.
     */
    private static final byte KIND_MATCHED = 2;
    /**
     * Slot state that keyPressed writes when a pick fails. update steps its frame up to 3, and
     * paint draws the effect frames 0..3 directly.
     */
    private static final byte KIND_STOLEN  = 3;

    /**
     * Holds the byte-cast mode from enter. The -1 start value keeps every dispatch method idle
     * until the first enter.
     */
    private byte state = -1;
    /**
     * Built once in the constructor and reinitialised by each mode-0 enter. release nulls it.
     */
    private BoardView puzzleView;
    /**
     * Built once in the constructor. The mode-1 enter reloads its sprites and restarts its level.
     * release nulls it.
     */
    private GameScreen2 gridScreen;

    /**
     * Both views exist from construction on, so enter can switch modes without allocating a new
     * view. It only resets the one it picks.
     */
    public GameController(GameCanvas game) {
        this.puzzleView = new BoardView(game);
        this.gridScreen = new GameScreen2(game);
    }

    /**
     * For mode 0, rebuilds every BoardView field from scratch: layout rectangles, tiles and slots,
     * rates and timers, symbol placement, filler, sprite-based sizes and the start phase. For mode
     * 1, it loads sprites and delegates. Unknown modes leave the views untouched.
     */
    public final void enter(Character character, int mode) {
        // The cast wraps values outside the byte range, so a mode of 256 becomes 0 and still runs
        // the puzzle.
        this.state = (byte) mode;
        switch (this.state) {
            case 0: {
                BoardView v = this.puzzleView;
                v.helpBox = new Rect();
                v.helpTextBox = new Rect();
                v.boardBox = new Rect();
                v.trayBox = new Rect();
                // Loaded on every entry with no cache, unlike panelSprites below. paint draws
                // tiles with entries 0-3 and slots with entries 4-7.
                v.sprites = SpriteLoader.loadSprites(17408);
                // Board width and height come from entries 2 and 3 of iconRowA. They must be set
                // before the centring lines below read them.
                v.boardBox.height = Constants.iconRowA[3];
                v.boardBox.width = Constants.iconRowA[2];
                v.trayBox.height = Constants.segmentLengths[3];
                v.currentSlot = 0;
                v.tileCount = Constants.maxLevel;
                v.slotGap = Constants.puzzleSlotGap;
                // Subtraction binds tighter than >>, so this centres the board. For example, a
                // 240-wide screen and a 200-wide board give x = 20.
                v.boardBox.x = GameCanvas.screenWidth - v.boardBox.width >> 1;
                v.boardBox.y = GameCanvas.screenHeight - v.boardBox.height >> 1;
                // The tray is placed inside the board, offset down from the board's top by
                // segmentLengths[1].
                v.trayBox.y = v.boardBox.y + Constants.segmentLengths[1];
                v.trayBox.width = Constants.segmentLengths[2];
                v.trayBox.x = GameCanvas.screenWidth - v.trayBox.width >> 1;
                // One tile is created per tileCount (Constants.maxLevel). The placement loop below
                // draws indices from 0..tileCount-1, so this array length and tileCount must stay
                // equal.
                v.tiles = new SlotView[v.tileCount];
                for (int i = 0; i < v.tiles.length; i++) {
                    v.tiles[i] = new SlotView();
                }
                // Exactly six slots exist. The count < 6 caps in the placement loop and the six
                // slot frames in paint depend on this length.
                v.slots = new SlotView[6];
                for (int i = 0; i < v.slots.length; i++) {
                    v.slots[i] = new SlotView();
                }
                v.stripBox = new Rect();
                v.meterBox = new Rect();
                v.slotWidth = Constants.puzzleSlotWidth;
                v.slotHeight = Constants.puzzleSlotHeight;
                // The small font is selected before measuring, so textWidth matches the font paint
                // uses for the clock.
                TextRenderer.renderer.setFont(TextRenderer.smallFont);
                int textWidth = TextRenderer.renderer.stringWidth(Constants.clockText);
                v.clockBox = new Rect();
                v.clockBox.width = Constants.labelRect[2];
                v.clockBox.height = Constants.labelRect[3] - 2;
                // Centres the clock text inside the label rectangle, which is offset from the
                // board. For example, a label 40 wide and text 30 wide give an extra 5 pixels.
                v.clockBox.x = v.boardBox.x + Constants.labelRect[0] + (v.clockBox.width - textWidth >> 1);
                // The vertical centring uses the height reduced by 2 above, plus a 1-pixel top
                // inset, so the text sits inside the label frame that paint draws.
                v.clockBox.y = v.boardBox.y + Constants.labelRect[1] + 1 + (v.clockBox.height - TextRenderer.fontHeight >> 1);
                v.helpBox.width = v.boardBox.width;
                v.helpBox.height = v.trayBox.height;
                // The help box has the board's width and the tray's height, and sits 2 pixels
                // above the board's top edge.
                v.helpBox.y = v.boardBox.y - v.helpBox.height - 2;
                v.helpBox.x = v.boardBox.x + (v.boardBox.width - v.helpBox.width >> 1);
                // The banner sprites are shared through game.gameScreen and are loaded only once.
                // Later entries reuse them.
                if (v.game.gameScreen.panelSprites == null) {
                    v.game.gameScreen.panelSprites = SpriteLoader.loadSprites(37888);
                }
                v.character = character;
                // update uses halfRates instead of rates while boosted, so a bonus halves the
                // meter's speed.
                v.halfRates = new short[6];
                // GameCanvas.level indexes pointsTableB, levelTable and puzzleTimeLimits, so it
                // must be a valid row in all three.
                v.scoreRate = Constants.pointsTableB[GameCanvas.level];
                // Unlike halfRates, rates is not a fresh array: it is the level's shared table
                // row. halfRates is still a fresh copy of that row, shifted right by one.
                v.rates = Constants.levelTable[GameCanvas.level];
                for (int i = 0; i < v.halfRates.length; i++) {
                    // The shift rounds down, so a rate of 7 becomes 3 and a rate of 1 becomes 0,
                    // which stops the meter while boosted in that slot.
                    v.halfRates[i] = (short) (v.rates[i] >> 1);
                }
                // Per-round counters restart here because the view object is reused across
                // entries.
                v.arrowTicks = 0;
                v.arrowFrame = 0;
                v.currentSlot = 0;
                v.boosted = false;
                v.frame = 0;
                v.frameTicks = 0;
                v.timeLimit = Constants.puzzleTimeLimits[GameCanvas.level];
                // timeLeft counts down from the level's limit in update. paint divides it by 1000
                // to show seconds.
                v.timeLeft = v.timeLimit;
                // Both arrays were just created, so these checks always pass here. The placement
                // below treats a value of -1 as a free tile, so it relies on reset leaving each
                // tile that way.
                if (v.slots != null) {
                    for (int i = 0; i < v.slots.length; i++) {
                        v.slots[i].reset();
                    }
                }
                if (v.tiles != null) {
                    for (int i = 0; i < v.tiles.length; i++) {
                        v.tiles[i].reset();
                    }
                }
                // each required symbol goes into a slot and onto a free random tile
                int count = 0;
                // Only the first four of the character's symbols are read, and at most six copies
                // in total get slots.
                for (int i = 0; i < 4 && count < 6; i++) {
                    byte kind = v.character.symbols[i];
                    // hasFlag is given the step value, not the index. flagBits maps a kind index to
                    // the flag or symbol value that slots and tiles store.
                    if (v.character.hasFlag(v.flagBits[kind])) {
                        // values[kind] is how many copies of that symbol are needed. Each copy
                        // adds one slot and one tile, so counts of 2 and 3 for two symbols give 5
                        // slots.
                        int n = v.character.values[kind];
                        for (int j = 0; j < n && count < 6; j++) {
                            // Slots are filled in symbol order. Because keyPressed advances
                            // currentSlot one at a time, this is also the order in which the
                            // player must match them.
                            v.slots[count].value = v.flagBits[kind];
                            count++;
                            int index;
                            while (true) {
                                // Rejection sampling for a free tile. It spins forever if every
                                // tile is already taken, so tileCount must be greater than the
                                // number of required symbols, which can be up to 6. Math.abs of
                                // Integer.MIN_VALUE stays negative, but the % taken first keeps
                                // the result within ±(tileCount-1).
                                index = Math.abs(Collision.random.nextInt() % v.tileCount);
                                if (v.tiles[index].value == -1) {
                                    break;
                                }
                            }
                            // Every required slot therefore gets its own matching tile somewhere
                            // in the strip.
                            v.tiles[index].value = v.flagBits[kind];
                        }
                    }
                }
                // slotsUsed is the number of matches needed to win. keyPressed ends the round when
                // currentSlot reaches it.
                v.slotsUsed = count;
                // A weighted pick table for filler symbols. Entries that are left unset stay 0, so
                // index 0 of flagBits appears as filler as well. Changing the counts here changes how
                // often each symbol shows up.
                int[] fillerKinds = new int[32];
                fillerKinds[1] = 3;
                fillerKinds[2] = 2;
                fillerKinds[4] = 1;
                fillerKinds[5] = 2;
                fillerKinds[6] = 3;
                fillerKinds[8] = 1;
                fillerKinds[9] = 3;
                fillerKinds[10] = 2;
                fillerKinds[12] = 1;
                fillerKinds[13] = 2;
                fillerKinds[14] = 3;
                fillerKinds[15] = 2;
                fillerKinds[17] = 1;
                fillerKinds[19] = 1;
                fillerKinds[20] = 2;
                fillerKinds[21] = 3;
                fillerKinds[23] = 1;
                fillerKinds[24] = 3;
                fillerKinds[25] = 1;
                fillerKinds[26] = 2;
                fillerKinds[27] = 3;
                fillerKinds[29] = 2;
                fillerKinds[30] = 1;
                fillerKinds[31] = 3;
                // Each value stored in the table is an index into flagBits. As set, each of the
                // values 0-3 fills exactly 8 of the 32 entries, so every filler kind is equally
                // likely.
                int fillerLen = fillerKinds.length;
                // remaining tiles get random filler symbols
                for (int i = 0; i < v.tiles.length; i++) {
                    // Only tiles still free after the required placement get filler. Filler can
                    // repeat a required symbol, which gives the meter extra valid targets.
                    if (v.tiles[i].value == -1) {
                        // fillerLen is 32, a power of two, but the modulo keeps this correct even if
                        // the table length changes.
                        int filler = fillerKinds[Math.abs(Collision.random.nextInt() % fillerLen)];
                        // The % keeps the pick within 0..31, a valid index into fillerKinds.
                        v.tiles[i].value = v.flagBits[filler];
                    }
                }
                v.currentSlot = 0;
                // The strip's height comes from the first tile sprite. The strip is centred
                // vertically in the tray.
                v.stripBox.height = v.sprites[0].height;
                v.stripBox.y = v.trayBox.y + (v.trayBox.height - v.stripBox.height >> 1);
                v.stripBox.width = 0;
                for (int i = 0; i < v.tiles.length; i++) {
                    // A tile takes the size of the sprite k whose flagBits entry equals its value.
                    for (int k = 0; k < 5; k++) {
                        if (v.tiles[i].value == v.flagBits[k]) {
                            v.tiles[i].bounds.width = v.sprites[k].width;
                            v.tiles[i].bounds.height = v.sprites[k].height;
                        }
                    }
                    // Each tile is centred vertically in the tray by its own height. Its home
                    // rectangle spans the full tray height and is the area keyPressed tests
                    // against the meter.
                    v.tiles[i].bounds.y = v.trayBox.y + (v.trayBox.height - v.tiles[i].bounds.height >> 1);
                    v.tiles[i].home.y = v.trayBox.y;
                    v.tiles[i].home.height = v.trayBox.height;
                    // The strip width adds up the tile widths plus 3 pixels each, so 8 tiles 16
                    // pixels wide give 152. The strip is then centred on screen from that total.
                    v.stripBox.width += v.tiles[i].bounds.width + 3;
                }
                v.stripBox.x = GameCanvas.screenWidth - v.stripBox.width >> 1;
                // The slot row sits 25 pixels below the tray's bottom edge.
                v.slotY = v.trayBox.y + v.trayBox.height + 25;
                for (int i = 0; i < v.slotsUsed; i++) {
                    for (int k = 0; k < 5; k++) {
                        if (v.slots[i].value == v.flagBits[k]) {
                            // Slot sprites are offset by 4 from the tile sprites of the same kind,
                            // matching the 4-7 range paint uses for slots.
                            v.slots[i].bounds.width = v.sprites[k + 4].width;
                            v.slots[i].bounds.height = v.sprites[k + 4].height;
                        }
                    }
                    // Each slot sprite is centred vertically within the fixed slotHeight row.
                    v.slots[i].bounds.y = v.slotY + (v.slotHeight - v.slots[i].bounds.height >> 1);
                }
                v.slotX = v.boardBox.x + Constants.puzzleSlotX;
                // layoutViews runs only after every tile, slot and strip size above is known.
                v.layoutViews();
                // endCountdown is the delay update spends in phases 1 and 3 before leaving the
                // game.
                v.endCountdown = Constants.roundEndDelay;
                // With bonuses left and the intro not yet confirmed, the round starts in phase 5
                // and shows message 73. Otherwise play starts at once in phase 0.
                if (v.game.stats.bonuses > 0) {
                    if (!v.game.introDone) {
                        v.phase = 5;
                        v.game.showMessage(73, TextRenderer.bodyFont);
                    } else {
                        v.phase = 0;
                    }
                } else {
                    v.phase = 0;
                }
                // The first-time help (set on level 1) takes priority over the intro and forces
                // phase 6. The flag is cleared so the help appears only once.
                if (v.game.gameScreen.puzzleHelpPending) {
                    v.phase = 6;
                    v.helpStep = 0;
                    v.layoutHelpText(v.helpStep);
                    v.game.gameScreen.puzzleHelpPending = false;
                }
                // scoring starts false, so the first match earns nothing. keyPressed only adds
                // points when scoring is already on, and that first match turns it on.
                GameCanvas.score = 0;
                GameCanvas.combo = 0;
                GameCanvas.scoring = false;
                Animator.reset();
                return;
            }
            case 1: {
                GameScreen2 g = this.gridScreen;
                // Sprites are assigned before initLayout and startLevel run for the grid mode.
                g.sprites = SpriteLoader.loadSprites(18432);
                g.initLayout();
                this.gridScreen.startLevel(character);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Advances the active mode by dt, which is in milliseconds, since timeLeft is shown as
     * timeLeft / 1000 seconds. Phase logic runs first, then slot and cell effect frames and the
     * alarm arrow, in every phase.
     */
    public final void update(int dt) {
        switch (this.state) {
            case 0: {
                BoardView v = this.puzzleView;
                // Phases as set in this class: 0 is play, 1 is time out, 2 is won, 3 is a failed
                // pick, 4 is the pause after a match, 5 is the bonus intro and 6 is help.
                switch (v.phase) {
                    case 0:
                        // The combo timer only runs while a streak is active. scoring is set by a
                        // correct pick and cleared by a failed one or by enter.
                        if (GameCanvas.scoring) {
                            GameCanvas.updateCombo(dt, v.scoreRate);
                        }
                        v.timeLeft -= dt;
                        // Clamping at 0 keeps the clock from showing a negative time. alarmActive
                        // also starts the arrow blinking below and in paint.
                        if (v.timeLeft <= 0) {
                            v.timeLeft = 0;
                            v.phase = 1;
                            v.game.alarmActive = true;
                        }
                        if (v.boosted) {
                            // meterRemainder gathers rate × dt. Whole meter steps are taken out
                            // below and the fraction carries over to the next frame, so slow rates
                            // still move the meter.
                            v.meterRemainder += v.halfRates[v.currentSlot] * dt;
                        } else {
                            v.meterRemainder += v.rates[v.currentSlot] * dt;
                        }
                        // the meter bounces between both ends of the tray
                        if (v.meterRemainder >= BaseLayer.fixedOne) {
                            int points = BaseLayer.fromFixed(v.meterRemainder);
                            v.meterRemainder -= BaseLayer.toFixed(points);
                            if (v.meterDirection == 0) {
                                v.meterBox.x += points;
                                // The clamp keeps the whole meter inside the strip even when one
                                // step overshoots by several pixels.
                                if (v.meterBox.x + v.meterBox.width >= v.stripBox.x + v.stripBox.width) {
                                    v.meterBox.x = (v.stripBox.x + v.stripBox.width) - v.meterBox.width;
                                    v.meterDirection = 1;
                                }
                            } else {
                                v.meterBox.x -= points;
                                if (v.meterBox.x <= v.stripBox.x) {
                                    v.meterBox.x = v.stripBox.x;
                                    v.meterDirection = 0;
                                }
                            }
                        }
                        // While boosted, the banner frame toggles between 0 and 1 every 50 ms.
                        // Zeroing frameTicks drops any overshoot, so the pace stretches when dt is
                        // large.
                        if (v.boosted) {
                            v.frameTicks += dt;
                            if (v.frameTicks >= 50) {
                                v.frameTicks = 0;
                                v.frame++;
                                if (v.frame > 1) {
                                    v.frame = 0;
                                }
                            }
                        }
                        break;
                    case 1:
                    case 3:
                        // A time out and a failed pick end the same way: once endCountdown runs
                        // out, the unit is marked with status 6 and one of three exits is chosen.
                        v.endCountdown -= dt;
                        if (v.endCountdown <= 0) {
                            v.character.status = 6;
                            v.game.gameScreen.raiseAlarm();
                            // On the first alarm, message 71 is shown and the game goes to state
                            // 20. With no tokens, or once the token offer was shown, it goes to
                            // state 4. Otherwise it shows message 75 or 76 (chosen by
                            // softkeysReversed) and goes to state 27.
                            if (!v.game.alarmMessageShown) {
                                v.clearViews();
                                v.game.showMessage(71, TextRenderer.bodyFont);
                                GameCanvas.state = 20;
                                GameCanvas.previousState = 20;
                                break;
                            } else if (v.game.stats.tokens <= 0 || v.game.tokenOfferShown) {
                                v.clearViews();
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                break;
                            } else {
                                if (GameCanvas.softkeysReversed) {
                                    v.game.showMessage(76, TextRenderer.bodyFont);
                                } else {
                                    v.game.showMessage(75, TextRenderer.bodyFont);
                                }
                                v.clearViews();
                                GameCanvas.state = 27;
                                GameCanvas.previousState = 27;
                                break;
                            }
                        }
                        break;
                    case 2:
                        // The shift runs the blink at a quarter of real time, so dt = 40 advances
                        // it by 10.
                        GameCanvas.updateBlink(dt >> 2);
                        break;
                    case 4:
                        // After each correct match, play pauses in phase 4 until shuffleTicks
                        // reaches shuffleLimit. Then tiles.length random pairs are swapped, and a
                        // pair with a == b swaps nothing.
                        v.shuffleTicks += dt;
                        if (v.shuffleTicks >= v.shuffleLimit) {
                            for (int i = 0; i < v.tiles.length; i++) {
                                int a = Math.abs(Collision.random.nextInt() % v.tiles.length);
                                int b = Math.abs(Collision.random.nextInt() % v.tiles.length);
                                SlotView temp = v.tiles[a];
                                v.tiles[a] = v.tiles[b];
                                v.tiles[b] = temp;
                            }
                            // layoutViews is re-run after the swaps and before play resumes in
                            // phase 0.
                            v.layoutViews();
                            v.shuffleTicks = 0;
                            v.phase = 0;
                        }
                        break;
                    case 5:
                        // The intro phase animates the banner at the same 50 ms pace as a boost,
                        // and blinks the message.
                        v.frameTicks += dt;
                        if (v.frameTicks >= 50) {
                            v.frameTicks = 0;
                            v.frame++;
                            if (v.frame > 1) {
                                v.frame = 0;
                            }
                        }
                        GameCanvas.updateBlink(dt >> 2);
                        break;
                    case 6:
                        // paint shows the highlighted help element only while flashTimer is above
                        // startDelay / 2, so restarting it here gives an even on and off blink.
                        v.flashTimer -= dt;
                        if (v.flashTimer <= 0) {
                            v.flashTimer = Constants.startDelay;
                        }
                        // Phase 6 only cycles flashTimer; the help steps move forward in keyPressed.
                        break;
                    default:
                        break;
                }
                // Slot effects: state 2 steps through frames 0-2 and state 3 through frames 0-3,
                // one frame per 50 ms. A frame that passes the last one is set back to it, so the
                // effect holds on its final frame.
                if (v.slots != null) {
                    for (int i = 0; i < v.slots.length; i++) {
                        if (v.slots[i].state == 2) {
                            if (v.slots[i].frame < 3) {
                                v.slots[i].timer += dt;
                                if (v.slots[i].timer >= 50) {
                                    v.slots[i].timer = 0;
                                    v.slots[i].frame++;
                                    if (v.slots[i].frame >= 3) {
                                        v.slots[i].frame = 2;
                                    }
                                }
                            }
                        } else if (v.slots[i].state == 3 && v.slots[i].frame < 4) {
                            v.slots[i].timer += dt;
                            if (v.slots[i].timer >= 50) {
                                v.slots[i].timer = 0;
                                v.slots[i].frame++;
                                if (v.slots[i].frame >= 4) {
                                    v.slots[i].frame = 3;
                                }
                            }
                        }
                    }
                }
                // After time runs out, the hint arrow toggles between two frames every arrowBlinkTime
                // ticks. Subtracting the period instead of zeroing it keeps the pace steady when
                // dt is uneven.
                if (v.game.alarmActive) {
                    v.arrowTicks += dt;
                    if (v.arrowTicks >= Constants.arrowBlinkTime) {
                        v.arrowTicks -= Constants.arrowBlinkTime;
                        v.arrowFrame++;
                        if (v.arrowFrame > 1) {
                            v.arrowFrame = 0;
                        }
                    }
                }
                return;
            }
            case 1: {
                GameScreen2 g = this.gridScreen;
                // Grid modes as used here: 0 is play, 1 is time out, 2 is won, 3 is a failed pick
                // and 5 waits for a key press to start play.
                switch (g.mode) {
                    case 0:
                        // The blink timer only runs while a hint highlights a cell. A
                        // selection of -1 means no hint is active.
                        if (g.hintCol >= 0 && g.hintRow >= 0) {
                            g.blinkTimer -= dt;
                            if (g.blinkTimer <= 0) {
                                g.blinkTimer = Constants.startDelay;
                            }
                        }
                        if (GameCanvas.scoring) {
                            // Here the level index is the score rate passed to updateCombo, whereas
                            // the puzzle uses scoreRate.
                            GameCanvas.updateCombo(dt, g.scoreRate);
                        }
                        // In play the grid clock runs even while a hint is blinking. Running out
                        // sets the alarm and switches to mode 1.
                        g.timeLeft -= dt;
                        if (g.timeLeft <= 0) {
                            g.canvas.alarmActive = true;
                            g.timeLeft = 0;
                            g.mode = 1;
                        }
                        // Scrolling only advances during play.
                        g.updateScroll();
                        break;
                    case 1:
                    case 3:
                        // This matches the puzzle's end handling, but frees the grid with
                        // g.release before changing the global state.
                        g.endCountdown -= dt;
                        if (g.endCountdown <= 0) {
                            g.character.status = 6;
                            g.canvas.gameScreen.raiseAlarm();
                            if (!g.canvas.alarmMessageShown) {
                                g.release();
                                g.canvas.showMessage(71, TextRenderer.bodyFont);
                                GameCanvas.state = 20;
                                GameCanvas.previousState = 20;
                                break;
                            } else if (g.canvas.stats.tokens <= 0 || g.canvas.tokenOfferShown) {
                                g.release();
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                break;
                            } else {
                                if (GameCanvas.softkeysReversed) {
                                    g.canvas.showMessage(76, TextRenderer.bodyFont);
                                } else {
                                    g.canvas.showMessage(75, TextRenderer.bodyFont);
                                }
                                g.release();
                                GameCanvas.state = 27;
                                GameCanvas.previousState = 27;
                                break;
                            }
                        }
                        break;
                    case 2:
                    case 5:
                        // Both the won mode and the waiting mode 5 run the message blink at
                        // quarter speed.
                        GameCanvas.updateBlink(dt >> 2);
                        break;
                    default:
                        break;
                }
                // Cells are walked as rows by cols, so cells must be at least that size. A wrong
                // pick (state 3) animates to frame 3 and a taken cell (state 1) to frame 2, 50 ms
                // per frame.
                if (g.cells != null) {
                    for (int row = 0; row < g.rows; row++) {
                        for (int col = 0; col < g.cols; col++) {
                            SelectionState c = g.cells[row][col];
                            if (c.state == 3) {
                                if (c.frame < 4) {
                                    c.timer += dt;
                                    if (c.timer >= 50) {
                                        c.timer = 0;
                                        c.frame++;
                                        if (c.frame >= 4) {
                                            c.frame = 3;
                                        }
                                    }
                                }
                            } else if (c.state == 1 && c.frame < 3) {
                                c.timer += dt;
                                if (c.timer >= 50) {
                                    c.timer = 0;
                                    c.frame++;
                                    if (c.frame >= 3) {
                                        c.frame = 2;
                                    }
                                }
                            }
                        }
                    }
                }
                // Filled grid slots (state 2) animate up to frame 2, like the puzzle slots.
                if (g.slots != null) {
                    for (int i = 0; i < g.slots.length; i++) {
                        if (g.slots[i].state == 2 && g.slots[i].frame < 3) {
                            g.slots[i].timer += dt;
                            if (g.slots[i].timer >= 50) {
                                g.slots[i].timer = 0;
                                g.slots[i].frame++;
                                if (g.slots[i].frame >= 3) {
                                    g.slots[i].frame = 2;
                                }
                            }
                        }
                    }
                }
                // The arrow blink mirrors the puzzle mode and is driven by the same canvas flag.
                if (g.canvas.alarmActive) {
                    g.arrowTicks += dt;
                    if (g.arrowTicks >= Constants.arrowBlinkTime) {
                        g.arrowTicks -= Constants.arrowBlinkTime;
                        g.arrowFrame++;
                        if (g.arrowFrame > 1) {
                            g.arrowFrame = 0;
                        }
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Draws the puzzle from back to front: board, tray, slot row frames, untaken tiles, required
     * slots with effects, clock, meter, banner, message, arrow, soft keys, then help. Mode 1
     * delegates to the grid's own paint.
     */
    public final void paint(Graphics g) {
        switch (this.state) {
            case 0: {
                BoardView v = this.puzzleView;
                GameCanvas.drawPanel(g, v.boardBox.x, v.boardBox.y, v.boardBox.width, v.boardBox.height, Constants.frameColorsB, Constants.squareStyle);
                GameCanvas.drawPanel(g, v.trayBox.x, v.trayBox.y, v.trayBox.width, v.trayBox.height, Constants.paletteG, Constants.squareStyle);
                // The cell panel is centred in the tray using the width and height from entries 2
                // and 3 of iconRowB.
                int cellX = v.trayBox.x + (v.trayBox.width - Constants.iconRowB[2] >> 1);
                int cellY = v.slotY - (Constants.iconRowB[3] - v.slotHeight >> 1);
                // shadowHeight is the gap between the tray's bottom and the cell panel's top, less
                // 2 pixels. The post shapes below are drawn with half of it.
                int shadowHeight = (cellY - (v.trayBox.y + v.trayBox.height)) - 2;
                GameCanvas.drawPanel(g, cellX, cellY, Constants.iconRowB[2], Constants.iconRowB[3], Constants.paletteB, Constants.squareStyle);
                for (int i = 0; i < v.tiles.length; i++) {
                    SlotView s = v.tiles[i];
                    // Only tiles in state 0 are drawn, so a tile taken by a correct pick
                    // disappears from the strip.
                    if (s.state == 0) {
                        // Tile values 1, 2, 4 and 8 map to sprites 0-3. Any other value draws
                        // nothing.
                        switch (s.value) {
                            case 1:
                                v.sprites[0].draw(g, s.bounds.x, s.bounds.y, 0);
                                break;
                            case 2:
                                v.sprites[1].draw(g, s.bounds.x, s.bounds.y, 0);
                                break;
                            case 4:
                                v.sprites[2].draw(g, s.bounds.x, s.bounds.y, 0);
                                break;
                            case 8:
                                v.sprites[3].draw(g, s.bounds.x, s.bounds.y, 0);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // All six slot frames are drawn even when fewer slots are used. Slot i starts at
                // slotX + i * (slotWidth + slotGap), so a width of 20 and a gap of 4 put slot 2 at
                // slotX + 48.
                for (int i = 0; i < 6; i++) {
                    int sx = v.slotX + (i * v.slotWidth) + (i * v.slotGap);
                    int sy = cellY;
                    int x = sx - (Constants.iconRowC[2] - v.slotWidth >> 1);
                    int y = v.slotY - (Constants.iconRowC[3] - v.slotHeight >> 1);
                    // A post panel and a 2-pixel stem are drawn above each slot, before the slot's
                    // own rounded frame.
                    GameCanvas.drawPanel(g, sx, sy - shadowHeight, v.slotWidth, shadowHeight >> 1, Constants.paletteD, Constants.roundedStyle);
                    GameCanvas.drawPanel(g, sx + (v.slotWidth - 2 >> 1), (sy + (shadowHeight >> 1)) - shadowHeight, 2, shadowHeight >> 1, Constants.paletteE, Constants.roundedStyle);
                    GameCanvas.drawPanel(g, x, y, Constants.iconRowC[2], Constants.iconRowC[3], Constants.paletteC, Constants.roundedStyle);
                }
                for (int i = 0; i < v.slotsUsed; i++) {
                    int sx = v.slotX + (i * v.slotWidth) + (i * v.slotGap);
                    // Outside help, the current slot is highlighted steadily. In help step 0 it
                    // blinks with flashTimer, and from step 1 on it stays lit.
                    if ((v.flashTimer > (Constants.startDelay >> 1) && v.helpStep == 0 || v.helpStep > 0 && v.phase == 6 || v.phase != 6) && i == v.currentSlot) {
                        g.setColor(15195083);
                        g.fillRect(sx, v.slotY, v.slotWidth, v.slotHeight);
                    }
                    SlotView s = v.slots[i];
                    switch (s.value) {
                        case 1:
                            v.sprites[4].draw(g, s.bounds.x, s.bounds.y, 0);
                            break;
                        case 2:
                            v.sprites[5].draw(g, s.bounds.x, s.bounds.y, 0);
                            break;
                        case 4:
                            v.sprites[6].draw(g, s.bounds.x, s.bounds.y, 0);
                            break;
                        case 8:
                            v.sprites[7].draw(g, s.bounds.x, s.bounds.y, 0);
                            break;
                        default:
                            break;
                    }
                    if (s.state == KIND_MATCHED) {
                        // The effect is centred under the slot and straddles the slot's bottom
                        // edge by half its height.
                        int fx = s.bounds.x + (s.bounds.width - v.game.gameScreen.spriteSheet.getBounds(6).width >> 1);
                        int fy = (s.bounds.y + s.bounds.height) - (v.game.gameScreen.spriteSheet.getBounds(6).height >> 1);
                        // Since update caps the frame at 2, the match effect uses sheet frames
                        // 4-6.
                        v.game.gameScreen.spriteSheet.paint(g, 4 + s.frame, fx, fy, 0);
                    } else if (s.state == KIND_STOLEN) {
                        int fx = s.bounds.x + (s.bounds.width - v.game.gameScreen.spriteSheet.getBounds(3).width >> 1);
                        int fy = (s.bounds.y + s.bounds.height) - (v.game.gameScreen.spriteSheet.getBounds(3).height >> 1);
                        // The failed-pick effect uses sheet frames 0-3 directly.
                        v.game.gameScreen.spriteSheet.paint(g, s.frame, fx, fy, 0);
                    }
                }
                TextRenderer.renderer.setFont(TextRenderer.smallFont);
                // For example, 125000 ms gives 125 s, which is 2 minutes 5 seconds and shows as 02
                // and 05 around the separator. Below 60 seconds the branch is skipped and minutes
                // stays 0.
                int totalSeconds = v.timeLeft / 1000;
                int minutes = 0;
                int seconds = totalSeconds;
                if (totalSeconds >= 60) {
                    minutes = totalSeconds / 60;
                    seconds = totalSeconds % 60;
                }
                // Values under 10 get a leading zero. Only minutes can reach three digits.
                String minutesLabel = minutes < 10 ? new StringBuffer("0").append(minutes).toString() : new StringBuffer().append(minutes).toString();
                String secondsLabel = seconds < 10 ? new StringBuffer("0").append(seconds).toString() : new StringBuffer().append(seconds).toString();
                GameCanvas.drawPanel(g, v.boardBox.x + Constants.labelRect[0], v.boardBox.y + Constants.labelRect[1], Constants.labelRect[2], Constants.labelRect[3], Constants.frameColorsD, Constants.roundedStyle);
                // Once the remaining time falls to warningTime or below, a warning panel is drawn
                // over the normal clock frame.
                if (v.timeLeft <= Constants.warningTime) {
                    GameCanvas.drawPanel(g, v.boardBox.x + Constants.labelRect[0], v.boardBox.y + Constants.labelRect[1], Constants.labelRect[2], Constants.labelRect[3], Constants.warningColors, Constants.squareStyle);
                }
                // The clock text is hidden during help except at step 2, where it blinks with
                // flashTimer.
                if (v.flashTimer > (Constants.startDelay >> 1) && v.helpStep == 2 || v.phase != 6) {
                    TextRenderer.renderer.drawString(g, new StringBuffer(minutesLabel).append(Constants.clockSeparator).append(secondsLabel).toString(), v.clockBox.x, v.clockBox.y, 20);
                }
                // The meter is hidden during help until step 1, blinks at step 1 and stays visible
                // from step 2 on.
                if (v.flashTimer > (Constants.startDelay >> 1) && v.helpStep == 1 || v.helpStep > 1 && v.phase == 6 || v.phase != 6) {
                    g.setColor(16372104);
                    // The meter is drawn as an outer rectangle and an inner one inset by 1 pixel
                    // on each side, in a second color.
                    g.fillRect(v.meterBox.x, v.meterBox.y, v.meterBox.width, v.meterBox.height);
                    g.setColor(14811136);
                    g.fillRect(v.meterBox.x + 1, v.meterBox.y, v.meterBox.width - 2, v.meterBox.height);
                }
                // The banner needs panelSprites, which enter loads before any phase that can reach
                // here. The frame alternates between 0 and 1 as update toggles it.
                if (v.game.stats.bonuses > 0 || v.boosted || v.phase == 5) {
                    int bannerX = GameCanvas.screenWidth - v.game.gameScreen.panelSprites[0].width >> 1;
                    int bannerY = (v.boardBox.y + v.boardBox.height) - (v.game.gameScreen.panelSprites[0].height >> 1);
                    v.game.gameScreen.panelSprites[v.frame].draw(g, bannerX, bannerY, 0);
                }
                // The win message appears only once animations finish, the same condition
                // keyPressed needs before it accepts the exit.
                if (v.phase == 5 || (v.phase == 2 && Animator.isFinished())) {
                    v.game.paintMessage(g, TextRenderer.bodyFont);
                    GameCanvas.drawFooter(g, false);
                }
                if (v.game.alarmActive) {
                    // The arrow is centred using the slot map's box size, less its x and y
                    // offsets, and sits just above the tray. It uses sprite frames 7 and 8.
                    int arrowX = ((GameCanvas.screenWidth - v.game.unitRoster.slotMap.box.width) >> 1) - v.game.unitRoster.slotMap.box.x;
                    int arrowY = (v.trayBox.y - v.game.unitRoster.slotMap.box.height) - v.game.unitRoster.slotMap.box.y;
                    v.game.unitRoster.slotMap.sprites.paint(g, 7 + v.arrowFrame, arrowX, arrowY, 0);
                }
                if (v.phase == 0) {
                    GameCanvas.drawSoftKeys(g, 12, -1);
                }
                if (v.phase == 6) {
                    GameCanvas.drawPanel(g, v.helpBox.x, v.helpBox.y, v.helpBox.width, v.helpBox.height, Constants.tintColors, Constants.roundedStyle);
                    TextRenderer.renderer.setFont(TextRenderer.bodyFont);
                    // The help text is laid out again on every paint, after bodyFont is selected
                    // and before the wrapped draw.
                    v.layoutHelpText(v.helpStep);
                    TextRenderer.wrapper.drawWrapped(g, v.helpBox.x, v.helpTextBox.y, 17);
                }
                return;
            }
            case 1:
                this.gridScreen.paint(g);
                return;
            default:
                return;
        }
    }

    /**
     * Frees both views and drops the references. state keeps its mode, so no dispatch method
     * should be called after this.
     */
    public final void release() {
        if (this.puzzleView != null) {
            this.puzzleView.clearViews();
            this.puzzleView = null;
        }
        if (this.gridScreen != null) {
            this.gridScreen.release();
            this.gridScreen = null;
        }
    }

    /**
     * Handles a key code for the active mode. The codes are matched as plain numbers, and any code
     * not listed returns without effect.
     */
    public final void keyPressed(int key) {
        switch (this.state) {
            case 0: {
                BoardView v = this.puzzleView;
                switch (key) {
                    // Spends one bonus to halve the meter speed for the rest of the round. Since
                    // only enter clears boosted, a boost can be bought at most once per round, in
                    // any phase.
                    case 16:
                        if (!v.boosted && v.game.stats.bonuses > 0) {
                            v.game.stats.bonuses--;
                            v.boosted = true;
                            return;
                        }
                        return;
                    case 21:
                        // Help advances from step 0 to 1 to 2 and then into play, laying out the
                        // text again for each new step.
                        if (v.phase == 6) {
                            switch (v.helpStep) {
                                case 0:
                                    v.helpStep = 1;
                                    v.layoutHelpText(v.helpStep);
                                    return;
                                case 1:
                                    v.helpStep = 2;
                                    v.layoutHelpText(v.helpStep);
                                    return;
                                case 2:
                                    v.phase = 0;
                                    return;
                                default:
                                    return;
                            }
                        } else if (v.phase == 5) {
                            v.phase = 0;
                            v.game.introDone = true;
                            return;
                        } else {
                            if (v.phase == 0) {
                                // find the last free tile under the meter
                                int found = -1;
                                for (int i = 0; i < v.tiles.length; i++) {
                                    SlotView s = v.tiles[i];
                                    if (s.state == 0 && Collision.intersects(s.home, v.meterBox)) {
                                        found = i;
                                    }
                                }
                                // A match needs a free tile under the meter whose value equals the
                                // current slot's. A missing tile or a wrong value both fall
                                // through to the failure path below.
                                if (found >= 0 && v.slots[v.currentSlot].value == v.tiles[found].value) {
                                    // Tile state 1 hides the tile in paint and excludes it from
                                    // later searches.
                                    v.tiles[found].state = 1;
                                    v.slots[v.currentSlot].state = 2;
                                    int slot = v.currentSlot;
                                    if (v.slots[slot].state == 2) {
                                        int n;
                                        // Each matched value lowers the character's remaining
                                        // count and a stats counter, but only while that count is
                                        // above 0. Value 4 lowers stat3 and value 8 lowers stat2.
                                        if (v.slots[slot].value == 1 && (n = v.character.values[0]) > 0) {
                                            v.game.stats.stat0--;
                                            v.character.values[0] = n - 1;
                                        }
                                        if (v.slots[slot].value == 2 && (n = v.character.values[1]) > 0) {
                                            v.game.stats.stat1--;
                                            v.character.values[1] = n - 1;
                                        }
                                        if (v.slots[slot].value == 4 && (n = v.character.getValue(2)) > 0) {
                                            v.game.stats.stat3--;
                                            v.character.setValue(n - 1, 2);
                                        }
                                        if (v.slots[slot].value == 8 && (n = v.character.getValue(3)) > 0) {
                                            v.game.stats.stat2--;
                                            v.character.setValue(n - 1, 3);
                                        }
                                    }
                                    // Matching the last required slot wins with message 90.
                                    // Otherwise play pauses in phase 4 while the tiles shuffle.
                                    v.currentSlot++;
                                    if (v.currentSlot >= v.slotsUsed) {
                                        v.phase = 2;
                                        v.game.showMessage(90, TextRenderer.bodyFont);
                                    } else {
                                        v.shuffleTicks = 0;
                                        v.phase = 4;
                                    }
                                    // Scoring only happens once a streak is running. With scoring
                                    // on, the next match makes combo 1 for +10, then combo 2 for
                                    // +20, and the same amounts go to coins.
                                    if (GameCanvas.scoring) {
                                        GameCanvas.combo++;
                                        GameCanvas.score += 10 * GameCanvas.combo;
                                        v.game.stats.coins += 10 * GameCanvas.combo;
                                        // currentSlot has already moved on, so the slot just
                                        // matched is one before it.
                                        int last = v.currentSlot - 1;
                                        int x = (v.slotX + (last * v.slotWidth)) + (last * v.slotGap);
                                        int y = v.slotY;
                                        // The wave starts from the matched slot sprite's size.
                                        int w = v.slots[last].bounds.width;
                                        int h = v.slots[last].bounds.height;
                                        // The coin wave starts centred on the matched slot and
                                        // flies toward the money box position.
                                        Wave wave = new Wave(v.game, x + (w - v.game.gameScreen.hudIcons[11].width >> 1), (y + h) - v.game.gameScreen.hudIcons[11].height, Constants.moneyBoxRect[0], Constants.moneyBoxRect[1]);
                                        wave.m_nType = 1;
                                        Animator.play(wave);
                                    }
                                    // Any correct pick turns scoring on and restarts comboTimer at
                                    // 0.
                                    GameCanvas.scoring = true;
                                    GameCanvas.comboTimer = 0;
                                    return;
                                }
                                // A failed pick marks the slot with the failed state, raises the
                                // alarm and ends the streak. update then runs the end countdown in
                                // phase 3.
                                v.slots[v.currentSlot].state = KIND_STOLEN;
                                v.phase = 3;
                                v.game.alarmActive = true;
                                GameCanvas.score = 0;
                                GameCanvas.combo = 0;
                                GameCanvas.scoring = false;
                                return;
                            } else if (v.phase == 2 && Animator.isFinished()) {
                                v.clearViews();
                                // Marks the unit used up (status 3) after a win, where timing out in
                                // update blocks it (6) until a token or a paid continue frees it (GameScreen.endAlarm).
                                v.character.status = 3;
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                Animator.reset();
                                return;
                            } else {
                                return;
                            }
                        }
                    case 27:
                        // Pausing is only allowed during active play.
                        if (v.phase == 0) {
                            v.game.gameScreen.enterPause();
                            return;
                        }
                        return;
                    case 29:
                        return;
                    default:
                        return;
                }
            }
            case 1: {
                GameScreen2 g = this.gridScreen;
                switch (key) {
                    // Each cursor move comes from two key codes, works only in mode 0, and is
                    // clamped to 0..rows-1 or 0..cols-1.
                    case 1:
                    case 18:
                        if (g.mode == 0) {
                            g.cursorRow--;
                            if (g.cursorRow < 0) {
                                g.cursorRow = 0;
                                return;
                            }
                            return;
                        }
                        return;
                    case 2:
                    case 20:
                        if (g.mode == 0) {
                            g.cursorCol--;
                            if (g.cursorCol < 0) {
                                g.cursorCol = 0;
                                return;
                            }
                            return;
                        }
                        return;
                    case 5:
                    case 22:
                        if (g.mode == 0) {
                            g.cursorCol++;
                            if (g.cursorCol >= g.cols) {
                                g.cursorCol = g.cols - 1;
                                return;
                            }
                            return;
                        }
                        return;
                    case 6:
                    case 24:
                        if (g.mode == 0) {
                            g.cursorRow++;
                            if (g.cursorRow >= g.rows) {
                                g.cursorRow = g.rows - 1;
                                return;
                            }
                            return;
                        }
                        return;
                    case 16:
                        // A hint costs one of the hints bought. It is refused while a hint is already
                        // highlighted.
                        if (g.hintCol != -1 || g.hintRow != -1 || g.canvas.stats.hints <= 0) {
                            return;
                        }
                        g.canvas.stats.hints--;
                        // The hint is spent before the search. If no open slot has a matching
                        // cell, no hint is shown and only blinkTimer is set.
                        g.hintRow = -1;
                        g.hintCol = -1;
                        // highlight the first cell matching a still open slot
                        for (byte slot = 0; slot < g.placedCount; slot = (byte) (slot + 1)) {
                            if (g.slots[slot].state == 0) {
                                for (byte row = 0; row < g.rows; row = (byte) (row + 1)) {
                                    for (byte col = 0; col < g.cols; col = (byte) (col + 1)) {
                                        if (g.cells[row][col].spriteId == g.slots[slot].spriteId) {
                                            g.hintSlot = slot;
                                            g.hintRow = row;
                                            g.hintCol = col;
                                            g.blinkTimer = Constants.endDelay;
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        g.blinkTimer = Constants.endDelay;
                        return;
                    case 21:
                        // Mode 5 only waits for this key before play starts.
                        if (g.mode == 5) {
                            g.mode = 0;
                            return;
                        } else if (g.mode == 0) {
                            // Only untouched cells (state 0) can be picked. Pressing on a used cell
                            // does nothing, apart from the win check below.
                            if (g.cells[g.cursorRow][g.cursorCol].state == 0) {
                                SelectionState picked = g.cells[g.cursorRow][g.cursorCol];
                                // first open slot with the picked cell's value
                                int i = 0;
                                int found;
                                while (true) {
                                    if (i >= g.placedCount) {
                                        found = -1;
                                        break;
                                    }
                                    if (g.slots[i].state == 0 && g.slots[i].spriteId == picked.spriteId) {
                                        found = i;
                                        break;
                                    }
                                    i++;
                                }
                                if (found >= 0) {
                                    g.slots[found].state = 2;
                                    // The hint is cleared once its slot has been filled, whichever
                                    // cell filled it.
                                    if (g.hintSlot != -1 && g.slots[g.hintSlot].state == 2) {
                                        g.hintSlot = -1;
                                        g.hintCol = -1;
                                        g.hintRow = -1;
                                    }
                                    // The cell is marked taken (state 1), so it cannot be picked
                                    // again and update runs its effect.
                                    g.cells[g.cursorRow][g.cursorCol].state = 1;
                                    g.consumeItem(found);
                                    // moves counts correct picks only. The win check below
                                    // compares it with placedCount.
                                    g.moves++;
                                    if (GameCanvas.scoring) {
                                        GameCanvas.combo++;
                                        GameCanvas.score += 10 * GameCanvas.combo;
                                        g.canvas.stats.coins += 10 * GameCanvas.combo;
                                        SelectionState cell = g.cells[g.cursorRow][g.cursorCol];
                                        short w = g.sprites[cell.spriteId].width;
                                        short h = g.sprites[cell.spriteId].height;
                                        Animator.play(new Wave(g.canvas, cell.x + (w - g.canvas.gameScreen.hudIcons[11].width >> 1),
                                                cell.y + h - g.canvas.gameScreen.hudIcons[11].height, g.moneyBox.x, g.moneyBox.y));
                                    }
                                    GameCanvas.scoring = true;
                                    GameCanvas.comboTimer = 0;
                                } else {
                                    // A wrong pick marks the cell with state 3, raises the alarm
                                    // and resets the streak. Mode 3 then leads to the end
                                    // countdown in update.
                                    g.cells[g.cursorRow][g.cursorCol].state = 3;
                                    g.canvas.alarmActive = true;
                                    g.mode = 3;
                                    GameCanvas.score = 0;
                                    GameCanvas.combo = 0;
                                    GameCanvas.scoring = false;
                                }
                            }
                            // With placedCount = 5, the fifth correct pick makes moves 5, switches
                            // to mode 2 and shows message 89.
                            if (g.moves >= g.placedCount) {
                                g.mode = 2;
                                g.canvas.showMessage(89, TextRenderer.bodyFont);
                            }
                            return;
                        } else if (g.mode == 2 && Animator.isFinished()) {
                            g.release();
                            g.character.status = 3;
                            GameCanvas.state = 4;
                            GameCanvas.previousState = 4;
                            Animator.reset();
                            return;
                        } else {
                            return;
                        }
                    case 27:
                        if (g.mode == 0) {
                            g.canvas.gameScreen.enterPause();
                            return;
                        }
                        return;
                    case 29:
                        // Quitting during play leaves character.status unchanged, unlike the win
                        // exit (3) and a time out (6).
                        if (g.mode == 0) {
                            if (g.moves > 0) {
                                // Progress is saved only if at least one match was made before
                                // quitting. Unlike the other exits, only GameCanvas.state is set here.
                                g.canvas.unitRoster.select(g.character);
                            }
                            g.release();
                            GameCanvas.state = 4;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
            default:
                return;
        }
    }
}
