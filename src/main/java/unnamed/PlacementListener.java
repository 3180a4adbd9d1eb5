package unnamed;

/**
 * The space a Placement's offset is given in (TileMap passes its projection).
 */
public interface PlacementListener {
}
