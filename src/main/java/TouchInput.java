/**
 * Turns a touch point into key codes for KeyInput.press, or into direct writes to GameMenu fields
 * and Game.player.optionIndex. handleTouch checks an open dialog first, then a running animation,
 * and only then dispatches on Game.screenId, Game.subState, the active GameMenu page and
 * GameMenu.mode. Hit tests use hitsZone against the constant touchZones table, rectangles from
 * Layout, or rectangles built inline. Many branches return at the first hit, but some keep testing
 * after a press or a state change. The class holds no state of its own beyond the constant table;
 * it reads and writes static fields of Game, GameMenu and Selection.
 */
public abstract class TouchInput {

    // Fixed touch rectangles as {x, y, width, height}
    private static final short[][] touchZones = {
        {0, 302, 30, 18},
        {210, 302, 30, 18},
        {81, 248, 77, 72},
        {0, 248, 80, 72},
        {159, 248, 100, 72},
        {70, 160, 100, 22},
        {70, 182, 100, 22},
        {48, 103, 145, 51},
        {48, 170, 145, 51}
    };

    /**
     * Tests the point against zone {x, y, width, height} with inclusive edges on all four sides,
     * so a zone covers width + 1 columns and height + 1 rows. For touchZones[0] = {0, 302, 30,
     * 18}, x from 0 to 30 and y from 302 to 320 hit, and x = 31 misses. Only the first four
     * elements are read, so the array needs at least four. The short values are promoted to int
     * before adding, so the sums cannot overflow.
     */
    public static boolean hitsZone(int touchX, int touchY, short[] zone) {
        if (touchX < zone[0] || touchX > zone[0] + zone[2] || touchY < zone[1] || touchY > zone[1] + zone[3]) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs one touch through a fixed priority: the dialog, then the animation, then the current
     * screen. Each outcome is a KeyInput.press call, a direct write to menu state, or nothing.
     * Coordinates are screen pixels. Only screen 3 turns them into world coordinates, by adding
     * Game.offsetX and Game.offsetY.
     */
    public static void handleTouch(int touchX, int touchY) {
        // While Game.dialogOpen is set, every touch ends here. Only touchZones[1] = {210, 302, 30,
        // 18} produces code 8192. Anything else is dropped, so the screen handlers below never see
        // it.
        if (Game.dialogOpen) {
            if (hitsZone(touchX, touchY, touchZones[1])) {
                KeyInput.press(8192);
                return;
            }
            return;
        }
        // An animation blocks the screen handlers only when animPhase is positive and an animation
        // object exists. Phase 1 turns any touch into 16384. Phase 2 listens only in a strip along
        // the panel bottom. Any other positive phase swallows the touch.
        if (Game.animPhase > 0 && Game.animation != null) {
            if (Game.animPhase == 1) {
                KeyInput.press(16384);
                return;
            }
            // The strip lies strictly between the panel bottom minus 30 and the panel bottom. With
            // panel[1] = 200 and panel[3] = 100, touchY from 271 to 299 qualifies. There, x below
            // 40 gives 4096, x above 200 gives 8192, and the middle does nothing.
            if (Game.animPhase == 2 && touchY < Game.panel[1] + Game.panel[3] && touchY > Game.panel[1] + Game.panel[3] - 30) {
                if (touchX < 40) {
                    KeyInput.press(4096);
                    return;
                }
                if (touchX > 200) {
                    KeyInput.press(8192);
                    return;
                }
                return;
            }
            return;
        }
        int state;
        // Screens with no case here, and screen 4, ignore the touch.
        switch (Game.screenId) {
            case 1: {
                // Screen 1 dispatches further on Game.subState. The negative values -1 and -2 are
                // handled as well as the listed positive ones.
                state = Game.subState;
                int x = touchX;
                int y = touchY;
                switch (state) {
                    case 0:
                        // Zone 7 covers y 103 to 154 and zone 8 covers y 170 to 221, both at x 48
                        // to 193. A touch at y 155 to 169 falls between them and matches neither.
                        // Each zone presses 16384 when Selection.mode already equals its number (1
                        // or 2), and otherwise presses 1 or 2.
                        if (hitsZone(x, y, touchZones[7])) {
                            if (Selection.mode == 1) {
                                KeyInput.press(16384);
                                return;
                            } else {
                                KeyInput.press(1);
                                return;
                            }
                        } else if (hitsZone(x, y, touchZones[8])) {
                            if (Selection.mode == 2) {
                                KeyInput.press(16384);
                                return;
                            } else {
                                KeyInput.press(2);
                                return;
                            }
                        }
                        // A touch in the top-left corner, with y under 14 and x under 72, gives
                        // code 16. It is tested only after zones 7 and 8 miss, and those zones
                        // start lower, at y 103.
                        if (y < 14 && x < 72) {
                            KeyInput.press(16);
                            return;
                        }
                        return;
                    case 2:
                        // Zones 5 and 6 share x 70 to 170 and meet at y = 182, which lies inside
                        // both. Zone 5 is tested first, so y = 182 counts for zone 5. The zone
                        // matching Game.selectedTab gives 16384, and the other gives 1 or 2.
                        if (hitsZone(x, y, touchZones[5])) {
                            if (Game.selectedTab == 0) {
                                KeyInput.press(16384);
                                return;
                            } else {
                                KeyInput.press(1);
                                return;
                            }
                        } else if (hitsZone(x, y, touchZones[6])) {
                            if (Game.selectedTab == 1) {
                                KeyInput.press(16384);
                                return;
                            } else {
                                KeyInput.press(2);
                                return;
                            }
                        } else if (hitsZone(x, y, touchZones[0])) {
                            KeyInput.press(4096);
                            return;
                        } else if (hitsZone(x, y, touchZones[1])) {
                            KeyInput.press(8192);
                            return;
                        }
                        return;
                    case 4:
                        // SubState 4 uses Layout group 8, entries 6 and 7, instead of the fixed
                        // corner zones. The two targets are wherever Layout places them.
                        if (hitsZone(x, y, Layout.rect(8, 6))) {
                            KeyInput.press(4096);
                            return;
                        }
                        if (hitsZone(x, y, Layout.rect(8, 7))) {
                            KeyInput.press(8192);
                            return;
                        }
                        return;
                    case 5:
                        // The corner zones span y 302 to 320: zone 0 covers x 0 to 30 and zone 1
                        // covers x 210 to 240. Here, as on the other screens that use them, they
                        // map to 4096 and 8192.
                        if (hitsZone(x, y, touchZones[0])) {
                            KeyInput.press(4096);
                            return;
                        } else if (hitsZone(x, y, touchZones[1])) {
                            KeyInput.press(8192);
                            return;
                        }
                        return;
                    case 6:
                    case 7:
                        // SubStates 6 and 7 share this code. Zone 1 is tested first and gives
                        // 8192. After that come two 44-pixel-wide buttons just below the board,
                        // one at each side.
                        if (hitsZone(x, y, touchZones[1])) {
                            KeyInput.press(8192);
                            return;
                        }
                        // All bounds here are strict, unlike hitsZone. Take board = {10, 20, 200,
                        // 150}: the bottom is at 170, so y from 181 to 197 qualifies. The right
                        // button is x 166 to 209 and gives 8; the left button is x 11 to 54 and
                        // gives 4.
                        if (x < Game.board[0] + Game.board[2] && x > Game.board[0] + Game.board[2] - 45 && y > Game.board[1] + Game.board[3] + 10 && y < Game.board[1] + Game.board[3] + 28) {
                            KeyInput.press(8);
                            return;
                        } else if (x < Game.board[0] + 45 && x > Game.board[0] && y > Game.board[1] + Game.board[3] + 10 && y < Game.board[1] + Game.board[3] + 28) {
                            KeyInput.press(4);
                            return;
                        }
                        return;
                    case 8:
                        if (hitsZone(x, y, touchZones[0])) {
                            KeyInput.press(4096);
                            return;
                        } else if (hitsZone(x, y, touchZones[1])) {
                            KeyInput.press(8192);
                            return;
                        }
                        return;
                    case -2:
                        // SubState -2 turns any touch into 16384, wherever it lands.
                        KeyInput.press(16384);
                        return;
                    case -1:
                        // SubState -1 splits the band y 248 to 320 into three adjacent zones. Zone
                        // 3 is x 0 to 80 and gives 1. Zone 2 is x 81 to 158 and gives 16384. Zone
                        // 4 is x 159 to 259 and gives 2.
                        if (hitsZone(x, y, touchZones[2])) {
                            KeyInput.press(16384);
                            return;
                        } else if (hitsZone(x, y, touchZones[3])) {
                            KeyInput.press(1);
                            return;
                        } else if (hitsZone(x, y, touchZones[4])) {
                            KeyInput.press(2);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
            case 3: {
                // Screen 3 tests its targets in this order: the six Layout group 17 entries 16 to
                // 21, then entry 5, the two corner zones, the player's box, and finally a
                // direction from the player. The first hit wins. Button i sends Data.keyCodes[i],
                // so that array needs at least six entries.
                for (byte i = 0; i < 6; i++) {
                    if (hitsZone(touchX, touchY, Layout.rect(17, i + 16))) {
                        KeyInput.press(Data.keyCodes[i]);
                        return;
                    }
                }
                if (hitsZone(touchX, touchY, Layout.rect(17, 5))) {
                    KeyInput.press(16);
                    return;
                }
                if (hitsZone(touchX, touchY, touchZones[0])) {
                    KeyInput.press(4096);
                    return;
                }
                if (hitsZone(touchX, touchY, touchZones[1])) {
                    KeyInput.press(8192);
                    return;
                }
                // The world point is the screen point shifted by the camera offset. With offsetX =
                // 100 and touchX = 40, worldX is 140. The box test below needs world coordinates
                // because getBox holds them.
                int worldX = Game.offsetX + touchX;
                int worldY = Game.offsetY + touchY;
                // getBox() holds {left, top, right, bottom} in world coordinates
                short[] cursorZone = Game.player.getBox();
                // Like hitsZone, this test includes the box edges, but it compares against right
                // and bottom directly instead of adding a width and height.
                boolean isOnCursor = worldX >= cursorZone[0] && worldX <= cursorZone[2] && worldY >= cursorZone[1] && worldY <= cursorZone[3];
                if (isOnCursor) {
                    KeyInput.press(16384);
                    return;
                }
                // The direction is taken from the anchor point in attrs[8] and attrs[9] to the
                // touched world point. The results 0 to 3 map to the four movement codes. Any
                // other result is ignored.
                switch (Actor.direction(Game.offsetX + touchX - Game.player.attrs[8], Game.offsetY + touchY - Game.player.attrs[9])) {
                    case 0:
                        KeyInput.press(4);
                        return;
                    case 1:
                        KeyInput.press(8);
                        return;
                    case 2:
                        KeyInput.press(1);
                        return;
                    case 3:
                        KeyInput.press(2);
                        return;
                    default:
                        return;
                }
            }
            case 4:
                // Screen 4 ignores touch completely.
                return;
            case 8:
                // Screen 8 turns any touch into 16384.
                KeyInput.press(16384);
                return;
            case 10: {
                // While GameMenu.confirmReturn is set, the menu page is skipped. Only the two
                // corner zones respond, with 4096 and 8192.
                if (GameMenu.confirmReturn) {
                    if (hitsZone(touchX, touchY, touchZones[0])) {
                        KeyInput.press(4096);
                        return;
                    }
                    if (hitsZone(touchX, touchY, touchZones[1])) {
                        KeyInput.press(8192);
                        return;
                    }
                    return;
                }
                int y = touchY;
                int x = touchX;
                // The active page comes from GameMenu.idTable at levelIndex. Each case tests its
                // own Layout group, and GameMenu.mode picks which part of the page takes the
                // touch.
                switch (GameMenu.idTable[GameMenu.levelIndex]) {
                    case 0:
                        // On page 0, Layout group 1 entries 23 and 29 give 8192 and 4096. They are
                        // tested before the entry list, so they win any overlap with it.
                        if (hitsZone(x, y, Layout.rect(1, 23))) {
                            KeyInput.press(8192);
                            return;
                        } else if (hitsZone(x, y, Layout.rect(1, 29))) {
                            KeyInput.press(4096);
                            return;
                        }
                        // Only entries that are not locked respond to touch. A newly
                        // chosen entry moves the cursor, switches state to that entry's menu id
                        // and resets mode to 0, all in one tap.
                        for (byte i = 0; i < GameMenu.menuTable[0].length; i++) {
                            // locked must be at least as long as menuTable[0], since both are
                            // indexed by i. Entry i sits at Layout group 0 entry i + 1.
                            if (!GameMenu.locked[i] && hitsZone(x, y, Layout.rect(0, i + 1))) {
                                if (GameMenu.cursor != i) {
                                    GameMenu.cursor = i;
                                    GameMenu.setState((short) GameMenu.menuTable[0][GameMenu.cursor]);
                                    GameMenu.mode = 0;
                                    return;
                                } else if (GameMenu.mode == 0) {
                                    KeyInput.press(16384);
                                    return;
                                } else {
                                    return;
                                }
                            }
                        }
                        // No entry was hit, so the touch goes to the panel of the current entry.
                        // The panel is chosen by the entry's id in menuTable[0][cursor].
                        switch (GameMenu.menuTable[0][GameMenu.cursor]) {
                            case 1:
                                // Id 1 offers five Layout group 1 entries, 38 to 42. A hit sets
                                // mode 1 and either moves cursor2 or, on the entry already at
                                // cursor2, presses 16384. The loop does not return on a hit and
                                // tests all five entries.
                                for (byte i = 0; i < 5; i++) {
                                    if (hitsZone(x, y, Layout.rect(1, i + 38))) {
                                        if (GameMenu.mode != 1) {
                                            GameMenu.mode = 1;
                                        }
                                        if (GameMenu.cursor2 != i) {
                                            GameMenu.cursor2 = i;
                                        } else {
                                            KeyInput.press(16384);
                                        }
                                    }
                                }
                                return;
                            case 2:
                                // Id 2 branches on GameMenu.mode. Modes 0, 1, 2 and 5 share the
                                // row and tab handling. Modes 3 and 6 test offset frames, mode 4
                                // is a row of seven entries, and modes 7 and 8 a nested picker.
                                // Other modes ignore the touch.
                                switch (GameMenu.mode) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 5:
                                        // Rows are Layout group 2 entries 23 to 40. A new row sets
                                        // cursorRow and mode 2. The current row outside mode 2
                                        // only sets mode 2. The current row in mode 2 presses
                                        // 16384. So from mode 1, getting to 16384 takes two taps
                                        // whether or not the row was already at cursorRow.
                                        for (byte i = 0; i < 18; i++) {
                                            if (hitsZone(x, y, Layout.rect(2, i + 23))) {
                                                if (GameMenu.cursorRow != i) {
                                                    GameMenu.cursorRow = i;
                                                    if (GameMenu.mode != 2) {
                                                        GameMenu.mode = 2;
                                                        return;
                                                    }
                                                    return;
                                                } else if (GameMenu.mode != 2) {
                                                    GameMenu.mode = 2;
                                                    return;
                                                } else {
                                                    KeyInput.press(16384);
                                                    return;
                                                }
                                            }
                                        }
                                        // The category tabs are Layout entries 19 to 22. Changing
                                        // tab reloads itemList for the new category and switches
                                        // to mode 1.
                                        for (byte i = 0; i < 4; i++) {
                                            if (hitsZone(x, y, Layout.rect(2, i + 19))) {
                                                if (GameMenu.cursor2 != i) {
                                                    GameMenu.cursor2 = i;
                                                    // The list is reloaded only when the tab actually
                                                    // changes, using categoryIds[cursor2] and
                                                    // Game.player. Re-tapping the current tab keeps the
                                                    // existing itemList.
                                                    GameMenu.itemList = ItemLoader.load(GameMenu.categoryIds[GameMenu.cursor2], Game.player);
                                                    if (GameMenu.mode != 1) {
                                                        GameMenu.mode = 1;
                                                        return;
                                                    }
                                                    return;
                                                } else if (GameMenu.mode != 1) {
                                                    GameMenu.mode = 1;
                                                    return;
                                                } else {
                                                    KeyInput.press(16384);
                                                    return;
                                                }
                                            }
                                        }
                                        return;
                                    case 3:
                                        // In mode 3 with GameMenu.busy set, only Layout group 27
                                        // entries 3 and 4 respond. The entry 3 branch does not
                                        // return, so entry 4 is still tested for the same point.
                                        if (GameMenu.busy) {
                                            if (hitsZone(x, y, Layout.rect(27, 3))) {
                                                KeyInput.press(4096);
                                            }
                                            if (hitsZone(x, y, Layout.rect(27, 4))) {
                                                KeyInput.press(8192);
                                                return;
                                            }
                                            return;
                                        } else {
                                            // Otherwise, the three action rectangles (group 11
                                            // entries 2 to 4) are relative to the row at group 2
                                            // entry 23 + cursorRow. The touch is shifted into that
                                            // frame before testing.
                                            short listX = Layout.posX(2, 23 + GameMenu.cursorRow);
                                            short listY = Layout.posY(2, 23 + GameMenu.cursorRow);
                                            for (byte i = 0; i < 3; i++) {
                                                // The y shift adds (cursorRow / 6) * 16, written as
                                                // a left shift by 4. For cursorRow 8, the anchor is
                                                // posY(2, 31) and 8 / 6 = 1 adds 16. A touch at
                                                // listY + 20 is then tested as y = 36 in the action
                                                // frame. Rows 0 to 5 add nothing.
                                                if (hitsZone(x - listX, y - listY + (GameMenu.cursorRow / 6 << 4), Layout.rect(11, i + 2))) {
                                                    if (GameMenu.actionIndex != i) {
                                                        GameMenu.actionIndex = i;
                                                        return;
                                                    } else {
                                                        KeyInput.press(16384);
                                                        return;
                                                    }
                                                }
                                            }
                                            return;
                                        }
                                    case 4:
                                        // Mode 4 picks among seven group 2 entries, 15 to 21. A
                                        // new entry moves buttonIndex, and the current one presses
                                        // 16384.
                                        for (byte i = 0; i < 7; i++) {
                                            if (hitsZone(x, y, Layout.rect(2, i + 15))) {
                                                if (GameMenu.buttonIndex != i) {
                                                    GameMenu.buttonIndex = i;
                                                    return;
                                                } else {
                                                    KeyInput.press(16384);
                                                    return;
                                                }
                                            }
                                        }
                                        return;
                                    case 6: {
                                        // The frame is anchored at the entry chosen by popupButton,
                                        // while the hit test offsets the touch and compares it
                                        // with the popup's own rectangles.
                                        short listX = Layout.posX(2, 15 + GameMenu.popupButton);
                                        short listY = Layout.posY(2, 15 + GameMenu.popupButton);
                                        for (byte i = 0; i < 2; i++) {
                                            // There are two actions, group 11 entries 2 and 3. A
                                            // new one sets actionMode, and the current one presses
                                            // 16384.
                                            if (hitsZone(x - listX, y - listY, Layout.rect(11, i + 2))) {
                                                if (GameMenu.actionMode != i) {
                                                    GameMenu.actionMode = i;
                                                    return;
                                                } else {
                                                    KeyInput.press(16384);
                                                    return;
                                                }
                                            }
                                        }
                                        return;
                                    }
                                    case 7:
                                    case 8: {
                                        // Modes 7 and 8 take touches only while cursor2 is 0. With
                                        // any other value, every touch is dropped here.
                                        if (GameMenu.cursor2 != 0) {
                                            return;
                                        }
                                        // The six group 17 entries 16 to 21 are tested first and
                                        // set slotIndex. Only then is the nested two-entry frame
                                        // tested.
                                        for (byte i = 0; i < 6; i++) {
                                            if (hitsZone(x, y, Layout.rect(17, i + 16))) {
                                                if (GameMenu.slotIndex != i) {
                                                    GameMenu.slotIndex = i;
                                                    return;
                                                } else {
                                                    KeyInput.press(16384);
                                                    return;
                                                }
                                            }
                                        }
                                        // The frame origin is the sum of two layouts: group 2
                                        // entry 26 + cursorRow, plus the group 9 offset at entry 3
                                        // + actionIndex. The cast back to short is needed because
                                        // short plus short yields int in Java.
                                        short listX = (short) (Layout.posX(2, 26 + GameMenu.cursorRow) + Layout.offsetX(9, 3 + GameMenu.actionIndex));
                                        short listY = (short) (Layout.posY(2, 26 + GameMenu.cursorRow) + Layout.offsetY(9, 3 + GameMenu.actionIndex));
                                        for (byte i = 0; i < 2; i++) {
                                            if (hitsZone(x - listX, y - listY, Layout.rect(14, i + 2))) {
                                                if (GameMenu.cursorCol != i) {
                                                    GameMenu.cursorCol = i;
                                                    // The column choice is copied into
                                                    // Game.player.optionIndex so the player sees it
                                                    // straight away.
                                                    Game.player.optionIndex = GameMenu.cursorCol;
                                                    // Choosing a new column also forces mode 7, so a tap
                                                    // in mode 8 moves to mode 7. A tap on the current
                                                    // column presses 16384 and leaves mode unchanged.
                                                    if (GameMenu.mode != 7) {
                                                        GameMenu.mode = 7;
                                                        return;
                                                    }
                                                    return;
                                                } else {
                                                    KeyInput.press(16384);
                                                    return;
                                                }
                                            }
                                        }
                                        return;
                                    }
                                    default:
                                        return;
                                }
                            case 13:
                                // Id 13 branches on mode. Mode 1 goes straight to the skill list
                                // below. Modes 2 and 3 test a frame anchored at group 13 entry 24
                                // + cursor2. Mode 4 tests its own targets and falls through to the
                                // skill list when none hits. Other modes ignore the touch.
                                switch (GameMenu.mode) {
                                    case 1:
                                        break;
                                    case 2: {
                                        // The mode 2 frame is group 14 entries 2 to 5, relative to
                                        // the skill at cursor2. A hit selects cursorRow.
                                        short listX = Layout.posX(13, 24 + GameMenu.cursor2);
                                        short listY = Layout.posY(13, 24 + GameMenu.cursor2);
                                        for (byte i = 0; i < 4; i++) {
                                            if (hitsZone(x - listX, y - listY, Layout.rect(14, i + 2))) {
                                                if (GameMenu.cursorRow != i) {
                                                    GameMenu.cursorRow = i;
                                                    return;
                                                } else {
                                                    KeyInput.press(16384);
                                                    return;
                                                }
                                            }
                                        }
                                        return;
                                    }
                                    case 3: {
                                        short listX = Layout.posX(13, 24 + GameMenu.cursor2);
                                        short listY = Layout.posY(13, 24 + GameMenu.cursor2);
                                        for (byte i = 0; i < 3; i++) {
                                            if (hitsZone(x - listX, y - listY, Layout.rect(14, i + 2))) {
                                                if (GameMenu.actionIndex != i) {
                                                    GameMenu.actionIndex = i;
                                                    // Only actions 0 and 1 are copied to
                                                    // Game.player.optionIndex. Choosing action 2 moves
                                                    // actionIndex but leaves optionIndex at its previous
                                                    // value.
                                                    if (i < 2) {
                                                        Game.player.optionIndex = i;
                                                        return;
                                                    }
                                                    return;
                                                } else {
                                                    KeyInput.press(16384);
                                                    return;
                                                }
                                            }
                                        }
                                        return;
                                    }
                                    case 4: {
                                        // Mode 4 first tests group 17 entries 16 to 21 for
                                        // buttonIndex. It then tests a two-entry frame at group 13
                                        // entry 26 + cursorRow, which sets both actionIndex and
                                        // optionIndex.
                                        for (byte i = 0; i < 6; i++) {
                                            if (hitsZone(x, y, Layout.rect(17, i + 16))) {
                                                if (GameMenu.buttonIndex != i) {
                                                    GameMenu.buttonIndex = i;
                                                    return;
                                                } else {
                                                    KeyInput.press(16384);
                                                    return;
                                                }
                                            }
                                        }
                                        short listX = Layout.posX(13, 26 + GameMenu.cursorRow);
                                        short listY = Layout.posY(13, 26 + GameMenu.cursorRow);
                                        for (byte i = 0; i < 2; i++) {
                                            if (hitsZone(x - listX, y - listY, Layout.rect(14, i + 2))) {
                                                if (GameMenu.actionIndex != i) {
                                                    GameMenu.actionIndex = i;
                                                    Game.player.optionIndex = GameMenu.actionIndex;
                                                    return;
                                                } else {
                                                    KeyInput.press(16384);
                                                    return;
                                                }
                                            }
                                        }
                                        // Leaving the switch hands an unmatched mode 4 touch to
                                        // the skill list.
                                        break;
                                    }
                                    default:
                                        return;
                                }
                                // Only the first skillCount rows respond to touch. If skillCount
                                // is 0 or less, the list ignores all touches.
                                for (byte i = 0; i < GameMenu.skillCount; i++) {
                                    if (hitsZone(x, y, Layout.rect(13, i + 24))) {
                                        if (GameMenu.cursor2 != i) {
                                            GameMenu.cursor2 = i;
                                            return;
                                        } else {
                                            KeyInput.press(16384);
                                            return;
                                        }
                                    }
                                }
                                return;
                            case 16:
                                if (GameMenu.confirmReturn) {
                                    if (hitsZone(x, y, touchZones[0])) {
                                        KeyInput.press(4096);
                                        return;
                                    }
                                    if (hitsZone(x, y, touchZones[1])) {
                                        KeyInput.press(8192);
                                        return;
                                    }
                                    return;
                                }
                                switch (GameMenu.mode) {
                                    case 0:
                                    case 1:
                                        // Modes 0 and 1 use group 16 entries 5 to 11. From mode 0,
                                        // any hit enters mode 1 and sets cursor2 in one tap. In
                                        // mode 1, a new entry moves cursor2 and the current one
                                        // presses 16384.
                                        for (byte i = 0; i < 7; i++) {
                                            if (hitsZone(x, y, Layout.rect(16, i + 5))) {
                                                if (GameMenu.mode != 1) {
                                                    GameMenu.mode = 1;
                                                    GameMenu.cursor2 = i;
                                                    return;
                                                } else if (GameMenu.cursor2 != i) {
                                                    GameMenu.cursor2 = i;
                                                    return;
                                                } else {
                                                    KeyInput.press(16384);
                                                    return;
                                                }
                                            }
                                        }
                                        return;
                                    case 2:
                                        // Mode 2 works the same way over group 3 entries 21 to 28,
                                        // using cursorRow.
                                        for (byte i = 0; i < 8; i++) {
                                            if (hitsZone(x, y, Layout.rect(3, i + 21))) {
                                                if (GameMenu.mode != 2) {
                                                    GameMenu.mode = 2;
                                                    GameMenu.cursorRow = i;
                                                    return;
                                                } else if (GameMenu.cursorRow != i) {
                                                    GameMenu.cursorRow = i;
                                                    return;
                                                } else {
                                                    KeyInput.press(16384);
                                                    return;
                                                }
                                            }
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                    case 19:
                        // Page 19 tests group 19 entries 6 and 7 in every mode, before the
                        // mode-specific targets.
                        if (hitsZone(x, y, Layout.rect(19, 6))) {
                            KeyInput.press(4096);
                            return;
                        }
                        if (hitsZone(x, y, Layout.rect(19, 7))) {
                            KeyInput.press(8192);
                            return;
                        }
                        switch (GameMenu.mode) {
                            case 0:
                                // Mode 0 is a grid of twelve group 19 entries, 9 to 20, that
                                // drives GameMenu.cursor.
                                for (byte i = 0; i < 12; i++) {
                                    if (hitsZone(x, y, Layout.rect(19, i + 9))) {
                                        if (GameMenu.cursor != i) {
                                            GameMenu.cursor = i;
                                            return;
                                        } else {
                                            KeyInput.press(16384);
                                            return;
                                        }
                                    }
                                }
                                return;
                            case 1:
                                for (byte i = 0; i < 3; i++) {
                                    // Mode 1 builds three 36 by 18 rectangles stacked from the
                                    // grid cell of the cursor. cursor % 12 picks the cell, so
                                    // cursor 14 anchors at entry 11. Option i starts at listY +
                                    // 18i. With inclusive edges, y = listY + 18 hits both options
                                    // 0 and 1, and option 0 wins because it is tested first.
                                    short listX = Layout.posX(19, 9 + GameMenu.cursor % 12);
                                    short listY = Layout.posY(19, 9 + GameMenu.cursor % 12);
                                    if (hitsZone(x, y, new short[]{listX, (short) (listY + i * 18), 36, 18})) {
                                        if (GameMenu.cursor2 != i) {
                                            GameMenu.cursor2 = i;
                                            return;
                                        } else {
                                            KeyInput.press(16384);
                                            return;
                                        }
                                    }
                                }
                                return;
                            case 2:
                            case 3:
                                // Modes 2 and 3 reuse group 27 entries 3 and 4 for 4096 and 8192.
                                if (hitsZone(x, y, Layout.rect(27, 3))) {
                                    KeyInput.press(4096);
                                    return;
                                } else if (hitsZone(x, y, Layout.rect(27, 4))) {
                                    KeyInput.press(8192);
                                    return;
                                } else {
                                    return;
                                }
                            default:
                                return;
                        }
                    default:
                        return;
                    // Page 6 appears after default in the source. Java matches case labels by
                    // value, not by position, so this case is still reached.
                    case 6:
                        // Group 6 entries 6 and 7 give 4096 and 8192 in every mode.
                        if (hitsZone(x, y, Layout.rect(6, 6))) {
                            KeyInput.press(4096);
                            return;
                        }
                        if (hitsZone(x, y, Layout.rect(6, 7))) {
                            KeyInput.press(8192);
                            return;
                        }
                        switch (GameMenu.mode) {
                            case 0:
                                for (byte i = 0; i < 3; i++) {
                                    // Mode 0 has three tabs, group 6 entries 11 to 13. Tapping the
                                    // third tab while cursor is not 2 sets cursor to 1 and presses
                                    // 8, instead of setting cursor to 2. From cursor 0, that tap
                                    // leaves cursor at 1 plus a press of code 8.
                                    if (hitsZone(x, y, Layout.rect(6, i + 11))) {
                                        if (i == 2 && GameMenu.cursor != 2) {
                                            GameMenu.cursor = 1;
                                            KeyInput.press(8);
                                            return;
                                        } else if (GameMenu.cursor != i) {
                                            GameMenu.cursor = i;
                                            return;
                                        } else {
                                            KeyInput.press(16384);
                                            return;
                                        }
                                    }
                                }
                                // A hit on any of the twelve list entries, group 6 entries 14 to
                                // 25, only enters mode 1. cursor2 stays where it was, so another
                                // tap is needed to choose a row.
                                for (byte i = 0; i < 12; i++) {
                                    if (hitsZone(x, y, Layout.rect(6, i + 14))) {
                                        GameMenu.mode = 1;
                                        return;
                                    }
                                }
                                return;
                            case 1:
                                // In mode 1, touching any tab returns to mode 0 without changing
                                // cursor.
                                for (byte i = 0; i < 3; i++) {
                                    if (hitsZone(x, y, Layout.rect(6, i + 11))) {
                                        GameMenu.mode = 0;
                                        return;
                                    }
                                }
                                for (byte i = 0; i < 12; i++) {
                                    if (hitsZone(x, y, Layout.rect(6, i + 14))) {
                                        if (GameMenu.cursor2 != i) {
                                            GameMenu.cursor2 = i;
                                            return;
                                        } else {
                                            KeyInput.press(16384);
                                            return;
                                        }
                                    }
                                }
                                // Mode 1 touches that miss the list, and every mode 2 touch, go on
                                // to the checks after the switch.
                                break;
                            case 2:
                                break;
                            default:
                                return;
                        }
                        // These trailing checks use group 19 entries 6 to 9, not group 6. The 4096
                        // and 8192 tests do not return, so the same point is then tested against
                        // entries 8 and 9 for codes 4 and 8.
                        if (hitsZone(x, y, Layout.rect(19, 6))) {
                            KeyInput.press(4096);
                        } else if (hitsZone(x, y, Layout.rect(19, 7))) {
                            KeyInput.press(8192);
                        }
                        if (hitsZone(x, y, Layout.rect(19, 8))) {
                            KeyInput.press(4);
                            return;
                        } else if (hitsZone(x, y, Layout.rect(19, 9))) {
                            KeyInput.press(8);
                            return;
                        } else {
                            return;
                        }
                    case 9:
                        // Page 9 hands the screen point to GameMenu.handleTouch unchanged.
                        GameMenu.handleTouch(x, y);
                        return;
                    case 18:
                        // Group 18 entries 6 and 7 give 4096 and 8192 before any mode is
                        // consulted.
                        if (hitsZone(x, y, Layout.rect(18, 6))) {
                            KeyInput.press(4096);
                            return;
                        } else if (hitsZone(x, y, Layout.rect(18, 7))) {
                            KeyInput.press(8192);
                            return;
                        }
                        switch (GameMenu.mode) {
                            case 0:
                                // Mode 0 uses twelve entries, 12 to 23, to drive cursor.
                                for (byte i = 0; i < 12; i++) {
                                    if (hitsZone(x, y, Layout.rect(18, i + 12))) {
                                        if (GameMenu.cursor != i) {
                                            GameMenu.cursor = i;
                                            return;
                                        } else {
                                            KeyInput.press(16384);
                                            return;
                                        }
                                    }
                                }
                                return;
                            case 1:
                                // Mode 1 uses two fixed 30 by 21 rectangles, x 73 to 103 and x 136
                                // to 166 at y 148 to 169, for codes 4 and 8. It then tests group
                                // 24 entries 2 and 3 for 4096 and 8192. The first two tests do not
                                // return, so the group 24 tests still run for the same point.
                                if (hitsZone(x, y, new short[]{73, 148, 30, 21})) {
                                    KeyInput.press(4);
                                }
                                if (hitsZone(x, y, new short[]{136, 148, 30, 21})) {
                                    KeyInput.press(8);
                                }
                                if (hitsZone(x, y, Layout.rect(24, 2))) {
                                    KeyInput.press(4096);
                                    return;
                                } else if (hitsZone(x, y, Layout.rect(24, 3))) {
                                    KeyInput.press(8192);
                                    return;
                                } else {
                                    return;
                                }
                            case 2:
                                // Mode 2 sends 4096 or 8192 from group 29 entries 15 and 16
                                // without returning, then tests twelve rows. Since i stays below
                                // 12, 3 + i % 12 is just 3 + i, covering entries 3 to 14.
                                if (hitsZone(x, y, Layout.rect(29, 15))) {
                                    KeyInput.press(4096);
                                } else if (hitsZone(x, y, Layout.rect(29, 16))) {
                                    KeyInput.press(8192);
                                }
                                for (byte i = 0; i < 12; i++) {
                                    if (hitsZone(x, y, Layout.rect(29, 3 + i % 12))) {
                                        if (GameMenu.cursorRow != i) {
                                            GameMenu.cursorRow = i;
                                            return;
                                        } else {
                                            KeyInput.press(16384);
                                            return;
                                        }
                                    }
                                }
                                return;
                            default:
                                return;
                        }
                    case 20:
                        // Page 20 is handed to GameMenu.handleTouch, like page 9.
                        GameMenu.handleTouch(x, y);
                        return;
                    case 23:
                        // Group 23 entries 13 and 14 give 4096 and 8192 before the mode checks.
                        if (hitsZone(x, y, Layout.rect(23, 13))) {
                            KeyInput.press(4096);
                            return;
                        } else if (hitsZone(x, y, Layout.rect(23, 14))) {
                            KeyInput.press(8192);
                            return;
                        }
                        switch (GameMenu.mode) {
                            case 0:
                                // This loop runs its body once, so it is a single test of group 23
                                // entry 15. A hit moves cursor to 0 or, if cursor is already 0,
                                // presses 16384.
                                for (boolean flag = false; !flag; flag = true) {
                                    if (hitsZone(x, y, Layout.rect(23, 15))) {
                                        if (GameMenu.cursor != 0) {
                                            GameMenu.cursor = 0;
                                            return;
                                        } else {
                                            KeyInput.press(16384);
                                            return;
                                        }
                                    }
                                }
                                // A hit on any of the twelve rows, entries 19 to 30, sets mode 1.
                                // The loop keeps going after a hit, and cursor2 is left unchanged.
                                for (byte i = 0; i < 12; i++) {
                                    if (hitsZone(x, y, Layout.rect(23, i + 19))) {
                                        GameMenu.mode = 1;
                                    }
                                }
                                return;
                            case 1:
                                // In mode 1, a new row moves cursor2, and the current row presses
                                // 16384.
                                for (byte i = 0; i < 12; i++) {
                                    if (hitsZone(x, y, Layout.rect(23, i + 19))) {
                                        if (GameMenu.cursor2 != i) {
                                            GameMenu.cursor2 = i;
                                            return;
                                        } else {
                                            KeyInput.press(16384);
                                            return;
                                        }
                                    }
                                }
                                // This loop tests entry 15 once. A hit returns to mode 0; a miss
                                // sets flag, and the next pass returns.
                                boolean flag = false;
                                while (true) {
                                    if (!flag) {
                                        if (hitsZone(x, y, Layout.rect(23, 15))) {
                                            GameMenu.mode = 0;
                                            return;
                                        } else {
                                            flag = true;
                                        }
                                    } else {
                                        return;
                                    }
                                }
                            default:
                                return;
                        }
                    case 27:
                        // Page 27 tests group 15 entry 4 (8192) before entry 3 (4096), so a point
                        // inside both gives 8192.
                        if (hitsZone(x, y, Layout.rect(15, 4))) {
                            KeyInput.press(8192);
                            return;
                        } else if (hitsZone(x, y, Layout.rect(15, 3))) {
                            KeyInput.press(4096);
                            return;
                        } else {
                            switch (GameMenu.mode) {
                                case 0:
                                    // Mode 0 scans namesCount entries of group 15, starting at
                                    // entry 5. The loop does not stop at a hit, so every matching
                                    // entry is handled. If namesCount is 0 or less, nothing is
                                    // tested.
                                    for (byte i = 0; i < GameMenu.namesCount; i++) {
                                        if (hitsZone(x, y, Layout.rect(15, i + 5))) {
                                            if (GameMenu.nameIndex != i) {
                                                GameMenu.nameIndex = i;
                                            } else {
                                                KeyInput.press(16384);
                                            }
                                        }
                                    }
                                    return;
                                case 1:
                                    // Mode 1 runs both tests on the same point. Group 5 entries 12
                                    // and 13 send 4 and 8. A hit on any of the eight rows, entries
                                    // 22 to 29, enters mode 2 at that row; if several rows contain
                                    // the point, the last one sets cursorRow.
                                    if (hitsZone(x, y, Layout.rect(5, 12))) {
                                        KeyInput.press(4);
                                    } else if (hitsZone(x, y, Layout.rect(5, 13))) {
                                        KeyInput.press(8);
                                    }
                                    for (byte i = 0; i < 8; i++) {
                                        if (hitsZone(x, y, Layout.rect(5, i + 22))) {
                                            GameMenu.mode = 2;
                                            GameMenu.cursorRow = i;
                                        }
                                    }
                                    return;
                                case 2:
                                    // While GameMenu.dirty is set, mode 2 ignores every touch.
                                    if (GameMenu.dirty) {
                                        return;
                                    }
                                    for (byte i = 0; i < 8; i++) {
                                        if (hitsZone(x, y, Layout.rect(5, i + 22))) {
                                            if (GameMenu.cursorRow != i) {
                                                GameMenu.cursorRow = i;
                                                return;
                                            } else {
                                                KeyInput.press(16384);
                                                return;
                                            }
                                        }
                                    }
                                    // In mode 2, entries 12 and 13 both return to mode 1 without
                                    // sending 4 or 8. Those codes are sent only from mode 1.
                                    if (hitsZone(x, y, Layout.rect(5, 12))) {
                                        GameMenu.mode = 1;
                                        return;
                                    } else if (hitsZone(x, y, Layout.rect(5, 13))) {
                                        GameMenu.mode = 1;
                                        return;
                                    } else {
                                        return;
                                    }
                                default:
                                    return;
                            }
                        }
                    case 31:
                        // Page 31 keeps two sets of tab entries in group 31, rebuilt on each call.
                        // Mode 1 uses entries 29 to 31 and mode 2 uses entries 6 to 8.
                        short[] level1 = {29, 30, 31};
                        short[] level2 = {6, 7, 8};
                        switch (GameMenu.mode) {
                            case 0:
                                // Mode 0 uses four fixed rectangles. The two 137 by 19 rows, at y
                                // 140 to 159 and y 160 to 179, set kind to 0 or 1, or press 4096
                                // when that kind is already set. The small ones at x 42 to 77 and
                                // x 161 to 200 send 4096 and 8192.
                                if (hitsZone(x, y, new short[]{50, 140, 137, 19})) {
                                    if (GameMenu.kind == 0) {
                                        KeyInput.press(4096);
                                    } else {
                                        GameMenu.kind = 0;
                                    }
                                } else if (hitsZone(x, y, new short[]{50, 160, 137, 19})) {
                                    if (GameMenu.kind == 1) {
                                        KeyInput.press(4096);
                                    } else {
                                        GameMenu.kind = 1;
                                    }
                                } else if (hitsZone(x, y, new short[]{42, 181, 35, 20})) {
                                    KeyInput.press(4096);
                                } else if (hitsZone(x, y, new short[]{161, 181, 39, 20})) {
                                    KeyInput.press(8192);
                                }
                                return;
                            case 1:
                            case 2:
                                short[] items = GameMenu.mode == 1 ? level1 : level2;
                                // A tab hit presses 4096 if the tab is already at cursor2, and
                                // otherwise moves cursor2. Either way it calls
                                // GameMenu.loadItems(i). The break ends only the tab loop, so the
                                // same point is still tested against entries 2 and 3 and the rows.
                                for (byte i = 0; i < items.length; i++) {
                                    if (hitsZone(x, y, Layout.rect(31, items[i]))) {
                                        if (GameMenu.cursor2 == i) {
                                            KeyInput.press(4096);
                                        } else {
                                            GameMenu.cursor2 = i;
                                        }
                                        GameMenu.loadItems(i);
                                        break;
                                    }
                                }
                                if (hitsZone(x, y, Layout.rect(31, 2))) {
                                    KeyInput.press(4096);
                                }
                                if (hitsZone(x, y, Layout.rect(31, 3))) {
                                    KeyInput.press(8192);
                                }
                                // Rows are 18 entries, starting at entry 32 in mode 1 or entry 9
                                // in mode 2. For mode 2 row 5, that is entry 14.
                                for (byte i = 0; i < 18; i++) {
                                    if (hitsZone(x, y, Layout.rect(31, (GameMenu.mode == 1 ? 32 : 9) + i))) {
                                        if (GameMenu.cursorRow != i) {
                                            GameMenu.cursorRow = i;
                                            return;
                                        } else {
                                            KeyInput.press(16384);
                                            return;
                                        }
                                    }
                                }
                                return;
                            default:
                                return;
                        }
                    case 32:
                        // Page 32 maps entries 6 and 7 to 4096 and 8192. In mode 2, group 27
                        // entries 3 and 4 give the same codes.
                        if (hitsZone(x, y, Layout.rect(32, 6)) || (2 == GameMenu.mode && hitsZone(x, y, Layout.rect(27, 3)))) {
                            KeyInput.press(4096);
                            return;
                        }
                        if (hitsZone(x, y, Layout.rect(32, 7)) || (2 == GameMenu.mode && hitsZone(x, y, Layout.rect(27, 4)))) {
                            KeyInput.press(8192);
                            return;
                        }
                        // Entries 11 and 12 set cursor to 0 or 1, reset cursor2 to 0, and call
                        // initPaging with the equipGrid row length for the new cursor, 12 and
                        // true. They do not return, so the row loop below still runs for the same
                        // point.
                        if (hitsZone(x, y, Layout.rect(32, 11))) {
                            GameMenu.cursor = 0;
                            GameMenu.cursor2 = 0;
                            GameMenu.initPaging(GameMenu.equipGrid[GameMenu.cursor].length, (byte) 12, true);
                        }
                        if (hitsZone(x, y, Layout.rect(32, 12))) {
                            GameMenu.cursor = 1;
                            GameMenu.cursor2 = 0;
                            GameMenu.initPaging(GameMenu.equipGrid[GameMenu.cursor].length, (byte) 12, true);
                        }
                        // The rows, entries 14 to 25, move cursor2, or press 16384 on the row
                        // already at cursor2.
                        for (byte i = 0; i < 12; i++) {
                            if (hitsZone(x, y, Layout.rect(32, i + 14))) {
                                if (GameMenu.cursor2 != i) {
                                    GameMenu.cursor2 = i;
                                    return;
                                } else {
                                    KeyInput.press(16384);
                                    return;
                                }
                            }
                        }
                        return;
                    case 36:
                        // Page 36 passes the point to GameMenu.handleTouch, cast to short.
                        GameMenu.handleTouch((short) x, (short) y);
                        return;
                }
            }
            case 12:
                // Screen 12 centres a column of width Game.panelRect[2] on x = 120. With a width
                // of 100, the >> 1 halves it to 50, so x from 70 to 170 passes.
                if (touchX <= 120 + (Game.panelRect[2] >> 1) && touchX >= 120 - (Game.panelRect[2] >> 1)) {
                    for (int i = 0; i < Game.rows.length; i++) {
                        // Row i is the band strictly between panelRect[1] + 9 + 15(i + 1) and
                        // panelRect[1] + 9 + 15(i + 2). With panelRect[1] = 50, row 0 takes y 75
                        // to 88 and row 1 takes y 90 to 103. y = 89 is the shared border and
                        // selects neither.
                        if (touchY <= Game.panelRect[1] + 9 + 15 * (i + 1) || touchY >= Game.panelRect[1] + 9 + 15 * (i + 2)) {
                            continue;
                        } else if (Game.selectedRow != i) {
                            Game.selectedRow = i;
                            return;
                        } else {
                            KeyInput.press(16384);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 13:
                // Screen 13 responds only to the two corner zones, with 4096 and 8192.
                if (hitsZone(touchX, touchY, touchZones[0])) {
                    KeyInput.press(4096);
                    return;
                }
                if (hitsZone(touchX, touchY, touchZones[1])) {
                    KeyInput.press(8192);
                    return;
                }
                return;
            case 14:
                // Screen 14 passes the point to DialogBox.handleTouch, and screen 15 passes it to
                // GameMenu.handleTouch.
                DialogBox.handleTouch(touchX, touchY);
                return;
            case 15:
                GameMenu.handleTouch(touchX, touchY);
                return;
            default:
                return;
        }
    }
}
