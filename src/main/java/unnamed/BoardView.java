/*
 * Keeps the layout boxes, tile and slot views, timers and counters of a board screen in
 * package-visible fields. clearViews resets each tile and slot view and then drops it, nulls the
 * sprites and boxes, and also clears the game screen's panel sprites. layoutViews places the
 * meter, the chained tiles and the slot row from boxes and views that must already exist, so it
 * has to run before clearViews. layoutHelpText wraps one of three help strings with the shared
 * text wrapper and centres helpTextBox on the wrapped height.
 */
package unnamed;

public final class BoardView {

    /**
     * Five single-bit masks, one for each of bits 0 to 4.
     */
    int[] flagBits = {1, 2, 4, 8, 16};
    GameCanvas game;
    SpriteFrame[] sprites;
    Rect boardBox;
    Rect trayBox;
    Rect stripBox;
    Rect meterBox;
    Rect clockBox;
    Rect helpBox;
    Rect helpTextBox;
    Character character;
    SlotView[] tiles;
    SlotView[] slots;
    byte helpStep;
    short scoreRate;
    int tileCount;
    short[] rates;
    short[] halfRates;
    boolean boosted;
    int flashTimer;
    int shuffleLimit;
    int shuffleTicks;
    int currentSlot;
    int arrowTicks;
    int arrowFrame;
    int phase;
    int frame;
    int slotsUsed;
    int frameTicks;
    int slotHeight;
    int slotY;
    int timeLimit;
    int timeLeft;
    int endCountdown;
    int slotWidth;
    int meterRemainder;
    int slotGap;
    int meterDirection;
    int slotX;

    public BoardView(GameCanvas game) {
        // Both counters start from fixed values here; nothing else in this class sets them.
        this.flashTimer = Constants.startDelay;
        this.shuffleLimit = 500;
        this.game = game;
    }

    /**
     * Drops sprites, slot views and boxes, and also clears the screen's panel sprites.
     */
    public final void clearViews() {
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length;
                 i++)
                this.sprites[i] = null;
            this.sprites = null;
        }
        if (this.tiles != null) {
            for (int i = 0; i < this.tiles.length;
                 i++) {
                // reset() is called on every entry before it is dropped, so a null entry inside a
                // non-null array would throw here.
                this.tiles[i].reset();
                this.tiles[i] = null;
            }
            this.tiles = null;
        }
        if (this.slots != null) {
            for (int i = 0; i < this.slots.length;
                 i++) {
                this.slots[i].reset();
                this.slots[i] = null;
            }
            this.slots = null;
        }
        this.boardBox = null;
        this.trayBox = null;
        this.stripBox = null;
        this.meterBox = null;
        this.helpBox = null;
        this.helpTextBox = null;
        this.game.gameScreen.panelSprites = null;
    }

    /**
     * Requires the boxes and slots to exist. Left slots are chained 3 pixels apart from
     * stripBox.x; right slots are centred in equal columns.
     */
    public final void layoutViews() {
        this.meterBox.x = this.stripBox.x;
        this.meterBox.height = 36;
        this.meterBox.width = 4;
        // Centres the 36-pixel meter vertically in trayBox; trayBox.y 100 and height 50 give y =
        // 100 + (14 >> 1) = 107.
        this.meterBox.y =
                (this.trayBox.y +
                 ((this.trayBox.height -
                   this.meterBox.height) >> 1));
        for (int i = 0; i < this.tiles.length;
             i++) {
            SlotView tile = this.tiles[i];
            // home.width copies the tile's own width before its x is computed.
            tile.home.width =
                    tile.bounds.width;
            // With stripBox.x 10 and tile widths 20 and 30, tile 0 sits at x 10 and tile 1 at 10 +
            // 20 + 3 = 33.
            if (i == 0)
                tile.bounds.x =
                        this.stripBox.x;
            else
                tile.bounds.x =
                        (this.tiles[i - 1].bounds.x +
                         this.tiles[i - 1].bounds.width + 3);
            // home.x takes the computed x, so home keeps the laid-out position.
            tile.home.x =
                    tile.bounds.x;
        }
        // Only the first slotsUsed slots are placed, and the rest keep their old x; slotsUsed must
        // not exceed slots.length.
        for (int i = 0; i < this.slotsUsed; i++) {
            // For example, slotX 10, slotWidth 40, slotGap 4 and a 20-wide label at i=1 give x = 10
            // + 40 + 4 + 10 = 64.
            this.slots[i].bounds.x =
                    (this.slotX + i *
                     this.slotWidth + i *
                     this.slotGap +
                     ((this.slotWidth -
                       this.slots[i].
                       bounds.width) >>
                      1));
        }
    }

    /**
     * Wraps text 97, 98 or 99 for kind 0–2; any other kind reuses the previous layout, yet
     * helpTextBox is still re-centred.
     */
    final void layoutHelpText(byte kind) {
        // The body font is set before wrapping so the wrapper measures with it.
        TextRenderer.renderer.setFont(TextRenderer.bodyFont);
        switch (kind) {
            case 0:
                // Each case wraps to 20 pixels less than helpBox.width.
                TextRenderer.wrapper.layout(TextRenderer.renderer,
                                        TextRenderer.strings.get(97),
                                        this.helpBox.width - 20);
                break;
            case 1:
                TextRenderer.wrapper.layout(TextRenderer.renderer,
                                        TextRenderer.strings.get(98),
                                        this.helpBox.width - 20);
                break;
            case 2:
                TextRenderer.wrapper.layout(TextRenderer.renderer,
                                        TextRenderer.strings.get(99),
                                        this.helpBox.width - 20);
                break;
        }
        // Height of the last wrapped text; helpBox.y 40, height 100 and h 60 give helpTextBox.y =
        // 40 + 20 = 60.
        int h = TextRenderer.wrapper.getHeight();
        this.helpTextBox.y =
                (this.helpBox.y +
                 ((this.helpBox.height - h) >> 1));
    }
}
