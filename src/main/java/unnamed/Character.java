package unnamed;

public final class Character {

    public int[] values;
    int[] weights;
    public Sprite owner;
    public Vec2 stats;
    public Vec2 center;
    public short health;
    public byte energy;
    public short power;
    public short status;
    public long timer;
    public short tileIndex;
    public short target;
    public byte level;
    public byte kind;
    public byte[] symbols;
    ScreenBuffer slotMap;
    int flags;

    /**
     * tileIndex and target start at -1 and owner at null.
     */
    public Character() {
        this.owner = null;
        this.tileIndex = -1;
        this.flags = 0;
        this.stats = new Vec2();
        this.health = 0;
        this.energy = 0;
        this.target = -1;
    }

    public final boolean hasFlag(int mask) {
        // True when any bit of mask is set; a mask that reaches bit 31 gives a negative result and
        // tests false.
        if ((this.flags & mask) > 0)
            return true;
        return false;
    }

    public final int getValue(int idx) {
        return this.values[idx];
    }

    public final void setValue(int value,
                               int idx) {
        this.values[idx] = value;
    }

    /**
     * Returns the first index listed in symbols whose value is positive. If none is positive, the
     * exception is swallowed and the last index tried is returned.
     */
    public final int pickIndex() {
        int sym = 0, i = this.symbols[sym];
        try {
            while (this.values[i] <= 0) {
                sym++;
                i = this.symbols[sym];
            }
        } catch (Exception e) {
        }
        
        return i;
    }

    /**
     * Same scan as pickIndex, but with no guard: when no value is positive it throws. The result
     * is the price: value times weight at that index.
     */
    public final int weightedValue() {
        int sym = 0, i = this.symbols[sym];
        while (this.values[i] <= 0) {
            sym++;
            i = this.symbols[sym];
        }
        return this.values[i] *
               this.weights[i];
    }

    /**
     * Same scan as weightedValue; it also throws when no listed value is positive.
     */
    public final int firstValue() {
        int sym = 0;
        int i;
        for(i = this.symbols[sym]; this.values[i] <= 0;
            i = this.symbols[sym])
            sym++;
        return this.values[i];
    }

    public final int getWeight() {
        return this.weights[4];
    }

    public final void updateTimer() {
        try {
            // sqrt of x squared gives the magnitude of offsetX; a failure, such as a null owner,
            // leaves timer unchanged.
            this.timer = BaseLayer.sqrt(this.owner.placement.offsetX * this.owner.placement.offsetX);
        } catch (Exception e) {
        }
    }
}
