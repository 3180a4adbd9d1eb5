package unnamed;

public final class BoardView {

    int[] bits = {1, 2, 4, 8, 16};
    GameCanvas game;
    SpriteFrame[] frames;
    Rect topBox;
    Rect footerBox;
    Rect labelBox;
    Rect statusBox;
    Rect buttonBox;
    Rect iconBox;
    Rect valueBox;
    Character character;
    SlotView[] leftSlots;
    SlotView[] rightSlots;
    byte flag;
    short code;
    int count;
    short[] values;
    short[] sequence;
    boolean ready;
    int delay;
    int maxTime;
    int elapsed;
    int speed;
    int hits;
    int misses;
    int phase;
    int lastScore;
    int itemCount;
    int offsetX;
    int rowHeight;
    int offsetY;
    int spacing;
    int gap;
    int columnWidth;
    int slotWidth;
    int startX;
    int rowGap;
    int slotGap;
    int baseX;

    public BoardView(GameCanvas a_parent) {
        this.delay = Constants.startDelay;
        this.maxTime = 500;
        this.game = a_parent;
    }

    /**
     * Drops frames, slot views and boxes, and also clears the screen's panel sprites.
     */
    public final void clearViews() {
        if (this.frames != null) {
            for (int i = 0; i < this.frames.length;
                 i++)
                this.frames[i] = null;
            this.frames = null;
        }
        if (this.leftSlots != null) {
            for (int i = 0; i < this.leftSlots.length;
                 i++) {
                this.leftSlots[i].clear();
                this.leftSlots[i] = null;
            }
            this.leftSlots = null;
        }
        if (this.rightSlots != null) {
            for (int i = 0; i < this.rightSlots.length;
                 i++) {
                this.rightSlots[i].clear();
                this.rightSlots[i] = null;
            }
            this.rightSlots = null;
        }
        this.topBox = null;
        this.footerBox = null;
        this.labelBox = null;
        this.statusBox = null;
        this.iconBox = null;
        this.valueBox = null;
        this.game.screen.panelSprites = null;
    }

    /**
     * Requires the boxes and slots to exist. Left slots are chained 3 pixels apart from
     * labelBox.x; right slots are centred in equal columns.
     */
    public final void layoutViews() {
        this.statusBox.x = this.labelBox.x;
        this.statusBox.height = 36;
        this.statusBox.width = 4;
        this.statusBox.y =
                (this.footerBox.y +
                 ((this.footerBox.height -
                   this.statusBox.height) >> 1));
        for (int i = 0; i < this.leftSlots.length;
             i++) {
            SlotView effect = this.leftSlots[i];
            effect.shadow.width =
                    effect.label.width;
            if (i == 0)
                effect.label.x =
                        this.labelBox.x;
            else
                effect.label.x =
                        (this.leftSlots[i - 1].label.x +
                         this.leftSlots[i - 1].label.width + 3);
            effect.shadow.x =
                    effect.label.x;
        }
        for (int i = 0; i < this.itemCount; i++) {
            // For example, baseX 10, slotWidth 40, rowGap 4 and a 20-wide label at i=1 give x = 10
            // + 40 + 4 + 10 = 64.
            this.rightSlots[i].label.x =
                    (this.baseX + i *
                     this.slotWidth + i *
                     this.rowGap +
                     ((this.slotWidth -
                       this.rightSlots[i].
                       label.width) >>
                      1));
        }
    }

    /**
     * Wraps text 97, 98 or 99 for kind 0–2; any other kind reuses the previous layout, yet
     * valueBox is still re-centred.
     */
    final void drawLabel(byte kind) {
        TextRenderer.renderer.setFont(TextRenderer.fontId);
        switch (kind) {
            case 0:
                TextRenderer.layout.layout(TextRenderer.renderer,
                                        TextRenderer.texts.getText(97),
                                        this.iconBox.width - 20);
                break;
            case 1:
                TextRenderer.layout.layout(TextRenderer.renderer,
                                        TextRenderer.texts.getText(98),
                                        this.iconBox.width - 20);
                break;
            case 2:
                TextRenderer.layout.layout(TextRenderer.renderer,
                                        TextRenderer.texts.getText(99),
                                        this.iconBox.width - 20);
                break;
        }
        int h = TextRenderer.layout.getHeight();
        this.valueBox.y =
                (this.iconBox.y +
                 ((this.iconBox.height - h) >> 1));
    }
}
