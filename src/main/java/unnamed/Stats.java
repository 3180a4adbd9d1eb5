package unnamed;

/**
 * Per-game counters of the level: the four needs (stat0..stat3, drawn in the order stat0, stat1,
 * stat3, stat2), their starting values in statMax (statMax[4] is the charge count), the play clock,
 * charges left to collect, coins, and the
 * items bought in the shop (tokens end the alarm).
 */
public final class Stats {
    public int stat0;
    public int stat1;
    public int stat2;
    public int stat3;
    /**
     * Indexes 0..3 hold the needs' starting values and index 4 the charge count.
     */
    public int[] statMax = new int[5];
    public int hours;
    public int minutes;
    public int seconds;
    public int charges;
    /**
     * A new game starts with coins to buy level 0's upgrades (level 0 has no mini-game). Its intro
     * counts 5 a step until the sixth coin lands, after six steps, so it shows at most 30.
     */
    public int coins = 30;
    public int tokens;
    /** Shop items for the mini-games: meter slow-downs and hints. */
    public int bonuses;
    public int hints;
    public int totalEarned;
    /** Coins and shop items at the level's start (GameCanvas.saveProgress); a retry or quit goes back to them. */
    public int savedCoins = coins, savedTokens, savedBonuses, savedHints;
}
