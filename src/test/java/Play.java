import java.util.Random;

/** Sets up the field as a new game does and runs it frame by frame. */
final class Play {
    static void field() {
        // A fixed seed, so each new game rolls the same.
        ImageLoader.random = new Random(7);
        // Keys left by an earlier test are cleared.
        KeyInput.pressed = KeyInput.held = 0;
        Game.newGame();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            Game.tick();
        }
    }

    /** Makes every roll come out as value (randomInt(n) gives value % n). */
    static void roll(final int value) {
        ImageLoader.random = new Random() {
            public int nextInt() {
                return value << 1;
            }
        };
    }

    static MonsterAi monster(int i) {
        // Monsters start at slot 2.
        return (MonsterAi) Game.actors[2 + i];
    }

    /** Leaves only monster i on the field, standing at (x, y). */
    static MonsterAi only(int i, int x, int y) {
        MonsterAi m = monster(i);
        for (int j = 2; j < Game.actors.length; j++) {
            if (j != 2 + i) {
                Game.actors[j] = null;
            }
        }
        m.moveTo((short) x, (short) y);
        // Sorted again, because slots were emptied and one actor moved.
        Game.sortActors();
        return m;
    }
}
