package unnamed;

public final class BoardView {

    int[] steps = {1, 2, 4, 8, 16};
    GameCanvas game;
    SpriteFrame[] sprites;
    Rect boardBox;
    Rect trayBox;
    Rect totalBox;
    Rect meterBox;
    Rect clockBox;
    Rect titleBox;
    Rect subtitleBox;
    Character character;
    SlotView[] tiles;
    SlotView[] slots;
    byte flashStep;
    short pointsValue;
    int slotCount;
    short[] rates;
    short[] halfRates;
    boolean boosted;
    int flashTimer;
    int shuffleLimit;
    int shuffleTicks;
    int currentSlot;
    int bonusTicks;
    int bonusFrame;
    int phase;
    int frame;
    int slotsUsed;
    int frameTicks;
    int slotHeight;
    int slotY;
    int timeLimit;
    int timeLeft;
    int bonusCountdown;
    int slotWidth;
    int scoreRemainder;
    int slotGap;
    int scrollDirection;
    int slotX;

    public BoardView(GameCanvas a_parent) {
        this.flashTimer = Constants.startDelay;
        this.shuffleLimit = 500;
        this.game = a_parent;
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
        this.totalBox = null;
        this.meterBox = null;
        this.titleBox = null;
        this.subtitleBox = null;
        this.game.gameScreen.panelSprites = null;
    }

    /**
     * Requires the boxes and slots to exist. Left slots are chained 3 pixels apart from
     * totalBox.x; right slots are centred in equal columns.
     */
    public final void layoutViews() {
        this.meterBox.x = this.totalBox.x;
        this.meterBox.height = 36;
        this.meterBox.width = 4;
        this.meterBox.y =
                (this.trayBox.y +
                 ((this.trayBox.height -
                   this.meterBox.height) >> 1));
        for (int i = 0; i < this.tiles.length;
             i++) {
            SlotView effect = this.tiles[i];
            effect.home.width =
                    effect.bounds.width;
            if (i == 0)
                effect.bounds.x =
                        this.totalBox.x;
            else
                effect.bounds.x =
                        (this.tiles[i - 1].bounds.x +
                         this.tiles[i - 1].bounds.width + 3);
            effect.home.x =
                    effect.bounds.x;
        }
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
     * subtitleBox is still re-centred.
     */
    final void drawLabel(byte kind) {
        TextRenderer.renderer.setFont(TextRenderer.bodyFont);
        switch (kind) {
            case 0:
                TextRenderer.wrapper.layout(TextRenderer.renderer,
                                        TextRenderer.texts.getText(97),
                                        this.titleBox.width - 20);
                break;
            case 1:
                TextRenderer.wrapper.layout(TextRenderer.renderer,
                                        TextRenderer.texts.getText(98),
                                        this.titleBox.width - 20);
                break;
            case 2:
                TextRenderer.wrapper.layout(TextRenderer.renderer,
                                        TextRenderer.texts.getText(99),
                                        this.titleBox.width - 20);
                break;
        }
        int h = TextRenderer.wrapper.getHeight();
        this.subtitleBox.y =
                (this.titleBox.y +
                 ((this.titleBox.height - h) >> 1));
    }
}
