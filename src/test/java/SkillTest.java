/*
 * Tests casting and skill points on a fresh field. It covers the hero casting by a skill key, the
 * refusals of SkillUnit.cast, a companion buff that lapses after its time, a monster's cast
 * through castFrom, and addPoint's results. As the assertions use them, cast gives -1 when
 * refused, and addPoint gives 2 on success, 3 for too few points, 1 at the top level and 0 for an
 * unmet requirement.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Casting by the hero, the companion and a monster, and a skill point, with their refusals. */
public class SkillTest {
    Hero hero;

    @Before
    public void setUp() {
        Play.field();
        hero = Game.player;
    }

    @Test
    public void heroCastSpendsMpCoolsDownAndHitsWhatIsInReach() {
        MonsterAi m = Play.only(0, hero.attrs[8], hero.attrs[9] + 20);
        short mp = hero.stats[2];
        // Data.keyCodes[0] casts the hero's skill 0.
        KeyInput.press(Data.keyCodes[0]);
        Play.frames(1);
        // After one frame, the hero is in state 10, MP has dropped by 7, and the cooldown in
        // stats[5] stands at 20.
        assertEquals(10, hero.attrs[3]);
        assertEquals(mp - 7, hero.stats[2]);
        assertEquals(20, hero.skills[0].stats[5]);
        // After the action's frames, the monster 20 pixels below is expected to be hurt and
        // flagged 16.
        Play.frames(Actor.FRAMES);
        assertTrue(m.stats[0] < m.stats[1]);
        assertTrue(m.hasFlag(16));
    }

    @Test
    public void refusedCastsShowTheirTip() {
        SkillUnit cleave = hero.skills[0];
        // A cooldown left of 3 refuses the cast. With the cooldown clear, 1 MP still refuses it
        // and is not spent.
        cleave.stats[5] = 3;
        assertEquals(-1, cleave.cast(hero));
        cleave.stats[5] = 0;
        hero.stats[2] = 1;
        assertEquals(-1, cleave.cast(hero));
        assertEquals(1, hero.stats[2]);
        // a charged blow needs its charge full, then the next cast lets it go
        SkillUnit charge = hero.skills[4];
        // The charge is not full at first, so the cast is refused.
        assertEquals(-1, charge.cast(hero));
        hero.stats[2] = 100;
        // Setting stats[23] to stats[24] fills the charge, so hero.cast can start the charged
        // state, flag 8.
        hero.stats[23] = hero.stats[24];
        hero.cast(charge);
        assertTrue(hero.hasFlag(8));
        charge.stats[5] = 0;
        // With the cooldown cleared, this cast releases the blow. It returns 10, empties the
        // charge and sets actionValues[2].
        assertEquals(10, charge.cast(hero));
        assertEquals(0, hero.stats[23]);
        assertTrue(hero.actionValues[2] != 0);
    }

    @Test
    public void companionCastBuffsBothUntilItsTimeRunsOut() {
        Companion c = hero.partner;
        SkillUnit wall = c.abilities[9];
        short heroDefence = hero.stats[5];
        short defence = c.stats[5];
        // The buff raises the defence of both the companion and the hero by 18.
        assertTrue(wall.castOn(c));
        // growth 6 for the bonus and status 3 at level 4 adding 12
        assertEquals(defence + 18, c.stats[5]);
        assertEquals(heroDefence + 18, hero.stats[5]);
        c.stats[2] = 0;
        wall.stats[5] = 0;
        // With MP at 0 and no cooldown, lack of MP is the only reason for the refusal.
        assertFalse(wall.castOn(c));
        // paused, so that it casts nothing of its own meanwhile
        Game.screenId = 14;
        // 200 updates are expected to outlast the bonus, after which both defences return to their
        // start.
        for (int i = 0; i < 200; i++) {
            c.update();
            hero.tickStatus();
        }
        assertEquals(defence, c.stats[5]);
        assertEquals(heroDefence, hero.stats[5]);
    }

    @Test
    public void monsterCastPaysAndCoolsDown() {
        MonsterAi m = Play.monster(0);
        // loadSkills(0)[1] is a fresh skill object, set here to level 1.
        SkillUnit thrust = ItemLoader.loadSkills((short) 0)[1];
        thrust.stats[2] = 1;
        short mp = m.stats[2];
        // The cast returns 1 and costs 9 MP. The next cast is refused by the cooldown, and once
        // that is cleared, by the empty MP.
        assertEquals(1, thrust.castFrom(m));
        assertEquals(mp - 9, m.stats[2]);
        assertEquals(-1, thrust.castFrom(m));
        thrust.stats[5] = 0;
        m.stats[2] = 0;
        assertEquals(-1, thrust.castFrom(m));
    }

    @Test
    public void skillPointRaisesTheSkillAndPassivesGrowTheHero() {
        SkillUnit cleave = hero.skills[0];
        hero.skillPoints = 20;
        // Raising cleave from level 1 to 2 costs 8 points, so 20 becomes 12.
        assertEquals(2, cleave.addPoint((byte) 0));
        assertEquals(2, cleave.stats[2]);
        assertEquals(12, hero.skillPoints);
        SkillUnit spirit = hero.skills[6];
        short attack = hero.stats[4];
        short base = hero.baseStats[4];
        assertEquals(2, spirit.addPoint((byte) 1));
        // growth 5 and the lasting status 10 at level 1
        assertEquals(base + 5, hero.baseStats[4]);
        // Current attack gains one more than base attack, the extra coming from the lasting
        // status.
        assertEquals(attack + 6, hero.stats[4]);
    }

    @Test
    public void skillPointRefusals() {
        SkillUnit cleave = hero.skills[0];
        hero.skillPoints = 7;
        // 7 points are one short of the 8 needed, so the result is 3.
        assertEquals(3, cleave.addPoint((byte) 0));
        hero.skillPoints = 200;
        cleave.stats[2] = 10;
        // Level 10 is the top, so the result is 1.
        assertEquals(1, cleave.addPoint((byte) 0));
        // At hero level 4, skill 1's requirement is not met, so the result is 0.
        hero.stats[12] = 4;
        assertEquals(0, hero.skills[1].addPoint((byte) 1));
        // whirlwind needs cleave learnt first
        hero.stats[12] = 10;
        cleave.stats[2] = 0;
        assertEquals(0, hero.skills[7].addPoint((byte) 2));
        assertEquals(cleave.messages[0], "条件不足，不能加点");
    }
}
