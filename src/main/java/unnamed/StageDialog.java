/*
 * Drives a multi-step modal dialog over the game screen. The state number picks the text, box size
 * and positions in refresh, and onKey calls refresh after each advance; states 1 to 10 chain
 * through nextState, while 11 to 17 are single prompts with a button row laid out by layoutText.
 * onKey either moves to the next state or hands control to another GameCanvas state, updating the
 * gameplay flag and screen. drawBars paints a stats strip across the top that gains a cell as the
 * state grows. loadFrames must run before refresh reaches state 2 and before drawBars, since both
 * read frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StageDialog {

    /**
     * Supplies hudIcons, summaryIcons, the selected unit, the clock drawing and the showUnits and
     * startSummary calls.
     */
    GameScreen screen;
    GameCanvas game;
    Rect rect;
    /**
     * -1 means the soft-key path is off; states 1, 2, 6, 7, 8 and 10 set it to 5 so a confirm key
     * advances.
     */
    int softKeyLabel;
    /**
     * Set to 1 only by layoutText; refresh resets it to -1 before every other state.
     */
    int buttonLabel;
    private int textId;
    public int state;
    /**
     * State adopted on the next confirm; -1 marks states that leave through onKey instead.
     */
    int nextState;
    public TextBlock textBlock;
    int textX;
    int textY;
    int buttonY;
    int labelY;
    int iconX;
    int iconY;
    /**
     * Count drawn in the fifth strip cell; state 9 resets it to 0.
     */
    int coinsShown;
    int dropCount;
    int timer;
    /**
     * Six Slots created afresh each time state 9 is laid out.
     */
    Slot[] coins;
    /**
     * Refers to the screen's hudIcons array rather than a copy.
     */
    SpriteFrame[] frames;

    public StageDialog(GameScreen screen, GameCanvas game) {
        this.screen = screen;
        this.game = game;
        this.rect = new Rect();
        this.textBlock = new TextBlock();
    }

    public final void loadFrames() {
        // Assigned only while null, so a later change to screen.hudIcons is not picked up here.
        if (this.frames == null) {
            this.frames = this.screen.hudIcons;
        }
    }

    /**
     * Recomputes the box, text wrap and positions for the current state. It resets buttonLabel and
     * softKeyLabel to -1 first, so an unlisted state leaves the dialog ignoring confirm keys.
     */
    public final void refresh() {
        // Sets the body font before any state's text is wrapped so the wrapper measures with it.
        TextRenderer.renderer.setFont(TextRenderer.bodyFont);
        this.buttonLabel = -1;
        this.softKeyLabel = -1;
        switch (this.state) {
            case 1: {
                this.textId = 35;
                // Box centred on screen: with a screen width of 240 and a box width of 200, x = 20
                // >> 1 = 10.
                this.rect.width = Constants.cellSizeB[2];
                this.rect.height = Constants.cellSizeB[3];
                this.rect.x = (GameCanvas.screenWidth -
                               this.rect.width) >> 1;
                this.rect.y = (GameCanvas.screenHeight -
                               this.rect.height) >> 1;
                // Text wraps to 20 pixels less than the box and starts 10 pixels in from its left
                // edge.
                this.textBlock.layout(TextRenderer.renderer,
                                      TextRenderer.strings.
                                      get(this.textId),
                                      this.rect.width - 20);
                int h = this.textBlock.getHeight();
                // Text is centred vertically: rect.y 60, height 120 and h 40 give textY = 60 + 40
                // = 100.
                this.textY = this.rect.y +
                             ((this.rect.height - h) >> 1);
                this.textX = this.rect.x + 10;
                this.softKeyLabel = 5;
                this.nextState = 2;
                return;
            }
            case 2: {
                this.textId = 36;
                // State 2 uses the A cell size, the one also used by the prompt states.
                this.rect.width = Constants.cellSizeA[2];
                this.rect.height = Constants.cellSizeA[3];
                this.rect.x = (GameCanvas.screenWidth -
                               this.rect.width) >> 1;
                this.rect.y = (GameCanvas.screenHeight -
                               this.rect.height) >> 1;
                // Icon frame 7 is centred horizontally, and vertically within the top half of the
                // box.
                this.iconX = (this.rect.x +
                              ((this.rect.width -
                                this.frames[7].
                                frameWidth) >> 1));
                // With rect.y 50, height 160 and a 40-pixel icon, iconY = 50 + ((80 - 40) >> 1) =
                // 70.
                this.iconY = (this.rect.y +
                              ((this.rect.height >> 1) -
                               this.frames[7].frameHeight >>
                              1));
                this.textBlock.layout(TextRenderer.renderer,
                                      TextRenderer.strings.
                                      get(this.textId),
                                      this.rect.width - 20);
                // Text starts half a menu cell below the box middle instead of being centred on
                // its own height.
                this.textY = this.rect.y +
                             (this.rect.height >> 1) +
                             (GameScreen.menuList.cellRect.height >> 1);
                this.textX = this.rect.x + 10;
                this.softKeyLabel = 5;
                this.nextState = 3;
                return;
            }
            case 3: {
                this.textId = 37;
                this.rect.width = Constants.cellSizeB[2];
                this.rect.height = Constants.cellSizeB[3];
                this.rect.x = (GameCanvas.screenWidth -
                               this.rect.width) >> 1;
                this.rect.y = (GameCanvas.screenHeight -
                               this.rect.height) >> 1;
                String str = TextRenderer.strings.get(this.textId);
                this.textBlock.layout(TextRenderer.renderer, str,
                                      this.rect.width - 20);
                int h = this.textBlock.getHeight();
                str = TextRenderer.strings.get(this.textId);
                this.textBlock.layout(TextRenderer.renderer, str,
                                      this.rect.width - 20);
                this.textY = this.rect.y +
                             ((this.rect.height - h) >> 1);
                this.textX = this.rect.x + 10;
                // With softKeyLabel -1 and buttonLabel -1, a confirm key does nothing in states
                // 3–5; nextState is set but onKey never reaches it.
                this.softKeyLabel = -1;
                this.nextState = 4;
                return;
            }
            case 4: {
                // States 4 to 6 show the same text as state 3; only nextState and, in state 6,
                // softKeyLabel differ.
                this.textId = 37;
                this.rect.width = Constants.cellSizeB[2];
                this.rect.height = Constants.cellSizeB[3];
                String str = TextRenderer.strings.get(this.textId);
                this.textBlock.layout(TextRenderer.renderer, str,
                                      this.rect.width - 20);
                int h = this.textBlock.getHeight();
                str = TextRenderer.strings.get(this.textId);
                this.rect.x = (GameCanvas.screenWidth -
                               this.rect.width) >> 1;
                this.rect.y = (GameCanvas.screenHeight -
                               this.rect.height) >> 1;
                this.textBlock.layout(TextRenderer.renderer, str,
                                      this.rect.width - 20);
                this.textY = this.rect.y +
                             ((this.rect.height - h) >> 1);
                this.textX = this.rect.x + 10;
                this.softKeyLabel = -1;
                this.nextState = 5;
                return;
            }
            case 5: {
                this.textId = 37;
                this.rect.width = Constants.cellSizeB[2];
                this.rect.height = Constants.cellSizeB[3];
                String text = TextRenderer.strings.get(this.textId);
                this.textBlock.layout(TextRenderer.renderer, text,
                                      this.rect.width - 20);
                int h = this.textBlock.getHeight();
                text = TextRenderer.strings.get(this.textId);
                this.rect.x = (GameCanvas.screenWidth -
                               this.rect.width) >> 1;
                this.rect.y = (GameCanvas.screenHeight -
                               this.rect.height) >> 1;
                this.textBlock.layout(TextRenderer.renderer, text,
                                      this.rect.width - 20);
                this.textY = this.rect.y +
                             ((this.rect.height - h) >> 1);
                this.textX = this.rect.x + 10;
                this.softKeyLabel = -1;
                this.nextState = 6;
                return;
            }
            case 6: {
                this.textId = 37;
                this.rect.width = Constants.cellSizeB[2];
                this.rect.height = Constants.cellSizeB[3];
                String str = TextRenderer.strings.get(this.textId);
                this.textBlock.layout(TextRenderer.renderer, str,
                                      this.rect.width - 20);
                int h = this.textBlock.getHeight();
                str = TextRenderer.strings.get(this.textId);
                this.rect.x = (GameCanvas.screenWidth -
                               this.rect.width) >> 1;
                this.rect.y = (GameCanvas.screenHeight -
                               this.rect.height) >> 1;
                this.textBlock.layout(TextRenderer.renderer, str,
                                      this.rect.width - 20);
                this.textY = this.rect.y +
                             ((this.rect.height - h) >> 1);
                this.textX = this.rect.x + 10;
                // Restores soft-key advancing after states 3 to 5, so a confirm key moves on to
                // state 7.
                this.softKeyLabel = 5;
                this.nextState = 7;
                return;
            }
            case 7: {
                this.textId = 42;
                this.rect.width = Constants.cellSizeB[2];
                this.rect.height = Constants.cellSizeB[3];
                this.rect.x = (GameCanvas.screenWidth -
                               this.rect.width) >> 1;
                this.rect.y = (GameCanvas.screenHeight -
                               this.rect.height) >> 1;
                this.textBlock.layout(TextRenderer.renderer,
                                      TextRenderer.strings.
                                      get(this.textId),
                                      this.rect.width - 20);
                int h = this.textBlock.getHeight();
                this.textY = this.rect.y +
                             ((this.rect.height - h) >> 1);
                this.textX = this.rect.x + 10;
                this.softKeyLabel = 5;
                this.nextState = 8;
                return;
            }
            case 8: {
                this.textId = 43;
                this.rect.width = Constants.cellSizeB[2];
                this.rect.height = Constants.cellSizeB[3];
                this.rect.x = (GameCanvas.screenWidth -
                               this.rect.width) >> 1;
                this.rect.y = (GameCanvas.screenHeight -
                               this.rect.height) >> 1;
                this.textBlock.layout(TextRenderer.renderer,
                                      TextRenderer.strings.
                                      get(this.textId),
                                      this.rect.width - 20);
                int h = this.textBlock.getHeight();
                this.textY = this.rect.y +
                             ((this.rect.height - h) >> 1);
                this.textX = this.rect.x + 10;
                this.softKeyLabel = 5;
                this.nextState = 9;
                return;
            }
            case 9: {
                // Summary icons are loaded only if absent; the slot heights below read
                // summaryIcons[6], so a failed load (null) would fail here.
                if (this.screen.summaryIcons == null) {
                    // Loaded from the cache through SpriteLoader only if no summary icons are
                    // present yet.
                    this.screen.summaryIcons = SpriteLoader.loadSprites(
                        33792);
                }
                this.textId = 44;
                this.rect.width = Constants.cellSizeB[2];
                this.rect.height = Constants.cellSizeB[3];
                this.rect.x = (GameCanvas.screenWidth -
                               this.rect.width) >> 1;
                this.rect.y = (GameCanvas.screenHeight -
                               this.rect.height) >> 1;
                // Six active cells stacked 8 pixels apart upward from the box bottom, less the
                // sprite height; slot 2, for example, sits 16 pixels higher than slot 0.
                this.coins = new Slot[6];
                for (int i = 0; i < this.coins.length; i++) {
                    this.coins[i] = new Slot();
                    this.coins[i].active = true;
                    this.coins[i].landingY = ((short) (this.rect.y +
                                                    this.rect.height -
                                                    this.screen.summaryIcons[
                                                    6].getHeight() -
                                                    (i << 3)));
                    // x is rect.x plus 0 to 3, since the absolute value of nextInt() % 4 ranges 0
                    // to 3; y starts at -20.
                    this.coins[i].position.vecX =
                            (this.rect.x +
                             Math.abs(Collision.random.nextInt() %
                                      4));
                    this.coins[i].position.vecY = -20;
                }
                // timer and dropCount restart each time state 9 is laid out.
                this.timer = 0;
                this.dropCount = 0;
                // This state wraps 40 pixels narrower than the box and indents the text 30 pixels,
                // unlike the 20 and 10 used elsewhere.
                this.textBlock.layout(TextRenderer.renderer,
                                      TextRenderer.strings.
                                      get(this.textId),
                                      this.rect.width - 40);
                int h = this.textBlock.getHeight();
                this.textY = this.rect.y +
                             ((this.rect.height - h) >> 1);
                this.textX = this.rect.x + 30;
                // Resets the count drawn in the fifth strip cell.
                this.coinsShown = 0;
                this.softKeyLabel = -1;
                this.nextState = 10;
                return;
            }
            case 10: {
                // Drops the summary icons loaded in state 9 once the sequence ends.
                if (this.screen.summaryIcons != null) {
                    this.screen.summaryIcons = null;
                }
                this.textId = 45;
                this.rect.width = Constants.cellSizeB[2];
                this.rect.height = Constants.cellSizeB[3];
                this.rect.x = (GameCanvas.screenWidth -
                               this.rect.width) >> 1;
                this.rect.y = (GameCanvas.screenHeight -
                               this.rect.height) >> 1;
                this.textBlock.layout(TextRenderer.renderer,
                                      TextRenderer.strings.
                                      get(this.textId),
                                      this.rect.width - 20);
                int h = this.textBlock.getHeight();
                this.textY = this.rect.y +
                             ((this.rect.height - h) >> 1);
                this.textX = this.rect.x + 10;
                this.softKeyLabel = 5;
                // State 10 ends the chain; onKey leaves the dialog directly instead of reading
                // nextState.
                this.nextState = -1;
                return;
            }
            // Prompt states 11 to 17 map one-for-one to text ids 51 to 57.
            case 11:
                layoutText(51);
                return;
            case 12:
                layoutText(52);
                return;
            case 13:
                layoutText(53);
                return;
            case 14:
                layoutText(54);
                return;
            case 15:
                layoutText(55);
                return;
            case 16:
                layoutText(56);
                return;
            case 17:
                layoutText(57);
                return;
        }
    }

    /**
     * Shared layout for prompts 11–17: a taller box with a button row two panel heights above its
     * bottom. A buttonLabel other than -1 routes keys through the prompt branch of onKey.
     */
    private void layoutText(int textId) {
        this.textId = textId;
        // All prompts share the A cell size and the same centring as the chained states.
        this.rect.width = Constants.cellSizeA[2];
        this.rect.height = Constants.cellSizeA[3];
        this.rect.x = (GameCanvas.screenWidth -
                       this.rect.width) >> 1;
        this.rect.y = (GameCanvas.screenHeight -
                       this.rect.height) >> 1;
        this.textBlock.layout(TextRenderer.renderer,
                              TextRenderer.strings.
                              get(this.textId),
                              this.rect.width - 20);
        int h = this.textBlock.getHeight();
        // The button row sits two menu cell heights above the box bottom: rect.y 40, height 200
        // and a 20-pixel cell give 200.
        this.buttonY = ((this.rect.y +
                         this.rect.height) -
                        (GameScreen.menuList.cellRect.
                         height << 1));
        // The label is centred in one cell, less one pixel: a 20-pixel cell and 12-pixel line give
        // 200 + 4 - 1 = 203.
        this.labelY = ((this.buttonY +
                        ((GameScreen.menuList.cellRect.height -
                          TextRenderer.lineHeight
                          >> 1)) - 1));
        // text is centred in the area above the button
        int space = this.buttonY - this.rect.y;
        // With 160 pixels of space and h 60, textY = rect.y + 50.
        this.textY = this.rect.y +
                     ((space - h) >> 1);
        this.textX = this.rect.x + 10;
        this.softKeyLabel = -1;
        // Setting buttonLabel sends confirm keys to the prompt branch in onKey.
        this.buttonLabel = 1;
        this.nextState = -1;
    }

    /**
     * Keys 21, 8 and 27 act as confirm; any other key is ignored. When softKeyLabel is set, it
     * always advances, and state 10 exits.
     */
    public final void onKey(int key) {
        // Keys other than 21, 8 and 27 fall through the switch and change nothing.
        switch (key) {
            case 21:
            case 8:
            case 27: {
                // Checked first; prompt states keep softKeyLabel at -1 and so reach the button
                // branch instead.
                if (this.softKeyLabel != -1) {
                    if (this.state == 10) {
                        // Leaving from state 10 shows the units again, resumes gameplay and sets
                        // both canvas states to 4; key 27 also leaves here.
                        this.screen.showUnits();
                        this.game.gameplay.suspended = false;
                        GameCanvas.state = 4;
                        GameCanvas.previousState = 4;
                        return;
                    }
                    this.state = this.nextState;
                    refresh();
                    return;
                }
                if (this.buttonLabel != -1) {
                    // In prompts only keys 21 and 8 confirm; key 27 is ignored.
                    if (key == 27) return;
                    // States 11, 14 and 16 start the summary; 12, 13, 15 and 17 each leave to their
                    // own screen; any other prompt state advances.
                    if ((this.state != 11) && (this.state != 14) &&
                        (this.state != 16)) {
                        // Returns to state 4 but records 12 as the previous state, unlike the
                        // other exits.
                        if (this.state == 12) {
                            this.screen.showUnits();
                            this.game.gameplay.suspended = false;
                            GameCanvas.state = 4;
                            GameCanvas.previousState = 12;
                            return;
                        }
                        // Switches the canvas to state 8 and enters the controller with the
                        // selected unit and 0.
                        if (this.state == 13) {
                            this.screen.showUnits();
                            this.game.gameplay.suspended = false;
                            GameCanvas.state = 8;
                            GameCanvas.previousState = 8;
                            this.game.controller.enter(this.screen.selectedUnit,
                                                0);
                            return;
                        }
                        // Same as state 13 but with canvas state 9 and 1 as the controller's
                        // second argument.
                        if (this.state == 15) {
                            this.screen.showUnits();
                            this.game.gameplay.suspended = false;
                            GameCanvas.state = 9;
                            GameCanvas.previousState = 9;
                            this.game.controller.enter(this.screen.selectedUnit,
                                                1);
                            return;
                        }
                        if (this.state == 17) {
                            // The level is set to 8 and screen resources released before the round
                            // reset and the switch to screen 25.
                            GameCanvas.level = Constants.maxLevel;
                            // Resources are released before startEnding runs and the canvas moves
                            // to state 25.
                            this.game.gameScreen.releaseResources();
                            this.game.gameScreen.startEnding();
                            GameCanvas.state = 25;
                            GameCanvas.previousState = 25;
                            return;
                        }
                        this.state = this.nextState;
                        refresh();
                    } else {
                        // States 11, 14 and 16 start the summary and move the canvas to state 12.
                        this.screen.startSummary();
                        GameCanvas.state = 12;
                        GameCanvas.previousState = 12;
                    }
                }
            }
        }
    }

    /**
     * Draws the stats strip across the top, adding one 32-pixel cell as the state advances: three
     * cells at state 3, through coinsShown (state 9) and timer (state 10).
     */
    public final void drawBars(Graphics g) {
        TextRenderer.renderer.setFont(TextRenderer.bodyFont);
        // Text for every cell is placed from frame 0's draw position, shifted right by labelX for
        // each cell.
        int x = this.frames[0].getDrawX(0);
        int y = this.frames[0].getDrawY(0);
        int labelX = 0;
        // The band is 21 pixels tall, with a 1-pixel line in the second colour at y 20.
        if (this.state >= 3) {
            g.setColor(Constants.flashColors[0]);
            g.fillRect(0, 0, GameCanvas.screenWidth, 21);
            g.setColor(Constants.flashColors[1]);
            g.fillRect(0, 20, GameCanvas.screenWidth, 1);
            GameScreen.drawBorder(g, labelX,
                                  Constants.statSlotRect);
            this.frames[2].draw(g, 0, 0, 0);
            // A zero value draws frame 0 instead of digits; values below 10 get a leading zero, so
            // 7 shows as "07".
            if (this.game.stats.stat0 == 0) {
                this.frames[0].draw(g, labelX, 0, 0);
            } else if (this.game.stats.stat0 < 10) {
                // Anchor 20 is TOP | LEFT in the MIDP Graphics constants.
                TextRenderer.renderer.drawString(g,
                                               new StringBuffer().append(
                                               "0").append(this.game.stats.stat0).toString(),
                                               x + labelX, y, 20);
            } else {
                TextRenderer.renderer.drawString(g,
                                               new StringBuffer().append("").
                                               append(this.game.stats.stat0)
                                               .toString(),
                                               x + labelX, y, 20);
            }
        }
        if (this.state >= 4) {
            // Each later cell sits 32 pixels to the right of the one before.
            labelX += 32;
            GameScreen.drawBorder(g, labelX,
                                  Constants.statSlotRect);
            this.frames[3].draw(g, 0, 0, 0);
            if (this.game.stats.stat1 == 0) {
                this.frames[0].draw(g, labelX, 0, 0);
            } else if (this.game.stats.stat1 < 10) {
                TextRenderer.renderer.drawString(g,
                                               new StringBuffer().append(
                                               "0").append(this.game.stats.stat1).toString(),
                                               x + labelX, y, 20);
            } else {
                TextRenderer.renderer.drawString(g,
                                               new StringBuffer().append("").
                                               append(this.game.stats.stat1)
                                               .toString(),
                                               x + labelX, y, 20);
            }
        }
        if (this.state >= 5) {
            labelX += 32;
            GameScreen.drawBorder(g, labelX,
                                  Constants.statSlotRect);
            this.frames[4].draw(g, 0, 0, 0);
            // This cell shows stat3 and the next shows stat2; the on-screen order is stat0, stat1,
            // stat3, stat2.
            if (this.game.stats.stat3 == 0) {
                this.frames[0].draw(g, labelX, 0, 0);
            } else if (this.game.stats.stat3 < 10) {
                TextRenderer.renderer.drawString(g,
                                               new StringBuffer().append(
                                               "0").append(this.game.stats.stat3).toString(),
                                               x + labelX, y, 20);
            } else {
                TextRenderer.renderer.drawString(g,
                                               new StringBuffer().append("").
                                               append(this.game.stats.stat3)
                                               .toString(),
                                               x + labelX, y, 20);
            }
        }
        if (this.state >= 6) {
            labelX += 32;
            GameScreen.drawBorder(g, labelX,
                                  Constants.statSlotRect);
            this.frames[5].draw(g, 0, 0, 0);
            if (this.game.stats.stat2 == 0) {
                this.frames[0].draw(g, labelX, 0, 0);
            } else if (this.game.stats.stat2 < 10) {
                TextRenderer.renderer.drawString(g,
                                               new StringBuffer().append(
                                               "0").append(this.game.stats.stat2).toString(),
                                               x + labelX, y, 20);
            } else {
                TextRenderer.renderer.drawString(g,
                                               new StringBuffer().append("").
                                               append(this.game.stats.stat2)
                                               .toString(),
                                               x + labelX, y, 20);
            }
        }
        // labelX is 128 at this point, so the count is drawn one pixel right of where the other
        // cells place their text.
        if (this.state >= 9) {
            labelX += 32;
            GameScreen.drawBorder(g, labelX,
                                  Constants.chargeSlotRect);
            this.frames[6].draw(g, 0, 0, 0);
            TextRenderer.renderer.drawString(g,
                                           new StringBuffer().append(
                                           "").append(this.coinsShown).toString(),
                                           x + 128 + 1, y, 20);
        }
        if (this.state >= 10) {
            // The clock cell is anchored 58 pixels from the right edge; a 240-pixel screen gives
            // 182.
            labelX = GameCanvas.screenWidth - 58;
            GameScreen.drawBorder(g, labelX,
                                  Constants.clockSlotRect);
            this.screen.drawClock(g, labelX + 1, y);
        }
    }
}
