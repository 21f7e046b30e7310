import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The MIDlet started in the emulator, played by taps: its loop, its field and its sound. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    static short[] attrs(Object actor) throws Exception {
        return (short[]) actor.getClass().getField("attrs").get(actor);
    }

    static int clipsPlaying() throws Exception {
        int playing = 0;
        Object[] clips = (Object[]) Emulator.get("SoundManager", "soundPlayers");
        for (int i = 0; i < clips.length; i++) {
            // 400 is the MMAPI Player state STARTED.
            playing += (Integer) Emulator.call(clips[i], "getState") == 400 ? 1 : 0;
        }
        return playing;
    }

    /**
     * Puts the first monster right below the hero and strikes it with a tap on the hero. The
     * monsters are first put out of play (flag 64), so that only the hero's blow sounds.
     */
    static void strike() throws Exception {
        Object[] actors = (Object[]) Emulator.get("Game", "actors");
        for (int i = 2; i < actors.length; i++) {
            actors[i].getClass().getMethod("setFlag", int.class).invoke(actors[i], 64);
            actors[i].getClass().getMethod("setState", short.class).invoke(actors[i], (short) 0);
        }
        // Half a second for the game's thread to act on the change.
        Thread.sleep(500);
        short[] hero = attrs(actors[0]);
        short[] monster = attrs(actors[2]);
        hero[15] = 3;
        monster[8] = hero[8];
        monster[9] = (short) (hero[9] + 20);
        // A screen point is the field point less the camera offset; this one is 10 above the
        // hero's feet.
        Emulator.tap(hero[8] - (Integer) Emulator.get("Game", "offsetX"), hero[9] - 10 - (Integer) Emulator.get("Game", "offsetY"));
    }

    /**
     * Runs first: the later tests play on the field this one opens in the shared emulator.
     */
    @Test
    public void a_soundOnThenANewGameOpensTheFieldWithItsMusicAndTheHeroWalks() throws Exception {
        Emulator.start();
        // This tap turns sound on at the start.
        Emulator.tap(120, 170);
        Emulator.await(() -> Emulator.get("Game", "subState").equals(0));
        Object title = Emulator.get("SoundManager", "_musicPlayerSrc");
        assertEquals(400, Emulator.call(title, "getState"));
        // Starts a new game; the field is screen 3.
        Emulator.tap(120, 128);
        Emulator.await(() -> Emulator.get("Game", "screenId").equals(3));
        assertEquals(1, Emulator.get("SoundManager", "_currentMusic"));
        // the title's player is closed, not only stopped
        assertEquals(0, Emulator.call(title, "getState"));
        final short[] hero = attrs(((Object[]) Emulator.get("Game", "actors"))[0]);
        final short x = hero[8];
        Emulator.tap(hero[8] - (Integer) Emulator.get("Game", "offsetX") + 80, hero[9] - (Integer) Emulator.get("Game", "offsetY"));
        // a tap walks four steps of seven
        Emulator.await(() -> hero[8] == x + 28);
        // Waits on to show that the hero stops at 28.
        Thread.sleep(200);
        assertEquals(x + 28, hero[8]);
    }

    static void awaitClips(final int n) throws Exception {
        Emulator.await(() -> clipsPlaying() == n);
        assertEquals(n, clipsPlaying());
    }

    @Test
    public void b_aHitPlaysItsClipToItsEndAndTheMusicLoops() throws Exception {
        strike();
        awaitClips(1);
        // The count of playing clips follows the player.
        assertEquals((byte) 1, Emulator.get("SoundManager", "_activeSounds"));
        awaitClips(0);
        Thread.sleep(100);
        // A moment for the count to drop after the clip ends.
        assertEquals((byte) 0, Emulator.get("SoundManager", "_activeSounds"));
        // the field's two-second tune still plays after its end
        Thread.sleep(2000);
        assertEquals(400, Emulator.call(Emulator.get("SoundManager", "_musicPlayerSrc"), "getState"));
    }

    @Test
    public void c_withSoundOffNothingStarts() throws Exception {
        Class<?> sound = Emulator.midlet.loadClass("SoundManager");
        sound.getMethod("setSoundVolume", byte.class).invoke(null, (byte) 0);
        sound.getMethod("setMusicVolume", byte.class).invoke(null, (byte) 0);
        strike();
        Thread.sleep(400);
        assertEquals(0, clipsPlaying());
        // With music off, no player is made at all.
        assertNull(Emulator.get("SoundManager", "_musicPlayerSrc"));
    }
}
