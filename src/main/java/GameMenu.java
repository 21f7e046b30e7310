/*
 * Runs the in-game menu from key bits and taps, and draws it each frame. open resets the selection
 * to the first panel and switches to screen 10. update reads one frame's keys and, outside the
 * panel bar, dispatches on panel * 10 + mode, so each level of each panel is a numbered case. draw
 * reads the same static cursors and modes, so it shows whatever state the last update left. Panel
 * contents come from the player: setState loads the item list or the skill count when a panel is
 * chosen, item use reloads the list, and label draws every box with its markup-coloured text.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The game menu (screen 10). idTable[levelIndex] is the menu showing; menu 0 lists the panels of
 * menuTable[0] (1 status, 2 items, 13 skills, 16 system) and shows the one chosen. mode 0 moves
 * among the panels, 1 and on go into the panel showing. Fire and the left soft key confirm, the
 * right soft key steps back and, from mode 0, out to the field.
 */
public final class GameMenu {
    private static final String[] PANELS = { "状态", "物品", "技能", "系统" };
    private static final String[] CATEGORIES = { "药品", "装备" };
    private static final String[] ITEM_ACTIONS = { "给伙伴", "使用", "取消" };
    private static final String[] SKILL_ACTIONS = { "加点", "按键", "取消" };

    /**
     * While true, update spends the next keys on the return-to-title prompt that draw shows,
     * whatever the panel or mode.
     */
    public static boolean confirmReturn;
    public static short[] idTable = { 0 };
    public static int levelIndex;
    /**
     * These panel ids are the tens of update's switch key, so a new id needs its own cases there
     * and in draw.
     */
    public static short[][] menuTable = { { 1, 2, 13, 16 } };
    public static boolean[] locked = new boolean[4];
    /**
     * The category each item tab lists: tab 0 reads category 1, where the hero's starting potions
     * sit (ids 106 and 107), and tab 1 reads category 0.
     */
    public static short[] categoryIds = { 1, 0 };
    public static Item[] itemList = new Item[0];
    public static Item[][] equipGrid = { new Item[0], new Item[0] };
    /**
     * cursor picks the panel; cursor2 is each panel's first choice (hero or partner, item tab,
     * skill, system entry); cursorRow is the second (item row or skill popup entry).
     */
    public static int cursor;
    public static int cursor2;
    public static int cursorRow;
    public static int cursorCol;
    /**
     * 0 is the panel bar, and each higher mode is one level deeper; draw picks highlights and
     * popups by it.
     */
    public static int mode;
    public static int actionIndex;
    public static int actionMode;
    public static int buttonIndex;
    public static int popupButton;
    public static int slotIndex;
    public static int nameIndex;
    public static int kind;
    public static int skillCount;
    public static int namesCount;
    public static boolean busy;
    public static boolean dirty;
    static int panel;
    static int page;
    static int pages;

    /**
     * Pairs cursor 0 with menuTable[0][0], so the highlighted panel button and the panel shown
     * agree.
     */
    static void open() {
        levelIndex = 0;
        cursor = 0;
        mode = 0;
        setState(menuTable[0][0]);
        Game.screenId = 10;
    }

    /** Shows a panel of menu 0. */
    public static void setState(short state) {
        panel = state;
        // Clears choices left by another panel; without this, a cursorRow of 5 from the item rows
        // would point past a three-entry popup.
        cursor2 = cursorRow = actionIndex = buttonIndex = 0;
        confirmReturn = false;
        // Tab 0 is loaded to match the cleared cursor2; the skill count bounds the skill cursor
        // and draw's skill loop.
        if (state == 2) {
            loadItems(0);
        } else if (state == 13) {
            skillCount = Game.player.skills.length;
        }
    }

    public static void loadItems(int tab) {
        // The list is a fresh array of what itemMap holds now, so callers reload it after counts
        // change.
        itemList = ItemLoader.load(categoryIds[tab], Game.player);
    }

    public static void initPaging(int count, byte perPage, boolean reset) {
        // Rounds up: 13 entries at 6 a page give (13 + 5) / 6 = 3 pages, and 0 entries give 0.
        pages = (count + perPage - 1) / perPage;
        if (reset) {
            page = 0;
        }
    }

    /** Menus with no rectangles of their own: a tap on an entry picks it, a second confirms. */
    public static void handleTouch(int x, int y) {
        // Rectangles are numbered from 1, and the first with a negative width [2] ends the list. A
        // tap on rectangle 3 while cursor is 0 moves cursor to 2; a second tap on it presses
        // 16384, the bit update reads as confirm.
        for (int i = 1; Layout.rect(idTable[levelIndex], i)[2] >= 0; i++) {
            if (TouchInput.hitsZone(x, y, Layout.rect(idTable[levelIndex], i))) {
                if (cursor != i - 1) {
                    cursor = i - 1;
                } else {
                    KeyInput.press(16384);
                }
                // Only the first rectangle hit counts.
                return;
            }
        }
    }

    /** Up (1) and left (4) step back by one, down (2) and right (8) on, within 0 to count - 1. */
    private static int step(int keys, int value, int count) {
        // There is no wrapping: value 3 of count 4 with key 8 stays 3. With both directions set,
        // the step back wins; a count of 0 leaves value 0.
        if ((keys & (1 | 4)) != 0 && value > 0) {
            return value - 1;
        }
        if ((keys & (2 | 8)) != 0 && value < count - 1) {
            return value + 1;
        }
        return value;
    }

    static void update(int keys) {
        // A frame with no keys leaves every mode and the prompt as they are.
        if (keys == 0) {
            return;
        }
        // Bit 4096 is merged into the fire bit so the two confirm alike.
        if ((keys & 4096) != 0) {
            keys |= 16384;
        }
        boolean ok = (keys & 16384) != 0;
        boolean back = (keys & 8192) != 0;
        // The prompt takes the first key of any kind; only a confirm leaves for the title, and any
        // other key just closes it.
        if (confirmReturn) {
            confirmReturn = false;
            if (ok) {
                Game.toTitle();
            }
            return;
        }
        // Moving along the bar switches the panel at once, so its content shows before it is
        // entered; back leaves for screen 3.
        if (mode == 0) {
            if (back) {
                Game.screenId = 3;
            } else if (ok) {
                mode = 1;
            } else if (step(keys, cursor, 4) != cursor) {
                cursor = step(keys, cursor, 4);
                setState(menuTable[0][cursor]);
            }
            return;
        }
        Hero hero = Game.player;
        // The items panel (2) in mode 3 gives case 23; any pair without a case does nothing.
        switch (panel * 10 + mode) {
            case 11:
                // Only back leaves the status panel; a confirm stays on the hero (0) or partner
                // (1).
                cursor2 = step(keys, cursor2, 2);
                mode = back ? 0 : 1;
                return;
            case 21:
                // Only left and right change tab and reload it. Down or confirm goes into the rows
                // only when the tab has items, so an empty tab stays at mode 1. cursorRow returns
                // to 0 on every key, so the rows open at the top.
                if ((keys & (4 | 8)) != 0) {
                    cursor2 = step(keys, cursor2, categoryIds.length);
                    loadItems(cursor2);
                }
                mode = back ? 0 : (ok || (keys & 2) != 0) && itemList.length > 0 ? 2 : 1;
                cursorRow = 0;
                return;
            case 22:
                // a tap can choose a row that holds no item
                if (cursorRow >= itemList.length) {
                    mode = 1;
                    return;
                }
                // The row before stepping decides the exit: up on row 0, which cannot step, goes
                // back to the tabs.
                int row = cursorRow;
                cursorRow = step(keys, cursorRow, itemList.length);
                mode = back || (keys & 1) != 0 && row == 0 ? 1 : ok ? 3 : 2;
                // Reset so each popup opens on its first action.
                actionIndex = 0;
                return;
            case 23:
                actionIndex = step(keys, actionIndex, 3);
                if (ok && actionIndex < 2) {
                    Item item = itemList[cursorRow];
                    // Action 0 gives the item to the partner, 1 uses it on the hero, and 2
                    // (cancel) calls nothing.
                    if (actionIndex == 0 ? hero.partner.useItem(item) : hero.useItem(item)) {
                        // A use can change counts or drop the entry, so the list is rebuilt and
                        // cursorRow clamped: a list shrinking from 3 to 2 moves row 2 to 1, and an
                        // empty list gives max(0, min(2, -1)) = 0.
                        loadItems(cursor2);
                        cursorRow = Math.max(0, Math.min(cursorRow, itemList.length - 1));
                    }
                }
                // Back or a confirm closes the popup, to the rows if items are left and to the
                // tabs if not.
                mode = back || ok ? (itemList.length > 0 ? 2 : 1) : 3;
                return;
            case 131:
                cursor2 = step(keys, cursor2, skillCount);
                // cursorRow is reset so the skill popup opens on its first entry.
                mode = back ? 0 : ok ? 2 : 1;
                cursorRow = 0;
                return;
            case 132:
                cursorRow = step(keys, cursorRow, 3);
                // Entry 2 closes the popup, entry 1 opens the six-button choice at mode 4, and
                // entry 0 spends a point below.
                mode = back || ok && cursorRow == 2 ? 1 : ok && cursorRow == 1 ? 4 : 2;
                if (ok && cursorRow == 0) {
                    // the skills come three to a tier
                    SkillUnit skill = hero.skills[cursor2];
                    // addPoint's result picks the message shown; skill 7 passes tier 7 / 3 = 2.
                    DialogBox.show(skill.messages[skill.addPoint((byte) (cursor2 / 3))]);
                    // Overrides the mode set above, so adding a point always closes the popup.
                    mode = 1;
                }
                return;
            case 134:
                // buttonIndex is not cleared on entering this choice, so it starts on the button
                // last picked.
                buttonIndex = step(keys, buttonIndex, 6);
                if (ok) {
                    // Hero.update reads keySkills when a skill button is pressed, so the binding
                    // acts at once.
                    hero.keySkills[buttonIndex] = (byte) cursor2;
                }
                mode = back || ok ? 1 : 4;
                return;
            case 161:
                // A confirm keeps mode 1, so several entries can be used in turn.
                cursor2 = step(keys, cursor2, 4);
                mode = back ? 0 : 1;
                if (ok) {
                    switch (cursor2) {
                        case 0:
                            Game.saveGame();
                            break;
                        case 1:
                            // Each toggle goes between 0 and 100: any positive volume turns off,
                            // and 0 turns on at 100.
                            SoundManager.setSoundVolume((byte) (SoundManager._soundVolume > 0 ? 0 : 100));
                            break;
                        case 2:
                            SoundManager.setMusicVolume((byte) (SoundManager._musicVolume > 0 ? 0 : 100));
                            break;
                        case 3:
                            // The next key is answered by the prompt check at the top of update.
                            confirmReturn = true;
                            break;
                    }
                }
                return;
        }
    }

    static void draw(Graphics g) {
        g.setColor(0x101828);
        g.fillRect(0, 0, Game.WIDTH, Game.HEIGHT);
        // The panel bar stays drawn, with cursor highlighted, at every mode.
        for (int i = 0; i < 4; i++) {
            label(g, Layout.rect(0, i + 1), PANELS[i], cursor == i);
        }
        Hero hero = Game.player;
        switch (panel) {
            case 1:
                label(g, Layout.rect(1, 38), "主角", cursor2 == 0);
                label(g, Layout.rect(1, 39), "伙伴", cursor2 == 1);
                Actor actor = cursor2 == 0 ? (Actor) hero : hero.partner;
                String[] names = { "等级", "生命", "魔法", "攻击", "防御", "魔攻", "魔防", "暴击", "闪避", "命中" };
                String[] values = { String.valueOf(actor.stats[12]), actor.stats[0] + "/" + actor.stats[1],
                        actor.stats[2] + "/" + actor.stats[3], "", "", "", "", "", "", "" };
                // Level, HP and MP come first, and HP and MP take two stats each, so entry i reads
                // stats[i + 1]. Attack is stats[4] and critical stats[8], the values strike uses.
                for (int i = 3; i < values.length; i++) {
                    values[i] = String.valueOf(actor.stats[i + 1]);
                }
                for (int i = 0; i < names.length; i++) {
                    // Rows are 18 pixels apart from y 76; the line after them sits at 76 + 10 * 18
                    // = 256.
                    g.drawString(names[i] + "  " + values[i], 30, 76 + i * 18, Graphics.LEFT | Graphics.BASELINE);
                }
                g.drawString(cursor2 == 0 ? "经验 " + hero.expTotal + "   技能点 " + hero.skillPoints
                        : "经验 " + hero.partner.expAccum + "/" + hero.partner.expNeeded, 30, 76 + 10 * 18, Graphics.LEFT | Graphics.BASELINE);
                break;
            case 2:
                for (int i = 0; i < categoryIds.length; i++) {
                    label(g, Layout.rect(2, i + 19), CATEGORIES[i], cursor2 == i);
                }
                for (int i = 0; i < itemList.length; i++) {
                    Item item = itemList[i];
                    // Rows are highlighted only once the list is entered (mode 2) or its popup is
                    // open (mode 3).
                    label(g, Layout.rect(2, i + 23), item.name + " x" + item.count, mode >= 2 && cursorRow == i);
                }
                if (mode == 3) {
                    // The popup sits at its row, lifted 16 pixels for each full six rows: row 7
                    // gives 7 / 6 << 4 = 16.
                    popup(g, 11, Layout.posX(2, 23 + cursorRow), Layout.posY(2, 23 + cursorRow) - (cursorRow / 6 << 4), ITEM_ACTIONS, actionIndex);
                }
                break;
            case 13:
                for (int i = 0; i < skillCount; i++) {
                    // The chosen skill stays highlighted from mode 1 on, including while its popup
                    // or the button choice shows.
                    label(g, Layout.rect(13, i + 24), hero.skills[i].describe(true), mode >= 1 && cursor2 == i);
                }
                g.drawString("技能点 " + hero.skillPoints, 120, 210, Graphics.HCENTER | Graphics.BASELINE);
                if (mode == 2) {
                    popup(g, 14, Layout.posX(13, 24 + cursor2), Layout.posY(13, 24 + cursor2), SKILL_ACTIONS, cursorRow);
                }
                // The six button boxes show only at mode 4, labelled 1 to 6 against buttonIndex 0
                // to 5.
                for (int i = 0; mode == 4 && i < 6; i++) {
                    label(g, Layout.rect(17, 16 + i), String.valueOf(i + 1), buttonIndex == i);
                }
                break;
            case 16:
                String[] entries = { "保存", "声音 " + (SoundManager._soundVolume > 0 ? "开" : "关"),
                        "音乐 " + (SoundManager._musicVolume > 0 ? "开" : "关"), "返回标题" };
                for (int i = 0; i < entries.length; i++) {
                    label(g, Layout.rect(16, i + 5), entries[i], mode == 1 && cursor2 == i);
                }
                // The prompt replaces the soft key labels, so it returns before the default ones
                // are drawn.
                if (confirmReturn) {
                    g.setColor(0xffffff);
                    g.drawString("返回标题?", 120, 230, Graphics.HCENTER | Graphics.BASELINE);
                    Game.softKeys(g, "是", "否");
                    return;
                }
                break;
        }
        Game.softKeys(g, "确定", "返回");
    }

    /** A box with its text; a part of the text marked [C=2]...[/C] is drawn yellow. */
    private static void label(Graphics g, short[] r, String text, boolean chosen) {
        Game.box(g, r[0], r[1], r[2], r[3], chosen);
        // Tags are removed only to measure the width for centring: "[C=2]Fire[/C] x2" measures as
        // "Fire x2".
        String plain = text;
        for (int at; (at = plain.indexOf('[')) >= 0; ) {
            plain = plain.substring(0, at) + plain.substring(plain.indexOf(']', at) + 1);
        }
        int x = r[0] + (r[2] - g.getFont().stringWidth(plain)) / 2;
        // The text is walked as tags and runs. A tag sets the colour: [C=2] gives yellow, and any
        // other tag, such as [/C], gives white. Each run is drawn at x, x moves on by its width,
        // and the baseline sits 4 pixels above the box's bottom.
        for (int i = 0, end; i < text.length(); i = end) {
            if (text.startsWith("[", i)) {
                g.setColor(text.startsWith("[C=2]", i) ? 0xffd000 : 0xffffff);
                end = text.indexOf(']', i) + 1;
            } else {
                end = text.indexOf('[', i) < 0 ? text.length() : text.indexOf('[', i);
                g.drawString(text.substring(i, end), x, r[1] + r[3] - 4, Graphics.LEFT | Graphics.BASELINE);
                x += g.getFont().stringWidth(text.substring(i, end));
            }
        }
    }

    /** A menu's popup entries 2 and on, placed at (x, y) as TouchInput reads them. */
    private static void popup(Graphics g, int menu, int x, int y, String[] texts, int chosen) {
        for (int i = 0; i < texts.length; i++) {
            // The entry rectangles are offsets from (x, y); text i takes rectangle i + 2.
            short[] r = Layout.rect(menu, i + 2);
            label(g, new short[] { (short) (x + r[0]), (short) (y + r[1]), r[2], r[3] }, texts[i], chosen == i);
        }
    }
}
