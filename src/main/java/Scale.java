import java.util.Vector;

/** The field's map, from map.txt: one line a row of tiles, '.' open and any other mark (x) blocked. */
public final class Scale {
    public static Scale instance = new Scale("map.txt", 16);

    public int size;
    private String[] tiles;

    public Scale(String name, int size) {
        this.size = size;
        Vector rows = Resources.rows(name);
        tiles = new String[rows.size()];
        for (int i = 0; i < tiles.length; i++) {
            // Only the first word of each row is kept, so a row of tiles must hold no spaces.
            tiles[i] = ((String[]) rows.elementAt(i))[0];
        }
    }

    public static int width() {
        return instance.tiles[0].length() * instance.size;
    }

    public static int height() {
        return instance.tiles.length * instance.size;
    }

    /** 0 where the point is open; outside the map counts as blocked. */
    public static int tileAt(short x, short y) {
        // Also needed because negative coordinates would divide toward 0 and read tile 0.
        if (x < 0 || y < 0 || x >= width() || y >= height()) {
            return 1;
        }
        // With size 16, (40, 20) reads row 1, column 2.
        return instance.tiles[y / instance.size].charAt(x / instance.size) == '.' ? 0 : 1;
    }
}
