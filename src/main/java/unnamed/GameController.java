package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Runs one of two mini-games chosen by the mode passed to enter(): state 0 drives a BoardView,
 * state 1 drives a GameScreen2. update, paint and keyPressed only dispatch on that state, so any
 * other value makes every call a no-op.
 */
public final class GameController {
    /**
     * Slot states used by paint(): a matched slot plays symbol frames 4 to 6 and a stolen slot
     * plays frames 0 to 3. These must match the values keyPressed assigns, 2 on a correct pick and
     * 3 on a wrong one.
     */
    private static final byte KIND_MATCHED = 2;
    private static final byte KIND_STOLEN  = 3;

    /**
     * The state starts at -1, so update, paint and keyPressed do nothing until enter() has been
     * called.
     */
    private byte state = -1;
    private BoardView puzzleView;
    private GameScreen2 gridScreen;

    public GameController(GameCanvas game) {
        this.puzzleView = new BoardView(game);
        this.gridScreen = new GameScreen2(game);
    }

    /**
     * Sets up the chosen mini-game for this character. Mode 0 builds the whole puzzle layout and
     * deals its tiles, mode 1 loads the grid sprites and starts a level, and any other mode only
     * stores the state.
     */
    public final void show(Character character, int mode) {
        // The mode is narrowed to a byte. A value outside -128..127 wraps and will probably fall
        // through to the default branch.
        this.state = (byte) mode;
        switch (this.state) {
            case 0: {
                BoardView v = this.puzzleView;
                v.helpBox = new Rect();
                v.helpTextBox = new Rect();
                v.boardBox = new Rect();
                v.trayBox = new Rect();
                v.sprites = SpriteLoader.loadSprites(17408);
                v.boardBox.height = Constants.iconRowA[3];
                v.boardBox.width = Constants.iconRowA[2];
                v.trayBox.height = Constants.segmentLengths[3];
                v.currentSlot = 0;
                v.tileCount = Constants.maxLevel;
                v.slotGap = Constants.puzzleSlotGap;
                // The arithmetic shift binds looser than subtraction, so this centres the board:
                // (screen width - board width) / 2. For example, (240 - 200) >> 1 = 20.
                v.boardBox.x = GameCanvas.width - v.boardBox.width >> 1;
                v.boardBox.y = GameCanvas.height - v.boardBox.height >> 1;
                v.trayBox.y = v.boardBox.y + Constants.segmentLengths[1];
                v.trayBox.width = Constants.segmentLengths[2];
                v.trayBox.x = GameCanvas.width - v.trayBox.width >> 1;
                // One tile is created per tileCount (Constants.maxLevel). The placement loop below
                // draws indices from 0..tileCount-1, so this array length and tileCount must stay
                // equal.
                v.tiles = new SlotView[v.tileCount];
                for (int i = 0; i < v.tiles.length; i++) {
                    v.tiles[i] = new SlotView();
                }
                // There are always six target slots. The placement loop stops at count < 6 and
                // paint() always draws six frames, so these three places must change together.
                v.slots = new SlotView[6];
                for (int i2 = 0; i2 < v.slots.length; i2++) {
                    v.slots[i2] = new SlotView();
                }
                v.stripBox = new Rect();
                v.meterBox = new Rect();
                v.slotWidth = Constants.puzzleSlotWidth;
                v.slotHeight = Constants.puzzleSlotHeight;
                TextRenderer.renderer.setFont(TextRenderer.smallFont);
                int textWidth = TextRenderer.renderer.stringWidth(Constants.clockText);
                v.clockBox = new Rect();
                v.clockBox.width = Constants.labelRect[2];
                v.clockBox.height = Constants.labelRect[3] - 2;
                // Centres the clock text inside the label rectangle. The font must be set first,
                // because stringWidth measures with the renderer's current font.
                v.clockBox.x = v.boardBox.x + Constants.labelRect[0] + (v.clockBox.width - textWidth >> 1);
                v.clockBox.y = v.boardBox.y + Constants.labelRect[1] + 1 + (v.clockBox.height - TextRenderer.fontHeight >> 1);
                v.helpBox.width = v.boardBox.width;
                v.helpBox.height = v.trayBox.height;
                v.helpBox.y = v.boardBox.y - v.helpBox.height - 2;
                v.helpBox.x = v.boardBox.x + (v.boardBox.width - v.helpBox.width >> 1);
                // The banner sprites are shared through game.gameScreen and are loaded only once.
                // Later entries reuse them.
                if (v.game.gameScreen.panelSprites == null) {
                    v.game.gameScreen.panelSprites = SpriteLoader.loadSprites(37888);
                }
                BoardView gameplay = this.puzzleView;
                Character hand = character;
                BoardView v2 = gameplay;
                gameplay.character = hand;
                v2.rates = new short[6];
                v2.halfRates = new short[6];
                v2.scoreRate = Constants.pointsTableB[GameCanvas.level];
                // This replaces the empty array created just above with the level's shared table
                // row. halfRates is still a fresh copy of that row, shifted right by one.
                v2.rates = Constants.levelTable[GameCanvas.level];
                for (int i4 = 0; i4 < v2.halfRates.length; i4++) {
                    // The boosted rate is half the normal rate, so the meter moves at half speed.
                    // For example, a rate of 40 becomes 20.
                    v2.halfRates[i4] = (short) (v2.rates[i4] >> 1);
                }
                v2.arrowTicks = 0;
                v2.arrowFrame = 0;
                v2.currentSlot = 0;
                v2.boosted = false;
                v2.frame = 0;
                v2.frameTicks = 0;
                // timeLeft counts down in the same units as the dt passed to update. paint()
                // divides it by 1000 to show seconds.
                v2.timeLimit = Constants.puzzleTimeLimits[GameCanvas.level];
                v2.timeLeft = v2.timeLimit;
                if (v2.slots != null) {
                    for (int i7 = 0; i7 < v2.slots.length; i7++) {
                        v2.slots[i7].reset();
                    }
                }
                if (v2.tiles != null) {
                    for (int i8 = 0; i8 < v2.tiles.length; i8++) {
                        v2.tiles[i8].reset();
                    }
                }
                // each required symbol goes into a slot and onto a free random tile
                int count = 0;
                // Only the first four symbols of the character are considered, and at most six
                // slots are filled. If the required counts add up to more than six, the rest are
                // dropped silently.
                for (int i9 = 0; i9 < 4 && count < 6; i9++) {
                    byte kind = v2.character.symbols[i9];
                    // hasFlag is given the step value, not the index. flagBits maps a kind index to
                    // the flag or symbol value that slots and tiles store.
                    if (v2.character.hasFlag(v2.flagBits[kind])) {
                        int n = v2.character.values[kind];
                        for (int i11 = 0; i11 < n && count < 6; i11++) {
                            v2.slots[count].value = v2.flagBits[kind];
                            count++;
                            int index;
                            while (true) {
                                // Rejection sampling for a free tile. It spins forever if every
                                // tile is already taken, so tileCount must be greater than the
                                // number of required symbols, which can be up to 6. Math.abs of
                                // Integer.MIN_VALUE stays negative, but the % taken first keeps
                                // the result within ±(tileCount-1).
                                index = Math.abs(Collision.random.nextInt() % v2.tileCount);
                                if (v2.tiles[index].value == -1) {
                                    break;
                                }
                            }
                            v2.tiles[index].value = v2.flagBits[kind];
                        }
                    }
                }
                // slotsUsed marks how many leading slots are active. Slots past it keep their
                // reset value and are not laid out or matched.
                v2.slotsUsed = count;
                // A weighted pick table for filler symbols. Entries that are left unset stay 0, so
                // index 0 of flagBits appears as filler as well. Changing the counts here changes how
                // often each symbol shows up.
                int[] traySource = new int[32];
                traySource[1] = 3;
                traySource[2] = 2;
                traySource[4] = 1;
                traySource[5] = 2;
                traySource[6] = 3;
                traySource[8] = 1;
                traySource[9] = 3;
                traySource[10] = 2;
                traySource[12] = 1;
                traySource[13] = 2;
                traySource[14] = 3;
                traySource[15] = 2;
                traySource[17] = 1;
                traySource[19] = 1;
                traySource[20] = 2;
                traySource[21] = 3;
                traySource[23] = 1;
                traySource[24] = 3;
                traySource[25] = 1;
                traySource[26] = 2;
                traySource[27] = 3;
                traySource[29] = 2;
                traySource[30] = 1;
                traySource[31] = 3;
                int[] traySource2 = traySource;
                int trayLen = traySource.length;
                // remaining tiles get random filler symbols
                for (int i13 = 0; i13 < v2.tiles.length; i13++) {
                    if (v2.tiles[i13].value == -1) {
                        // trayLen is 32, a power of two, but the modulo keeps this correct even if
                        // the table length changes.
                        int filler = traySource2[Math.abs(Collision.random.nextInt() % trayLen)];
                        v2.tiles[i13].value = v2.flagBits[filler];
                    }
                }
                v2.currentSlot = 0;
                BoardView sprites = v2;
                BoardView v3 = v2;
                // The tray strip height is taken from the first tile sprite. Every tile sprite is
                // expected to be this tall for the vertical centring below to line up.
                v2.stripBox.height = sprites.sprites[0].height;
                v3.stripBox.y = v3.trayBox.y + (v3.trayBox.height - v3.stripBox.height >> 1);
                v3.stripBox.width = 0;
                for (int i15 = 0; i15 < v3.tiles.length; i15++) {
                    // Only kind indices 0 to 4 are checked. A tile whose value matches none of
                    // them keeps its previous bounds size.
                    for (int i16 = 0; i16 < 5; i16++) {
                        if (v3.tiles[i15].value == v3.flagBits[i16]) {
                            v3.tiles[i15].bounds.width = v3.sprites[i16].width;
                            v3.tiles[i15].bounds.height = v3.sprites[i16].height;
                        }
                    }
                    v3.tiles[i15].bounds.y = v3.trayBox.y + (v3.trayBox.height - v3.tiles[i15].bounds.height >> 1);
                    v3.tiles[i15].home.y = v3.trayBox.y;
                    v3.tiles[i15].home.height = v3.trayBox.height;
                    // The strip width is the sum of the tile widths plus a 3-pixel gap each. For
                    // example, ten tiles 20 pixels wide give a width of 230.
                    v3.stripBox.width += v3.tiles[i15].bounds.width + 3;
                }
                v3.stripBox.x = GameCanvas.width - v3.stripBox.width >> 1;
                v3.slotY = v3.trayBox.y + v3.trayBox.height + 25;
                for (int i17 = 0; i17 < v3.slotsUsed; i17++) {
                    for (int i18 = 0; i18 < 5; i18++) {
                        if (v3.slots[i17].value == v3.flagBits[i18]) {
                            // Slot sprites sit four entries after the tile sprites in the same
                            // sheet. paint() uses sprites 4 to 7 for slot values 1, 2, 4 and 8.
                            v3.slots[i17].bounds.width = v3.sprites[i18 + 4].width;
                            v3.slots[i17].bounds.height = v3.sprites[i18 + 4].height;
                        }
                    }
                    v3.slots[i17].bounds.y = v3.slotY + (v3.slotHeight - v3.slots[i17].bounds.height >> 1);
                }
                v3.slotX = v3.boardBox.x + Constants.puzzleSlotX;
                // layoutViews has to run after every bounds width and height is set, because it
                // places tiles using those sizes.
                v2.layoutViews();
                v2.endCountdown = Constants.roundEndDelay;
                // The phase-5 intro is shown only when the player owns at least one bonus and has
                // not yet dismissed it. keyPressed with key 21 sets introDone.
                if (v2.game.stats.bonuses > 0) {
                    if (!v2.game.introDone) {
                        v2.phase = 5;
                        v2.game.showMessage(73, TextRenderer.bodyFont);
                    } else {
                        v2.phase = 0;
                    }
                } else {
                    v2.phase = 0;
                }
                // The first-time help (set on level 1) takes priority over the intro and forces
                // phase 6. The flag is cleared so the help appears only once.
                if (v2.game.gameScreen.puzzleHelpPending) {
                    v2.phase = 6;
                    v2.helpStep = 0;
                    v2.layoutHelpText(v2.helpStep);
                    v2.game.gameScreen.puzzleHelpPending = false;
                }
                // The score and combo reset on every entry. scoring stays false until the first
                // correct pick, so the first match adds no combo points.
                GameCanvas.score = 0;
                GameCanvas.combo = 0;
                GameCanvas.scoring = false;
                Animator.reset();
                return;
            }
            case 1: {
                GameScreen2 g = this.gridScreen;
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
     * Advances the active mini-game by dt. The timer, the meter, the end-of-round countdown and
     * the slot or cell flash animations all consume the same dt.
     */
    public final void update(int dt) {
        switch (this.state) {
            case 0: {
                BoardView v = this.puzzleView;
                int t = dt;
                BoardView v2 = v;
                switch (v.phase) {
                    case 0:
                        if (GameCanvas.scoring) {
                            GameCanvas.updateCombo(t, v2.scoreRate);
                        }
                        // Once the timer reaches 0 it is clamped, and the game switches to phase
                        // 1, the end-of-round countdown.
                        v2.timeLeft -= t;
                        if (v2.timeLeft <= 0) {
                            v2.timeLeft = 0;
                            v2.phase = 1;
                            v2.game.alarmActive = true;
                        }
                        if (v2.boosted) {
                            // meterRemainder gathers rate × dt. Whole meter steps are taken out
                            // below and the fraction carries over to the next frame, so slow rates
                            // still move the meter.
                            v2.meterRemainder += v2.halfRates[v2.currentSlot] * t;
                        } else {
                            v2.meterRemainder += v2.rates[v2.currentSlot] * t;
                        }
                        // the meter bounces between both ends of the tray
                        if (v2.meterRemainder >= BaseLayer.fixedOne) {
                            int points = BaseLayer.fixedToUnits(v2.meterRemainder);
                            v2.meterRemainder -= BaseLayer.unitsToFixed(points);
                            if (v2.meterDirection == 0) {
                                v2.meterBox.x += points;
                                if (v2.meterBox.x + v2.meterBox.width >= v2.stripBox.x + v2.stripBox.width) {
                                    // The meter is clamped to the far edge and its direction
                                    // flips, so it never leaves the tile strip.
                                    v2.meterBox.x = (v2.stripBox.x + v2.stripBox.width) - v2.meterBox.width;
                                    v2.meterDirection = 1;
                                }
                            } else {
                                v2.meterBox.x -= points;
                                if (v2.meterBox.x <= v2.stripBox.x) {
                                    v2.meterBox.x = v2.stripBox.x;
                                    v2.meterDirection = 0;
                                }
                            }
                        }
                        // While boosted, the banner alternates between two frames every 50 ticks.
                        if (v2.boosted) {
                            v2.frameTicks += t;
                            if (v2.frameTicks >= 50) {
                                v2.frameTicks = 0;
                                v2.frame++;
                                if (v2.frame > 1) {
                                    v2.frame = 0;
                                }
                            }
                        }
                        break;
                    // Phase 1 (time up) and phase 3 (wrong pick) share one countdown before
                    // leaving. The branches send the game to mode 20 when no levels are left, to
                    // mode 4 when no hint can be offered, and otherwise to mode 27 with a hint
                    // message.
                    case 1:
                    case 3:
                        v2.endCountdown -= t;
                        if (v2.endCountdown <= 0) {
                            v2.character.status = 6;
                            v2.game.gameScreen.raiseAlarm();
                            if (!v2.game.alarmMessageShown) {
                                v2.clearViews();
                                v2.game.showMessage(71, TextRenderer.bodyFont);
                                GameCanvas.state = 20;
                                GameCanvas.previousState = 20;
                                break;
                            } else if (v2.game.stats.tokens <= 0 || v2.game.tokenOfferShown) {
                                v2.clearViews();
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                break;
                            } else {
                                if (GameCanvas.softkeysReversed) {
                                    v2.game.showMessage(76, TextRenderer.bodyFont);
                                } else {
                                    v2.game.showMessage(75, TextRenderer.bodyFont);
                                }
                                v2.clearViews();
                                GameCanvas.state = 27;
                                GameCanvas.previousState = 27;
                                break;
                            }
                        }
                        break;
                    case 2:
                        // Dividing dt by four makes the timer tick at a quarter of the normal
                        // speed while the message shows.
                        GameCanvas.updateBlink(t >> 2);
                        break;
                    case 4:
                        // After a correct pick, the tray is reshuffled once shuffleLimit ticks
                        // have passed, and then play resumes in phase 0.
                        v2.shuffleTicks += t;
                        if (v2.shuffleTicks >= v2.shuffleLimit) {
                            BoardView puzzleView = v2;
                            for (int i = 0; i < puzzleView.tiles.length; i++) {
                                // Picks two random tiles tiles.length times and swaps them. A slot
                                // can be swapped with itself, so some passes change nothing.
                                int i2 = Math.abs(Collision.random.nextInt() % puzzleView.tiles.length);
                                int j = Math.abs(Collision.random.nextInt() % puzzleView.tiles.length);
                                SlotView temp = puzzleView.tiles[i2];
                                puzzleView.tiles[i2] = puzzleView.tiles[j];
                                puzzleView.tiles[j] = temp;
                            }
                            // After shuffling, the tiles must be laid out again, because their
                            // screen positions come from their array order.
                            puzzleView.layoutViews();
                            v2.shuffleTicks = 0;
                            v2.phase = 0;
                        }
                        break;
                    case 5:
                        v2.frameTicks += t;
                        if (v2.frameTicks >= 50) {
                            v2.frameTicks = 0;
                            v2.frame++;
                            if (v2.frame > 1) {
                                v2.frame = 0;
                            }
                        }
                        GameCanvas.updateBlink(t >> 2);
                        break;
                    case 6:
                        v2.flashTimer -= t;
                        if (v2.flashTimer <= 0) {
                            v2.flashTimer = Constants.startDelay;
                        }
                        // Every helpStep value falls to the default case here, so phase 6 only
                        // cycles flashTimer. The steps themselves move forward in keyPressed.
                        switch (v2.helpStep) {
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if (v2.slots != null) {
                    for (int i2 = 0; i2 < v2.slots.length; i2++) {
                        // A matched slot plays frames 0 to 2 and then holds on frame 2. A stolen
                        // slot plays frames 0 to 3 and holds on frame 3. paint() adds these frames
                        // to the symbol base indices.
                        if (v2.slots[i2].state == 2) {
                            if (v2.slots[i2].frame < 3) {
                                v2.slots[i2].timer += t;
                                if (v2.slots[i2].timer >= 50) {
                                    v2.slots[i2].timer = 0;
                                    v2.slots[i2].frame++;
                                    if (v2.slots[i2].frame >= 3) {
                                        v2.slots[i2].frame = 2;
                                    }
                                }
                            }
                        } else if (v2.slots[i2].state == 3 && v2.slots[i2].frame < 4) {
                            v2.slots[i2].timer += t;
                            if (v2.slots[i2].timer >= 50) {
                                v2.slots[i2].timer = 0;
                                v2.slots[i2].frame++;
                                if (v2.slots[i2].frame >= 4) {
                                    v2.slots[i2].frame = 3;
                                }
                            }
                        }
                    }
                }
                // After time runs out, the hint arrow toggles between two frames every arrowBlinkTime
                // ticks. Subtracting the period instead of zeroing it keeps the pace steady when
                // dt is uneven.
                if (v2.game.alarmActive) {
                    v2.arrowTicks += t;
                    if (v2.arrowTicks >= Constants.arrowBlinkTime) {
                        v2.arrowTicks -= Constants.arrowBlinkTime;
                        v2.arrowFrame++;
                        if (v2.arrowFrame > 1) {
                            v2.arrowFrame = 0;
                        }
                    }
                }
                return;
            }
            case 1: {
                GameScreen2 g = this.gridScreen;
                int t2 = dt;
                GameScreen2 g2 = g;
                switch (g.mode) {
                    case 0:
                        // The blink timer only runs while a hint highlights a cell. A
                        // selection of -1 means no hint is active.
                        if (g2.hintCol >= 0 && g2.hintRow >= 0) {
                            GameScreen2 g3 = g2;
                            g2.blinkTimer -= t2;
                            if (g3.blinkTimer <= 0) {
                                g3.blinkTimer = Constants.startDelay;
                            }
                        }
                        if (GameCanvas.scoring) {
                            // Here the level index is the score rate passed to updateCombo, whereas
                            // the puzzle uses scoreRate.
                            GameCanvas.updateCombo(t2, g2.scoreRate);
                        }
                        g2.timeLeft -= t2;
                        if (g2.timeLeft <= 0) {
                            g2.canvas.alarmActive = true;
                            g2.timeLeft = 0;
                            g2.mode = 1;
                        }
                        g2.updateScroll();
                        break;
                    case 1:
                    case 3:
                        g2.endCountdown -= t2;
                        if (g2.endCountdown <= 0) {
                            g2.character.status = 6;
                            g2.canvas.gameScreen.raiseAlarm();
                            if (!g2.canvas.alarmMessageShown) {
                                g2.release();
                                g2.canvas.showMessage(71, TextRenderer.bodyFont);
                                GameCanvas.state = 20;
                                GameCanvas.previousState = 20;
                                break;
                            } else if (g2.canvas.stats.tokens <= 0 || g2.canvas.tokenOfferShown) {
                                g2.release();
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                break;
                            } else {
                                if (GameCanvas.softkeysReversed) {
                                    g2.canvas.showMessage(76, TextRenderer.bodyFont);
                                } else {
                                    g2.canvas.showMessage(75, TextRenderer.bodyFont);
                                }
                                g2.release();
                                GameCanvas.state = 27;
                                GameCanvas.previousState = 27;
                                break;
                            }
                        }
                        break;
                    case 2:
                    case 5:
                        GameCanvas.updateBlink(t2 >> 2);
                        break;
                    default:
                        break;
                }
                if (g2.cells != null) {
                    for (int i3 = 0; i3 < g2.rows; i3++) {
                        for (int i4 = 0; i4 < g2.cols; i4++) {
                            SelectionState c = g2.cells[i3][i4];
                            // A wrongly picked cell (kind 3) plays 4 frames and holds on the last.
                            // A correctly picked cell (kind 1) plays 3 frames and holds on the
                            // last.
                            if (c.state == 3) {
                                if (c.frame < 4) {
                                    c.timer += t2;
                                    if (c.timer >= 50) {
                                        c.timer = 0;
                                        c.frame++;
                                        if (c.frame >= 4) {
                                            c.frame = 3;
                                        }
                                    }
                                }
                            } else if (c.state == 1 && c.frame < 3) {
                                c.timer += t2;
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
                if (g2.slots != null) {
                    for (int i5 = 0; i5 < g2.slots.length; i5++) {
                        if (g2.slots[i5].state == 2 && g2.slots[i5].frame < 3) {
                            g2.slots[i5].timer += t2;
                            if (g2.slots[i5].timer >= 50) {
                                g2.slots[i5].timer = 0;
                                g2.slots[i5].frame++;
                                if (g2.slots[i5].frame >= 3) {
                                    g2.slots[i5].frame = 2;
                                }
                            }
                        }
                    }
                }
                if (g2.canvas.alarmActive) {
                    g2.arrowTicks += t2;
                    if (g2.arrowTicks >= Constants.arrowBlinkTime) {
                        g2.arrowTicks -= Constants.arrowBlinkTime;
                        g2.arrowFrame++;
                        if (g2.arrowFrame > 1) {
                            g2.arrowFrame = 0;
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
     * Draws the active mini-game. In the puzzle, drawing order sets the layering: panels, then
     * tiles, slots, clock, meter, banner, message, hint, and finally the phase-6 alert on top.
     */
    public final void paint(Graphics g) {
        switch (this.state) {
            case 0: {
                BoardView v = this.puzzleView;
                Graphics g2 = g;
                BoardView v2 = v;
                GameCanvas.drawPanel(g2, v2.boardBox.x, v2.boardBox.y, v2.boardBox.width, v2.boardBox.height, Constants.frameColorsB, Constants.squareStyle);
                GameCanvas.drawPanel(g2, v2.trayBox.x, v2.trayBox.y, v2.trayBox.width, v2.trayBox.height, Constants.paletteG, Constants.squareStyle);
                int cellX = v2.trayBox.x + (v2.trayBox.width - Constants.iconRowB[2] >> 1);
                int cellY = v2.slotY - (Constants.iconRowB[3] - v2.slotHeight >> 1);
                // The gap between the bottom of the tray and the slot panel, minus 2 pixels. The
                // connector lines between them are drawn at half of this height.
                int shadowHeight = (cellY - (v2.trayBox.y + v2.trayBox.height)) - 2;
                GameCanvas.drawPanel(g2, cellX, cellY, Constants.iconRowB[2], Constants.iconRowB[3], Constants.paletteB, Constants.squareStyle);
                for (int i = 0; i < v2.tiles.length; i++) {
                    SlotView s = v2.tiles[i];
                    // Only tiles in state 0 are drawn. A tile that has been picked (state 1)
                    // disappears from the tray.
                    if (s.state == 0) {
                        switch (s.value) {
                            case 1:
                                v2.sprites[0].draw(g2, s.bounds.x, s.bounds.y, 0);
                                break;
                            case 2:
                                v2.sprites[1].draw(g2, s.bounds.x, s.bounds.y, 0);
                                break;
                            case 4:
                                v2.sprites[2].draw(g2, s.bounds.x, s.bounds.y, 0);
                                break;
                            case 8:
                                v2.sprites[3].draw(g2, s.bounds.x, s.bounds.y, 0);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // All six slot frames are drawn even when fewer slots are in use, so the row
                // always looks the same.
                for (int i2 = 0; i2 < 6; i2++) {
                    int sx = v2.slotX + (i2 * v2.slotWidth) + (i2 * v2.slotGap);
                    int sy = cellY;
                    int x = sx - (Constants.iconRowC[2] - v2.slotWidth >> 1);
                    int y = v2.slotY - (Constants.iconRowC[3] - v2.slotHeight >> 1);
                    GameCanvas.drawPanel(g2, sx, sy - shadowHeight, v2.slotWidth, shadowHeight >> 1, Constants.paletteD, Constants.roundedStyle);
                    GameCanvas.drawPanel(g2, sx + (v2.slotWidth - 2 >> 1), (sy + (shadowHeight >> 1)) - shadowHeight, 2, shadowHeight >> 1, Constants.paletteE, Constants.roundedStyle);
                    GameCanvas.drawPanel(g2, x, y, Constants.iconRowC[2], Constants.iconRowC[3], Constants.paletteC, Constants.roundedStyle);
                }
                for (int i3 = 0; i3 < v2.slotsUsed; i3++) {
                    int x2 = v2.slotX + (i3 * v2.slotWidth) + (i3 * v2.slotGap);
                    // The current slot is always highlighted outside phase 6. In phase 6 at step 0
                    // it blinks during the first half of each flashTimer period, and from step 1
                    // on it stays lit.
                    if ((v2.flashTimer > (Constants.startDelay >> 1) && v2.helpStep == 0 || v2.helpStep > 0 && v2.phase == 6 || v2.phase != 6) && i3 == v2.currentSlot) {
                        g2.setColor(15195083);
                        g2.fillRect(x2, v2.slotY, v2.slotWidth, v2.slotHeight);
                    }
                    SlotView s2 = v2.slots[i3];
                    switch (s2.value) {
                        case 1:
                            v2.sprites[4].draw(g2, s2.bounds.x, s2.bounds.y, 0);
                            break;
                        case 2:
                            v2.sprites[5].draw(g2, s2.bounds.x, s2.bounds.y, 0);
                            break;
                        case 4:
                            v2.sprites[6].draw(g2, s2.bounds.x, s2.bounds.y, 0);
                            break;
                        case 8:
                            v2.sprites[7].draw(g2, s2.bounds.x, s2.bounds.y, 0);
                            break;
                        default:
                            break;
                    }
                    if (s2.state == KIND_MATCHED) {
                        int fx = s2.bounds.x + (s2.bounds.width - v2.game.gameScreen.spriteSheet.getBounds(6).width >> 1);
                        int fy = (s2.bounds.y + s2.bounds.height) - (v2.game.gameScreen.spriteSheet.getBounds(6).height >> 1);
                        v2.game.gameScreen.spriteSheet.paint(g2, 4 + s2.frame, fx, fy, 0);
                    } else if (s2.state == KIND_STOLEN) {
                        int fx2 = s2.bounds.x + (s2.bounds.width - v2.game.gameScreen.spriteSheet.getBounds(3).width >> 1);
                        int fy2 = (s2.bounds.y + s2.bounds.height) - (v2.game.gameScreen.spriteSheet.getBounds(3).height >> 1);
                        v2.game.gameScreen.spriteSheet.paint(g2, 0 + s2.frame, fx2, fy2, 0);
                    }
                }
                TextRenderer.renderer.setFont(TextRenderer.smallFont);
                // A clock in mm:ss. For example, timeLeft 75400 gives 75 seconds, shown as 01:15.
                // The hour is not handled, so 100 minutes shows as 100.
                int totalSeconds = v2.timeLeft / 1000;
                int minutes = 0;
                int seconds = totalSeconds;
                if (totalSeconds >= 60) {
                    minutes = totalSeconds / 60;
                    seconds = totalSeconds % 60;
                }
                String minutesLabel = minutes < 10 ? new StringBuffer("0").append(minutes).toString() : new StringBuffer().append(minutes).toString();
                String secondsLabel = seconds < 10 ? new StringBuffer("0").append(seconds).toString() : new StringBuffer().append(seconds).toString();
                GameCanvas.drawPanel(g2, v2.boardBox.x + Constants.labelRect[0], v2.boardBox.y + Constants.labelRect[1], Constants.labelRect[2], Constants.labelRect[3], Constants.frameColorsD, Constants.roundedStyle);
                // Once the remaining time falls to warningTime or below, a warning panel is drawn
                // over the normal clock frame.
                if (v2.timeLeft <= Constants.warningTime) {
                    GameCanvas.drawPanel(g2, v2.boardBox.x + Constants.labelRect[0], v2.boardBox.y + Constants.labelRect[1], Constants.labelRect[2], Constants.labelRect[3], Constants.warningColors, Constants.squareStyle);
                }
                // The phase-6 tutorial reveals the clock only at step 2 and blinks it. At steps 0
                // and 1 the clock is hidden.
                if (v2.flashTimer > (Constants.startDelay >> 1) && v2.helpStep == 2 || v2.phase != 6) {
                    TextRenderer.renderer.drawText(g2, new StringBuffer(String.valueOf(minutesLabel)).append(Constants.clockSeparator).append(secondsLabel).toString(), v2.clockBox.x, v2.clockBox.y, 20);
                }
                // The meter is drawn as a two-colour bar, a light border with a darker
                // 1-pixel-inset core. During phase 6 it blinks at step 1 and stays visible from
                // step 2 on.
                if (v2.flashTimer > (Constants.startDelay >> 1) && v2.helpStep == 1 || v2.helpStep > 1 && v2.phase == 6 || v2.phase != 6) {
                    g2.setColor(16372104);
                    g2.fillRect(v2.meterBox.x, v2.meterBox.y, v2.meterBox.width, v2.meterBox.height);
                    g2.setColor(14811136);
                    g2.fillRect(v2.meterBox.x + 1, v2.meterBox.y, v2.meterBox.width - 2, v2.meterBox.height);
                }
                if (v2.game.stats.bonuses > 0 || v2.boosted || v2.phase == 5) {
                    int x3 = GameCanvas.width - v2.game.gameScreen.panelSprites[0].width >> 1;
                    int y3 = (v2.boardBox.y + v2.boardBox.height) - (v2.game.gameScreen.panelSprites[0].height >> 1);
                    // frame is only 0 or 1, so just the first two banner sprites are used.
                    v2.game.gameScreen.panelSprites[0 + v2.frame].draw(g2, x3, y3, 0);
                }
                if (v2.phase == 5 || (v2.phase == 2 && Animator.isFinished())) {
                    v2.game.paintMessage(g2, TextRenderer.bodyFont);
                    GameCanvas.drawFooter(g2, false);
                }
                if (v2.game.alarmActive) {
                    // Subtracting the box offsets lines up the sprite's visible frame, not its
                    // origin, with the centred position above the tray.
                    int x4 = ((GameCanvas.width - v2.game.unitRoster.slotMap.box.width) >> 1) - v2.game.unitRoster.slotMap.box.x;
                    int y2 = (v2.trayBox.y - v2.game.unitRoster.slotMap.box.height) - v2.game.unitRoster.slotMap.box.y;
                    v2.game.unitRoster.slotMap.sprites.paint(g2, 7 + v2.arrowFrame, x4, y2, 0);
                }
                if (v2.phase == 0) {
                    GameCanvas.drawSoftKeys(g2, 12, -1);
                }
                if (v2.phase == 6) {
                    GameCanvas.drawPanel(g2, v2.helpBox.x, v2.helpBox.y, v2.helpBox.width, v2.helpBox.height, Constants.tintColors, Constants.roundedStyle);
                    TextRenderer.renderer.setFont(TextRenderer.bodyFont);
                    v2.layoutHelpText(v2.helpStep);
                    TextRenderer.wrapper.drawWrapped(g2, v2.helpBox.x, v2.helpTextBox.y, 17);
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
     * Releases both mini-games and drops their references. Any call to enter, update, paint or
     * keyPressed after this throws a NullPointerException for state 0 or state 1.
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
     * Handles input for the active mini-game. In the puzzle, key 21 moves the tutorial forward,
     * dismisses the intro, makes a pick or leaves a finished round, and key 16 spends one bonus to
     * slow the meter.
     */
    public final void onKeyPressed(int key) {
        switch (this.state) {
            case 0: {
                BoardView v = this.puzzleView;
                int key2 = key;
                BoardView v2 = v;
                switch (key2) {
                    case 16:
                        BoardView v3 = v2;
                        // A bonus can be used only once per round, because boosted is never
                        // cleared until the next enter().
                        if (!v2.boosted && v3.game.stats.bonuses > 0) {
                            v3.game.stats.bonuses--;
                            v3.boosted = true;
                            return;
                        }
                        return;
                    case 21:
                        if (v2.phase == 6) {
                            switch (v2.helpStep) {
                                case 0:
                                    v2.helpStep = 1;
                                    v2.layoutHelpText(v2.helpStep);
                                    return;
                                case 1:
                                    v2.helpStep = 2;
                                    v2.layoutHelpText(v2.helpStep);
                                    return;
                                case 2:
                                    v2.phase = 0;
                                    return;
                                default:
                                    return;
                            }
                        } else if (v2.phase == 5) {
                            v2.phase = 0;
                            v2.game.introDone = true;
                            return;
                        } else {
                            if (v2.phase == 0) {
                                BoardView v4 = v2;
                                BoardView v5 = v2;
                                // find the last free tile under the meter
                                int i = -1;
                                for (int i2 = 0; i2 < v5.tiles.length; i2++) {
                                    SlotView s = v5.tiles[i2];
                                    // The loop keeps going after a hit, so if the meter overlaps
                                    // two tiles the one later in the array wins.
                                    if (s.state == 0 && Collision.intersects(s.home, v5.meterBox)) {
                                        i = i2;
                                    }
                                }
                                int index = i;
                                // A pick succeeds only when the tile under the meter matches the
                                // symbol of the current slot. Any other case, including no tile
                                // under the meter, counts as a wrong pick and falls through to the
                                // failure code below.
                                if (i >= 0 && v4.slots[v4.currentSlot].value == v4.tiles[index].value) {
                                    v4.tiles[index].state = 1;
                                    v4.slots[v4.currentSlot].state = 2;
                                    int i3 = v4.currentSlot;
                                    BoardView v6 = v4;
                                    if (v4.slots[i3].state == 2) {
                                        int n;
                                        // Each match uses up one of the character's required
                                        // symbols and one chip of the same value from the
                                        // inventory. The > 0 guard stops the character's count
                                        // going below zero, but the inventory count is decremented
                                        // without any check.
                                        if (v6.slots[i3].value == 1 && (n = v6.character.values[0]) > 0) {
                                            v6.game.stats.stat0--;
                                            v6.character.values[0] = n - 1;
                                        }
                                        if (v6.slots[i3].value == 2 && (n = v6.character.values[1]) > 0) {
                                            v6.game.stats.stat1--;
                                            Character character = v6.character;
                                            int i4 = 1;
                                            int i5 = n - 1;
                                            character.values[i4] = i5;
                                        }
                                        if (v6.slots[i3].value == 4 && (n = v6.character.getValue(2)) > 0) {
                                            v6.game.stats.stat3--;
                                            v6.character.setValue(n - 1, 2);
                                        }
                                        if (v6.slots[i3].value == 8 && (n = v6.character.getValue(3)) > 0) {
                                            v6.game.stats.stat2--;
                                            v6.character.setValue(n - 1, 3);
                                        }
                                    }
                                    v4.currentSlot++;
                                    // Filling the last active slot wins the round and moves to
                                    // phase 2. Otherwise the tray is shuffled before the next
                                    // pick.
                                    if (v4.currentSlot >= v4.slotsUsed) {
                                        v4.phase = 2;
                                        v4.game.showMessage(90, TextRenderer.bodyFont);
                                    } else {
                                        v4.shuffleTicks = 0;
                                        v4.phase = 4;
                                    }
                                    if (GameCanvas.scoring) {
                                        GameCanvas.combo++;
                                        // The combo grows with each consecutive hit. The nth hit
                                        // in a row adds 10 × n, so three hits add 10, 20 and 30.
                                        GameCanvas.score += 10 * GameCanvas.combo;
                                        v4.game.stats.coins += 10 * GameCanvas.combo;
                                        BoardView v7 = v4;
                                        int last = v4.currentSlot - 1;
                                        int x = (v7.slotX + (last * v7.slotWidth)) + (last * v7.slotGap);
                                        int y = v7.slotY;
                                        // The wave starts from the matched slot sprite's size.
                                        int w = v7.slots[last].bounds.width;
                                        int h = v7.slots[last].bounds.height;
                                        Wave wave = new Wave(v7.game, x + (w - v7.game.gameScreen.hudIcons[11].width >> 1), (y + h) - v7.game.gameScreen.hudIcons[11].height, Constants.moneyBoxRect[0], Constants.moneyBoxRect[1]);
                                        wave.m_nType = 1;
                                        Animator.play(wave);
                                    }
                                    GameCanvas.scoring = true;
                                    GameCanvas.comboTimer = 0;
                                    return;
                                }
                                // A wrong pick marks the slot as stolen, ends the round through
                                // the phase-3 countdown, and wipes the score and combo.
                                v2.slots[v2.currentSlot].state = KIND_STOLEN;
                                v2.phase = 3;
                                v2.game.alarmActive = true;
                                GameCanvas.score = 0;
                                GameCanvas.combo = 0;
                                GameCanvas.scoring = false;
                                return;
                            } else if (v2.phase == 2 && Animator.isFinished()) {
                                v2.clearViews();
                                // Marks the unit used up (status 3) after a win, where timing out in
                                // update blocks it (6) until a token or a paid continue frees it (GameScreen.endAlarm).
                                v2.character.status = 3;
                                GameCanvas.state = 4;
                                GameCanvas.previousState = 4;
                                Animator.reset();
                                return;
                            } else {
                                return;
                            }
                        }
                    case 27:
                        if (v2.phase == 0) {
                            v2.game.gameScreen.enterPause();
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
                int key3 = key;
                GameScreen2 g2 = g;
                switch (key3) {
                    case 1:
                    case 18:
                        if (g2.mode == 0) {
                            // The cursor is clamped at the grid edges instead of wrapping around.
                            // Keys 1/18, 2/20, 5/22 and 6/24 each map to one direction.
                            g2.cursorRow--;
                            if (g2.cursorRow < 0) {
                                g2.cursorRow = 0;
                                return;
                            }
                            return;
                        }
                        return;
                    case 2:
                    case 20:
                        if (g2.mode == 0) {
                            g2.cursorCol--;
                            if (g2.cursorCol < 0) {
                                g2.cursorCol = 0;
                                return;
                            }
                            return;
                        }
                        return;
                    case 5:
                    case 22:
                        if (g2.mode == 0) {
                            g2.cursorCol++;
                            if (g2.cursorCol >= g2.cols) {
                                g2.cursorCol = g2.cols - 1;
                                return;
                            }
                            return;
                        }
                        return;
                    case 6:
                    case 24:
                        if (g2.mode == 0) {
                            g2.cursorRow++;
                            if (g2.cursorRow >= g2.rows) {
                                g2.cursorRow = g2.rows - 1;
                                return;
                            }
                            return;
                        }
                        return;
                    case 16:
                        // A hint costs one of the hints bought. It is refused while a hint is already
                        // highlighted.
                        if (g2.hintCol != -1 || g2.hintRow != -1 || g2.canvas.stats.hints <= 0) {
                            return;
                        }
                        g2.canvas.stats.hints--;
                        GameScreen2 g3 = g2;
                        g2.hintRow = -1;
                        g3.hintCol = -1;
                        // highlight the first cell matching a still open slot
                        for (byte b = 0; b < g3.placedCount; b = (byte) (b + 1)) {
                            if (g3.slots[b].state == 0) {
                                for (byte b2 = 0; b2 < g3.rows; b2 = (byte) (b2 + 1)) {
                                    for (byte b3 = 0; b3 < g3.cols; b3 = (byte) (b3 + 1)) {
                                        if (g3.cells[b2][b3].spriteId == g3.slots[b].spriteId) {
                                            g3.hintSlot = b;
                                            g3.hintRow = b2;
                                            g3.hintCol = b3;
                                            g2.blinkTimer = Constants.endDelay;
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        g2.blinkTimer = Constants.endDelay;
                        return;
                    case 21:
                        if (g2.mode == 5) {
                            g2.mode = 0;
                            return;
                        } else if (g2.mode == 0) {
                            GameScreen2 g4 = g2;
                            // Only untouched cells (state 0) can be picked. Pressing on a used cell
                            // does nothing, apart from the win check below.
                            if (g2.cells[g4.cursorRow][g4.cursorCol].state == 0) {
                                SelectionState picked = g4.cells[g4.cursorRow][g4.cursorCol];
                                GameScreen2 g5 = g4;
                                // first open slot with the picked cell's value
                                int i2 = 0;
                                int found;
                                while (true) {
                                    if (i2 >= g5.placedCount) {
                                        found = -1;
                                        break;
                                    }
                                    if (g5.slots[i2].state == 0 && g5.slots[i2].spriteId == picked.spriteId) {
                                        found = i2;
                                        break;
                                    }
                                    i2++;
                                }
                                int slotIndex = found;
                                if (found >= 0) {
                                    g4.slots[slotIndex].state = 2;
                                    // When the slot that the hint pointed at is filled, the hint
                                    // highlight is cleared.
                                    if (g4.hintSlot != -1 && g4.slots[g4.hintSlot].state == 2) {
                                        g4.hintSlot = -1;
                                        g4.hintCol = -1;
                                        g4.hintRow = -1;
                                    }
                                    g4.cells[g4.cursorRow][g4.cursorCol].state = 1;
                                    g4.consumeItem(slotIndex);
                                    g4.moves++;
                                    if (GameCanvas.scoring) {
                                        GameCanvas.combo++;
                                        GameCanvas.score += 10 * GameCanvas.combo;
                                        g4.canvas.stats.coins += 10 * GameCanvas.combo;
                                        GameScreen2 g6 = g4;
                                        SelectionState cell = g4.cells[g6.cursorRow][g6.cursorCol];
                                        short w = g6.sprites[cell.spriteId].width;
                                        short h = g6.sprites[cell.spriteId].height;
                                        Animator.play(new Wave(g6.canvas, cell.x + (w - g6.canvas.gameScreen.hudIcons[11].width >> 1),
                                                cell.y + h - g6.canvas.gameScreen.hudIcons[11].height, g6.moneyBox.x, g6.moneyBox.y));
                                    }
                                    GameCanvas.scoring = true;
                                    GameCanvas.comboTimer = 0;
                                } else {
                                    // Picking a cell that no open slot needs ends the round at
                                    // once through the mode-3 countdown and wipes the score.
                                    g4.cells[g4.cursorRow][g4.cursorCol].state = 3;
                                    g4.canvas.alarmActive = true;
                                    g4.mode = 3;
                                    GameCanvas.score = 0;
                                    GameCanvas.combo = 0;
                                    GameCanvas.scoring = false;
                                }
                            }
                            // The round is won when the number of moves reaches placedCount. moves
                            // only goes up on correct picks.
                            if (g4.moves >= g4.placedCount) {
                                g4.mode = 2;
                                g4.canvas.showMessage(89, TextRenderer.bodyFont);
                            }
                            return;
                        } else if (g2.mode == 2 && Animator.isFinished()) {
                            g2.release();
                            g2.character.status = 3;
                            GameCanvas.state = 4;
                            GameCanvas.previousState = 4;
                            Animator.reset();
                            return;
                        } else {
                            return;
                        }
                    case 27:
                        if (g2.mode == 0) {
                            g2.canvas.gameScreen.enterPause();
                            return;
                        }
                        return;
                    case 29:
                        if (g2.mode == 0) {
                            if (g2.moves > 0) {
                                // Progress is saved only if at least one match was made before
                                // quitting. Unlike the other exits, only nextMode is set here.
                                g2.canvas.unitRoster.select(g2.character);
                            }
                            g2.release();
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
