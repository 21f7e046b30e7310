/*
 * Drives the game menu through KeyInput.press and TouchInput.handleTouch, running one frame after
 * each input, then checks Game.screenId, GameMenu panel and mode, the hero's stats, items and
 * skills, and DialogBox.text. As the assertions use them, screen 10 is the menu, 3 the field, 14 a
 * message and 1 the title.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The game menu by keys and by taps: its panels, skill points, save and continue, messages. */
public class MenuTest {
    Hero hero;

    @Before
    public void setUp() {
        Play.field();
        hero = Game.player;
    }

    /**
     * Each key gets its own frame because press ORs into pressed, so two presses before one frame
     * would arrive as a single combined code.
     */
    static void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            KeyInput.press(codes[i]);
            Play.frames(1);
        }
    }

    static void taps(int... points) {
        // The arguments come in x, y pairs.
        for (int i = 0; i < points.length; i += 2) {
            TouchInput.handleTouch(points[i], points[i + 1]);
            Play.frames(1);
        }
    }

    @Test
    public void theLeftSoftKeyOpensItAndTheRightStepsBackOut() {
        // 4096, the left soft key, opens the menu on panel 1.
        keys(4096);
        assertEquals(10, Game.screenId);
        assertEquals(1, GameMenu.panel);
        // Four steps right and fire reach panel 16. 8192 first resets the mode to 0, and a second
        // 8192 leaves for the field.
        keys(8, 8, 8, 8, 16384, 8192);
        assertEquals(16, GameMenu.panel);
        assertEquals(0, GameMenu.mode);
        keys(8192);
        assertEquals(3, Game.screenId);
    }

    @Test
    public void aPotionGoesToTheCompanionByKeysAndToTheHeroByTaps() {
        Companion c = hero.partner;
        c.stats[0] = 5;
        hero.stats[0] = 5;
        // This key path gives a potion to the companion rather than the hero, which the full
        // companion hp and the count of 4 confirm.
        keys(4096, 8, 16384, 2, 16384, 16384);
        assertEquals(c.stats[1], c.stats[0]);
        Item potion = (Item) hero.itemMap.get("106");
        assertEquals(4, potion.count);
        // the row, then again for its actions, then "use" twice
        taps(80, 69, 80, 69, 170, 86, 170, 86);
        // The hero's hp goes from 5 to 205 with one more potion used.
        assertEquals(205, hero.stats[0]);
        assertEquals(3, potion.count);
    }

    @Test
    public void aSkillGainsALevelAndItsMessageShowsThenTakesAButton() {
        hero.skillPoints = 8;
        taps(15, 310, 149, 14, 149, 14, 80, 61, 80, 61, 190, 61);
        assertEquals(2, hero.skills[1].stats[2]);
        assertEquals(14, Game.screenId);
        // The success message is expected, and it must be dismissed by the tap at (120, 160)
        // before the menu returns.
        assertEquals("加点成功", DialogBox.text);
        taps(120, 160);
        assertEquals(10, Game.screenId);
        keys(16384, 2, 16384, 8, 8, 16384);
        // The key path binds skill 1 to key slot 2.
        assertEquals(1, hero.keySkills[2]);
        taps(80, 61, 190, 61);
        // The points are spent by now, so a further add shows the shortage message.
        assertEquals("技能点不足", DialogBox.text);
    }

    @Test
    public void aSavedGameContinuesAsItWasAndWithoutOneAMessageSaysSo() throws Exception {
        Emulator.start();
        try {
            // The save store is removed so that continue finds nothing. Deleting a store that does
            // not exist throws, and that is ignored.
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
            // nothing saved yet
        }
        // The test starts at the title, with continue chosen.
        Game.screenId = 1;
        Game.subState = 0;
        Selection.mode = 2;
        keys(16384);
        assertEquals("没有存档", DialogBox.text);
        keys(16384);
        // A fresh field follows the dismissed message. The values set below are distinct so that
        // the reload can be told apart from a new game.
        Play.field();
        hero = Game.player;
        hero.skills[0].stats[2] = 4;
        hero.skillPoints = 21;
        ((Item) hero.itemMap.get("107")).count = 2;
        hero.partner.levelUp((short) 2);
        keys(4096, 8, 8, 8, 16384, 16384);
        assertEquals("保存成功", DialogBox.text);
        keys(16384, 2, 2, 2, 16384, 4096);
        assertEquals(1, Game.screenId);
        keys(2, 16384);
        assertEquals(3, Game.screenId);
        // A new Player object proves the values below came back from the save and not from the old
        // hero.
        assertNotSame(hero, Game.player);
        assertEquals(4, Game.player.skills[0].stats[2]);
        assertEquals(21, Game.player.skillPoints);
        assertEquals(2, ((Item) Game.player.itemMap.get("107")).count);
        assertEquals(3, Game.player.partner.stats[12]);
        assertArrayEquals(hero.stats, Game.player.stats);
    }

    @Test
    public void soundAndMusicTurnOff() {
        // The path reaches the sound settings and turns off both sound and music.
        keys(4096, 8, 8, 8, 16384, 2, 16384, 2, 16384);
        assertEquals(0, SoundManager._soundVolume);
        assertEquals(0, SoundManager._musicVolume);
    }
}
