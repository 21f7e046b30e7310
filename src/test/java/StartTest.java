import static org.junit.Assert.*;

import org.junit.Test;

/** The MIDlet started in the emulator: its loop runs the title, then the field, from taps. */
public class StartTest {
    static Object field(String name) throws Exception {
        return Emulator.midlet.loadClass("Game").getField(name).get(null);
    }

    static void tap(int x, int y) throws Exception {
        Emulator.midlet.loadClass("TouchInput").getMethod("handleTouch", int.class, int.class).invoke(null, x, y);
        Thread.sleep(400);
    }

    @Test
    public void aNewGameOpensTheFieldAndTheHeroWalks() throws Exception {
        Emulator.start();
        Emulator.midlet.loadClass("Selection").getField("mode").set(null, 1);
        tap(120, 128);
        assertEquals(3, field("screenId"));
        Object[] actors = (Object[]) field("actors");
        assertEquals(5, actors.length);
        short[] hero = (short[]) actors[0].getClass().getField("attrs").get(actors[0]);
        short x = hero[8];
        tap(hero[8] - (Integer) field("offsetX") + 80, hero[9] - (Integer) field("offsetY"));
        // a tap walks four steps of seven
        assertEquals(x + 28, hero[8]);
    }
}
