/*
 * Runs an AI party member that follows a Hero, levels up with it, picks and hits nearby actors,
 * casts skills and uses the player's items. Each tick, update advances timers, may start a timed
 * two-cast skill combo, then dispatches on the state code in attrs[3]; the behaviour methods
 * change state through setState, so the next tick takes another branch. Position is
 * attrs[8]/attrs[9] and facing is attrs[15], while stats holds the level, two pools and combat
 * values by index. Several timers and flags are static and so shared by every Companion, and
 * save/load carry one companion plus the static retreating flag.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Companion extends Actor {
    /**
     * Static, so shared by all companions; behaveRetreat clears it, behaveIdle requires it for the
     * emergency ability-7 cast, and save/load store it with the companion's own data.
     */
    public static boolean retreating;
    /**
     * Static countdown, decremented once per update of any companion; when it reaches zero the
     * update sets canAct back to true.
     */
    public static byte readyTimer;
    /**
     * Static count of idle ticks that already had a target; behaveIdle switches to state 13 once
     * it passes 10, then resets it.
     */
    private static byte searchCount;
    /**
     * Static counter for debug regeneration; it wraps at 100 and regeneration runs on even values,
     * so every second update.
     */
    private static int frameTick;
    /**
     * Static timer kept in 0..2000; update starts the skill combo when actionTimer * Game.tickRate
     * / 1000 reaches 120, then resets it to 0.
     */
    private static short actionTimer;
    /**
     * Experience toward the next level; addExperience subtracts expNeeded for each level gained,
     * so leftovers carry over.
     */
    public int expAccum;
    /**
     * Recomputed from the level in stats[12] whenever stats are rebuilt: level*level*45/10 +
     * level*20 + 30 with integer division, e.g. level 1 gives 4 + 20 + 30 = 54 and level 10 gives
     * 450 + 200 + 30 = 680.
     */
    public int expNeeded;
    /**
     * Actor being chased or struck; dropped when it gains flag 128, when a wait expires, on
     * retreat and when state 12 reaches the leader.
     */
    public Actor target;
    /**
     * Indexed by fixed slot numbers: 7 and 12 in behaveIdle, 9..12 and 17 from skillIds, 13 and 18
     * from specialSkillIds, and 0..4 for melee casts, so the set must cover all of those indices.
     */
    public SkillUnit[] abilities;
    public boolean active;
    /**
     * Set by beginWait; while true, update counts waitTicks and behaveIdle searches for a target.
     */
    public boolean searching;
    /**
     * False after a retreat; it blocks target search, item use and the timed combo, and makes
     * render draw an overlay. It turns true again when stats[0] exceeds 1 or readyTimer runs out.
     */
    public boolean canAct;
    public boolean tipPending;

    /**
     * Hero that this companion follows; distance checks, the level cap in addExperience and
     * passive bonuses all read it, so it must be set before update runs.
     */
    private Hero leader;
    /**
     * Actor that state 12 moves toward instead of the leader; set when the chase in state 13
     * cannot go on in the current facing, and cleared on arrival.
     */
    private Actor guardTarget;
    private SkillUnit cachedAbility;
    /**
     * Passed to drawSprite in render; scanForTargets adds searchRate to element 1 while canSearch
     * holds.
     */
    private short[] cooldownBuf;
    /**
     * Pool for the first combo cast when heroType is not 1; one entry is chosen at random.
     */
    private byte[] skillIds;
    /**
     * The skillIds entries that were not picked, rebuilt on each first cast; the follow-up cast in
     * state 10 draws from these, so it never repeats the first skill.
     */
    private byte[] otherSkillIds;
    /**
     * Fixed first and second combo slots, used instead of skillIds when heroType is 1.
     */
    private byte[] specialSkillIds;
    /**
     * These four flags record why the companion is in state 10; update checks them in the order
     * itemPending, awaitingResult, enraged, pendingSkill, and clears each one once waitDone
     * reports the cast finished.
     */
    private boolean pendingSkill;
    private boolean itemPending;
    private boolean awaitingResult;
    private boolean enraged;
    /**
     * Ticks since the last beginWait; above 50 the wait ends and the target is dropped.
     */
    private short waitTicks;
    /**
     * True during a four-step melee sequence in state 13; phase advances each tick, and the flag
     * clears when phase wraps back to 0.
     */
    private boolean guarding;

    static {
        Companion.retreating = false;
        Companion.readyTimer = 0;
        Companion.searchCount = 0;
        Companion.frameTick = 0;
        Companion.actionTimer = 0;
    }

    /**
     * Sets only per-instance defaults; attrs, stats and buffs stay unset, so an instance must come
     * from create or load, which fill them before use.
     */
    public Companion() {
        this.leader = null;
        this.target = null;
        this.guardTarget = null;
        this.abilities = null;
        this.expAccum = 0;
        this.expNeeded = 0;
        this.cachedAbility = null;
        this.cooldownBuf = new short[2];
        this.skillIds = new byte[] { 5, 6, 7 };
        this.pendingSkill = false;
        this.canAct = true;
        this.skillIds = new byte[] { 9, 10, 11, 12, 17 };
        this.specialSkillIds = new byte[] { 13, 18 };
        this.itemPending = false;
        this.awaitingResult = false;
        this.enraged = false;
        this.searching = false;
        this.waitTicks = 0;
        this.guarding = false;
        this.active = true;
    }

    /**
     * Builds a level-1 companion for the given hero. The sprite set and class value depend on
     * Game.player.heroType (2 and 45 for type 0, 1 and 44 otherwise). Base stats come from
     * Actor.computeStats and are copied over the front of stats, both pools start full, and the
     * skill set is chosen by hero type. In debug mode it gains 100 levels at once, and
     * refreshFrames runs last so the sprite matches the final level.
     */
    public static final Companion create(final Hero inventory) {
        final Companion companion = new Companion();
        final Companion companion2 = companion;
        final Hero inventory2 = inventory;
        final Companion companion3 = companion;
        companion.attrs = new short[16];
        final int spriteSet = Game.player.heroType == 0 ? 2 : 1;
        companion3.attrs[6] = (short)spriteSet;
        companion2.attrs[5] = -1;
        companion3.stats = new short[20];
        companion2.stats[14] = 7;
        companion2.stats[12] = 1;
        companion3.stats[15] = 0;
        companion2.stats[13] = (short)(Game.player.heroType == 0 ? 45 : 44);
        companion2.stats[19] = 100;
        companion3.stats[18] = 0;
        final short[] baseStats;
        // Must follow the writes to stats[12] and stats[13], since those are the level and class
        // arguments.
        System.arraycopy(baseStats = Actor.computeStats(companion2.stats[12], companion2.stats[13]), 0, companion2.stats, 0, baseStats.length);
        companion2.expNeeded = companion2.stats[12] * companion2.stats[12] * 45 / 10 + companion2.stats[12] * 20 + 30;
        // Fill the current values stats[0] and stats[2] up to the maximums stats[1] and stats[3]
        // just computed.
        companion2.stats[0] = companion2.stats[1];
        companion2.stats[2] = companion2.stats[3];
        companion2.leader = inventory2;
        companion3.buffs = new Effect[7];
        companion3.abilities = ItemLoader.createSkillSet((short)((Game.player.heroType == 0) ? 1 : 0));
        // One levelUp(100) call adds the stats[18] bonus once, because that bonus is fixed per
        // call and does not scale with the level count.
        if (Game.player.debug) {
            companion2.levelUp((short)100);
        }
        companion2.refreshFrames();
        return companion2;
    }

    /**
     * No gain while the companion's level exceeds the leader's or has reached 200. The cap is
     * checked only on entry, so one large amount can raise several levels. Example at level 1
     * (expNeeded 54) with 130 gained: 130 - 54 = 76, levelUp gives level 2 with expNeeded 18 + 40
     * + 30 = 88, and the loop stops with 76 kept.
     */
    public final void addExperience(final short amount) {
        if (this.stats[12] > this.leader.stats[12] || this.stats[12] >= 200) {
            return;
        }
        this.expAccum += amount;
        if (this.expAccum < this.expNeeded) {
            return;
        }
        // levelUp recomputes expNeeded, so each pass compares against the new level's threshold.
        while (this.expAccum >= this.expNeeded) {
            this.expAccum -= this.expNeeded;
            this.levelUp((short)1);
        }
    }

    public final void heal(final short amount) {
        super.heal(amount);
    }

    /**
     * Jumps straight to a level: rebuilds stats, threshold and full pools and refreshes frames,
     * without the stats[18] bonus or the effect that levelUp adds. expAccum is left unchanged.
     */
    public final void setLevel(final short level) {
        this.stats[12] = level;
        final short[] baseStats;
        System.arraycopy(baseStats = Actor.computeStats(this.stats[12], this.stats[13]), 0, this.stats, 0, baseStats.length);
        this.expNeeded = this.stats[12] * this.stats[12] * 45 / 10 + this.stats[12] * 20 + 30;
        this.stats[0] = this.stats[1];
        this.stats[2] = this.stats[3];
        this.refreshFrames();
    }

    /**
     * Adds the levels, then grants (stats[19] >> 4) + 1 to stats[18] once per call; with the
     * stats[19] of 100 from create that is 6 + 1 = 7. Stats are rebuilt and pools refilled as in
     * setLevel, and the level-up effect spawns at the companion's position except in debug mode.
     */
    public final void levelUp(final short levels) {
        this.stats[12] += levels;
        this.stats[18] += (this.stats[19] >> 4) + 1;
        final short[] baseStats;
        System.arraycopy(baseStats = Actor.computeStats(this.stats[12], this.stats[13]), 0, this.stats, 0, baseStats.length);
        this.expNeeded = this.stats[12] * this.stats[12] * 45 / 10 + this.stats[12] * 20 + 30;
        this.stats[0] = this.stats[1];
        this.stats[2] = this.stats[3];
        if (!Game.player.debug) {
            Game.effects.spawn(Game.effectSprite, (short)8, this.attrs[8], this.attrs[9], (short)4);
        }
        this.refreshFrames();
    }

    /**
     * Chooses a tier from the level thresholds 22, 55, 95 and 140; the last digit of the id, 0..4,
     * is the frame that gets set. Example: level 60 gives 102 and 502, so frame 2 on layers 1 and
     * 5 for heroType 0; other hero types use layer 3 with ids 300..304.
     */
    public final void refreshFrames() {
        if (Game.player.heroType == 0) {
            final Companion companion = this;
            int frameId;
            int overlayId;
            if (this.stats[12] >= 140) {
                frameId = 104;
                overlayId = 504;
            }
            else if (companion.stats[12] >= 95) {
                frameId = 103;
                overlayId = 503;
            }
            else if (companion.stats[12] >= 55) {
                frameId = 102;
                overlayId = 502;
            }
            else if (companion.stats[12] >= 22) {
                frameId = 101;
                overlayId = 501;
            }
            else {
                frameId = 100;
                overlayId = 500;
            }
            companion.setSpriteFrame(1, frameId % 10, 0);
            companion.setSpriteFrame(5, overlayId % 10, 0);
        }
        else {
            final Companion companion2 = this;
            int frameId;
            if (this.stats[12] >= 140) {
                frameId = 304;
            }
            else if (companion2.stats[12] >= 95) {
                frameId = 303;
            }
            else if (companion2.stats[12] >= 55) {
                frameId = 302;
            }
            else if (companion2.stats[12] >= 22) {
                frameId = 301;
            }
            else {
                frameId = 300;
            }
            companion2.setSpriteFrame(3, frameId % 10, 0);
        }
    }

    /**
     * Writes into the shared Panel.sprites entry chosen by attrs[6], not into per-instance data;
     * the third argument is not passed on.
     */
    private void setSpriteFrame(final int layer, final int frame, final int unused) {
        Panel.sprites[this.attrs[6]].setFrame(layer, frame, 0);
    }

    /**
     * Rebuilds the base stats for the current level and class, then calls recalcStats; unlike
     * setLevel it does not refill the current pools.
     */
    public final void resetStats() {
        final short[] baseStats;
        System.arraycopy(baseStats = Actor.computeStats(this.stats[12], this.stats[13]), 0, this.stats, 0, baseStats.length);
        this.recalcStats();
    }

    /**
     * Applies each passive (type 2) skill to the leader, not to the companion. Effect ids sit at
     * even positions of getEffects; for skills whose stats[0] is 1 or 2, each id becomes a status
     * on the leader, with the skill's stats[2] as the second addStatus argument. Null or empty
     * effect lists and other kinds are skipped.
     */
    public final void applyPassives() {
        for (byte b = 0; b < this.abilities.length; ++b) {
            if (this.abilities[b] != null && this.abilities[b].getType() == 2) {
                final SkillUnit skillUnit = this.abilities[b];
                final Actor actor = this.leader;
                final SkillUnit skillUnit2 = skillUnit;
                short[] bonusIds;
                if ((bonusIds = skillUnit.getEffects()) == null || bonusIds.length == 0) {
                    continue;
                }
                final short kind = skillUnit2.stats[0];
                switch (kind) {
                    case 1:
                    case 2: {
                        for (byte b2 = 0; b2 < bonusIds.length; b2 += 2) {
                            actor.addStatus((byte)bonusIds[b2], (byte)skillUnit2.stats[2], (short)0);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws nothing until Game.ready. The sprite set is reassigned from heroType every frame
     * before the base draw. While canAct is false, frame 60 of the effect sprite is drawn at world
     * position minus Game.offsetX/offsetY, flipped when facing 1, and text is drawn last on top.
     */
    public final void render(final Graphics graphics, final int x, final int y) {
        if (!Game.ready) {
            return;
        }
        this.attrs[6] = (short)((Game.player.heroType == 0) ? 2 : 1);
        super.render(graphics, x, y);
        if (!this.canAct) {
            Panel.sprites[Game.effectSprite].drawSprite(graphics, 60, this.cooldownBuf, this.attrs[8] - Game.offsetX, this.attrs[9] - Game.offsetY, this.attrs[15] == 1);
        }
        this.drawText(graphics, x, y);
    }

    /**
     * update calls this every tick while the leader is in state 5 or 10, so waitTicks can only
     * pass 50 after the leader leaves those states.
     */
    public final void beginWait() {
        this.waitTicks = 0;
        this.searching = true;
    }

    /**
     * Runs one tick. It returns true when the tick ends early (death handled, wait expired, combo
     * started) and false on every other path.
     */
    public final boolean update() {
        // Before the game is ready only cooldowns advance, so skill timers keep running.
        if (!Game.ready) {
            this.tickCooldowns();
            return false;
        }
        if (Game.sceneId == 7) {
            this.tickScene();
        }
        // Stops at Short.MAX_VALUE instead of wrapping.
        if (this.ticks < Short.MAX_VALUE) {
            ++this.ticks;
        }
        if (this.delay > 0) {
            --this.delay;
        }
        // Nothing else runs on a tick where handleDeath reports true.
        if (this.handleDeath()) {
            return true;
        }
        // Debug regeneration: every second tick both pools gain 50, clamped to stats[1] and
        // stats[3].
        if (Game.player.debug) {
            Companion.frameTick = ++Companion.frameTick % 100;
            if (Companion.frameTick % 2 == 0) {
                this.stats[0] += 50;
                if (this.stats[0] > this.stats[1]) {
                    this.stats[0] = this.stats[1];
                }
                this.stats[2] += 50;
                if (this.stats[2] > this.stats[3]) {
                    this.stats[2] = this.stats[3];
                }
            }
        }
        if (this.searching) {
            ++this.waitTicks;
        }
        // Counts down only while positive, so a readyTimer of 0 never re-enables canAct here.
        if (Companion.readyTimer > 0 && --Companion.readyTimer <= 0) {
            this.canAct = true;
        }
        // The stun timer does not run down while the companion itself is in state 5.
        if (this.stunTimer > 0 && this.attrs[3] != 5) {
            --this.stunTimer;
        }
        this.tickCooldowns();
        this.animate();
        // Any stats[0] above 1 re-enables acting; behaveRetreat leaves exactly 1, so the companion
        // stays disabled until it is healed or readyTimer expires.
        if (this.stats[0] > 1) {
            this.canAct = true;
        }
        if (this.leader.attrs[3] == 5 || this.leader.attrs[3] == 10) {
            this.beginWait();
        }
        // Wait expired: forget the target, and if the leader is 70 or more units away (squared
        // 4900) and the animation is done, head back through state 12.
        if (this.waitTicks > 50) {
            this.waitTicks = 0;
            this.searching = false;
            this.target = null;
            if (!this.isWithin((short)4900) && this.waitDone()) {
                this.setState((short)12);
            }
            return true;
        }
        if (this.target != null && this.target.hasFlag(128)) {
            this.target = null;
        }
        Companion.actionTimer = (short)((Companion.actionTimer + 1) % 2001);
        // Combo start, skipped while paused. With a tickRate of 60 this needs actionTimer * 60 /
        // 1000 >= 120, that is actionTimer 2000, the last value before the wrap; a tickRate below
        // 60 never meets it.
        if (this.canAct && Companion.actionTimer * Game.tickRate / 1000 >= 120 && !Game.isPaused()) {
            byte slot = 0;
            if (Game.player.heroType == 1) {
                slot = this.specialSkillIds[0];
            }
            else {
                final byte index = (byte)ImageLoader.randomInt(this.skillIds.length);
                slot = this.skillIds[index];
                // remember the skills not picked for the follow-up cast
                this.otherSkillIds = new byte[this.skillIds.length - 1];
                byte count = 0;
                for (byte i = 0; i < this.skillIds.length; ++i) {
                    if (slot != this.skillIds[i]) {
                        this.otherSkillIds[count] = this.skillIds[i];
                        ++count;
                    }
                }
            }
            final SkillUnit skillUnit;
            // A successful cast enters state 10 with itemPending set, so the state-10 branch below
            // casts the second skill when the first animation ends; a failed cast only restarts
            // the timer.
            if ((skillUnit = this.abilities[slot]).castOn(this)) {
                this.castSlot = (byte)skillUnit.stats[4];
                this.setState((short)10);
                this.awaitingResult = false;
                this.itemPending = true;
                Companion.actionTimer = 0;
                return true;
            }
            Companion.actionTimer = 0;
        }
        // Most branches return false at once; state 0 and the breaks in state 10 fall through to
        // the final return.
        switch (this.attrs[3]) {
            case 10: {
                final Companion companion4 = this;
                // Second half of the combo: after the first animation, cast specialSkillIds[1] for
                // heroType 1 or a random entry of otherSkillIds otherwise. Success stays in state
                // 10 with awaitingResult set; failure goes to state 0.
                if (companion4.itemPending) {
                    if (companion4.waitDone()) {
                        companion4.itemPending = false;
                        byte slot = 0;
                        if (Game.player.heroType == 1) {
                            slot = companion4.specialSkillIds[1];
                        }
                        else {
                            final byte index = (byte)ImageLoader.randomInt(companion4.otherSkillIds.length);
                            slot = companion4.otherSkillIds[index];
                        }
                        final SkillUnit skillUnit;
                        if ((skillUnit = companion4.abilities[slot]).castOn(companion4)) {
                            companion4.awaitingResult = true;
                            companion4.castSlot = (byte)skillUnit.stats[4];
                            companion4.setState((short)10);
                        }
                        else {
                            companion4.awaitingResult = false;
                            companion4.setState((short)0);
                        }
                        return false;
                    }
                    break;
                }
                else if (this.awaitingResult) {
                    if (this.waitDone()) {
                        this.awaitingResult = false;
                        this.setState((short)0);
                        return false;
                    }
                    break;
                }
                else if (this.enraged) {
                    if (this.waitDone()) {
                        this.enraged = false;
                        Game.player.marked = false;
                        this.marked = false;
                        this.setState((short)0);
                        return false;
                    }
                    break;
                }
                else {
                    // End of the ability-7 cast: the player and the companion gain the same
                    // amount, based on the companion's stats[6] for heroType 0 and on the player's
                    // otherwise. Example: stats[6] 80 with ability 7 at stats[2] 3 gives 40 + 2 *
                    // 25 * 80 / 100 = 80.
                    if (this.pendingSkill) {
                        final Companion companion5 = this;
                        if (this.waitDone()) {
                            short mpAmount;
                            if (Game.player.heroType == 0) {
                                mpAmount = (short)((companion5.stats[6] >> 1) + (companion5.abilities[7].stats[2] - 1) * 25 * companion5.stats[6] / 100);
                            }
                            else {
                                mpAmount = (short)((Game.player.stats[6] >> 1) + (companion5.abilities[7].stats[2] - 1) * 25 * Game.player.stats[6] / 100);
                            }
                            Game.player.addMp(mpAmount);
                            companion5.addMp(mpAmount);
                            companion5.setState((short)0);
                            companion5.pendingSkill = false;
                            return false;
                        }
                        break;
                    }
                    // State 10 with no pending flag behaves like state 5.
                    this.scanForTargets();
                    return false;
                }
            }
            case 1: {
                this.behaveFollow();
                return false;
            }
            // Walking to the leader: stop and face it within 35 units (squared 1225), turn once it
            // has been passed, and fall back to state 12 when not aligned or farther than 150
            // units (squared 22500).
            case 11: {
                final Companion companion6 = this;
                if (this.isWithin((short)1225)) {
                    if (companion6.attrs[15] != companion6.directionTo(companion6.leader)) {
                        companion6.setDirection(companion6.directionTo(companion6.leader));
                    }
                    companion6.setState((short)0);
                    return false;
                }
                if (!this.isAligned(companion6.attrs[15]) && this.waitDone()) {
                    companion6.setState((short)12);
                    return false;
                }
                // Facing codes match the moves in state 13: 2 is toward smaller y, 3 larger y, 0
                // smaller x and 1 larger x. The turn happens only once the leader is level with or
                // behind the companion on the facing axis, so it does not turn while the leader is
                // still ahead.
                if (companion6.attrs[15] != companion6.directionTo(companion6.leader) && ((companion6.attrs[15] == 2 && companion6.attrs[9] <= companion6.leader.attrs[9]) || (companion6.attrs[15] == 3 && companion6.attrs[9] >= companion6.leader.attrs[9]) || (companion6.attrs[15] == 0 && companion6.attrs[8] <= companion6.leader.attrs[8]) || (companion6.attrs[15] == 1 && companion6.attrs[8] >= companion6.leader.attrs[8]))) {
                    companion6.setDirection(companion6.directionTo(companion6.leader));
                }
                if (this.isBeyond((short)22500) && this.waitDone()) {
                    companion6.setState((short)12);
                }
                return false;
            }
            case 4: {
                super.playDeath();
                return false;
            }
            // Chasing the target: beyond 35 units it steps stats[14] along one axis or re-routes
            // through state 12; within range it runs a melee sequence, a single random-phase swing
            // or a skill.
            case 13: {
                final Companion companion7 = this;
                if (this.target == null) {
                    companion7.setState((short)0);
                    return false;
                }
                final short dx = (short)(this.target.attrs[8] - companion7.attrs[8]);
                final short dy = (short)(this.target.attrs[9] - companion7.attrs[9]);
                if (Math.abs(dx * dx + dy * dy) >= 1225) {
                    if (!this.isAligned(companion7.attrs[15])) {
                        final Actor target = companion7.target;
                        final Companion companion8 = companion7;
                        // When isAligned fails, the axis comes from the target's facing: a target
                        // facing 2 or 3 is approached along x, any other facing along y, and an
                        // equal y does nothing this tick. If the new facing also fails isAligned,
                        // guardTarget is set so state 12 moves to the target.
                        if (target.attrs[15] != 2 && target.attrs[15] != 3) {
                            if (target.attrs[9] > companion8.attrs[9]) {
                                companion8.setDirection((short)3);
                                if (!companion8.isAligned(companion8.attrs[15])) {
                                    companion8.guardTarget = target;
                                    companion8.setState((short)12);
                                }
                                else {
                                    companion8.moveTo(companion8.attrs[8], (short)(companion8.attrs[9] + companion8.stats[14]));
                                }
                            }
                            else if (target.attrs[9] < companion8.attrs[9]) {
                                companion8.setDirection((short)2);
                                if (!companion8.isAligned(companion8.attrs[15])) {
                                    companion8.guardTarget = target;
                                    companion8.setState((short)12);
                                }
                                else {
                                    companion8.moveTo(companion8.attrs[8], (short)(companion8.attrs[9] - companion8.stats[14]));
                                }
                            }
                        }
                        else if (target.attrs[8] >= companion8.attrs[8]) {
                            companion8.setDirection((short)1);
                            if (!companion8.isAligned(companion8.attrs[15])) {
                                companion8.guardTarget = target;
                                companion8.setState((short)12);
                            }
                            else {
                                companion8.moveTo((short)(companion8.attrs[8] + companion8.stats[14]), companion8.attrs[9]);
                            }
                        }
                        else if (target.attrs[8] <= companion8.attrs[8]) {
                            companion8.setDirection((short)0);
                            if (!companion8.isAligned(companion8.attrs[15])) {
                                companion8.guardTarget = target;
                                companion8.setState((short)12);
                            }
                            else {
                                companion8.moveTo((short)(companion8.attrs[8] - companion8.stats[14]), companion8.attrs[9]);
                            }
                        }
                    }
                    else if (companion7.attrs[15] != companion7.directionTo(companion7.target)) {
                        // Already moving: turn toward the target only after passing it, and
                        // re-route through state 12 if the facing is not aligned.
                        if ((companion7.attrs[15] == 2 && companion7.attrs[9] <= companion7.target.attrs[9]) || (companion7.attrs[15] == 3 && companion7.attrs[9] >= companion7.target.attrs[9]) || (companion7.attrs[15] == 0 && companion7.attrs[8] <= companion7.target.attrs[8]) || (companion7.attrs[15] == 1 && companion7.attrs[8] >= companion7.target.attrs[8])) {
                            companion7.setDirection(companion7.directionTo(companion7.target));
                        }
                        if (!companion7.isAligned(companion7.attrs[15])) {
                            companion7.guardTarget = companion7.target;
                            companion7.setState((short)12);
                        }
                    }
                }
                else {
                    // Sequence in progress: phase goes 1, 2, 3, 0, entering state 5 each tick, and
                    // the sequence ends when phase wraps to 0.
                    if (companion7.guarding) {
                        companion7.phase = (companion7.phase + 1 > 3) ? (byte)0 : (byte)(companion7.phase + 1);
                        companion7.setState((short)5);
                        if (companion7.phase == 0) {
                            companion7.guarding = false;
                        }
                        return false;
                    }
                    // Otherwise start a sequence, else swing once with a random phase 0..3, else
                    // try a skill from the first skillCount slots.
                    if (!companion7.guarding && ImageLoader.chance(20)) {
                        companion7.phase = 0;
                        companion7.guarding = true;
                    }
                    else if (ImageLoader.chance(70)) {
                        companion7.phase = (byte)ImageLoader.randomInt(4);
                        companion7.setState((short)5);
                    }
                    else {
                        final int base = 1;
                        int skillCount;
                        // Skill slots unlock with level: up to 18 gives 1, up to 36 gives 2, up to
                        // 55 gives 3, up to 80 gives 4, and above that 5. Example: level 40 gives
                        // 4, so slots 0..3.
                        if (companion7.stats[12] <= 18) {
                            skillCount = base;
                        }
                        else if (companion7.stats[12] <= 36) {
                            skillCount = base + 1;
                        }
                        else if (companion7.stats[12] <= 55) {
                            skillCount = base + 2;
                        }
                        else if (companion7.stats[12] <= 80) {
                            skillCount = base + 3;
                        }
                        else {
                            skillCount = base + 4;
                        }
                        final int slot;
                        if (companion7.abilities[slot = ImageLoader.randomInt(skillCount)].castOn(companion7)) {
                            companion7.castSlot = (byte)companion7.abilities[slot].stats[4];
                            companion7.setState((short)10);
                        }
                    }
                }
                // Once waitDone reports true, refreshAnimation picks the frame for the current
                // state and facing.
                if (companion7.waitDone()) {
                    companion7.refreshAnimation();
                }
                return false;
            }
            // Moves toward a point 2 units less in x and y than guardTarget, or than the leader
            // when none is set. On waitDone it faces that actor, clears guardTarget or target, and
            // returns to state 0.
            case 12: {
                final Companion companion9 = this;
                if (this.guardTarget == null) {
                    companion9.moveTo((short)(companion9.leader.attrs[8] - 2), (short)(companion9.leader.attrs[9] - 2));
                    if (companion9.waitDone()) {
                        if (companion9.attrs[15] != companion9.directionTo(companion9.leader)) {
                            companion9.setDirection(companion9.directionTo(companion9.leader));
                        }
                        companion9.target = null;
                        companion9.setState((short)0);
                    }
                    return false;
                }
                companion9.moveTo((short)(companion9.guardTarget.attrs[8] - 2), (short)(companion9.guardTarget.attrs[9] - 2));
                if (companion9.waitDone()) {
                    if (companion9.attrs[15] != companion9.directionTo(companion9.guardTarget)) {
                        companion9.setDirection(companion9.directionTo(companion9.guardTarget));
                    }
                    companion9.guardTarget = null;
                    companion9.setState((short)0);
                }
                return false;
            }
            case 5: {
                this.scanForTargets();
                return false;
            }
            case 0: {
                this.behaveIdle();
                break;
            }
            case 6: {
                this.rest();
                return false;
            }
            case 8: {
                this.behaveRetreat();
                return false;
            }
        }
        return false;
    }

    /**
     * Uses a stack from the player's inventory on the companion. Only items whose
     * getFlag(0xF0000000) is 1 count: type 0 applies its values and is consumed, while other types
     * show message (1, 7) and return false.
     */
    public final boolean useItem(final Item item) {
        if (item != null && item.getFlag(0xF0000000) == 1) {
            if (0 == item.getType()) {
                // The first 12 values map onto stats indices: index 0 goes through heal and index
                // 2 through addMp, each with a tip showing the amount, while other positive values
                // are added straight to stats[b].
                for (byte b = 0; b < 12; ++b) {
                    if (item.getValues()[b] > 0) {
                        if (b == 0) {
                            super.heal(item.getValues()[b]);
                            this.showTip((byte)4, "\u751f\u547d+" + item.getValues()[b]);
                        }
                        else if (b == 2) {
                            this.addMp(item.getValues()[b]);
                            this.showTip((byte)4, "\u9b54\u6e90+" + item.getValues()[b]);
                        }
                        else {
                            this.stats[b] += item.getValues()[b];
                        }
                    }
                }
                // Effects come in id/value pairs; each id whose value is negative is applied as a
                // status with arguments 12 and 1.
                final short[] effects = item.getEffects();
                for (byte b2 = 0; b2 < effects.length; b2 += 2) {
                    if (effects[b2 + 1] < 0) {
                        this.addStatus((byte)effects[b2], (byte)12, (short)1);
                    }
                }
                // The count belongs to the player's stack; at zero the entry keyed by the item id
                // string is removed.
                --item.count;
                if (item.count <= 0) {
                    Game.player.itemMap.remove(String.valueOf(item.id));
                }
                return true;
            }
            Game.showMessage((byte)1, (byte)7);
        }
        return false;
    }

    /**
     * Runs every tick, even before the game is ready, over every slot from last to first, so no
     * entry may be null. stats[5] and cooldown count down; when cooldown reaches 0, the skill's
     * bonus is removed from the companion (mode 0) or from both the companion and the player (mode
     * 1), and bonuses is dropped.
     */
    private void tickCooldowns() {
        for (byte i = (byte)this.abilities.length; i > 0; --i) {
            if (this.abilities[i - 1].stats[5] > 0) {
                --this.abilities[i - 1].stats[5];
            }
            if (this.abilities[i - 1].cooldown > 0) {
                --this.abilities[i - 1].cooldown;
                if (this.abilities[i - 1].cooldown <= 0) {
                    final byte mode = this.abilities[i - 1].getMode();
                    if (mode == 0) {
                        this.abilities[i - 1].applyBonus(false, this);
                        this.abilities[i - 1].bonuses = null;
                    }
                    else if (mode == 1) {
                        this.abilities[i - 1].applyBonus(false, this);
                        this.abilities[i - 1].applyBonus(false, Game.player);
                        this.abilities[i - 1].bonuses = null;
                    }
                }
            }
        }
    }

    /**
     * Plays animation 3 until it finishes, then returns to state 0 with phase and hitIndex reset
     * for the next attack.
     */
    public final void rest() {
        this.playAnim((short)3);
        this.setMode(false);
        if (this.waitDone()) {
            this.setState((short)0);
            this.hitIndex = this.phase = 0;
        }
    }

    /**
     * Squared distance with no square root, so it is only compared with other squared values.
     */
    private int distanceSquared(final Actor actor) {
        return (this.attrs[8] - actor.attrs[8]) * (this.attrs[8] - actor.attrs[8]) + (this.attrs[9] - actor.attrs[9]) * (this.attrs[9] - actor.attrs[9]);
    }

    /**
     * Serves states 5 and 10. While the animation runs and a live target exists, each actor in the
     * sorted window that carries flag 8, is visible and lacks flags 64 and 128 is attacked if its
     * box overlaps the bounds (mode 0 for heroType 1, mode 1 otherwise), so one tick can hit
     * several actors. When the animation ends, the state returns to 0 facing the target.
     */
    public final void scanForTargets() {
        if (this.waitDone()) {
            this.setState((short)0);
            if (this.target != null && !this.target.hasFlag(128) && this.attrs[15] != this.directionTo(this.target)) {
                this.setDirection(this.directionTo(this.target));
            }
            return;
        }
        final short[] bounds = this.getBounds();
        if (this.target != null && !this.target.hasFlag(128)) {
            if (this.canSearch()) {
                // findIndex narrows the sorted actor list to the span between the bounds widened
                // by four times Scale.instance.size, so only nearby actors are tested.
                final int start = Game.findIndex((short)(bounds[3] + (Scale.instance.size << 2)), Game.sortedIds, Game.sortedCount);
                final int end = Game.findIndex((short)(bounds[1] - (Scale.instance.size << 2)), Game.sortedIds, Game.sortedCount);
                for (int i = start; i < end; ++i) {
                    final Actor actor;
                    if ((actor = Game.actors[Game.sortedIds[i]]) != null) {
                        if (!actor.hasFlag(64)) {
                            if (!actor.hasFlag(128)) {
                                if (actor.hasFlag(8)) {
                                    if (actor.isVisible(1)) {
                                        if (Game.player.heroType == 1) {
                                            if (ImageLoader.overlaps(bounds, actor.getBox())) {
                                                this.attack(actor, (byte)0);
                                            }
                                        }
                                        else if (ImageLoader.overlaps(bounds, actor.getBox())) {
                                            this.attack(actor, (byte)1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Actor.moveToward((byte)this.pickDirection(), this.hasFlag(2));
        }
        if (this.canSearch()) {
            this.cooldownBuf[1] += this.searchRate();
        }
    }

    /**
     * Applies one hit. b selects the formula: 1 uses stats[6], 0 uses stats[4] and the companion's
     * state, and any other value does nothing. It returns false for an actor already in state 8,
     * for type-60 actors (which only get a frame reset when attrs[7] is 0) and on a miss; a landed
     * hit returns true.
     */
    public final boolean attack(final Actor actor, final byte b) {
        if (actor.attrs[3] == 8) {
            return false;
        }
        if (Game.actorTypes[actor.attrs[0]] == 60) {
            if (actor.attrs[7] == 0) {
                actor.setFrame((short)1);
                actor.ticks = 0;
                actor.setFlash(false);
            }
            return false;
        }
        short damage = 0;
        short minDamage = 0;
        switch (b) {
            case 1: {
                // A miss needs the target to lack flags 64, 32 and 16 and to face a different way,
                // and randomRoll to exceed stats[10] - actor.stats[9]; a target facing the same
                // way is always hit.
                final int sameFacing = (actor.attrs[15] == this.attrs[15]) ? 1 : 0;
                final short hitChance = (short)(this.stats[10] - actor.stats[9]);
                if (!actor.hasFlag(64) && !actor.hasFlag(32) && !actor.hasFlag(16) && sameFacing == 0 && ImageLoader.randomRoll() > hitChance) {
                    Game.effects.spawn(Game.effectSprite, (short)37, actor.attrs[8], (short)(actor.attrs[9] - 30), (short)4);
                    actor.playAnim((short)3);
                    return false;
                }
                // Damage is calcDamage on stats[6], minus actor.stats[7], doubled when randomRoll
                // is below stats[8], raised to at least stats[6] >> 3 and capped at 12999.
                // Example: stats[6] 200 gives a floor of 25; calcDamage 180 minus 30 is 150, or
                // 300 on a critical.
                damage = this.stats[6];
                minDamage = (short)(this.stats[6] >> 3);
                this.playEffect(2);
                actor.setFlash(false);
                short rawDamage = (short)(this.calcDamage(actor, damage, b) - actor.stats[7]);
                final boolean crit = ImageLoader.randomRoll() < this.stats[8];
                if (crit) {
                    rawDamage <<= 1;
                }
                if (rawDamage < minDamage) {
                    rawDamage = minDamage;
                }
                if (rawDamage > 12999) {
                    damage = 12999;
                }
                else {
                    damage = rawDamage;
                }
                actor.heal((short)(-damage));
                if (crit) {
                    this.playEffect(4);
                    actor.setFlash(true);
                    Game.effects.spawnNumber(String.valueOf(damage), (byte)27, actor.attrs[8], (short)(actor.attrs[9] - 30));
                }
                else {
                    actor.setFlash(false);
                    Game.effects.spawnNumber(String.valueOf(damage), (byte)17, actor.attrs[8], (short)(actor.attrs[9] - 30));
                }
                // A defeated target goes to state 8; a surviving one enters state 6 only when its
                // delay is 0.
                if (actor.stats[0] <= 0) {
                    actor.setState((short)8);
                    break;
                }
                if (actor.delay == 0) {
                    actor.hitIndex = (byte)this.computeHitIndex();
                    actor.setState((short)6);
                    break;
                }
                break;
            }
            case 0: {
                final int sameFacing = (actor.attrs[15] == this.attrs[15]) ? 1 : 0;
                short clamped;
                // In mode 0 the hit threshold is clamped to 5..70 before the same miss test as in
                // mode 1.
                if ((clamped = (short)(this.stats[10] - actor.stats[9])) < 5) {
                    clamped = 5;
                }
                else if (clamped > 70) {
                    clamped = 70;
                }
                if (!actor.hasFlag(64) && !actor.hasFlag(32) && !actor.hasFlag(16) && sameFacing == 0 && ImageLoader.randomRoll() > clamped) {
                    Game.effects.spawn(Game.effectSprite, (short)37, actor.attrs[8], (short)(actor.attrs[9] - 30), (short)4);
                    actor.playAnim((short)3);
                    return false;
                }
                // Base damage depends on the companion's own state. In state 10 it is stats[4]
                // minus actor.stats[5]; in 5 or 11, (phase * level) >> 1 is added and the floor
                // rises by phase; other states leave damage and floor at 0. Example: stats[4] 100,
                // phase 2, level 30 and actor.stats[5] 20 give 100 + 30 - 20 = 110 with a floor of
                // 12 + 2 = 14.
                switch (this.attrs[3]) {
                    case 10: {
                        damage = this.stats[4];
                        minDamage = (short)(this.stats[4] >> 3);
                        damage = (short)(damage - actor.stats[5]);
                        break;
                    }
                    case 5:
                    case 11: {
                        damage = (short)(this.stats[4] + (this.phase * this.stats[12] >> 1) - actor.stats[5]);
                        minDamage = (short)((this.stats[4] >> 3) + this.phase);
                        break;
                    }
                }
                this.playEffect(2);
                // Unlike mode 1, defence is subtracted before calcDamage; the result is doubled on
                // a critical, floored and capped at 9999.
                final short calcDamage = this.calcDamage(actor, damage, b);
                final boolean crit2 = ImageLoader.randomRoll() < this.stats[8];
                if (crit2) {
                    damage = calcDamage;
                    damage <<= 1;
                }
                else {
                    damage = calcDamage;
                }
                if ((clamped = damage) < minDamage) {
                    clamped = minDamage;
                }
                if ((damage = clamped) > 9999) {
                    damage = 9999;
                }
                actor.heal((short)(-damage));
                if (crit2) {
                    this.playEffect(4);
                    actor.setFlash(true);
                    Game.effects.spawnNumber(String.valueOf(damage), (byte)27, actor.attrs[8], (short)(actor.attrs[9] - 30));
                }
                else {
                    actor.setFlash(false);
                    Game.effects.spawnNumber(String.valueOf(damage), (byte)17, actor.attrs[8], (short)(actor.attrs[9] - 30));
                }
                // Besides entering state 6, a surviving target with no delay is turned to face the
                // companion.
                if (actor.stats[0] <= 0) {
                    actor.setState((short)8);
                }
                else if (actor.delay == 0) {
                    actor.hitIndex = (byte)this.computeHitIndex();
                    actor.setDirection(actor.directionTo(this));
                    actor.setState((short)6);
                }
                return true;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets Data.frameTable[state][row * 4 + facing]. The row is phase in state 5, hitIndex in 6,
     * castSlot - 1 in 10 and 0 otherwise, and state 8 reuses state 6 row 2. Example: state 5,
     * phase 2, facing 1 reads entry 9 of table 5. States outside the table are ignored.
     */
    public final void refreshAnimation() {
        byte frameRow = 0;
        switch (this.attrs[3]) {
            case 5: {
                frameRow = this.phase;
                break;
            }
            case 6: {
                frameRow = this.hitIndex;
                break;
            }
            case 10: {
                frameRow = (byte)(this.castSlot - 1);
                break;
            }
        }
        short state = this.attrs[3];
        if (this.attrs[3] == 8) {
            state = 6;
            frameRow = 2;
        }
        if (state < 0 || state >= Data.frameTable.length) {
            return;
        }
        this.setFrame(Data.frameTable[state][(int)(frameRow << 2) + this.attrs[15]]);
    }

    /**
     * Squared distance to the leader, strictly greater, so 3600 means beyond 60 units and 22500
     * beyond 150.
     */
    private boolean isBeyond(final short limit) {
        final short dx = (short)(this.leader.attrs[8] - this.attrs[8]);
        final short dy = (short)(this.leader.attrs[9] - this.attrs[9]);
        if (Math.abs(dx * dx + dy * dy) > limit) {
            return true;
        }
        return false;
    }

    /**
     * Strictly less, e.g. 1225 means closer than 35 units to the leader.
     */
    private boolean isWithin(final short limit) {
        final short dx = (short)(this.leader.attrs[8] - this.attrs[8]);
        final short dy = (short)(this.leader.attrs[9] - this.attrs[9]);
        if (Math.abs(dx * dx + dy * dy) < limit) {
            return true;
        }
        return false;
    }

    /**
     * Idle decisions in priority order; flags 16, 32 or 64 on the companion suppress all of them.
     */
    public final void behaveIdle() {
        final Companion companion = this;
        final Companion companion2 = this;
        if (hasFlag(16) || hasFlag(32)) {
            return;
        }
        if (hasFlag(64)) {
            return;
        }
        final Companion companion3 = companion2;
        // Only in scene 3. For heroType 0 while retreating, ability 7 is cast when the player's or
        // the companion's stats[0] is at most a quarter of its maximum (400 gives 100). Pools at
        // or below half then trigger the items built by createItem with 6 and 7. The cast does not
        // return, so an item can be used on the same tick.
        if (Game.sceneId == 3) {
            final short cost = companion3.abilities[7].getStat((byte)0);
            if (Game.player.heroType == 0 && Companion.retreating && (Game.player.stats[0] <= Game.player.stats[1] >> 2 || companion3.stats[0] <= companion3.stats[1] >> 2) && companion3.abilities[7].stats[5] == 0 && companion3.stats[2] >= cost && companion3.abilities[7].castOn(companion3)) {
                companion3.pendingSkill = true;
                companion3.castSlot = (byte)companion3.abilities[7].stats[4];
                companion3.setState((short)10);
            }
            if (companion3.stats[0] <= companion3.stats[1] >> 1 && companion3.canAct) {
                // A fresh item is built only to learn its id; the stack actually consumed is the
                // matching entry in Game.player.itemMap.
                final Item item = ItemLoader.createItem((short)1, (short)6, (byte)0, true);
                final Item item2;
                if ((item2 = (Item)Game.player.itemMap.get(String.valueOf(item.id))) != null) {
                    companion3.useItem(item2);
                    companion3.active = true;
                }
            }
            if (companion3.stats[2] <= companion3.stats[3] >> 1 && companion3.canAct) {
                final Item item3 = ItemLoader.createItem((short)1, (short)7, (byte)0, true);
                final Item item4;
                if ((item4 = (Item)Game.player.itemMap.get(String.valueOf(item3.id))) != null) {
                    companion3.useItem(item4);
                }
            }
        }
        // Casts ability 12 for heroType 0 when the player or the companion is marked and they do
        // not both carry flag 2048; enraged lets state 10 clear the marks when the cast ends.
        if (Game.player.heroType == 0 && this.canAct && (!Game.player.hasFlag(2048) || !this.hasFlag(2048)) && companion3.abilities[12].cooldown == 0 && (Game.player.marked || this.marked) && companion3.abilities[12].castOn(this)) {
            this.enraged = true;
            this.castSlot = (byte)companion3.abilities[12].stats[4];
            this.setState((short)10);
            return;
        }
        if (this.searching && this.canAct) {
            final Companion companion4 = this;
            // Candidates need flags 16 and 8, must be visible, must lack 64 and 128, and need
            // Game.targetingEnabled; on equal distance the earlier actor is kept.
            if (this.target == null) {
                final short[] bounds = companion4.getBounds();
                final int start = Game.findIndex((short)(bounds[3] + (Scale.instance.size << 2)), Game.sortedIds, Game.sortedCount);
                final int end = Game.findIndex((short)(bounds[1] - (Scale.instance.size << 2)), Game.sortedIds, Game.sortedCount);
                int bestDistance = 0;
                byte first = 1;
                // pick the nearest eligible actor in range
                for (int i = start; i < end; ++i) {
                    final Actor actor;
                    if ((actor = Game.actors[Game.sortedIds[i]]) != null) {
                        if (!actor.hasFlag(64)) {
                            if (!actor.hasFlag(128)) {
                                if (actor.hasFlag(16)) {
                                    if (Game.targetingEnabled) {
                                        if (actor.hasFlag(8)) {
                                            if (actor.isVisible(1)) {
                                                if (first != 0) {
                                                    bestDistance = companion4.distanceSquared(actor);
                                                    companion4.target = actor;
                                                    first = 0;
                                                }
                                                else {
                                                    final int distance;
                                                    if ((distance = companion4.distanceSquared(actor)) < bestDistance) {
                                                        bestDistance = distance;
                                                        companion4.target = actor;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // searchCount is static and only grows on ticks that have a target, so the chase
            // starts on the eleventh such tick, or at once while guarding.
            if (this.target != null && (++Companion.searchCount > 10 || this.guarding)) {
                this.setState((short)13);
                Companion.searchCount = 0;
                return;
            }
        }
        // Follow a leader in state 1 that is more than 60 units away; otherwise fall back to state
        // 12 only beyond 150 units.
        if (this.leader.attrs[3] == 1 && this.isBeyond((short)3600)) {
            this.setDirection(this.directionTo(this.leader));
            this.setState((short)1);
            return;
        }
        if (this.isBeyond((short)22500) && this.waitDone()) {
            this.setState((short)12);
        }
    }

    /**
     * Follow state: turn toward the leader once it has been passed, re-route through state 12 when
     * the facing is not aligned, switch to state 11 beyond 60 units, and stop in state 0 within
     * 35.
     */
    public final void behaveFollow() {
        if (this.attrs[15] != this.directionTo(this.leader) && ((this.attrs[15] == 2 && this.attrs[9] <= this.leader.attrs[9]) || (this.attrs[15] == 3 && this.attrs[9] >= this.leader.attrs[9]) || (this.attrs[15] == 0 && this.attrs[8] <= this.leader.attrs[8]) || (this.attrs[15] == 1 && this.attrs[8] >= this.leader.attrs[8]))) {
            this.setDirection(this.directionTo(this.leader));
        }
        if (!this.isAligned(this.attrs[15]) && this.waitDone()) {
            this.setState((short)12);
            return;
        }
        if (this.isBeyond((short)3600)) {
            this.setDirection(this.directionTo(this.leader));
            this.setState((short)11);
            return;
        }
        if (this.isWithin((short)1225)) {
            this.setState((short)0);
        }
    }

    /**
     * When the retreat animation ends, the companion is left with stats[0] of 1 and canAct false,
     * the static retreating flag is cleared for every companion, and it idles with no target.
     */
    public final void behaveRetreat() {
        if (this.waitDone()) {
            Companion.retreating = false;
            this.stats[0] = 1;
            this.canAct = false;
            this.target = null;
            this.setState((short)0);
        }
    }

    /**
     * Record layout: a byte -1 for no companion, otherwise 1, then the static retreating flag,
     * attrs, stats, the ability count as one byte, each ability, expAccum and expNeeded. load
     * reads in the same order, so the two must change together.
     */
    public static final void save(final Companion companion, final DataOutputStream dataOutputStream) throws IOException {
        if (companion == null) {
            dataOutputStream.writeByte(-1);
            return;
        }
        dataOutputStream.writeByte(1);
        dataOutputStream.writeBoolean(Companion.retreating);
        ImageLoader.writeShorts(dataOutputStream, companion.attrs);
        ImageLoader.writeShorts(dataOutputStream, companion.stats);
        dataOutputStream.writeByte(companion.abilities.length);
        for (byte b = 0; b < companion.abilities.length; ++b) {
            ItemLoader.saveSkill(companion.abilities[b], dataOutputStream);
        }
        dataOutputStream.writeInt(companion.expAccum);
        dataOutputStream.writeInt(companion.expNeeded);
    }

    /**
     * Mirrors save. Fields not in the record, such as target, the combo flags and canAct, come
     * back with constructor defaults, and the caller supplies the leader. Reading also overwrites
     * the shared retreating flag.
     */
    public static final Companion load(final DataInputStream dataInputStream, final Hero leader) throws IOException {
        if (dataInputStream.readByte() == -1) {
            return null;
        }
        final Companion companion;
        (companion = new Companion()).leader = leader;
        Companion.retreating = dataInputStream.readBoolean();
        companion.attrs = ImageLoader.readShorts(dataInputStream);
        companion.stats = ImageLoader.readShorts(dataInputStream);
        final byte abilityCount;
        companion.abilities = new SkillUnit[abilityCount = dataInputStream.readByte()];
        for (int i = 0; i < abilityCount; ++i) {
            companion.abilities[i] = ItemLoader.loadSkill(dataInputStream);
        }
        companion.expAccum = dataInputStream.readInt();
        companion.expNeeded = dataInputStream.readInt();
        return companion;
    }
}
