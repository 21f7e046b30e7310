import java.util.Vector;

/** The sprite sets, from sprites.txt (set, image, cell width, cell height). */
public final class Panel {
    public static SpriteSet[] sprites;

    static {
        Vector rows = Resources.rows("sprites.txt");
        sprites = new SpriteSet[rows.size()];
        for (int i = 0; i < sprites.length; i++) {
            String[] row = (String[]) rows.elementAt(i);
            // Each set goes at the index in column 0, so indices must run from 0 to one less than
            // the row count.
            sprites[Integer.parseInt(row[0])] = new SpriteSet(row[1], Integer.parseInt(row[2]), Integer.parseInt(row[3]));
        }
    }
}
