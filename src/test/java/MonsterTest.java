import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** A monster set up from its data row chasing the hero, hitting it, and paying when it dies. */
public class MonsterTest {
    Hero hero;

    @Before
    public void setUp() {
        Play.field();
        hero = Game.player;
    }

    @Test
    public void takesItsStatsItemsAndSkillsFromItsRow() {
        MonsterAi m = Play.monster(1);
        assertEquals(9, m.stats[12]);
        assertEquals(220 + 22, m.stats[1]);
        assertEquals(m.stats[1], m.stats[0]);
        // claws at level 3 add 8 * 13 / 10 to the attack of 78
        assertEquals(78 + 10, m.stats[4]);
        assertEquals(25 + 5, m.stats[5]);
        assertEquals(80, m.stats[3]);
        assertTrue(m.hasFlag(8));
    }

    @Test
    public void chasesTheHeroItSees() {
        MonsterAi m = Play.only(0, hero.attrs[8] + 150, hero.attrs[9]);
        Play.frames(20);
        // It closed more than 50 pixels on the hero in 20 frames.
        assertTrue(m.attrs[8] < hero.attrs[8] + 150 - 50);
        assertEquals(0, m.attrs[15]);
    }

    @Test
    public void stepsAroundAWallBetweenItAndTheHero() {
        // the wall of row 18 stands above the monster; its gap, at columns 15 and 16, is in the hero's column
        hero.moveTo((short) 248, (short) 150);
        MonsterAi m = Play.only(0, 168, 306);
        Play.frames(20);
        // It moves right toward the gap rather than straight up into the wall.
        assertTrue(m.attrs[8] > 168);
    }

    @Test
    public void hitsTheHeroInReach() {
        Play.roll(50);
        Play.only(0, hero.attrs[8] + 20, hero.attrs[9]);
        short hp = hero.stats[0];
        Play.frames(20);
        assertTrue(hero.stats[0] < hp);
    }

    @Test
    public void aHeroWithNoHpLeftEndsTheRunAndAKeyGoesBackToTheTitle() {
        // A heal of -1000 takes away all HP.
        hero.heal((short) -1000);
        // The death plays for Actor.FRAMES frames before the run ends on screen 8.
        Play.frames(Actor.FRAMES + 1);
        assertEquals(8, Game.screenId);
        KeyInput.press(16384);
        Play.frames(1);
        assertEquals(1, Game.screenId);
    }

    @Test
    public void castsAtAStunnedHeroAndItsBlowPoisons() {
        Play.roll(1);
        MonsterAi m = Play.only(0, hero.attrs[8], hero.attrs[9] + 20);
        hero.setFlag(16);
        hero.stunTimer = 100;
        short mp = m.stats[2];
        Play.frames(12);
        assertTrue(m.stats[2] < mp);
        Effect poison = null;
        for (int i = 0; i < hero.buffs.length; i++) {
            // Poison is the buff whose first param is 1; if none is found, the check below fails
            // on null.
            poison = hero.buffs[i] != null && hero.buffs[i].params[0] == 1 ? hero.buffs[i] : poison;
        }
        assertEquals(4, poison.params[1]);
    }

    @Test
    public void paysOnceWhenItsDeathHasPlayedAndLeaves() {
        MonsterAi m = Play.only(2, 300, 300);
        hero.stats[12] = 12;
        m.stats[0] = 0;
        m.setState((short) 8);
        // One frame before the death ends, nothing is paid.
        Play.frames(Actor.FRAMES - 1);
        assertEquals(0, hero.skillPoints);
        Play.frames(1);
        // level 10 against 12: 3 + (10 - 12) / 10 points, and 8 skill points for the close levels
        assertEquals(8, hero.skillPoints);
        // Integer division makes (10 - 12) / 10 zero, so the total is 3.
        assertEquals(3, hero.expTotal);
        assertEquals(14, Game.screenId);
        assertEquals(30, hero.partner.expAccum);
        // Flag 128 marks it as gone from play.
        assertTrue(m.hasFlag(128));
        KeyInput.press(16384);
        // Further frames pay nothing more.
        Play.frames(3);
        assertEquals(8, hero.skillPoints);
        // the field, left empty, is peopled again
        assertEquals(Play.monster(0).stats[1], Play.monster(0).stats[0]);
    }
}
