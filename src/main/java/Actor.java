import javax.microedition.lcdui.Graphics;

/**
 * Anything that stands on the field: the hero, the companion and the monsters. attrs holds the
 * place and state ([0] type, [3] state, [6] sprite set, [7] frame id, [8] x, [9] y, [15] facing),
 * stats the combat values ([0] HP, [1] max HP, [2] MP, [3] max MP, [4] to [10] attack, defence,
 * magic attack, magic defence, critical, evasion, hit, [12] level, [13] stat key, [14] step).
 */
public abstract class Actor {
    // Every animation runs eight frames of one tick each; frame 4 is the one that strikes.
    static final int FRAMES = 8;
    static final int HIT_FRAME = 4;
    /**
     * Indexed by showTip's kind, so the order of these three is the meaning of kinds 0, 1 and 2.
     */
    private static final String[] TIPS = { "魔法不足", "蓄力未满", "技能冷却中" };

    public short[] attrs = new short[16];
    public short[] stats = new short[25];
    public Effect[] buffs = new Effect[12];
    public short ticks;
    public short delay;
    public short stunTimer;
    public byte phase;
    public byte hitIndex;
    public byte castSlot;
    public boolean marked;
    public boolean retreating;
    public short level = -1;
    public short homeX;
    public short homeY;
    public short moveCount;
    public short actionTimer;

    int flags;
    // [0] the frame within the animation, [1] the time it has run in ms
    short[] anim = new short[2];
    private short flash;
    private int hitFrame = -1;
    private boolean struck;
    private String tip;
    private short tipTime;
    // what the buffs add to stats at the moment, so that recalcStats can replace it
    private short[] buffBonus = new short[11];

    public abstract boolean update();

    public abstract void refreshAnimation();

    /**
     * Base stats for a level: the key is the growth of the actor's kind, so key 45 at level 10
     * gives 510 HP.
     */
    public static short[] computeStats(short level, short key) {
        short[] s = new short[11];
        // The product is an int, but the cast keeps only 16 bits, so level * key above 32707 wraps
        // HP to a negative value.
        s[0] = s[1] = (short) (60 + level * key);
        // Integer division: key 45 at level 10 gives 20 + 150 = 170 MP, and attack below gives 10
        // + 45 = 55.
        s[2] = s[3] = (short) (20 + level * key / 3);
        s[4] = (short) (10 + level * key / 10);
        s[5] = (short) (5 + level * key / 15);
        s[6] = (short) (10 + level * key / 10);
        s[7] = (short) (5 + level * key / 15);
        // These three grow with level alone, whatever the key: critical gains 1 every 10 levels.
        s[8] = (short) (5 + level / 10);
        s[9] = (short) (5 + level / 5);
        s[10] = (short) (60 + level / 4);
        return s;
    }

    /** 0 left, 1 right, 2 up, 3 down, by the larger axis. */
    public static short direction(int dx, int dy) {
        // A tie goes to the horizontal axis, so (0, 0) gives 1, right.
        if (Math.abs(dx) >= Math.abs(dy)) {
            return (short) (dx < 0 ? 0 : 1);
        }
        return (short) (dy < 0 ? 2 : 3);
    }

    /** An attacker's blow pushes the camera two pixels its way for a frame. */
    public static void moveToward(byte dir, boolean attacking) {
        if (attacking) {
            Game.offsetX += dir == 0 ? -2 : dir == 1 ? 2 : 0;
            Game.offsetY += dir == 2 ? -2 : dir == 3 ? 2 : 0;
        }
    }

    public void heal(short amount) {
        int hp = stats[0] + amount;
        // A negative amount is damage; the result always stays between 0 and max HP.
        stats[0] = (short) (hp > stats[1] ? stats[1] : hp < 0 ? 0 : hp);
        // At a quarter of max HP or less, rounded down: max 510 sets retreating at 127.
        retreating = stats[0] <= stats[1] >> 2;
    }

    public void addMp(short amount) {
        int mp = stats[2] + amount;
        stats[2] = (short) (mp > stats[3] ? stats[3] : mp < 0 ? 0 : mp);
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void setFlag(int flag) {
        flags |= flag;
    }

    public void clearFlag(int flag) {
        flags &= ~flag;
    }

    /** A change of state ends an attack; a hurt actor is stunned (knocked down on hit 2). */
    public void setState(short state) {
        attrs[3] = state;
        clearFlag(2 | 4);
        if (state == 6) {
            // Flag 32 is the knockdown and 16 the plain hurt; tickStatus clears both when
            // stunTimer runs out, 20 ticks or 1 s at 50 ms.
            setFlag(hitIndex == 2 ? 32 : 16);
            stunTimer = 20;
            delay = 30;
        }
        // The state must already be stored here, since the animation is chosen from it.
        refreshAnimation();
    }

    public void setDirection(short dir) {
        attrs[15] = dir;
        refreshAnimation();
    }

    public short directionTo(Actor other) {
        return direction(other.attrs[8] - attrs[8], other.attrs[9] - attrs[9]);
    }

    /** Whether the step ahead in dir is open on the map. */
    public boolean isAligned(short dir) {
        return Scale.tileAt((short) (attrs[8] + stepX(dir)), (short) (attrs[9] + stepY(dir))) == 0;
    }

    public boolean move(short dir) {
        if (!isAligned(dir)) {
            return false;
        }
        moveTo((short) (attrs[8] + stepX(dir)), (short) (attrs[9] + stepY(dir)));
        return true;
    }

    private int stepX(short dir) {
        return dir == 0 ? -stats[14] : dir == 1 ? stats[14] : 0;
    }

    private int stepY(short dir) {
        return dir == 2 ? -stats[14] : dir == 3 ? stats[14] : 0;
    }

    private static int sideX(short dir) {
        return dir == 0 ? -16 : dir == 1 ? 16 : 0;
    }

    private static int sideY(short dir) {
        return dir == 2 ? -16 : dir == 3 ? 16 : 0;
    }

    public void moveTo(short x, short y) {
        attrs[8] = x;
        attrs[9] = y;
    }

    /** Turns to the player and steps that way. */
    public void faceTarget() {
        // Turns only on a real change, because setDirection restarts the animation.
        if (attrs[15] != directionTo(Game.player)) {
            setDirection(directionTo(Game.player));
        }
        move(attrs[15]);
    }

    /** The facing as an angle in degrees, y pointing down the screen. */
    public int dirAngle(short dir) {
        return dir == 0 ? 180 : dir == 1 ? 0 : dir == 2 ? 270 : 90;
    }

    /**
     * Runs the animation and ages the buffs, a tick's worth; following (11) and chasing (13) walk
     * on by themselves.
     */
    public void animate() {
        // The cap keeps the short from overflowing: 30000 + 50 is still under 32767.
        if (anim[1] < 30000) {
            anim[1] += Game.frameTime;
        }
        // The frame loops 0 to 7: at 50 ms, 450 ms run gives 9 % 8 = 1.
        anim[0] = (short) (anim[1] / Game.frameTime % FRAMES);
        if (flash > 0) {
            flash--;
        }
        if (tipTime > 0) {
            tipTime--;
        }
        // Ticks per second: 20 at 50 ms.
        int second = 1000 / Game.frameTime;
        for (byte i = 0; i < buffs.length; i++) {
            Effect e = buffs[i];
            if (e == null) {
                continue;
            }
            short[] row = Dataset.table[e.params[0]];
            // Stat 0 rows change HP once a second by value times level; heal clamps the result.
            if (row[0] == 0 && ticks % second == 0) {
                heal((short) (row[1] * e.params[1]));
            }
            // A count of 0 never runs out; removing during the loop only nulls the slot, so later
            // slots are still visited.
            if (e.params[3] > 0 && --e.params[3] == 0) {
                removeBuff(i);
            }
        }
        if (attrs[3] == 11 || attrs[3] == 13) {
            move(attrs[15]);
        }
    }

    /** The current animation has played through once. */
    public boolean waitDone() {
        return anim[1] >= FRAMES * Game.frameTime;
    }

    public void setFrame(short frame) {
        attrs[7] = frame;
        anim[0] = anim[1] = 0;
        // -1 never equals a time run, so the next resetAction always sees a new striking frame.
        hitFrame = -1;
    }

    /** Shows row n of the current state's animations, once: calling it again changes nothing. */
    public void playAnim(short row) {
        // Rows and facings are 0 to 3 each, so the entry is 0 to 15: row 2 facing right is 9.
        short frame = Data.frameTable[attrs[3]][(row << 2) + attrs[15]];
        // Without this check every call would restart the animation at frame 0.
        if (attrs[7] != frame) {
            setFrame(frame);
        }
    }

    public void playDeath() {
        playAnim((short) 2);
        if (waitDone()) {
            setFlag(128);
        }
    }

    /** At 0 HP the companion leaves the fight to retreat (state 8). */
    public boolean handleDeath() {
        // Once in state 8 this returns false, so the retreat starts only once.
        if (stats[0] > 0 || attrs[3] == 8) {
            return false;
        }
        Companion.retreating = true;
        setState((short) 8);
        return true;
    }

    /** Out of battle, in scene 7, HP and MP come back a little every second. */
    public void tickScene() {
        if (ticks % (1000 / Game.frameTime) == 0) {
            heal((short) 1);
            addMp((short) 1);
        }
    }

    /** Wears off a stun, then runs the animation. */
    public void tickStatus() {
        if (stunTimer > 0 && --stunTimer == 0) {
            clearFlag(16 | 32);
        }
        animate();
    }

    /** Draws the sprite at the actor's place less the camera offset (x, y). */
    public void render(Graphics g, int x, int y) {
        // While flashing, the sprite is hidden on even counts, so it blinks: 8 ticks for a
        // critical gives four blinks.
        if (flash > 0 && (flash & 1) == 0) {
            return;
        }
        // The sprite is drawn mirrored when facing right.
        Panel.sprites[attrs[6]].drawSprite(g, attrs[7], anim, attrs[8] - x, attrs[9] - y, attrs[15] == 1);
    }

    /** The tip last shown, above the actor, while it lasts. */
    public void drawText(Graphics g, int x, int y) {
        if (tipTime > 0) {
            g.setColor(0xffff80);
            g.drawString(tip, attrs[8] - x, attrs[9] - y - 40, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /** Kinds 0 to 2 are the refusals of a cast; any other kind shows the text given. */
    public void showTip(byte kind, String text) {
        tip = text != null ? text : TIPS[kind];
        tipTime = 30;
    }

    /** The reach of an attack: a box of 32 by 32 in front of the actor. */
    public short[] getBounds() {
        int x = attrs[8] + sideX(attrs[15]);
        // The centre is 16 px ahead and 12 px above the feet: at (100, 200) facing right the box
        // is (100, 172) to (132, 204).
        int y = attrs[9] - 12 + sideY(attrs[15]);
        return new short[] { (short) (x - 16), (short) (y - 16), (short) (x + 16), (short) (y + 16) };
    }

    /** The body: {left, top, right, bottom}. */
    public short[] getBox() {
        // 20 px wide and 28 px tall, with the bottom at the feet.
        return new short[] { (short) (attrs[8] - 10), (short) (attrs[9] - 28), (short) (attrs[8] + 10), attrs[9] };
    }

    /** On the screen, or within margin tiles of it. */
    public boolean isVisible(int margin) {
        int m = margin * Scale.instance.size;
        return attrs[8] >= Game.offsetX - m && attrs[8] <= Game.offsetX + Game.WIDTH + m
                && attrs[9] >= Game.offsetY - m && attrs[9] <= Game.offsetY + Game.HEIGHT + m;
    }

    /** The striking frame of the animation, on its first run. */
    public boolean canSearch() {
        // True for one tick only: the time run only grows until setFrame, so 200 to 249 ms at 50
        // ms occurs once.
        return anim[1] / Game.frameTime == HIT_FRAME;
    }

    public int searchRate() {
        return Game.frameTime;
    }

    public int pickDirection() {
        return attrs[15];
    }

    /** A new striking frame allows one more hit. */
    public void resetAction() {
        if (hitFrame != anim[1]) {
            hitFrame = anim[1];
            struck = false;
        }
    }

    /** 1 strikes, 2 once the frame has struck. */
    public int nextAction() {
        if (struck) {
            return 2;
        }
        struck = true;
        return 1;
    }

    public void finishAttack() {
        struck = true;
        clearFlag(2);
    }

    /** Scales the power by the level gap: each level above the target adds 2%. */
    public short calcDamage(Actor target, short power, byte kind) {
        // Integer division truncates: power 100 with a gap of 5 gives 110, and a gap of -60 gives
        // -20, kept at 0.
        int damage = power + power * (stats[12] - target.stats[12]) / 50;
        return (short) (damage < 0 ? 0 : damage);
    }

    /** The last blow of a combo knocks down (2); the others alternate the two hurt rows. */
    public int computeHitIndex() {
        // Phase 0 gives 0, 1 gives 1, 2 gives 0, and 3 or more gives 2.
        return phase >= 3 ? 2 : phase & 1;
    }

    public void playEffect(int sound) {
        SoundManager.playSound((byte) sound);
    }

    public void setFlash(boolean critical) {
        flash = (short) (critical ? 8 : 4);
    }

    /** Busy is the attacking flag 2. */
    public void setMode(boolean busy) {
        if (busy) {
            setFlag(2);
        } else {
            clearFlag(2);
        }
    }

    /** Puts status id at a level into buffs, over one of the same id; returns its slot or -1. */
    public byte addStatus(byte id, byte level, short source) {
        byte slot = -1;
        for (byte i = (byte) (buffs.length - 1); i >= 0; i--) {
            // Scanning from the last slot down, a slot already holding id always wins; otherwise
            // the highest empty slot is taken. A full list with no match gives -1 and nothing is
            // added.
            if (buffs[i] == null && slot == -1 || buffs[i] != null && buffs[i].params[0] == id) {
                slot = i;
            }
        }
        if (slot != -1) {
            // A repeat replaces the old effect and so restarts its duration.
            buffs[slot] = new Effect(id, level, source);
            recalcStats();
        }
        return slot;
    }

    /** A skill's buff lasts as long as the skill says, if it says. */
    public void addBuff(byte id, byte level, short source, SkillUnit skill) {
        byte slot = addStatus(id, level, source);
        // Replaces the duration from Dataset only when the skill's value is positive.
        if (slot != -1 && skill.getStat((byte) 7) > 0) {
            buffs[slot].params[3] = skill.getStat((byte) 7);
        }
    }

    /** Puts other buffs in place of these, stats following; returns those it took off. */
    Effect[] setBuffs(Effect[] others) {
        Effect[] old = buffs;
        // buffBonus still holds what the old buffs gave, so recalcStats takes that off before
        // adding the new.
        buffs = others;
        recalcStats();
        return old;
    }

    public void removeBuff(byte slot) {
        buffs[slot] = null;
        recalcStats();
    }

    /** Puts what the buffs give (stats 4 to 10) in place of what they gave before. */
    public void recalcStats() {
        short[] bonus = new short[buffBonus.length];
        for (int i = 0; i < buffs.length; i++) {
            if (buffs[i] != null) {
                short[] row = Dataset.table[buffs[i].params[0]];
                // Only stats 4 to 10 are changed here; stat 0 is handled each second in animate.
                if (row[0] >= 4 && row[0] < bonus.length) {
                    bonus[row[0]] += row[1] * buffs[i].params[1];
                }
            }
        }
        for (int i = 4; i < bonus.length; i++) {
            // Adds only the change, so values set elsewhere survive: a bonus going from 6 to 10
            // adds 4.
            stats[i] += bonus[i] - buffBonus[i];
        }
        buffBonus = bonus;
    }
}
