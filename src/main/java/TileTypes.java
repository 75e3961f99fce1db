/** Tile kinds of a map. */
public class TileTypes {
    public static final byte emptyTile = 0;
    public static final byte solidTile = 1;
}
