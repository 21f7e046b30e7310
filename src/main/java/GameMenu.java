/**
 * The game menu (screen 10). idTable[levelIndex] is the menu showing; menu 0 lists the panels of
 * menuTable[0] and shows the one chosen.
 */
public final class GameMenu {
    public static boolean confirmReturn;
    public static short[] idTable = { 0 };
    public static int levelIndex;
    public static short[][] menuTable = { { 1, 2, 13, 16 } };
    public static boolean[] unlocked = new boolean[4];
    public static short[] categoryIds = { 1, 0, 2, 3 };
    public static Item[] equipList = new Item[0];
    public static Item[][] equipGrid = { new Item[0], new Item[0] };
    public static int cursor;
    public static int cursor2;
    public static int cursorRow;
    public static int cursorCol;
    public static int mode;
    public static int actionIndex;
    public static int actionMode;
    public static int flagF;
    public static int flagG;
    public static int indexJ;
    public static int indexV;
    public static int kindE;
    public static int craftLevel;
    public static int namesCount;
    public static boolean busy;
    public static boolean dirty;
    static int panel;
    static int page;
    static int pages;

    /** Shows a panel of menu 0. */
    public static void setState(short state) {
        panel = state;
        cursor2 = cursorRow = actionIndex = flagF = 0;
        confirmReturn = false;
        if (state == 2) {
            loadItems(0);
        } else if (state == 13) {
            craftLevel = Game.player.skills.length;
        }
    }

    public static void loadItems(int tab) {
        equipList = ItemLoader.load(categoryIds[tab], Game.player);
    }

    public static void initPaging(int count, byte perPage, boolean reset) {
        pages = (count + perPage - 1) / perPage;
        if (reset) {
            page = 0;
        }
    }

    /** Menus with no rectangles of their own: a tap on an entry picks it, a second confirms. */
    public static void handleTouch(int x, int y) {
        for (int i = 1; Layout.rect(idTable[levelIndex], i)[2] >= 0; i++) {
            if (TouchInput.hitsZone(x, y, Layout.rect(idTable[levelIndex], i))) {
                if (cursor != i - 1) {
                    cursor = i - 1;
                } else {
                    KeyInput.press(16384);
                }
                return;
            }
        }
    }
}
