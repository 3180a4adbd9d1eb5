package unnamed;

/**
 * Screen position of one visible ListView row.
 */
public final class ItemCell {
    /**
     * -1 marks a cell whose position has not been set; MainMenu writes both values.
     */
    public int x = -1;
    public int y = -1;
}
