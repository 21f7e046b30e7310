/*
 * Drives the player character one frame at a time and keeps its saved form. update spends the keys
 * the field left in pressed, then branches on the state in attrs[3]. A death (8), a hit taken (6),
 * a blow (5) or a cast (10) plays out until waitDone; in any other state the hero takes fire, a
 * skill button or a direction, in that order. Blows and casts deal damage through strike, and the
 * menu reaches the hero through useItem, keySkills and the item map. save and load write and read
 * the same fields in the same order, ending with the companion.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The player: walks by the arrows (or taps), strikes by fire and casts the skill of each of the
 * six skill buttons. Leads the companion and carries the items.
 */
public final class Hero extends Actor {
    public int heroType;
    public boolean debug;
    public int job;
    public SkillUnit[] skills;
    public int skillPoints;
    public int pointsGain;
    public int expTotal;
    /**
     * Keyed by the item id as a string, with one entry per kind and its count for how many.
     */
    public Hashtable itemMap = new Hashtable();
    // the skill being cast
    public SkillUnit target;
    public Companion partner;
    /**
     * Only [2] is read here: a cast clears it, and strike(true) adds its size to magic power.
     */
    public short[] actionValues = new short[3];
    public short storedCharge;
    /**
     * A copy of the stats as the constructor left them, saved and loaded with the hero.
     */
    public short[] baseStats;
    public int optionIndex;
    // which skill each skill button casts
    public byte[] keySkills = { 0, 1, 2, 3, 4, 5 };
    // the keys pressed since the last frame, handed on by the field
    int pressed;
    /**
     * Frames left of a tap's walk.
     */
    private int walkTicks;
    /**
     * Set by fire during a blow, to chain the next.
     */
    private boolean comboNext;

    /** A new hero at level 10 with its skills and two kinds of potion. */
    public Hero() {
        // stats[12] is the level the status panel shows.
        stats[12] = 10;
        stats[13] = 50;
        // computeStats fills stats 0 to 10 (HP, MP, attack and the rest shown on the status panel)
        // from stats 12 and 13.
        System.arraycopy(computeStats(stats[12], stats[13]), 0, stats, 0, 11);
        stats[14] = 7;
        for (int i = 17; i < 23; i++) {
            stats[i] = 10;
        }
        // The cap for the charge in stats[23], which strike raises by one for each hit.
        stats[24] = 10;
        baseStats = new short[stats.length];
        System.arraycopy(stats, 0, baseStats, 0, stats.length);
        // attrs[15] is the facing; 3 is where dirOf puts the down key.
        attrs[15] = 3;
        skills = ItemLoader.createSkillSet((short) 2);
        for (int i = 0; i < skills.length; i++) {
            // passive skills begin unlearnt, as their growth comes with the first point
            if (skills[i].getType() == 2) {
                skills[i].stats[2] = 0;
            }
        }
        // Category 1, numbers 6 and 7, five of each, keyed "106" and "107"; as templates they keep
        // base values.
        for (short n = 6; n <= 7; n++) {
            Item potion = ItemLoader.createItem((short) 1, n, (byte) 0, true);
            potion.count = 5;
            itemMap.put(String.valueOf(potion.id), potion);
        }
    }

    public boolean update() {
        // Stops at 32767 rather than counting on.
        if (ticks < 32767) {
            ++ticks;
        }
        if (delay > 0) {
            --delay;
        }
        tickStatus();
        tickCooldowns();
        // Checked before the state switch, so a hero at 0 HP enters state 8 this frame, and only
        // once.
        if (stats[0] <= 0 && attrs[3] != 8) {
            setState((short) 8);
        }
        // Keys are taken once and cleared, so a press acts in one frame only.
        int keys = pressed;
        pressed = 0;
        switch (attrs[3]) {
            case 8:
                // The only path that returns true.
                return true;
            case 6:
                // Keys are ignored until the state's wait ends.
                if (waitDone()) {
                    setState((short) 0);
                }
                return false;
            case 5:
                // fire during a blow chains the next one, up to the fourth
                if ((keys & 16384) != 0) {
                    comboNext = true;
                }
                if (canSearch()) {
                    strike(false);
                }
                if (waitDone()) {
                    // With no press during the blow, or once phase has reached 3, phase returns to
                    // 0 and the hero goes idle.
                    if (comboNext && phase < 3) {
                        phase++;
                        comboNext = false;
                        setState((short) 5);
                    } else {
                        phase = 0;
                        setState((short) 0);
                    }
                }
                return false;
            case 10:
                // cast clears actionValues[2] before SkillUnit.cast runs, so the cast deals damage
                // only if that call left it nonzero.
                if (canSearch() && actionValues[2] != 0) {
                    strike(true);
                }
                if (waitDone()) {
                    // Clearing target ends the cast.
                    target = null;
                    setState((short) 0);
                }
                return false;
        }
        // Fire beats the skill buttons, which beat walking; a new blow always starts the combo at
        // phase 0.
        if ((keys & 16384) != 0) {
            phase = 0;
            comboNext = false;
            setState((short) 5);
            return false;
        }
        for (int i = 0; i < 6; i++) {
            // The first pressed button wins; keySkills turns button i into a skill index.
            if ((keys & Data.keyCodes[i]) != 0) {
                cast(skills[keySkills[i]]);
                return false;
            }
        }
        // Fresh presses and held keys both steer; with no arrow held, the direction came from a
        // tap alone.
        short dir = dirOf(keys | KeyInput.held);
        if (dir >= 0 && (KeyInput.held & 15) == 0) {
            // a tap walks four steps its way
            walkTicks = 4;
        } else if (dir < 0 && walkTicks > 0) {
            dir = attrs[15];
        }
        if (dir < 0) {
            if (attrs[3] != 0) {
                setState((short) 0);
            }
            return false;
        }
        // Also runs while arrows are held, where walkTicks may drop below 0 and stops mattering.
        walkTicks--;
        if (attrs[15] != dir) {
            setDirection(dir);
        }
        if (attrs[3] != 1) {
            setState((short) 1);
        }
        move(dir);
        return false;
    }

    private static short dirOf(int keys) {
        // Up (1) gives 2, down (2) gives 3, left (4) gives 0 and right (8) gives 1. The first in
        // that order wins, so up with left gives 2.
        return (short) ((keys & 1) != 0 ? 2 : (keys & 2) != 0 ? 3 : (keys & 4) != 0 ? 0 : (keys & 8) != 0 ? 1 : -1);
    }

    /** A skill without a level, or a passive one, does nothing; a refused cast has shown its tip. */
    public void cast(SkillUnit skill) {
        if (skill.stats[2] <= 0 || skill.getType() == 2) {
            return;
        }
        actionValues[2] = 0;
        // -1 is a refused cast and 9 a charged one.
        short slot = skill.cast(this);
        if (slot == -1) {
            return;
        }
        if (slot == 9) {
            // charged: the next cast costs nothing and lets the charge go
            setFlag(8);
        }
        target = skill;
        // Capped at 4; refreshAnimation draws row castSlot - 1, so slot 9 casts with castSlot 4,
        // row 3.
        castSlot = (byte) (slot > 4 ? 4 : slot);
        setState((short) 10);
    }

    /** Hits every monster in reach: flag 16 marks it for the companion, and hits build charge. */
    private void strike(boolean magic) {
        // Reach is the hero's bounds, tested against each monster's box.
        short[] reach = getBounds();
        for (int i = 0; i < Game.actors.length; i++) {
            Actor a = Game.actors[i];
            // Skips empty slots, the hero itself, actors without flag 8, the dead, those out of
            // reach and actor type 60.
            if (a == null || a == this || !a.hasFlag(8) || a.attrs[3] == 8 || !ImageLoader.overlaps(reach, a.getBox())
                    || Game.actorTypes[a.attrs[0]] == 60) {
                continue;
            }
            short power = magic ? stats[6] : stats[4];
            // Magic adds the cast's |actionValues[2]| to magic power and takes off stats[7]. A
            // blow adds phase * level / 2 to attack and takes off stats[5]: attack 30 on the third
            // blow (phase 2) at level 10 gives 30 + 10, less the defence.
            int base = magic ? power + Math.abs(actionValues[2]) - a.stats[7] : power + (phase * stats[12] >> 1) - a.stats[5];
            // Never below an eighth of power: attack 30 against defence 50 gives base -10, raised
            // to 30 >> 3 = 3 before calcDamage.
            short damage = calcDamage(a, (short) Math.max(base, power >> 3), (byte) (magic ? 1 : 0));
            // stats[8] is a percent chance: 5 passes on rolls 0 to 4, so damage doubles one time
            // in twenty.
            boolean critical = ImageLoader.randomRoll() < stats[8];
            if (critical) {
                damage <<= 1;
            }
            playEffect(critical ? 4 : 2);
            a.setFlash(critical);
            // Damage is dealt as a negative heal.
            a.heal((short) -damage);
            // The number shows 30 pixels above the target.
            Game.effects.spawnNumber(String.valueOf(damage), (byte) (critical ? 27 : 17), a.attrs[8], (short) (a.attrs[9] - 30));
            a.setFlag(16);
            a.stunTimer = 20;
            // One charge per monster hit, up to stats[24].
            if (stats[23] < stats[24]) {
                stats[23]++;
            }
            // A monster not already delayed plays its reaction, with a hit index from
            // computeHitIndex.
            if (a.stats[0] <= 0) {
                a.setState((short) 8);
            } else if (a.delay == 0) {
                a.hitIndex = (byte) computeHitIndex();
                a.setState((short) 6);
            }
        }
    }

    /** As the companion's: a bonus is taken off when its time runs out. */
    private void tickCooldowns() {
        for (int i = 0; i < skills.length; i++) {
            // stats[5] counts down until the skill is ready; cooldown is a separate counter for
            // the life of its bonus.
            if (skills[i].stats[5] > 0) {
                skills[i].stats[5]--;
            }
            // The decrement happens only while cooldown is positive, so the bonus comes off once,
            // when it reaches 0.
            if (skills[i].cooldown > 0 && --skills[i].cooldown <= 0) {
                skills[i].applyBonus(false, this);
                skills[i].bonuses = null;
            }
        }
    }

    /** Drinks a potion (value 0 heals, value 2 restores MP); other items are not for use. */
    public boolean useItem(Item item) {
        // The kind sits in the top four bits; getFlag shifts them down by 28, and only kind 1 can
        // be used.
        if (item.getFlag(0xF0000000) != 1) {
            return false;
        }
        heal(item.getValues()[0]);
        addMp(item.getValues()[2]);
        // An emptied item leaves the map, so the menu's reload drops it.
        if (--item.count <= 0) {
            itemMap.remove(String.valueOf(item.id));
        }
        return true;
    }

    /** The hero, its items and its buffs (stats are written without them), then its companion. */
    public void save(DataOutputStream out) throws IOException {
        // Setting empty buffs returns the current ones, which are put back once the stats are
        // written.
        Effect[] kept = setBuffs(new Effect[buffs.length]);
        ImageLoader.writeShorts(out, attrs);
        ImageLoader.writeShorts(out, stats);
        setBuffs(kept);
        ImageLoader.writeShorts(out, baseStats);
        // load reads every field in this order, so a change on one side needs the same change on
        // the other.
        out.writeByte(skills.length);
        for (int i = 0; i < skills.length; i++) {
            ItemLoader.saveSkill(skills[i], out);
        }
        // The six bytes go without a length; load fills the six-byte array the constructor made.
        out.write(keySkills);
        out.writeInt(skillPoints);
        out.writeInt(expTotal);
        // Items keep only id and count; load rebuilds the rest from the data.
        out.writeByte(itemMap.size());
        for (Enumeration e = itemMap.elements(); e.hasMoreElements(); ) {
            Item item = (Item) e.nextElement();
            out.writeShort(item.id);
            out.writeShort(item.count);
        }
        // A flag per buff slot, then the buff's params when one is present.
        for (int i = 0; i < buffs.length; i++) {
            out.writeBoolean(buffs[i] != null);
            if (buffs[i] != null) {
                ImageLoader.writeShorts(out, buffs[i].params);
            }
        }
        // The same stripping for the companion, whose buffs are put back afterwards.
        Effect[] partnerBuffs = partner.setBuffs(new Effect[partner.buffs.length]);
        Companion.save(partner, out);
        partner.setBuffs(partnerBuffs);
    }

    /** Reads what save wrote; the companion's buffs were not kept. */
    public static Hero load(DataInputStream in) throws IOException {
        // The constructor's defaults are read over, and its two potions are cleared from the map
        // below.
        Hero hero = new Hero();
        hero.attrs = ImageLoader.readShorts(in);
        hero.stats = ImageLoader.readShorts(in);
        hero.baseStats = ImageLoader.readShorts(in);
        hero.skills = new SkillUnit[in.readByte()];
        for (int i = 0; i < hero.skills.length; i++) {
            hero.skills[i] = ItemLoader.loadSkill(in);
        }
        in.readFully(hero.keySkills);
        hero.skillPoints = in.readInt();
        hero.expTotal = in.readInt();
        hero.itemMap.clear();
        for (int i = in.readByte(); i > 0; i--) {
            short id = in.readShort();
            // The id splits back: 107 gives category 1, number 7, made as a template.
            Item item = ItemLoader.createItem((short) (id / 100), (short) (id % 100), (byte) 0, true);
            item.count = in.readShort();
            hero.itemMap.put(String.valueOf(item.id), item);
        }
        Effect[] buffs = new Effect[hero.buffs.length];
        for (int i = 0; i < buffs.length; i++) {
            if (in.readBoolean()) {
                short[] params = ImageLoader.readShorts(in);
                // Built from the first three params, then given the whole saved array.
                buffs[i] = new Effect((byte) params[0], (byte) params[1], params[2]);
                buffs[i].params = params;
            }
        }
        hero.setBuffs(buffs);
        // Read last, as save wrote it.
        hero.partner = Companion.load(in, hero);
        return hero;
    }

    public void refreshAnimation() {
        // A blow uses its phase as the row, a hit taken its hitIndex, a cast castSlot - 1, and
        // anything else row 0; death borrows the state 6 frames at row 2.
        int row = attrs[3] == 5 ? phase : attrs[3] == 6 ? hitIndex : attrs[3] == 10 ? castSlot - 1 : 0;
        short state = attrs[3];
        if (state == 8) {
            state = 6;
            row = 2;
        }
        // Four facings to a row: phase 2 facing 1 reads frame (2 << 2) + 1 = 9 of its state's
        // table.
        setFrame(Data.frameTable[state][(row << 2) + attrs[15]]);
    }

    public void render(Graphics g, int x, int y) {
        super.render(g, x, y);
        drawText(g, x, y);
    }
}
