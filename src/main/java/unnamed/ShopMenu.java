/*
 * Runs a shop screen where coins buy a weapon, then a bonus for that weapon, and three consumable
 * items capped at four each. initLayout works out every rectangle and sprite position from the
 * menu list's cell sizes and the screen size. It also picks the offer each of the four rows
 * carries and builds one Marquee per weapon, bonus and item cell. update, paint and keyPressed
 * then share that state every frame: update advances counters and animations and sets canAfford,
 * paint draws it all, and keyPressed moves the cursor, buys, or clears everything and hands
 * control back to the game. Purchases write straight into the shared stats and GameScreen flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shop screen for buying the weapon, its bonus and three kinds of consumable item. slotTypes maps
 * each of the four visible rows to a UI_SLOT_* kind, or -1 for a locked row; update, paint and
 * keyPressed all index it by cursor, so initLayout must run before any of them.
 */
public final class ShopMenu {
    /**
     * Lengths of the icon animation cycles in update: bonusLevel runs 0..3 on LEVEL_ITEM_COUNT and
     * weaponLevel runs 0..3 on LEVEL_WEAPON_COUNT.
     */
    private static final int LEVEL_ITEM_COUNT = 4;
    private static final int LEVEL_WEAPON_COUNT = 4;

    /**
     * Coin costs checked in both update and keyPressed. paint draws the shown prices from separate
     * string literals ("$100", "$200", "$60", "$50", "$30"), so a price change must be made in
     * both places.
     */
    private static final int WEAPON_PRICE = 100;
    private static final int BONUS_PRICE = 200;
    private static final int ITEM_PRICE_1 = 60; 
    private static final int ITEM_PRICE_2 = 50;
    private static final int ITEM_PRICE_3 = 30;
    
    /**
     * Caps on stats.bonuses, tokens and hints. Each cap must not exceed 4, the length of the
     * matching Marquee array and the number of strip cells paint draws, because a purchase indexes
     * that array with the current count.
     */
    private static final int ITEM_MAX_COUNT_1 = 4;
    private static final int ITEM_MAX_COUNT_2 = 4;
    private static final int ITEM_MAX_COUNT_3 = 4;
    
    
    /**
     * Row kinds double as indexes into Constants.shopRowTextIds in paint, so their values must stay in
     * step with that table.
     */
    private static final byte UI_SLOT_WEAPON = 0;
    private static final byte UI_SLOT_WEAPON_BONUS = 1;
    private static final byte UI_SLOT_ITEM_1 = 2;
    private static final byte UI_SLOT_ITEM_2 = 3;
    private static final byte UI_SLOT_ITEM_3 = 4;

    ///////////////////////////////////////////////////////
    //VARIABLES
    private GameScreen gameScreen;
    private GameCanvas gameCanvas;

    /**
     * Index into slotBoxes and slotTypes, always 0..3. keyPressed never leaves it on a row whose
     * type is -1.
     */
    private byte cursor;

    /**
     * Outer panel and the title tab that sits across its top edge. Both are centred horizontally
     * on the screen.
     */
    private Rect titleBox, headerBox;
    /**
     * The four selectable rows, top to bottom, built fresh on each initLayout.
     */
    private Rect[] slotBoxes;
    /**
     * Price cells placed in the gaps below rows 0, 2, 3 and 1 in that order. firstCell serves row
     * 0, rowTwoBox the row 2 item, rowThreeBox the row 3 item and powerBox the row 1 item.
     */
    private Rect firstCell, rowTwoBox, rowThreeBox, powerBox;
    /**
     * The two icons decorating row 0, plus the left-most cells of the three four-cell item strips.
     * itemBox is the row 2 strip, lastItemBox the row 3 strip and iconBox the row 1 strip.
     */
    private Rect weaponIconBox, bonusIconBox, itemBox, lastItemBox, iconBox;
    private Rect moneyBox;

    /**
     * Gap between strip cells, a third of a cell width. It is shadowed inside initLayout by a
     * local int of the same name, so the field is set only through this.spacing.
     */
    private byte spacing;
    /**
     * Where the two-frame panelSprites icon of the row 2 item is drawn, with animFrame picking the
     * frame.
     */
    private short spriteX, spriteY;
    private byte animFrame;
    /**
     * rowTwoY is the sprite baseline for the row 2 strip. counterX and counterY place the
     * hudIcons[10] icon beside the row 1 price cell.
     */
    private short rowTwoY, counterX, counterY;
    private byte altFrame;
    /**
     * rowThreeY and powerSpriteY are the sprite baselines for the row 3 and row 1 strips.
     * bonusSpriteX and bonusSpriteY place the slotMap sprite beside the row 3 price cell.
     */
    private short rowThreeY, bonusSpriteX, bonusSpriteY, powerSpriteY;

    private byte[] slotTypes;
    /**
     * weaponAnim exists only while the weapon has not been bought, or has just been bought and its
     * animation is still running. bonusAnim exists once row 0 carries, or is about to carry, the
     * bonus offer.
     */
    private Marquee weaponAnim, bonusAnim;
    /**
     * One Marquee per strip cell. Entries below the matching stats count are the owned items that
     * update advances and paint draws.
     */
    private Marquee[] bonusAnims, tokenAnims, hintAnims;
    /**
     * Recomputed each update for the row under the cursor only. It is false when the player lacks
     * the coins, already owns the weapon or bonus, or is at the item cap.
     */
    private boolean canAfford;

    /**
     * tick drives the two-frame sprite toggles and timer drives the 0..3 icon level cycle. Both
     * count delta units and reset to 0 on reaching their threshold, so any overshoot is dropped.
     */
    private short tick;
    private int timer;
    /**
     * Frame index passed to banner.drawIcon for the weapon and bonus icons. Only the one matching
     * the current row 0 offer advances.
     */
    private byte weaponLevel;
    private byte bonusLevel;

    /**
     * Set by any purchase and cleared only by initLayout. While true, paint shows the hudIcons[8]
     * prompt and key 21 saves and rebuilds the screen.
     */
    private boolean justBought;

    ///////////////////////////////////////////////////////
    //CONSTRUCTOR
    public ShopMenu(GameScreen s, GameCanvas g) {
        // Only stores the two collaborators; nothing can be drawn until initLayout has run.
        this.gameScreen = s;
        this.gameCanvas = g;
    }

    /**
     * Lays out the screen top-down, each box placed from the one before, so the order of the
     * blocks matters. Every call also resets the cursor, timers, animations and justBought, which
     * is how the screen refreshes after a save.
     */
    public final void initLayout() {
        if (titleBox == null)
            titleBox = new Rect();
        titleBox.width = GameScreen.menuList.backgroundRect.width;
        titleBox.height = GameScreen.menuList.backgroundRect.height;
        // Centres on screen: a 200-wide panel on a 240-wide screen gets x = 40 >> 1 = 20.
        titleBox.x = (GameCanvas.screenWidth - titleBox.width) >> 1;
        titleBox.y = (GameCanvas.screenHeight - titleBox.height) >> 1;


        if (headerBox == null)
            headerBox = new Rect();
        headerBox.width = GameScreen.menuList.cellRect.width;
        headerBox.height = GameScreen.menuList.cellRect.height;
        headerBox.x = (GameCanvas.screenWidth - headerBox.width) >> 1;
        // Lifts the header so only its bottom third overlaps the panel. With height 30, y =
        // titleBox.y - 30 + 10 = titleBox.y - 20.
        headerBox.y = titleBox.y - headerBox.height + (headerBox.height / 3);


        // A new array each call, so the null checks below always create fresh row Rects.
        slotBoxes = new Rect[4];

        if (slotBoxes[0] == null)
            slotBoxes[0] = new Rect();
        slotBoxes[0].width = headerBox.width;
        slotBoxes[0].height = headerBox.height;
        // The first row starts half a header height below the header. With height 30 that is a
        // 15-pixel gap.
        slotBoxes[0].y = headerBox.y + headerBox.height + (headerBox.height >> 1);
        slotBoxes[0].x = headerBox.x;
        // Row pitch is two and a half row heights. With height 20 the pitch is 40 + 10 = 50,
        // leaving a 30-pixel gap under each row for its price cell and strip.
        int spacing = (slotBoxes[0].height << 1) + (slotBoxes[0].height >> 1);

        if (slotBoxes[1] == null)
            slotBoxes[1] = new Rect();
        slotBoxes[1].width = slotBoxes[0].width;
        slotBoxes[1].height = slotBoxes[0].height;
        slotBoxes[1].y = slotBoxes[0].y + spacing;
        slotBoxes[1].x = slotBoxes[0].x;

        if (slotBoxes[2] == null)
            slotBoxes[2] = new Rect();
        slotBoxes[2].width = slotBoxes[0].width;
        slotBoxes[2].height = slotBoxes[0].height;
        slotBoxes[2].x = slotBoxes[0].x;
        slotBoxes[2].y = slotBoxes[1].y + spacing;

        if (slotBoxes[3] == null)
            slotBoxes[3] = new Rect();
        slotBoxes[3].width = slotBoxes[0].width;
        slotBoxes[3].height = slotBoxes[0].height;
        slotBoxes[3].x = slotBoxes[0].x;
        // The last row sits a further sixth of a row height lower, so its gap is slightly larger
        // than the others.
        slotBoxes[3].y = slotBoxes[2].y + spacing + (slotBoxes[0].height / 6);

        if (firstCell == null)
            firstCell = new Rect();
        // Every price cell (firstCell, powerBox, rowTwoBox, rowThreeBox) shares this size.
        firstCell.width = Constants.panelRowsA[2];
        firstCell.height = Constants.panelRowsA[3];

        // Price cell of the first slot, centred between the first two rows
        firstCell.x = titleBox.x + ((titleBox.width - firstCell.width) >> 1);
        // Centres the cell vertically in the gap between row 0 and row 1. A row 0 bottom of 100,
        // row 1 top of 130 and cell height 16 give y = 100 + (14 >> 1) = 107.
        int availableSpacingY = (slotBoxes[0].y + slotBoxes[0].height);
        int spacingY = slotBoxes[1].y - availableSpacingY;
        firstCell.y = availableSpacingY + ((spacingY - firstCell.height) >> 1);

        if (weaponIconBox == null)
            weaponIconBox = new Rect();

        weaponIconBox.width = gameCanvas.gameplay.banner.getIconSize(6).width;
        weaponIconBox.height = gameCanvas.gameplay.banner.getIconSize(6).height;
        // Centres the weapon icon on the left edge of row 0, and bottom-aligns it with the price
        // cell.
        weaponIconBox.x = slotBoxes[0].x - (weaponIconBox.width >> 1);
        weaponIconBox.y = firstCell.y + firstCell.height - weaponIconBox.height;

        if (bonusIconBox == null)
            bonusIconBox = new Rect();
        bonusIconBox.width = gameCanvas.gameplay.banner.getIconSize(10).width;
        bonusIconBox.height = gameCanvas.gameplay.banner.getIconSize(10).height;
        // The local spacing now holds the right edge of row 0, not a gap.
        spacing = slotBoxes[0].x + slotBoxes[0].width;
        // Pulls the bonus icon left by three quarters of its width so a quarter overhangs the
        // right edge. A 16-wide icon starts 12 pixels left of the edge.
        bonusIconBox.x = spacing - (bonusIconBox.width >> 1) - (bonusIconBox.width >> 2);
        bonusIconBox.y = firstCell.y + firstCell.height - bonusIconBox.height;

        if (iconBox == null)
            iconBox = new Rect();
        iconBox.width = Constants.panelRowsB[2];
        iconBox.height = Constants.panelRowsB[3];
        // Gap between item cells in a strip, a third of a cell width; paint also uses half of it
        // to offset each sprite inside its cell.
        this.spacing = (byte) (iconBox.width / 3);

        if (powerBox == null)
            powerBox = new Rect();
        powerBox.width = firstCell.width;
        powerBox.height = firstCell.height;
        // The row 1 price cell is inset one strip-cell width from the row's left edge, and its
        // strip starts half a cell width to the right of it.
        powerBox.x = slotBoxes[1].x + iconBox.width;

        availableSpacingY = (slotBoxes[1].y + slotBoxes[1].height);
        spacingY = slotBoxes[2].y - availableSpacingY;
        // Same gap-centring as firstCell, now between row 1 and row 2.
        powerBox.y = availableSpacingY + ((spacingY - powerBox.height) >> 1);

        // The counter icon is centred on the left edge of row 1 and vertically in the same gap.
        counterX = (short) (slotBoxes[1].x - (gameScreen.hudIcons[10].width >> 1));
        counterY = (short) (availableSpacingY + ((spacingY - gameScreen.hudIcons[10].height) >> 1));

        iconBox.y = powerBox.y + ((powerBox.height - iconBox.height) >> 1);
        iconBox.x = powerBox.x + powerBox.width + (iconBox.width >> 1);

        // Baseline for sprites in the row 1 strip: a sixth of a cell height above the cell bottom.
        // It is corrected by the y offset of spriteSheet frame 6's bounds so the sprite's visible
        // part lands there.
        powerSpriteY = (short) ((iconBox.y + iconBox.height) - (iconBox.height / 6) - gameScreen.spriteSheet.getBounds(6).y);

        if (itemBox == null)
            itemBox = new Rect();
        itemBox.width = Constants.panelRowsB[2];
        itemBox.height = Constants.panelRowsB[3];

        if (rowTwoBox == null)
            rowTwoBox = new Rect();

        rowTwoBox.width = firstCell.width;
        rowTwoBox.height = firstCell.height;
        rowTwoBox.x = slotBoxes[2].x + itemBox.width;

        availableSpacingY = (slotBoxes[2].y + slotBoxes[2].height);
        spacingY = slotBoxes[3].y - availableSpacingY;
        // Centres the row 2 price cell in the gap between row 2 and row 3.
        rowTwoBox.y = availableSpacingY + ((spacingY - rowTwoBox.height) >> 1);

        // The panelSprites icon is centred on row 2's left edge and in the same gap. Its size is
        // taken from entry 0 and used for both frames.
        spriteX = (short) (slotBoxes[2].x - (gameScreen.panelSprites[0].width >> 1));
        spriteY = (short) (availableSpacingY + ((spacingY - gameScreen.panelSprites[0].height) >> 1));
        animFrame = 0;

        itemBox.y = rowTwoBox.y + ((rowTwoBox.height - itemBox.height) >> 1);
        itemBox.x = rowTwoBox.x + rowTwoBox.width + (itemBox.width >> 1);

        // Same baseline rule as powerSpriteY, for the row 2 strip.
        rowTwoY = (short) ((itemBox.y + itemBox.height) - (itemBox.height / 6) - gameScreen.spriteSheet.getBounds(6).y);

        if (rowThreeBox == null)
            rowThreeBox = new Rect();
        rowThreeBox.x = rowTwoBox.x;
        rowThreeBox.width = rowTwoBox.width;
        rowThreeBox.height = rowTwoBox.height;
        availableSpacingY = (slotBoxes[3].y + slotBoxes[3].height);
        // The row 3 price cell is centred between row 3 and the bottom of the outer panel, since
        // no row follows it.
        spacingY = (titleBox.y + titleBox.height) - availableSpacingY;
        rowThreeBox.y = availableSpacingY + ((spacingY - rowThreeBox.height) >> 1);

        altFrame = 0;
        // Subtracts the slotMap box's own x and y offsets so the drawn sprite, not its origin,
        // ends up centred on row 3's left edge.
        bonusSpriteX = (short) (slotBoxes[3].x - (gameCanvas.unitRoster.slotMap.box.width >> 1) - gameCanvas.unitRoster.slotMap.box.x);
        bonusSpriteY = (short) (availableSpacingY + ((spacingY - gameCanvas.unitRoster.slotMap.box.height) >> 1) - gameCanvas.unitRoster.slotMap.box.y);

        if (lastItemBox == null)
            lastItemBox = new Rect();
        lastItemBox.width = itemBox.width;
        lastItemBox.height = itemBox.height;
        lastItemBox.y = rowThreeBox.y + ((rowThreeBox.height - lastItemBox.height) >> 1);
        // Row 2 and row 3 strips share the same x, so their cells line up in columns.
        lastItemBox.x = itemBox.x;

        rowThreeY = (short) ((lastItemBox.y + lastItemBox.height) - (lastItemBox.height / 6) - gameScreen.spriteSheet.getBounds(6).y);

        // Rows 2 and 3 always hold items 1 and 2 and row 0 always holds the weapon or bonus. Only
        // row 1 can be -1, which keeps the cursor-skip loops in keyPressed finite.
        slotTypes = new byte[4];

        // Row 0 shows either the weapon offer or, once the weapon is owned, the bonus offer.
        // weaponAnim exists only while the weapon offer is shown, and paint draws it once
        // hasWeapon is set, so it must be created here.
        if (gameScreen.hasWeapon)
            slotTypes[0] = UI_SLOT_WEAPON_BONUS;
        else {
            this.weaponAnim = new Marquee(this.gameScreen.spriteSheet);
            slotTypes[0] = UI_SLOT_WEAPON;
        }

        // Created fresh here, so after a rebuild an owned bonus shows through setPosition(2)
        // rather than replaying its buy animation.
        if (slotTypes[0] == UI_SLOT_WEAPON_BONUS) {
            this.bonusAnim = new Marquee(this.gameScreen.spriteSheet);

            if(this.gameScreen.hasWeaponBonus)
                this.bonusAnim.setPosition(2);

        }

        // The third item kind unlocks from level 3; before that row 1 is -1, which paint draws as
        // "?" and the cursor skips.
        if (GameCanvas.level >= 3)
            slotTypes[1] = UI_SLOT_ITEM_3;
        else
            slotTypes[1] = -1;
        slotTypes[2] = UI_SLOT_ITEM_1;
        slotTypes[3] = UI_SLOT_ITEM_2;

        // Four Marquees per kind whatever is owned, so a purchase can index the next one directly.
        this.bonusAnims = new Marquee[4];
        this.tokenAnims = new Marquee[4];
        this.hintAnims = new Marquee[4];

        for(int i = 0; i < 4; i++) {
            this.bonusAnims[i] = new Marquee(this.gameScreen.spriteSheet);

            // Already-owned items start at position 2. keyPressed sets a newly bought item to 0
            // instead, so its animation plays from the start.
            if(i < this.gameCanvas.stats.bonuses)
                this.bonusAnims[i].setPosition(2);

            this.tokenAnims[i] = new Marquee(this.gameScreen.spriteSheet);

            if(i < this.gameCanvas.stats.tokens)
                this.tokenAnims[i].setPosition(2);

            this.hintAnims[i] = new Marquee(this.gameScreen.spriteSheet);

            if(i < this.gameCanvas.stats.hints)
                this.hintAnims[i].setPosition(2);
        }

        // cursor 0 is always a selectable row, because slotTypes[0] is never -1.
        cursor = 0;
        canAfford = true;
        tick = 0;
        timer = 0;
        weaponLevel = 0;
        bonusLevel = 0;
        if (moneyBox == null)
            moneyBox = new Rect();
        // Top-right box for the coin total. It is sized to "$99999" in the title font so
        // five-digit totals fit. paint draws the coin icon to its left.
        moneyBox.height = TextRenderer.lineHeight;
        moneyBox.y = 2;
        TextRenderer.renderer.setFont(TextRenderer.titleFont);
        moneyBox.width = TextRenderer.renderer.stringWidth("$99999");
        moneyBox.x = GameCanvas.screenWidth - moneyBox.width;

        this.justBought = false;
    }

    /**
     * Call once per frame before paint. delta is added to both counters and passed to every active
     * Marquee.
     */
    public final void update(int delta) {
        GameCanvas.updateBlink(delta);

        //Counters
        tick += delta;
        // Toggles both two-frame sprites between 0 and 1 each time tick passes 50.
        if (tick >= 50) {
            tick = 0;

            animFrame++;
            if (animFrame > 1)
                animFrame = 0;

            altFrame++;
            if (altFrame > 1)
                altFrame = 0;
        }

        timer += delta;
        // Every 100 units, steps the row 0 icon to its next level, wrapping after 3. A weapon row
        // cycles 0,1,2,3,0 while the bonus level stays put.
        if (timer >= 100) {
            timer = 0;

            if (slotTypes[0] == UI_SLOT_WEAPON) {
                weaponLevel++;
                if (weaponLevel > LEVEL_WEAPON_COUNT - 1)
                    weaponLevel = 0;
            } else if (slotTypes[0] == UI_SLOT_WEAPON_BONUS) {
                bonusLevel++;
                if (bonusLevel > LEVEL_ITEM_COUNT - 1)
                    bonusLevel = 0;
            }
        }

        // canAfford is worked out only for the row under the cursor; when false, paint draws a
        // bar under the soft key.
        canAfford = true;
        // Uses the raw slot kind, so a locked row under the cursor would match no case and leave
        // canAfford true.
        switch (slotTypes[cursor]) {
            case UI_SLOT_WEAPON:
            // The weapon row also turns false once bought, though its animation keeps row 0 a
            // weapon row for a while.
            if (gameCanvas.stats.coins >= WEAPON_PRICE && !gameScreen.hasWeapon) {
                    canAfford = true;
                } else {
                    canAfford = false;
                }
                break;

            case UI_SLOT_WEAPON_BONUS:
            if (gameCanvas.stats.coins >= BONUS_PRICE && !gameScreen.hasWeaponBonus) {
                    canAfford = true;
                } else {
                    canAfford = false;
                }
                break;

            case UI_SLOT_ITEM_1:
                // Item rows fail on either the cap or the price. Four bonuses bar a fifth even
                // with ample coins.
                if (gameCanvas.stats.bonuses >= ITEM_MAX_COUNT_1 || gameCanvas.stats.coins < ITEM_PRICE_1) {
                    canAfford = false;
                } else {
                    canAfford = true;
                }
                break;

            case UI_SLOT_ITEM_2:
                if (gameCanvas.stats.tokens >= ITEM_MAX_COUNT_2 || gameCanvas.stats.coins < ITEM_PRICE_2) {
                    canAfford = false;
                } else {
                    canAfford = true;
                }
                break;

            case UI_SLOT_ITEM_3:
                if (gameCanvas.stats.hints >= ITEM_MAX_COUNT_3 || gameCanvas.stats.coins < ITEM_PRICE_3) {
                    canAfford = false;
                } else {
                    canAfford = true;
                }
                break;
        }

        // After the weapon is bought, its animation plays through. When finished, row 0 switches
        // to the bonus offer and weaponAnim is dropped, so the bonus row appears only after that
        // animation ends.
        if (gameScreen.hasWeapon && this.weaponAnim != null) {
            this.weaponAnim.advance(delta);
            
			if(this.weaponAnim.finished) {
				this.slotTypes[0] = UI_SLOT_WEAPON_BONUS;
				this.weaponAnim = null;
			}
        }

        // Advances only once the bonus is owned; paint draws bonusAnim under the same condition.
        if (gameScreen.hasWeaponBonus && this.bonusAnim != null)
            this.bonusAnim.advance(delta);

        // Advances only the owned cells, indexes 0 to count-1, which stay below 4 because of the
        // purchase caps.
        if (this.gameCanvas.stats.bonuses > 0) {
            for(int i = 0; i < this.gameCanvas.stats.bonuses; i++)
                this.bonusAnims[i].advance(delta);
        }

        if (this.gameCanvas.stats.tokens > 0) {
            for(int i = 0; i < this.gameCanvas.stats.tokens; i++)
                this.tokenAnims[i].advance(delta);
        }

        if (this.gameCanvas.stats.hints > 0) {
            for(int i = 0; i < this.gameCanvas.stats.hints; i++)
                this.hintAnims[i].advance(delta);
        }
    }

    /**
     * Draws back to front: background, panel, header, rows, per-row price cells and strips, the
     * coin box, soft keys, then the overlays for justBought and !canAfford.
     */
    public final void paint(Graphics g) {
        
        // Full-screen background fill, drawn first so everything else goes over it.
        GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, Constants.backgroundColors, Constants.squareStyle);

        // Panel
        GameCanvas.drawPanel(g, titleBox.x, titleBox.y, Constants.bannerSize[2],
                      Constants.bannerSize[3],
                      Constants.frameColorsB, Constants.squareStyle);

        // Header
        GameCanvas.drawPanel(g, headerBox.x, headerBox.y, Constants.buttonSize[2],
                                        Constants.buttonSize[3],
                                        Constants.frameColorsA,
                                        Constants.roundedStyle);

        // Header text
        TextRenderer.renderer.setFont(TextRenderer.titleFont);
        // Anchor 17 is Graphics.HCENTER | TOP, so x is the header's centre and y centres one text
        // line vertically.
        TextRenderer.renderer.drawString(g, TextRenderer.strings.get(61), headerBox.x
                                    + (headerBox.width >> 1),
                                    headerBox.y
                                    + ((headerBox.height - TextRenderer.lineHeight) >> 1),
                                    17);

        // Vertical offsets that centre one line of text inside a price cell and inside a row.
        int priceTextY = ((firstCell.height - TextRenderer.lineHeight) >> 1);
        int slotTextY = ((GameScreen.menuList.cellRect.height - TextRenderer.lineHeight) >> 1);

        TextRenderer.renderer.setFont(TextRenderer.titleFont);

        // Row boxes
        for (int i = 0; i < slotBoxes.length; i++) {
            // The cursor row is drawn twice: the normal frame, then a highlight frame over it
            // while GameCanvas.blinkOn is set.
            GameCanvas.drawPanel(g, slotBoxes[i].x, slotBoxes[i].y,
                                       slotBoxes[i].width, slotBoxes[i].height,
                                       Constants.frameColorsA,
                                       Constants.roundedStyle);
            if (i == cursor && GameCanvas.blinkOn) {
                GameCanvas.drawPanel(g, slotBoxes[i].x, slotBoxes[i].y,
                                           slotBoxes[i].width, slotBoxes[i].height,
                                           Constants.frameColorsC,
                                           Constants.roundedStyle);

            }
            // Locked rows show "?" in place of a name; named rows look their text up through
            // shopRowTextIds by slot kind.
            if (slotTypes[i] == -1)
                TextRenderer.renderer.drawString(g, "?",
                                        slotBoxes[i].x
                                        + (slotBoxes[i].width >> 1),
                                        slotBoxes[i].y
                                        + slotTextY,
                                        17);

            else
                TextRenderer.renderer.drawString(g,
                                        TextRenderer.strings.get(
                                                Constants.shopRowTextIds[slotTypes[i]]),
                                        slotBoxes[i].x
                                        + (slotBoxes[i].width >> 1),
                                        slotBoxes[i].y
                                        + slotTextY,
                                        17);


        }

        // Row info text
        for (int i = 0; i < slotTypes.length; i++) {
            // Placement is chosen by slot kind, not by row index. Each kind has its own fixed
            // price cell and strip from initLayout.
            switch (slotTypes[i]) {
                case UI_SLOT_WEAPON:
                    GameCanvas.drawPanel(g, firstCell.x,
                                               firstCell.y,
                                               firstCell.width,
                                               firstCell.height,
                                               Constants.cellFill,
                                               Constants.roundedStyle);

                    // Once owned, the price text is replaced by the animation, centred using frame
                    // 6's bounds.
                    if(this.gameScreen.hasWeapon) {
                        int j = this.firstCell.x + ((this.firstCell.width - this.gameScreen.spriteSheet.getBounds(6).width) >> 1);
                        int k = this.firstCell.y + ((this.firstCell.height - this.gameScreen.spriteSheet.getBounds(6).height) >> 1);
                        this.weaponAnim.paint(g, j, k);
                    }
                    else {
                        TextRenderer.renderer.setFont(TextRenderer.titleFont);
                        TextRenderer.renderer.drawString(g, "$100",
                                               firstCell.x + (firstCell.width >> 1),
                                               firstCell.y + priceTextY,
                                               17);
                    }

                    // Icon set 6 at frame weaponLevel, which update cycles through 0..3.
                    this.gameCanvas.gameplay.banner.drawIcon(g, 6, weaponLevel, weaponIconBox.x, weaponIconBox.y);

                    break;

                case UI_SLOT_WEAPON_BONUS:
                    GameCanvas.drawPanel(g, firstCell.x,
                                               firstCell.y,
                                               firstCell.width,
                                               firstCell.height,
                                               Constants.cellFill,
                                               Constants.roundedStyle);

                    if(this.gameScreen.hasWeaponBonus) {
                        int j = this.firstCell.x + ((this.firstCell.width - this.gameScreen.spriteSheet.getBounds(6).width) >> 1);
                        int k = this.firstCell.y + ((this.firstCell.height - this.gameScreen.spriteSheet.getBounds(6).height) >> 1);
                        this.bonusAnim.paint(g, j, k);
                    }
                    else
                        TextRenderer.renderer.drawString(g, "$200",
                                               firstCell.x + (firstCell.width >> 1),
                                               firstCell.y + priceTextY,
                                               17);

                    // Icon set 10 at frame bonusLevel, cycled the same way.
                    this.gameCanvas.gameplay.banner.drawIcon(g, 10, bonusLevel, bonusIconBox.x, bonusIconBox.y);

                    break;

                case UI_SLOT_ITEM_1:
                    GameCanvas.drawPanel(g, rowTwoBox.x,
                                               rowTwoBox.y,
                                               rowTwoBox.width,
                                               rowTwoBox.height,
                                               Constants.cellFill,
                                               Constants.roundedStyle);


                    TextRenderer.renderer.drawString(g, "$60",
                                                rowTwoBox.x
                                                + (rowTwoBox.width >> 1),
                                                rowTwoBox.y
                                                + priceTextY,
                                                17);

                    // animFrame is 0 or 1, so panelSprites needs at least two entries.
                    gameScreen.panelSprites[animFrame].draw(g, spriteX, spriteY, 0);

                    // Draws four cells whatever the count and fills only the first stats.bonuses
                    // of them. cellX moves right after each cell.
                    int cellX = itemBox.x;
                    
                    for (int i1 = 0; i1 < 4; i1++){
                        GameCanvas.drawPanel(g,
                                                   cellX,
                                                   itemBox.y,
                                                   itemBox.width,
                                                   itemBox.height,
                                                   Constants.cellFill,
                                                   Constants.roundedStyle);

                        // Each sprite is nudged right by half the gap, so with a cell width of 18
                        // (gap 6) it starts 3 pixels into its cell.
                        if(i1 < this.gameCanvas.stats.bonuses)
                            this.bonusAnims[i1].paint(g, cellX + this.spacing / 2, rowTwoY);                        
                      
						// Cell pitch is width plus gap. With width 18 the cells start at x, x+24,
						// x+48 and x+72.
						cellX += itemBox.width + this.spacing;
                    }
                    break;

                case UI_SLOT_ITEM_2:
                    // Uses firstCell's size, which equals rowThreeBox's own, since initLayout
                    // copies it through rowTwoBox.
                    GameCanvas.drawPanel(g, rowThreeBox.x,
                                               rowThreeBox.y,
                                               firstCell.width,
                                               firstCell.height,
                                               Constants.cellFill,
                                               Constants.roundedStyle);


                    TextRenderer.renderer.drawString(g, "$50",
                                                rowThreeBox.x
                                                + (rowThreeBox.width >> 1),
                                                rowThreeBox.y
                                                + priceTextY,
                                                17);


                    // Alternates slotMap frames 9 and 10 as altFrame toggles.
                    this.gameCanvas.unitRoster.slotMap.sprites.draw(g, 9 + altFrame, bonusSpriteX, bonusSpriteY, 0);

                  
                    cellX = lastItemBox.x;
                   
                    for (int i1 = 0; i1 < 4; i1++){
                        GameCanvas.drawPanel(g,
                                                   cellX,
                                                   lastItemBox.y,
                                                   itemBox.width,
                                                   itemBox.height,
                                                   Constants.cellFill,
                                                   Constants.roundedStyle);

                        if(i1 < this.gameCanvas.stats.tokens)
                            this.tokenAnims[i1].paint(g, cellX + this.spacing / 2, rowThreeY);
                       
						cellX += lastItemBox.width + this.spacing;
                    }
                    break;

                case UI_SLOT_ITEM_3:
                    GameCanvas.drawPanel(g, powerBox.x,
                                               powerBox.y,
                                               powerBox.width,
                                               powerBox.height,
                                               Constants.cellFill,
                                               Constants.roundedStyle);


                    TextRenderer.renderer.drawString(g, "$30",
                                               powerBox.x
                                               + (powerBox.width >> 1),
                                               powerBox.y
                                               + priceTextY,
                                               17);

                    // The counter icon stays still; only the row 2 icon and the row 3 sprite
                    // animate.
                    gameScreen.hudIcons[10].draw(g, counterX, counterY, 0);
                   
                    cellX = iconBox.x;
                    
                    for (int i1 = 0; i1 < 4; i1++){
                        GameCanvas.drawPanel(g,
                                                   cellX,
                                                   iconBox.y,
                                                   iconBox.width,
                                                   iconBox.height,
                                                   Constants.cellFill,
                                                   Constants.roundedStyle);

                        if(i1 < this.gameCanvas.stats.hints)
                            this.hintAnims[i1].paint(g, cellX + this.spacing / 2, powerSpriteY);
                   
						cellX += iconBox.width + this.spacing;
                    }
                    break;
            }

        }

        //Money icon
        int offsetX = this.gameScreen.hudIcons[6].getDrawX(0), offsetY = this.gameScreen.hudIcons[6].getDrawY(0);
        // Draws the coin icon just left of the money box, correcting for the icon's draw offsets
        // for frame 0 so its visible edge meets the box.
        this.gameScreen.hudIcons[6].draw(g, this.moneyBox.x - this.gameScreen.hudIcons[6].width - offsetX, this.moneyBox.y - offsetY, 0);
        g.setColor(Constants.colors[1]);
        // Filled box with a black frame; the coin text then goes on top.
        g.fillRect(moneyBox.x, moneyBox.y, moneyBox.width, moneyBox.height);
        g.setColor(0);
        GameCanvas.drawFrame(g, moneyBox.x, moneyBox.y, moneyBox.width, moneyBox.height);
        // Anchor 20 is Graphics.TOP | LEFT, so the total starts 2 pixels inside the box's left
        // edge.
        TextRenderer.renderer.drawString(g, new StringBuffer("$").append(this.gameCanvas.stats.coins).toString(),
                                          moneyBox.x + 2,
                                          moneyBox.y,
                                          20);

        GameCanvas.drawSoftKeys(g, 5, 3);
        // Centred at the bottom edge of the screen while a purchase is pending save.
        if (justBought) {
            int iconX = ((GameCanvas.screenWidth - gameScreen.hudIcons[8].width) >> 1), iconY = (GameCanvas.screenHeight - gameScreen.hudIcons[8].height);
            gameScreen.hudIcons[8].draw(g, iconX, iconY, 0);
        }

        // A 2-pixel bar, half a text line above the screen bottom, under the soft key label. It is
        // string 79's width plus 12, on the left or right side depending on softkeysReversed.
        if (!canAfford) {
            TextRenderer.renderer.setFont(TextRenderer.titleFont);
            int fontHeight = TextRenderer.lineHeight,
                    barWidth = TextRenderer.renderer.stringWidth(TextRenderer.strings.get(
                            79)) + 12;
            g.setColor(1708556);
            if (GameCanvas.softkeysReversed) {
                g.fillRect(0,
                                     GameCanvas.screenHeight - fontHeight
                                     + (fontHeight >> 1),
                                     barWidth + 4,
                                     2);
            }else {
            g.fillRect(GameCanvas.screenWidth - barWidth,
                            GameCanvas.screenHeight - fontHeight
                            + (fontHeight >> 1),
                            barWidth + 5 + 5,
                            2);
            }
        }
    }

    /**
     * Any key restarts the blink, so the row under the cursor shows lit at once.
     */
    public final void keyPressed(int key) {
        // Zeroing cursorStep is done before the switch, so it happens even for keys that match no
        // case.
        GameCanvas.cursorStep = 0;

        switch (key) {
            // Codes 1 and 18 move the cursor up a row, wrapping from the top to row 3.
            case 1:
            case 18:
                cursor--;
                if (cursor < 0)
                    cursor = (byte) (slotBoxes.length - 1);

                // Skip locked slots
                while (slotTypes[cursor] == -1) {
                    // Terminates because rows 0, 2 and 3 are never -1. From row 2, moving up past
                    // a locked row 1 lands on row 0.
                    cursor--;
                    if (cursor < 0)
                        cursor = (byte) (slotBoxes.length - 1);
                }
                return;

            // Codes 6 and 24 move down, wrapping from row 3 to row 0, with the same skip over
            // locked rows.
            case 6:
            case 24:
                cursor++;
                if (cursor >= slotBoxes.length)
                    cursor = 0;

                while (slotTypes[cursor] == -1) {
                    cursor++;
                    if (cursor >= slotBoxes.length)
                        cursor = 0;
                }
                return;

            // Does nothing until something has been bought. It then saves and re-runs initLayout,
            // which clears justBought and resets the cursor to row 0.
            case 21:
            if (this.justBought) {
                    gameCanvas.saveProgress();
                    initLayout();
                    return;
                }
                break;

            // Drops every layout object and animation so paint and update can no longer be used
            // until initLayout runs again. It then sets both state fields to 4 and resumes
            // gameplay.
            case 27:
                this.titleBox = null;
                this.headerBox = null;

                if (this.slotBoxes != null) {
                    for(int i = 0; i < this.slotBoxes.length; i++)
                        this.slotBoxes[i] = null;

                    this.slotBoxes = null;
                }

                this.firstCell = null;
                this.rowTwoBox = null;
                this.rowThreeBox = null;
                this.powerBox = null;
                this.weaponIconBox = null;
                this.bonusIconBox = null;
                this.itemBox = null;
                this.lastItemBox = null;
                this.iconBox = null;
                this.moneyBox = null;

                this.slotTypes = null;
                this.weaponAnim = null;
                this.bonusAnim = null;

                if (this.bonusAnims != null) {
                    for(int i = 0; i < this.bonusAnims.length; i++)
                        this.bonusAnims[i] = null;

                    this.bonusAnims = null;
                }

                if (this.tokenAnims != null) {
                    for(int i = 0; i < this.tokenAnims.length; i++)
                        this.tokenAnims[i] = null;

                    this.tokenAnims = null;
                }

                if (this.hintAnims != null) {
                    for(int i = 0; i < this.hintAnims.length; i++)
                        this.hintAnims[i] = null;

                    this.hintAnims = null;
                }

                // panelSprites is cleared on gameScreen itself, not just here, so any other code that
                // reads it must reload it first.
                gameScreen.panelSprites = null;

                GameCanvas.state = 4;
                GameCanvas.previousState = 4;

                GameCanvas.frameTimer.reset();
                gameScreen.showUnits();

                gameCanvas.gameplay.suspended = false;

                // The gridHelpPending flag is set only when leaving the shop on level 2.
                if (GameCanvas.level == 2)
                    gameScreen.gridHelpPending = true;

                // Both checks run in order, so owning the bonus overrides the weapon's speed of
                // 0.070 with 0.085 and also sets boosted.
                if (gameScreen.hasWeapon) {
                    gameCanvas.gameplay.speed = BaseLayer.parseFixed("0.070");
                }
                if (gameScreen.hasWeaponBonus) {
                    gameCanvas.gameplay.boosted = true;
                    gameCanvas.gameplay.speed=BaseLayer.parseFixed("0.085");
                }
                return;
                
            // Code 29 buys the offer under the cursor. Each branch checks the same conditions as
            // update's canAfford, so an unaffordable press changes nothing.
            case 29:
                switch (slotTypes[cursor]) {
                    case UI_SLOT_WEAPON:
                        if (!gameScreen.hasWeapon && gameCanvas.stats.coins >= WEAPON_PRICE) {
                            gameCanvas.stats.coins -= WEAPON_PRICE;
                            gameScreen.hasWeapon = true;

                            // Restarts weaponAnim; update swaps row 0 to the bonus once it
                            // finishes. bonusAnim is created now so it exists when the swap
                            // happens.
                            this.weaponAnim.setPosition(0);
                            this.bonusAnim = new Marquee(this.gameScreen.spriteSheet);

                            justBought = true;
                        }
                        break;

                    case UI_SLOT_WEAPON_BONUS:
                        // Needs weaponAnim to have finished, since only then does row 0 carry this
                        // kind.
                        if (!gameScreen.hasWeaponBonus && gameCanvas.stats.coins >= BONUS_PRICE) {
                            gameCanvas.stats.coins -= BONUS_PRICE;
                            gameScreen.hasWeaponBonus = true;

                            this.bonusAnim.setPosition(0);

                            justBought = true;
                        }
                        break;

                    case UI_SLOT_ITEM_1:
                        if (gameCanvas.stats.bonuses < ITEM_MAX_COUNT_1 && gameCanvas.stats.coins >= ITEM_PRICE_1)
                        {
                            gameCanvas.stats.coins -= ITEM_PRICE_1;
                            // Starts the cell at the old count, then increments it. With 2 bonuses
                            // owned, cell 2 restarts and the count becomes 3, so update and paint
                            // include it from the next frame.
                            this.bonusAnims[this.gameCanvas.stats.bonuses].setPosition(0);
                            this.gameCanvas.stats.bonuses++;
                            justBought = true;
                        }
                        break;

                    case UI_SLOT_ITEM_2:
                        if (gameCanvas.stats.tokens < ITEM_MAX_COUNT_2 && gameCanvas.stats.coins >= ITEM_PRICE_2)
                        {
                            gameCanvas.stats.coins -= ITEM_PRICE_2;
                            // Same pattern for tokens: the new cell is the one at the current
                            // count, so the cap of 4 keeps the index within the array.
                            this.tokenAnims[this.gameCanvas.stats.tokens].setPosition(0);
                            this.gameCanvas.stats.tokens++;
                            justBought = true;
                        }
                        break;

                    case UI_SLOT_ITEM_3:
                        if (gameCanvas.stats.hints < ITEM_MAX_COUNT_3 && gameCanvas.stats.coins >= ITEM_PRICE_3)
                        {
                            gameCanvas.stats.coins -= ITEM_PRICE_3;
                            // Same pattern for hints, drawn in the row 1 strip.
                            this.hintAnims[this.gameCanvas.stats.hints].setPosition(0);
                            this.gameCanvas.stats.hints++;
                            justBought = true;
                        }
                        break;
                }
                return;
               
        }
    }


}
