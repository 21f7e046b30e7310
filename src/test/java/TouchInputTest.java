/*
 * Checks the key codes that single taps give on the field, on the title screen and with a dialog
 * open. The tap helper calls KeyInput.take, passes one point to TouchInput.handleTouch and returns
 * KeyInput.pressed, so each assertion reads the result of one tap. Play.frames between taps lets
 * the title screen act on one tap before the next is checked.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Taps turned into the key codes each screen reads. */
public class TouchInputTest {
    @Before
    public void setUp() {
        Play.field();
    }

    static int tap(int x, int y) {
        KeyInput.take();
        TouchInput.handleTouch(x, y);
        return KeyInput.pressed;
    }

    @Test
    public void onTheFieldTheHeroFiresWalksAndCasts() {
        Hero hero = Game.player;
        // The hero's position minus the view offset gives its screen point, so these taps stay
        // placed around the hero wherever the view has scrolled.
        int x = hero.attrs[8] - Game.offsetX;
        int y = hero.attrs[9] - Game.offsetY;
        assertEquals(16384, tap(x, y - 5));
        assertEquals(8, tap(x + 60, y + 10));
        assertEquals(2, tap(x - 5, y + 80));
        assertEquals(Data.keyCodes[2], tap(100, 280));
        assertEquals(4096, tap(5, 310));
    }

    @Test
    public void onTheTitleATapChoosesThenConfirms() {
        Game.screenId = 1;
        Game.subState = 0;
        Selection.mode = 1;
        assertEquals(2, tap(120, 190));
        Play.frames(1);
        assertEquals(2, Selection.mode);
        assertEquals(16, tap(5, 5));
        assertEquals(1, tap(120, 120));
        Play.frames(1);
        assertEquals(16384, tap(120, 120));
        Play.frames(1);
        assertEquals(3, Game.screenId);
    }

    @Test
    public void anOpenDialogTakesOnlyItsCorner() {
        Game.dialogOpen = true;
        assertEquals(0, tap(120, 120));
        assertEquals(8192, tap(220, 310));
        Game.dialogOpen = false;
        // both edges of a zone count
        assertTrue(TouchInput.hitsZone(30, 320, new short[] { 0, 302, 30, 18 }));
        // x 31 is one past the zone's right edge at 0 + 30.
        assertFalse(TouchInput.hitsZone(31, 310, new short[] { 0, 302, 30, 18 }));
    }
}
