/*
 * Tests the hero's companion on a fresh field from Play.field. It covers following the hero under
 * held keys, joining the hero's fight, levelling from experience up to a cap, a missed attack and
 * an idle potion drink, and a save and load through one byte stream.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

/** The companion following, fighting, levelling, and saved and loaded. */
public class CompanionTest {
    Hero hero;
    Companion c;

    @Before
    public void setUp() {
        Play.field();
        hero = Game.player;
        c = hero.partner;
    }

    @Test
    public void followsTheHeroAndStopsBesideIt() {
        // Only monster 0 is left, far off at (440, 600), so no monster draws the companion away
        // while it follows.
        Play.only(0, 440, 600);
        // Key 8 is held for 20 frames. The companion is expected in state 11 while it follows and
        // in state 0 once it has caught up.
        KeyInput.held = 8;
        Play.frames(20);
        KeyInput.held = 0;
        assertEquals(11, c.attrs[3]);
        Play.frames(40);
        assertEquals(0, c.attrs[3]);
        int dx = hero.attrs[8] - c.attrs[8];
        int dy = hero.attrs[9] - c.attrs[9];
        // 1225 is 35 squared, so the companion must stop within 35 pixels of the hero.
        assertTrue(dx * dx + dy * dy < 1225);
    }

    @Test
    public void joinsTheFightOnAMonsterTheHeroHit() {
        // Every roll gives 50 % n, so the hit does not depend on chance.
        Play.roll(50);
        MonsterAi m = Play.only(0, hero.attrs[8], hero.attrs[9] + 20);
        m.stats[9] = 0;
        // 16384 is fire. One action's worth of frames later, the monster is expected to carry flag
        // 16.
        KeyInput.press(16384);
        Play.frames(Actor.FRAMES + 1);
        assertTrue(m.hasFlag(16));
        short hp = m.stats[0];
        Play.frames(40);
        assertSame(m, c.target);
        assertTrue(m.stats[0] < hp);
    }

    @Test
    public void levelsUpOnEnoughExperienceButNotPastTheHero() {
        // 53 experience is one short of level 2. With hp set to 1, the next point must both raise
        // the level and refill hp to stats[1].
        c.addExperience((short) 53);
        assertEquals(1, c.stats[12]);
        c.stats[0] = 1;
        c.addExperience((short) 1);
        assertEquals(2, c.stats[12]);
        // The next threshold at level 2 is 2*2*45/10 + 2*20 + 30 = 18 + 40 + 30 = 88.
        assertEquals(2 * 2 * 45 / 10 + 2 * 20 + 30, c.expNeeded);
        assertEquals(c.stats[1], c.stats[0]);
        c.setLevel((short) 11);
        c.addExperience((short) 10000);
        assertEquals(11, c.stats[12]);
    }

    @Test
    public void missesAnEvasiveTargetFacingItAndDrinksWhenLow() {
        // With every roll at 99 and the two facings set, the attack is expected to miss.
        Play.roll(99);
        MonsterAi m = Play.monster(0);
        m.attrs[15] = 0;
        c.attrs[15] = 1;
        short hp = m.stats[0];
        assertFalse(c.attack(m, (byte) 1));
        assertEquals(hp, m.stats[0]);
        c.stats[0] = 10;
        Item potion = (Item) hero.itemMap.get("106");
        // With hp at 10, an idle turn is expected to drink potion 106, filling hp and taking the
        // count down to 4.
        c.behaveIdle();
        assertEquals(c.stats[1], c.stats[0]);
        assertEquals(4, potion.count);
    }

    @Test
    public void savesAndLoadsAsItWas() throws Exception {
        c.levelUp((short) 3);
        c.expAccum = 17;
        c.abilities[2].stats[2] = 5;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Companion.save(c, new DataOutputStream(bytes));
        // Both saves share one stream, so the second load returns null only if the first load
        // reads exactly the first save's bytes.
        Companion.save(null, new DataOutputStream(bytes));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Companion back = Companion.load(in, hero);
        assertArrayEquals(c.stats, back.stats);
        assertArrayEquals(c.attrs, back.attrs);
        assertEquals(5, back.abilities[2].stats[2]);
        assertEquals(17, back.expAccum);
        assertEquals(c.expNeeded, back.expNeeded);
        assertNull(Companion.load(in, hero));
    }
}
