import java.util.Hashtable;
import java.util.Vector;

/**
 * The rectangles {x, y, w, h} of every menu and entry, from layout.txt (menu, entry, x, y, w, h).
 * Entry 0 of a menu is its frame. A rectangle that is not listed has width -1 and meets no point.
 */
public final class Layout {
    private static final short[] NONE = { 0, 0, -1, -1 };
    private static Hashtable rects;

    public static short[] rect(int menu, int entry) {
        // Built once on first use, keyed by "menu,entry"; a later row with the same pair replaces
        // the earlier one.
        if (rects == null) {
            rects = new Hashtable();
            Vector rows = Resources.rows("layout.txt");
            for (int i = 0; i < rows.size(); i++) {
                String[] row = (String[]) rows.elementAt(i);
                short[] rect = new short[4];
                for (int j = 0; j < 4; j++) {
                    // Columns 2 to 5 are x, y, w, h.
                    rect[j] = Short.parseShort(row[j + 2]);
                }
                rects.put(row[0] + "," + row[1], rect);
            }
        }
        short[] rect = (short[]) rects.get(menu + "," + entry);
        // Every unlisted entry gets the same NONE array, so callers must not write into it.
        return rect != null ? rect : NONE;
    }

    public static short posX(int menu, int entry) {
        return rect(menu, entry)[0];
    }

    public static short posY(int menu, int entry) {
        return rect(menu, entry)[1];
    }

    /** Where the entry stands within its menu's frame. */
    public static short offsetX(int menu, int entry) {
        // Example: an entry at x 40 in a frame at x 30 gives 10; with no frame listed, the frame's
        // x is 0.
        return (short) (posX(menu, entry) - posX(menu, 0));
    }

    public static short offsetY(int menu, int entry) {
        return (short) (posY(menu, entry) - posY(menu, 0));
    }
}
