/*
 * Runs the game on its own thread at a fixed rate: each pass calls tick, which hands the keys
 * gathered since the last frame to the screen showing (title, field, game over, menu or message),
 * then repaints and sleeps out the rest of frameTime. The static fields are the shared state the
 * other classes read: the hero, the actors and their y-sorted index list, the camera offset and
 * the screen id. Play on the field starts only through newGame or continueGame, both ending in
 * startField, which places the hero and companion, spawns the monsters and switches to screen 3.
 * Raw keys become bit codes in codeOf: 1, 2, 4 and 8 for the directions, 4096 and 8192 for the
 * soft keys, 16384 for fire.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The screen and its loop, and the state of the game that every part reads. Screens: 1 the
 * title, 3 the field, 8 game over, 10 the game menu, 14 a message.
 */
public final class Game extends Canvas implements Runnable {
    /**
     * The drawing area in pixels; the camera clamps and the fixed positions of boxes and soft keys
     * all assume this size.
     */
    static final int WIDTH = 240;
    static final int HEIGHT = 320;
    // the phone keys of the six skill buttons: 1, 3, 7, 9, * and #
    private static final int[] SKILL_KEYS = { KEY_NUM1, KEY_NUM3, KEY_NUM7, KEY_NUM9, KEY_STAR, KEY_POUND };

    public static Hero player;
    public static Effects effects = new Effects();
    public static int effectSprite = 3;
    /**
     * Milliseconds per frame: the loop sleeps to this, and the animation, buff and per-second
     * timers count in frames of it, so 50 gives 20 ticks a second.
     */
    public static int frameTime = 50;
    // the companion casts on its own when its timer times tickRate / 1000 reaches 120: every 12 s
    public static int tickRate = 500;
    public static int sceneId;
    public static boolean ready;
    public static int offsetX;
    public static int offsetY;
    /**
     * Slot 0 is the hero, slot 1 the companion and the monsters follow; a slain monster's slot is
     * set to null, so every loop over it skips nulls.
     */
    public static Actor[] actors = new Actor[0];
    // the kind of each actor type; kind 60 takes no damage
    public static short[] actorTypes = { 0, 0, 1, 1, 1 };
    /**
     * Indexes into actors, of which the first sortedCount are valid, ordered by y from largest to
     * smallest.
     */
    public static int[] sortedIds = new int[0];
    public static int sortedCount;
    public static boolean targetingEnabled;
    public static int musicId;
    public static boolean partnerActive;
    public static int screenId = 1;
    // the title first asks whether sound is on (2), then offers its options (0)
    public static int subState = 2;
    public static boolean dialogOpen;
    public static int animPhase;
    public static Object animation;
    public static short[] panel;
    public static short[] board;
    public static short[] panelRect;
    public static String[] rows;
    public static int selectedTab;
    public static int selectedRow;

    boolean running = true;

    public Game() {
        setFullScreenMode(true);
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            // Even when a frame runs over, the loop still sleeps 1 ms: a 70 ms frame with
            // frameTime 50 gives left -20 and a 1 ms sleep.
            long left = frameTime - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop and with it the thread.
                return;
            }
        }
    }

    /** One frame: the screen showing reads the keys pressed since the last. */
    static void tick() {
        int keys = KeyInput.take();
        switch (screenId) {
            case 1:
                if (subState == 2) {
                    askSound(keys);
                } else if ((keys & 1) != 0) {
                    // Up picks a new game (mode 1), down picks continue (mode 2); fire starts a
                    // new game only when mode is 1, and any other mode continues.
                    Selection.mode = 1;
                } else if ((keys & 2) != 0) {
                    Selection.mode = 2;
                } else if ((keys & 16384) != 0) {
                    if (Selection.mode == 1) {
                        newGame();
                    } else {
                        continueGame();
                    }
                }
                return;
            case 3:
                updateField(keys);
                return;
            // On game over, any key at all returns to the title.
            case 8:
                if (keys != 0) {
                    toTitle();
                }
                return;
            case 10:
                GameMenu.update(keys);
                return;
            case 14:
                DialogBox.update(keys);
                return;
        }
    }

    /** Sound on (tab 0) or off (tab 1): fire or the left soft key takes the tab, the right off. */
    static void askSound(int keys) {
        if ((keys & 1) != 0) {
            selectedTab = 0;
        } else if ((keys & 2) != 0) {
            selectedTab = 1;
        } else if ((keys & (16384 | 4096 | 8192)) != 0) {
            // The right soft key always turns sound off; fire or the left soft key take the tab,
            // so tab 0 gives 100 and tab 1 gives 0.
            byte volume = (byte) ((keys & 8192) != 0 || selectedTab == 1 ? 0 : 100);
            SoundManager.setSoundVolume(volume);
            SoundManager.setMusicVolume(volume);
            subState = 0;
        }
    }

    static void toTitle() {
        ready = false;
        screenId = 1;
        subState = 0;
        musicId = 0;
        SoundManager.playMusic(musicId);
    }

    /** The hero and its companion go into the record store "save", in one record. */
    static void saveGame() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            player.save(new DataOutputStream(bytes));
            // The store keeps a single record: the first save adds it, and as the first record of
            // the store it gets id 1, which later saves overwrite.
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes.toByteArray(), 0, bytes.size());
            } else {
                store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
            }
            store.closeRecordStore();
            showMessage((byte) 2, (byte) 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The saved hero and companion back on the field, or a message that there is no save. */
    static void continueGame() {
        try {
            // With create false, opening throws RecordStoreNotFoundException when nothing was ever
            // saved, which the first catch turns into message kind 2, id 0.
            RecordStore store = RecordStore.openRecordStore("save", false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            player = Hero.load(new DataInputStream(new ByteArrayInputStream(data)));
            player.partner.refreshFrames();
            startField();
        } catch (RecordStoreNotFoundException e) {
            showMessage((byte) 2, (byte) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void newGame() {
        player = new Hero();
        player.partner = Companion.create(player);
        startField();
    }

    /** The hero and its companion stand at the start and the monsters at their places. */
    static void startField() {
        int size = Scale.instance.size;
        // The hero stands 8 pixels into tile (4, 4) and the companion one tile to its left: with a
        // tile size of 16, that is (72, 72) and (56, 72).
        player.moveTo((short) (4 * size + 8), (short) (4 * size + 8));
        player.partner.moveTo((short) (3 * size + 8), (short) (4 * size + 8));
        sceneId = 3;
        targetingEnabled = true;
        partnerActive = true;
        // A fresh Effects drops any sprites and numbers left over from an earlier run.
        effects = new Effects();
        spawnMonsters();
        ready = true;
        screenId = 3;
        musicId = 1;
        SoundManager.playMusic(musicId);
    }

    /**
     * Each row of monsters.txt: type, x and y in tiles, skill mask, the ten stat values, then the
     * item values.
     */
    static void spawnMonsters() {
        Vector rows = Resources.rows("monsters.txt");
        // Two extra slots come first for the hero and the companion, so monster i of the file
        // lands in slot 2 + i.
        Actor[] all = new Actor[2 + rows.size()];
        all[0] = player;
        all[1] = player.partner;
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            MonsterAi monster = new MonsterAi();
            monster.attrs[0] = Short.parseShort(row[0]);
            int size = Scale.instance.size;
            // Tile coordinates become the tile's centre in pixels: tile (5, 2) with size 16 gives
            // (88, 40).
            monster.moveTo((short) (Integer.parseInt(row[1]) * size + size / 2), (short) (Integer.parseInt(row[2]) * size + size / 2));
            // These statics are shared by every monster and read by initAI, so they have to be set
            // for each row just before its initAI; a row of 16 columns leaves two item values.
            MonsterAi.skillMask = row[3];
            MonsterAi.statValues = new String[10];
            System.arraycopy(row, 4, MonsterAi.statValues, 0, 10);
            MonsterAi.itemValues = new String[row.length - 14];
            System.arraycopy(row, 14, MonsterAi.itemValues, 0, MonsterAi.itemValues.length);
            monster.initAI();
            monster.setFlag(8);
            all[2 + i] = monster;
        }
        actors = all;
        sortActors();
    }

    static void updateField(int keys) {
        // The left soft key opens the game menu and skips this frame's update entirely.
        if ((keys & 4096) != 0) {
            GameMenu.open();
            return;
        }
        player.pressed = keys;
        // The camera centres on the hero but stays inside the map: hero x 100 gives 100 - 120 =
        // -20, clamped to 0; on a 480-pixel map, hero x 400 gives 280, clamped to 240.
        offsetX = Math.max(0, Math.min(player.attrs[8] - WIDTH / 2, Scale.width() - WIDTH));
        offsetY = Math.max(0, Math.min(player.attrs[9] - HEIGHT / 2, Scale.height() - HEIGHT));
        boolean monsters = false;
        for (int i = 0; i < actors.length; i++) {
            Actor actor = actors[i];
            if (actor == null) {
                continue;
            }
            actor.update();
            if (actor instanceof MonsterAi) {
                // its death has played and handleLoot has paid: the companion learns from it
                if (actor.attrs[3] == 8 && actor.waitDone()) {
                    actor.setFlag(128);
                    actors[i] = null;
                    // The companion gains three times the slain monster's level, so a level 5
                    // monster gives 15.
                    player.partner.addExperience((short) (actor.stats[12] * 3));
                } else {
                    monsters = true;
                }
            }
        }
        // Once no monster is left alive, the whole set from monsters.txt spawns again in a new
        // array, while the hero and companion keep their places.
        if (!monsters) {
            spawnMonsters();
        }
        effects.update();
        // Actors moved during this frame, so the draw order is rebuilt.
        sortActors();
        // Game over comes only after the hero's death animation (state 8) has played through once.
        if (player.attrs[3] == 8 && player.waitDone()) {
            ready = false;
            screenId = 8;
        }
    }

    /** The actors' indexes by y, largest first. */
    static void sortActors() {
        int[] ids = new int[actors.length];
        int count = 0;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == null) {
                continue;
            }
            int at = count++;
            // An insertion sort on y; the strict < keeps actors with equal y in array order, so ys
            // 50, 80 and 60 in slots 0, 1 and 2 give ids 1, 2, 0.
            while (at > 0 && actors[ids[at - 1]].attrs[9] < actors[i].attrs[9]) {
                ids[at] = ids[at - 1];
                at--;
            }
            ids[at] = i;
        }
        sortedIds = ids;
        sortedCount = count;
    }

    /** The first place in ids whose actor stands at y or above it. */
    public static int findIndex(short y, int[] ids, int count) {
        int i = 0;
        // Depends on the descending order from sortActors: with ys 80, 60, 50 and y 60, the scan
        // stops at 1.
        while (i < count && actors[ids[i]].attrs[9] > y) {
            i++;
        }
        return i;
    }

    public static boolean isPaused() {
        return screenId != 3;
    }

    /** Shows message id of a kind (messages.txt: kind, id, text). */
    public static void showMessage(byte kind, byte id) {
        // The file is read again on every call; each matching row is shown in turn, so the last
        // match is the text that stays.
        Vector rows = Resources.rows("messages.txt");
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            if (Integer.parseInt(row[0]) == kind && Integer.parseInt(row[1]) == id) {
                DialogBox.show(row[2]);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        int code = codeOf(keyCode);
        // held keeps the key down until release, while press queues it for the next tick's
        // KeyInput.take.
        KeyInput.held |= code;
        KeyInput.press(code);
    }

    protected void keyReleased(int keyCode) {
        KeyInput.held &= ~codeOf(keyCode);
    }

    private int codeOf(int keyCode) {
        for (int i = 0; i < SKILL_KEYS.length; i++) {
            if (keyCode == SKILL_KEYS[i]) {
                return Data.keyCodes[i];
            }
        }
        // Key codes -6 and -7 are taken as the left and right soft keys, before falling back to
        // game actions.
        if (keyCode == -6) {
            return 4096;
        }
        if (keyCode == -7) {
            return 8192;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16384;
        }
        // A key that maps to nothing gives 0, which sets no bits.
        return 0;
    }

    protected void pointerPressed(int x, int y) {
        TouchInput.handleTouch(x, y);
    }

    protected void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Under a message, the screen it came over is painted first and the box drawn on top.
        switch (screenId == 14 ? DialogBox.back : screenId) {
            case 1:
                paintTitle(g);
                break;
            case 3:
                paintField(g);
                break;
            case 10:
                GameMenu.draw(g);
                break;
            case 8:
                g.setColor(0);
                g.fillRect(0, 0, WIDTH, HEIGHT);
                g.setColor(0xff4040);
                g.drawString("游戏结束", WIDTH / 2, HEIGHT / 2, Graphics.HCENTER | Graphics.BASELINE);
                break;
        }
        if (screenId == 14) {
            DialogBox.draw(g);
        }
    }

    private static void paintTitle(Graphics g) {
        g.setColor(0x102040);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        if (subState == 2) {
            // the two answers and the soft keys stand where TouchInput's zones 5, 6, 0 and 1 are
            g.setColor(0xffffff);
            g.drawString("开启声音?", WIDTH / 2, 140, Graphics.HCENTER | Graphics.BASELINE);
            box(g, 70, 160, 100, 22, selectedTab == 0);
            g.drawString("开", WIDTH / 2, 176, Graphics.HCENTER | Graphics.BASELINE);
            box(g, 70, 182, 100, 22, selectedTab == 1);
            g.drawString("关", WIDTH / 2, 198, Graphics.HCENTER | Graphics.BASELINE);
            softKeys(g, "确定", "关闭");
            return;
        }
        String[] options = { "新游戏", "继续游戏" };
        for (int i = 0; i < 2; i++) {
            // the two options stand where TouchInput's zones 7 and 8 are
            int y = i == 0 ? 103 : 170;
            box(g, 48, y, 145, 51, Selection.mode == i + 1);
            g.drawString(options[i], WIDTH / 2, y + 32, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    /** A framed box, filled brighter when it is chosen; leaves the colour for its text. */
    static void box(Graphics g, int x, int y, int w, int h, boolean chosen) {
        g.setColor(chosen ? 0x4060c0 : 0x203050);
        g.fillRect(x, y, w, h);
        g.setColor(0xffffff);
        g.drawRect(x, y, w, h);
    }

    private static void paintField(Graphics g) {
        int size = Scale.instance.size;
        // Drawing starts at the tile edge at or before the offset, so tiles cut by the screen edge
        // still show: offsetY 37 with size 16 starts at 32, drawn at -5.
        for (int y = offsetY / size * size; y < offsetY + HEIGHT; y += size) {
            for (int x = offsetX / size * size; x < offsetX + WIDTH; x += size) {
                // Tile 0 is open ground, the same test isAligned uses for walking.
                g.setColor(Scale.tileAt((short) x, (short) y) == 0 ? 0x3c6e32 : 0x5a5a5a);
                g.fillRect(x - offsetX, y - offsetY, size, size);
            }
        }
        // Walking the list backwards draws the smallest y first, so actors lower on the screen
        // cover those above them.
        for (int i = sortedCount - 1; i >= 0; i--) {
            actors[sortedIds[i]].render(g, offsetX, offsetY);
        }
        effects.draw(g, offsetX, offsetY);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        bars(g, 2, player, "主角");
        bars(g, 122, player.partner, "伙伴");
        for (int i = 0; i < 6; i++) {
            short[] r = Layout.rect(17, 16 + i);
            // Button i shows the skill that keySkills[i] selects; it is lit when that skill's
            // stats[5] is 0 and its stats[2] is above 0.
            SkillUnit skill = player.skills[player.keySkills[i]];
            box(g, r[0], r[1], r[2], r[3], skill.stats[5] == 0 && skill.stats[2] > 0);
            g.drawString(String.valueOf(i + 1), r[0] + r[2] / 2, r[1] + r[3] - 4, Graphics.HCENTER | Graphics.BASELINE);
        }
        softKeys(g, "菜单", null);
    }

    /** The soft keys' labels in the corners where TouchInput's zones 0 and 1 are. */
    static void softKeys(Graphics g, String left, String right) {
        String[] labels = { left, right };
        for (int i = 0; i < 2; i++) {
            if (labels[i] != null) {
                // The left label sits at x 0 and the right at x 210, each 30 wide, so the right
                // one ends at the screen edge.
                box(g, i * 210, 302, 30, 18, false);
                g.drawString(labels[i], i * 210 + 15, 318, Graphics.HCENTER | Graphics.BASELINE);
            }
        }
    }

    /** An actor's name, level, and HP and MP as bars. */
    private static void bars(Graphics g, int x, Actor actor, String name) {
        g.setColor(0xffffff);
        g.drawString(name + " Lv" + actor.stats[12], x, 14, Graphics.LEFT | Graphics.BASELINE);
        for (int i = 0; i < 2; i++) {
            g.setColor(0x202020);
            g.fillRect(x, 17 + i * 6, 100, 4);
            g.setColor(i == 0 ? 0xe03030 : 0x3060e0);
            // The fill is in proportion to current over maximum, 30 of 120 HP giving 25 pixels;
            // Math.max keeps a maximum of 0 from dividing by zero.
            g.fillRect(x, 17 + i * 6, 100 * actor.stats[i * 2] / Math.max(1, actor.stats[i * 2 + 1]), 4);
        }
    }
}
