package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shop screen for buying the weapon, its bonus and three kinds of consumable item. slotTypes maps
 * each of the four visible rows to a UI_SLOT_* kind, or -1 for a locked row; update, render and
 * keyPressed all index it by cursor, so initLayout must run before any of them.
 */
public final class ShopMenu {
    private static final int LEVEL_ITEM_COUNT = 4;
    private static final int LEVEL_WEAPON_COUNT = 4;

    private static final int ENERGY_PRICE = 100;
    private static final int BONUS_PRICE = 200;
    private static final int ITEM_PRICE_1 = 60; 
    private static final int ITEM_PRICE_2 = 50;
    private static final int ITEM_PRICE_3 = 30;
    
    private static final int ITEM_MAX_COUNT_1 = 4;
    private static final int ITEM_MAX_COUNT_2 = 4;
    private static final int ITEM_MAX_COUNT_3 = 4;
    
    
    /**
     * Row kinds double as indexes into Config.slotLabels in render, so their values must stay in
     * step with that table.
     */
    private static final byte UI_SLOT_WEAPON = 0;
    private static final byte UI_SLOT_WEAPON_BONUS = 1;
    private static final byte UI_SLOT_ITEM_1 = 2;
    private static final byte UI_SLOT_ITEM_2 = 3;
    private static final byte UI_SLOT_ITEM_3 = 4;

    ///////////////////////////////////////////////////////
    //VARIABLES
    private GameScreen saveData;
    private Game gameCanvas;

    private byte cursor;

    private Box titleBox, headerBox;
    private Box[] slotBoxes;
    private Box firstCell, rowTwoBox, rowThreeBox, powerBox;
    private Box weaponIconBox, bonusIconBox, itemBox, lastItemBox, iconBox;
    private Box moneyBox;

    private byte spacing;
    private short spriteX, spriteY;
    private byte animFrame;
    private short rowTwoY, counterX, counterY;
    private byte altFrame;
    private short rowThreeY, bonusSpriteX, bonusSpriteY, powerSpriteY;

    private byte[] slotTypes;
    private Marquee weaponAnim, bonusAnim;
    private Marquee[] rowAnimsA, rowAnimsB, rowAnimsC;
    private boolean canAfford;

    private short tick;
    private int timer;
    private byte weaponLevel;
    private byte bonusLevel;

    private boolean justBought;

    ///////////////////////////////////////////////////////
    //CONSTRUCTOR
    public ShopMenu(GameScreen s, Game g) {
        this.saveData = s;
        this.gameCanvas = g;
    }

    public final void initLayout() {
        if (titleBox == null)
            titleBox = new Box();
        titleBox.width = GameScreen.map.panel.width;
        titleBox.height = GameScreen.map.panel.height;
        titleBox.x = (Game.screenWidth - titleBox.width) >> 1;
        titleBox.y = (Game.screenHeight - titleBox.height) >> 1;


        if (headerBox == null)
            headerBox = new Box();
        headerBox.width = GameScreen.map.bar.width;
        headerBox.height = GameScreen.map.bar.height;
        headerBox.x = (Game.screenWidth - headerBox.width) >> 1;
        headerBox.y = titleBox.y - headerBox.height + (headerBox.height / 3);


        // A fresh array is made on every call, so the null checks below always create new boxes;
        // only the other boxes are reused across calls.
        slotBoxes = new Box[4];

        if (slotBoxes[0] == null)
            slotBoxes[0] = new Box();
        slotBoxes[0].width = headerBox.width;
        slotBoxes[0].height = headerBox.height;
        slotBoxes[0].y = headerBox.y + headerBox.height + (headerBox.height >> 1);
        slotBoxes[0].x = headerBox.x;
        // Row pitch is 2.5 row heights, e.g. a 20 px bar gives 40 + 10 = 50 px between row tops,
        // leaving a 30 px gap that holds each row's price cell and item cells.
        int spacing = (slotBoxes[0].height << 1) + (slotBoxes[0].height >> 1);

        if (slotBoxes[1] == null)
            slotBoxes[1] = new Box();
        slotBoxes[1].width = slotBoxes[0].width;
        slotBoxes[1].height = slotBoxes[0].height;
        slotBoxes[1].y = slotBoxes[0].y + spacing;
        slotBoxes[1].x = slotBoxes[0].x;

        if (slotBoxes[2] == null)
            slotBoxes[2] = new Box();
        slotBoxes[2].width = slotBoxes[0].width;
        slotBoxes[2].height = slotBoxes[0].height;
        slotBoxes[2].x = slotBoxes[0].x;
        slotBoxes[2].y = slotBoxes[1].y + spacing;

        if (slotBoxes[3] == null)
            slotBoxes[3] = new Box();
        slotBoxes[3].width = slotBoxes[0].width;
        slotBoxes[3].height = slotBoxes[0].height;
        slotBoxes[3].x = slotBoxes[0].x;
        // The last row sits a sixth of a row height lower than the even pitch would place it.
        slotBoxes[3].y = slotBoxes[2].y + spacing + (slotBoxes[0].height / 6);

        if (firstCell == null)
            firstCell = new Box();
        firstCell.width = Config.priceCell[2];
        firstCell.height = Config.priceCell[3];

        // Price cell of the first slot, centred between the first two rows
        firstCell.x = titleBox.x + ((titleBox.width - firstCell.width) >> 1);
        int availableSpacingY = (slotBoxes[0].y + slotBoxes[0].height);
        int spacingY = slotBoxes[1].y - availableSpacingY;
        firstCell.y = availableSpacingY + ((spacingY - firstCell.height) >> 1);

        if (weaponIconBox == null)
            weaponIconBox = new Box();

        weaponIconBox.width = gameCanvas.world.hud.getIconSize(6).width;
        weaponIconBox.height = gameCanvas.world.hud.getIconSize(6).height;
        weaponIconBox.x = slotBoxes[0].x - (weaponIconBox.width >> 1);
        weaponIconBox.y = firstCell.y + firstCell.height - weaponIconBox.height;

        if (bonusIconBox == null)
            bonusIconBox = new Box();
        bonusIconBox.width = gameCanvas.world.hud.getIconSize(10).width;
        bonusIconBox.height = gameCanvas.world.hud.getIconSize(10).height;
        // The local spacing is reused here as the right edge of the first row; it is not the byte
        // field of the same name.
        spacing = slotBoxes[0].x + slotBoxes[0].width;
        bonusIconBox.x = spacing - (bonusIconBox.width >> 1) - (bonusIconBox.width >> 2);
        bonusIconBox.y = firstCell.y + firstCell.height - bonusIconBox.height;

        if (iconBox == null)
            iconBox = new Box();
        iconBox.width = Config.slotCell[2];
        iconBox.height = Config.slotCell[3];
        // Gap between item cells in a strip, a third of a cell width; render also uses half of it
        // to offset each sprite inside its cell.
        this.spacing = (byte) (iconBox.width / 3);

        if (powerBox == null)
            powerBox = new Box();
        powerBox.width = firstCell.width;
        powerBox.height = firstCell.height;
        powerBox.x = slotBoxes[1].x + iconBox.width;

        availableSpacingY = (slotBoxes[1].y + slotBoxes[1].height);
        spacingY = slotBoxes[2].y - availableSpacingY;
        powerBox.y = availableSpacingY + ((spacingY - powerBox.height) >> 1);

        // Centres the row icon on the left edge of the second row, half the sprite hanging outside
        // the row.
        counterX = (short) (powerBox.x - (saveData.sprites[10].width >> 1));
        counterY = (short) (availableSpacingY + ((spacingY - saveData.sprites[10].height) >> 1));

        iconBox.y = powerBox.y + ((powerBox.height - iconBox.height) >> 1);
        iconBox.x = powerBox.x + powerBox.width + (iconBox.width >> 1);

        // Baseline for the item animations: one sixth of the cell height up from the cell bottom,
        // less the frame's anchor, so the frame's anchor point lands there.
        powerSpriteY = (short) ((iconBox.y + iconBox.height) - (iconBox.height / 6) - saveData.animationSet.getFrame(6).getAnchorY());

        if (itemBox == null)
            itemBox = new Box();
        itemBox.width = Config.slotCell[2];
        itemBox.height = Config.slotCell[3];

        if (rowTwoBox == null)
            rowTwoBox = new Box();

        rowTwoBox.width = firstCell.width;
        rowTwoBox.height = firstCell.height;
        rowTwoBox.x = slotBoxes[2].x + itemBox.width;

        availableSpacingY = (slotBoxes[2].y + slotBoxes[2].height);
        spacingY = slotBoxes[3].y - availableSpacingY;
        rowTwoBox.y = availableSpacingY + ((spacingY - rowTwoBox.height) >> 1);

        spriteX = (short) (slotBoxes[2].x - (saveData.itemFrames[0].width >> 1));
        spriteY = (short) (availableSpacingY + ((spacingY - saveData.itemFrames[0].height) >> 1));
        animFrame = 0;

        itemBox.y = rowTwoBox.y + ((rowTwoBox.height - itemBox.height) >> 1);
        itemBox.x = rowTwoBox.x + rowTwoBox.width + (itemBox.width >> 1);

        rowTwoY = (short) ((itemBox.y + itemBox.height) - (itemBox.height / 6) - saveData.animationSet.getFrame(6).getAnchorY());

        if (rowThreeBox == null)
            rowThreeBox = new Box();
        rowThreeBox.x = rowTwoBox.x;
        rowThreeBox.width = rowTwoBox.width;
        rowThreeBox.height = rowTwoBox.height;
        availableSpacingY = (slotBoxes[3].y + slotBoxes[3].height);
        spacingY = (titleBox.y + titleBox.height) - availableSpacingY;
        rowThreeBox.y = availableSpacingY + ((spacingY - rowThreeBox.height) >> 1);

        altFrame = 0;
        // The pickup bounds offset is subtracted so the visible part of the sprite, not its
        // origin, is centred on the row edge.
        bonusSpriteX = (short) (slotBoxes[3].x - (gameCanvas.actors.pickup.bounds.width >> 1) - gameCanvas.actors.pickup.bounds.x);
        bonusSpriteY = (short) (availableSpacingY + ((spacingY - gameCanvas.actors.pickup.bounds.height) >> 1) - gameCanvas.actors.pickup.bounds.y);

        if (lastItemBox == null)
            lastItemBox = new Box();
        lastItemBox.width = itemBox.width;
        lastItemBox.height = itemBox.height;
        lastItemBox.y = rowThreeBox.y + ((rowThreeBox.height - lastItemBox.height) >> 1);
        lastItemBox.x = itemBox.x;

        rowThreeY = (short) ((lastItemBox.y + lastItemBox.height) - (lastItemBox.height / 6) - saveData.animationSet.getFrame(6).getAnchorY());

        slotTypes = new byte[4];

        // Row 0 shows either the weapon offer or, once the weapon is owned, the bonus offer.
        // weaponAnim exists only while the weapon offer is shown, and render paints it once
        // hasWeapon is set, so it must be created here.
        if (saveData.hasWeapon==true)
            slotTypes[0] = UI_SLOT_WEAPON_BONUS;
        else {
            this.weaponAnim = new Marquee(this.saveData.animationSet);
            slotTypes[0] = UI_SLOT_WEAPON;
        }

        if (slotTypes[0] == UI_SLOT_WEAPON_BONUS) {
            this.bonusAnim = new Marquee(this.saveData.animationSet);

            // An already bought bonus starts its animation at position 2, the same position used
            // for owned item slots below.
            if(this.saveData.hasWeaponBonus)
                this.bonusAnim.setPosition(2);

        }

        // The third item kind unlocks from level 3; before that row 1 is -1, which render draws as
        // "?" and the cursor skips.
        if (Game.level >= 3)
            slotTypes[1] = UI_SLOT_ITEM_3;
        else
            slotTypes[1] = -1;
        slotTypes[2] = UI_SLOT_ITEM_1;
        slotTypes[3] = UI_SLOT_ITEM_2;

        this.rowAnimsA = new Marquee[4];
        this.rowAnimsB = new Marquee[4];
        this.rowAnimsC = new Marquee[4];

        // One animation per possible item, four per kind to match ITEM_MAX_COUNT_*; items already
        // owned start at position 2, unowned ones wait at the start until bought.
        for(int i = 0; i < 4; i++) {
            this.rowAnimsA[i] = new Marquee(this.saveData.animationSet);

            if(i < this.gameCanvas.player.itemCount1)
                this.rowAnimsA[i].setPosition(2);

            this.rowAnimsB[i] = new Marquee(this.saveData.animationSet);

            if(i < this.gameCanvas.player.itemCount2)
                this.rowAnimsB[i].setPosition(2);

            this.rowAnimsC[i] = new Marquee(this.saveData.animationSet);

            if(i < this.gameCanvas.player.itemCount3)
                this.rowAnimsC[i].setPosition(2);
        }

        cursor = 0;
        canAfford = true;
        tick = 0;
        timer = 0;
        weaponLevel = 0;
        bonusLevel = 0;
        if (moneyBox == null)
            moneyBox = new Box();
        moneyBox.height = Fonts.height;
        moneyBox.y = 2;
        Fonts.font.setStyle(Fonts.menuStyle);
        // Sized for the widest balance expected; a longer amount would run past the box.
        moneyBox.width = Fonts.font.stringWidth("$99999");
        moneyBox.x = Game.screenWidth - moneyBox.width;

        this.justBought = false;
    }

    public final void update(int delta) {
        Game.updateBlink(delta);

        //Counters
        tick += delta;
        // Every 50 ms the two-frame row sprites flip; the overflow beyond 50 is dropped, not
        // carried over.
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
        // Every 100 ms the row 0 icon steps through its four levels, the weapon icon or the bonus
        // icon depending on which offer row 0 shows.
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

        // canAfford is worked out only for the row under the cursor; when false, render draws a
        // bar under the soft key.
        canAfford = true;
        switch (slotTypes[cursor]) {
            case UI_SLOT_WEAPON:
            if (gameCanvas.player.money >= ENERGY_PRICE && !saveData.hasWeapon) {
                    canAfford = true;
                } else {
                    canAfford = false;
                }
                break;

            case UI_SLOT_WEAPON_BONUS:
            if (gameCanvas.player.money >= BONUS_PRICE && !saveData.hasWeaponBonus) {
                    canAfford = true;
                } else {
                    canAfford = false;
                }
                break;

            case UI_SLOT_ITEM_1:
                if (gameCanvas.player.itemCount1 >= ITEM_MAX_COUNT_1 || gameCanvas.player.money < ITEM_PRICE_1) {
                    canAfford = false;
                } else {
                    canAfford = true;
                }
                break;

            case UI_SLOT_ITEM_2:
                if (gameCanvas.player.itemCount2 >= ITEM_MAX_COUNT_2 || gameCanvas.player.money < ITEM_PRICE_2) {
                    canAfford = false;
                } else {
                    canAfford = true;
                }
                break;

            case UI_SLOT_ITEM_3:
                if (gameCanvas.player.itemCount3 >= ITEM_MAX_COUNT_3 || gameCanvas.player.money < ITEM_PRICE_3) {
                    canAfford = false;
                } else {
                    canAfford = true;
                }
                break;
        }

        // After the weapon is bought its animation plays out, then row 0 switches to the bonus
        // offer and the weapon animation is dropped.
        if (saveData.hasWeapon == true && this.weaponAnim != null) {
            this.weaponAnim.advance(delta);
            
			if(this.weaponAnim.finished) {
				this.slotTypes[0] = UI_SLOT_WEAPON_BONUS;
				this.weaponAnim = null;
			}
        }

        if (saveData.hasWeaponBonus == true && this.bonusAnim != null)
            this.bonusAnim.advance(delta);

        // Only owned item slots are animated; counts are assumed to stay within 0..4, the length
        // of each animation array.
        if (this.gameCanvas.player.itemCount1 > 0) {
            for(int i = 0; i < this.gameCanvas.player.itemCount1; i++)
                this.rowAnimsA[i].advance(delta);
        }

        if (this.gameCanvas.player.itemCount2 > 0) {
            for(int i = 0; i < this.gameCanvas.player.itemCount2; i++)
                this.rowAnimsB[i].advance(delta);
        }

        if (this.gameCanvas.player.itemCount3 > 0) {
            for(int i = 0; i < this.gameCanvas.player.itemCount3; i++)
                this.rowAnimsC[i].advance(delta);
        }
    }

    public final void render(Graphics g) {
        
        // Full-screen background first, so everything after is painted over it.
        Game.fillPanel(g, 0, 0, Game.screenWidth, Game.screenHeight, Config.backgroundFill, Config.panelBorder);

        // Panel
        Game.fillPanel(g, titleBox.x, titleBox.y, Config.panel[2],
                      Config.panel[3],
                      Config.panelFill, Config.panelBorder);

        // Header
        Game.fillPanel(g, headerBox.x, headerBox.y, Config.header[2],
                                        Config.header[3],
                                        Config.buttonFill,
                                        Config.buttonBorder);

        // Header text
        Fonts.font.setStyle(Fonts.menuStyle);
        // Anchor 17 is HCENTER | TOP in the MIDP Graphics constants, so the x given is the text
        // centre.
        Fonts.font.drawString(g, Fonts.texts.get(61), headerBox.x
                                    + (headerBox.width >> 1),
                                    headerBox.y
                                    + ((headerBox.height - Fonts.height) >> 1),
                                    17);

        int priceTextY = ((firstCell.height - Fonts.height) >> 1);
        int slotTextY = ((GameScreen.map.bar.height - Fonts.height) >> 1);

        Fonts.font.setStyle(Fonts.menuStyle);

        // Row boxes
        for (int i = 0; i < slotBoxes.length; i++) {
            Game.fillPanel(g, slotBoxes[i].x, slotBoxes[i].y,
                                       slotBoxes[i].width, slotBoxes[i].height,
                                       Config.buttonFill,
                                       Config.buttonBorder);
            // The highlight is drawn over the plain row only on blink-on frames, so the selected
            // row flashes.
            if (i == cursor && Game.blinkOn) {
                Game.fillPanel(g, slotBoxes[i].x, slotBoxes[i].y,
                                           slotBoxes[i].width, slotBoxes[i].height,
                                           Config.buttonHighlight,
                                           Config.buttonBorder);

            }
            if (slotTypes[i] == -1)
                Fonts.font.drawString(g, "?",
                                        slotBoxes[i].x
                                        + (slotBoxes[i].width >> 1),
                                        slotBoxes[i].y
                                        + slotTextY,
                                        17);

            else
                Fonts.font.drawString(g,
                                        Fonts.texts.get(
                                                Config.slotLabels[slotTypes[i]]),
                                        slotBoxes[i].x
                                        + (slotBoxes[i].width >> 1),
                                        slotBoxes[i].y
                                        + slotTextY,
                                        17);


        }

        // Row info text
        for (int i = 0; i < slotTypes.length; i++) {
            switch (slotTypes[i]) {
                case UI_SLOT_WEAPON:
                    Game.fillPanel(g, firstCell.x,
                                               firstCell.y,
                                               firstCell.width,
                                               firstCell.height,
                                               Config.cellFill,
                                               Config.buttonBorder);

                    // This case runs only while slotTypes[0] is the weapon offer, so weaponAnim is
                    // still set here.
                    if(this.saveData.hasWeapon == true) {
                        int j = this.firstCell.x + ((this.firstCell.width - this.saveData.animationSet.getFrame(6).width) >> 1);
                        int k = this.firstCell.y + ((this.firstCell.height - this.saveData.animationSet.getFrame(6).height) >> 1);
                        this.weaponAnim.paint(g, j, k);
                    }
                    else {
                        Fonts.font.setStyle(Fonts.menuStyle);
                        Fonts.font.drawString(g, "$100",
                                               firstCell.x + (firstCell.width >> 1),
                                               firstCell.y + priceTextY,
                                               17);
                    }

                    // Row 0's icon hangs half outside the row's left edge, as set in initLayout.
                    this.gameCanvas.world.hud.drawIcon(g, 6, weaponLevel, weaponIconBox.x, weaponIconBox.y);

                    break;

                case UI_SLOT_WEAPON_BONUS:
                    Game.fillPanel(g, firstCell.x,
                                               firstCell.y,
                                               firstCell.width,
                                               firstCell.height,
                                               Config.cellFill,
                                               Config.buttonBorder);

                    if(this.saveData.hasWeaponBonus) {
                        int j = this.firstCell.x + ((this.firstCell.width - this.saveData.animationSet.getFrame(6).width) >> 1);
                        int k = this.firstCell.y + ((this.firstCell.height - this.saveData.animationSet.getFrame(6).height) >> 1);
                        this.bonusAnim.paint(g, j, k);
                    }
                    else
                        Fonts.font.drawString(g, "$200",
                                               firstCell.x + (firstCell.width >> 1),
                                               firstCell.y + priceTextY,
                                               17);

                    this.gameCanvas.world.hud.drawIcon(g, 10, bonusLevel, bonusIconBox.x, bonusIconBox.y);

                    break;

                case UI_SLOT_ITEM_1:
                    Game.fillPanel(g, rowTwoBox.x,
                                               rowTwoBox.y,
                                               rowTwoBox.width,
                                               rowTwoBox.height,
                                               Config.cellFill,
                                               Config.buttonBorder);


                    Fonts.font.drawString(g, "$60",
                                                rowTwoBox.x
                                                + (rowTwoBox.width >> 1),
                                                rowTwoBox.y
                                                + priceTextY,
                                                17);

                    // animFrame is 0 or 1, so itemFrames needs at least two entries.
                    saveData.itemFrames[animFrame].draw(g, spriteX, spriteY, 0);

                    int cellX = itemBox.x;
                    
                    // Always four cells; owned ones get an animation, the rest stay empty.
                    for (int i1 = 0; i1 < 4; i1++){
                        Game.fillPanel(g,
                                                   cellX,
                                                   itemBox.y,
                                                   itemBox.width,
                                                   itemBox.height,
                                                   Config.cellFill,
                                                   Config.buttonBorder);

                        if(i1 < this.gameCanvas.player.itemCount1)
                            this.rowAnimsA[i1].paint(g, cellX + this.spacing / 2, rowTwoY);                        
                      
						cellX += itemBox.width + this.spacing;
                    }
                    break;

                case UI_SLOT_ITEM_2:
                    // This cell is filled using firstCell's size; rowThreeBox was given the same
                    // size in initLayout.
                    Game.fillPanel(g, rowThreeBox.x,
                                               rowThreeBox.y,
                                               firstCell.width,
                                               firstCell.height,
                                               Config.cellFill,
                                               Config.buttonBorder);


                    Fonts.font.drawString(g, "$50",
                                                rowThreeBox.x
                                                + (rowThreeBox.width >> 1),
                                                rowThreeBox.y
                                                + priceTextY,
                                                17);


                    // Pickup frames 9 and 10 alternate through altFrame.
                    this.gameCanvas.actors.pickup.sprite.drawFrame(g, 9 + altFrame, bonusSpriteX, bonusSpriteY, 0);

                  
                    cellX = lastItemBox.x;
                   
                    for (int i1 = 0; i1 < 4; i1++){
                        Game.fillPanel(g,
                                                   cellX,
                                                   lastItemBox.y,
                                                   itemBox.width,
                                                   itemBox.height,
                                                   Config.cellFill,
                                                   Config.buttonBorder);

                        if(i1 < this.gameCanvas.player.itemCount2)
                            this.rowAnimsB[i1].paint(g, cellX + this.spacing / 2, rowThreeY);
                       
						cellX += lastItemBox.width + this.spacing;
                    }
                    break;

                case UI_SLOT_ITEM_3:
                    Game.fillPanel(g, powerBox.x,
                                               powerBox.y,
                                               powerBox.width,
                                               powerBox.height,
                                               Config.cellFill,
                                               Config.buttonBorder);


                    Fonts.font.drawString(g, "$30",
                                               powerBox.x
                                               + (powerBox.width >> 1),
                                               powerBox.y
                                               + priceTextY,
                                               17);

                    saveData.sprites[10].draw(g, counterX, counterY, 0);
                   
                    cellX = iconBox.x;
                    
                    for (int i1 = 0; i1 < 4; i1++){
                        Game.fillPanel(g,
                                                   cellX,
                                                   iconBox.y,
                                                   iconBox.width,
                                                   iconBox.height,
                                                   Config.cellFill,
                                                   Config.buttonBorder);

                        if(i1 < this.gameCanvas.player.itemCount3)
                            this.rowAnimsC[i1].paint(g, cellX + this.spacing / 2, powerSpriteY);
                   
						cellX += iconBox.width + this.spacing;
                    }
                    break;
            }

        }

        //Money icon
        int offsetX = this.saveData.sprites[6].getOffsetX(0), offsetY = this.saveData.sprites[6].getOffsetY(0);
        // The money icon sits just left of the balance box, corrected by the sprite's frame-0
        // offset.
        this.saveData.sprites[6].draw(g, this.moneyBox.x - this.saveData.sprites[6].width - offsetX, this.moneyBox.y - offsetY, 0);
        g.setColor(Config.colors[1]);
        g.fillRect(moneyBox.x, moneyBox.y, moneyBox.width, moneyBox.height);
        g.setColor(0);
        Shapes.drawOutline(g, moneyBox.x, moneyBox.y, moneyBox.width, moneyBox.height);
        // Anchor 20 is LEFT | TOP, so the balance starts 2 px inside the box.
        Fonts.font.drawString(g, new StringBuffer("$").append(this.gameCanvas.player.money).toString(),
                                          moneyBox.x + 2,
                                          moneyBox.y,
                                          20);

        Game.drawSoftKeys(g, 5, 3);
        if (justBought) {
            // After a purchase an icon is shown centred at the bottom edge until the confirm key
            // reloads the screen.
            int iconX = ((Game.screenWidth - Game.icons[3].width) >> 1), iconY = (Game.screenHeight - Game.icons[3].height);
            Game.icons[3].draw(g, iconX, iconY, 0);
        }

        // The bar sits halfway down the last text line, on whichever side the soft keys are drawn.
        if (!canAfford) {
            Fonts.font.setStyle(Fonts.menuStyle);
            int fontHeight = Fonts.height,
                    barWidth = Fonts.font.stringWidth(Fonts.texts.get(
                            79)) + 12;
            g.setColor(1708556);
            if (Game.softKeysLeft) {
                g.fillRect(0,
                                     Game.screenHeight - fontHeight
                                     + (fontHeight >> 1),
                                     barWidth + 4,
                                     2);
            }else {
            g.fillRect(Game.screenWidth - barWidth,
                            Game.screenHeight - fontHeight
                            + (fontHeight >> 1),
                            barWidth + 5 + 5,
                            2);
            }
        }
    }

    /**
     * Any key resets the idle timer.
     */
    public final void keyPressed(int key) {
        Game.idleTime = 0;

        switch (key) {
            case 1:
            case 18:
                // Moving up wraps to the last row; the loop then skips locked rows. It ends
                // because rows 2 and 3 are never -1.
                cursor--;
                if (cursor < 0)
                    cursor = (byte) (slotBoxes.length - 1);

                // Skip locked slots
                while (slotTypes[cursor] == -1) {
                    cursor--;
                    if (cursor < 0)
                        cursor = (byte) (slotBoxes.length - 1);
                }
                return;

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

            case 21:
            // After a purchase this key saves and rebuilds the screen, which also clears
            // justBought and the cursor. Otherwise it falls to the break and does nothing.
            if (this.justBought) {
                    gameCanvas.saveProgress();
                    initLayout();
                    return;
                }
                break;

            case 27:
                // Leaving the shop drops every layout box and animation so they can be collected;
                // initLayout must run again before this screen is used.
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

                if (this.rowAnimsA != null) {
                    for(int i = 0; i < this.rowAnimsA.length; i++)
                        this.rowAnimsA[i] = null;

                    this.rowAnimsA = null;
                }

                if (this.rowAnimsB != null) {
                    for(int i = 0; i < this.rowAnimsB.length; i++)
                        this.rowAnimsB[i] = null;

                    this.rowAnimsB = null;
                }

                if (this.rowAnimsC != null) {
                    for(int i = 0; i < this.rowAnimsC.length; i++)
                        this.rowAnimsC[i] = null;

                    this.rowAnimsC = null;
                }

                // itemFrames is cleared on saveData itself, not just here, so any other code that
                // reads it must reload it first.
                saveData.itemFrames = null;

                Game.step = 4;
                Game.stepBack = 4;

                Game.transition.reset();
                saveData.resume();

                gameCanvas.world.paused = false;

                if (Game.level == 2)
                    saveData.showHint = true;

                // Applies the shop purchases to the resumed world. The bonus check runs second, so
                // its speed overrides the weapon's.
                if (gameCanvas.world.screen.hasWeapon) {
                    gameCanvas.world.speed = Scoring.parse("0.070");
                }
                if (gameCanvas.world.screen.hasWeaponBonus) {
                    gameCanvas.world.boosted = true;
                    gameCanvas.world.speed=Scoring.parse("0.085");
                }
                return;
                
            case 29:
                switch (slotTypes[cursor]) {
                    case UI_SLOT_WEAPON:
                        // The checks repeat the canAfford logic so a purchase never takes money
                        // the player lacks or buys twice.
                        if (!saveData.hasWeapon && gameCanvas.player.money >= ENERGY_PRICE) {
                            gameCanvas.player.money -= ENERGY_PRICE;
                            saveData.hasWeapon = true;

                            this.weaponAnim.setPosition(0);
                            // The bonus animation is made here because it did not exist while row
                            // 0 showed the weapon; update switches row 0 once weaponAnim finishes.
                            this.bonusAnim = new Marquee(this.saveData.animationSet);

                            justBought = true;
                        }
                        break;

                    case UI_SLOT_WEAPON_BONUS:
                        if (!saveData.hasWeaponBonus && gameCanvas.player.money >= BONUS_PRICE) {
                            gameCanvas.player.money -= BONUS_PRICE;
                            saveData.hasWeaponBonus = true;

                            this.bonusAnim.setPosition(0);

                            justBought = true;
                        }
                        break;

                    case UI_SLOT_ITEM_1:
                        if (gameCanvas.player.itemCount1 < ITEM_MAX_COUNT_1 && gameCanvas.player.money >= ITEM_PRICE_1)
                        {
                            gameCanvas.player.money -= ITEM_PRICE_1;
                            // The slot index is the count before incrementing, so the newly owned
                            // slot's animation restarts at 0; the max-count check keeps it within
                            // 0..3.
                            this.rowAnimsA[this.gameCanvas.player.itemCount1].setPosition(0);
                            this.gameCanvas.player.itemCount1++;
                            justBought = true;
                        }
                        break;

                    case UI_SLOT_ITEM_2:
                        if (gameCanvas.player.itemCount2 < ITEM_MAX_COUNT_2 && gameCanvas.player.money >= ITEM_PRICE_2)
                        {
                            gameCanvas.player.money -= ITEM_PRICE_2;
                            this.rowAnimsB[this.gameCanvas.player.itemCount2].setPosition(0);
                            this.gameCanvas.player.itemCount2++;
                            justBought = true;
                        }
                        break;

                    case UI_SLOT_ITEM_3:
                        if (gameCanvas.player.itemCount3 < ITEM_MAX_COUNT_3 && gameCanvas.player.money >= ITEM_PRICE_3)
                        {
                            gameCanvas.player.money -= ITEM_PRICE_3;
                            this.rowAnimsC[this.gameCanvas.player.itemCount3].setPosition(0);
                            this.gameCanvas.player.itemCount3++;
                            justBought = true;
                        }
                        break;
                }
                return;
               
        }
    }


}
