/*
 * Drives one monster each frame. initAI builds its stats, items and castable skill list from the
 * static statValues, itemValues and skillMask inputs. update then runs once per frame: it ticks
 * timers, regeneration, status and skill countdowns, then dispatches on the state held in
 * attrs[3]. State 0 runs seekTarget, which chooses a skill, a repositioning move through
 * planApproach, a chase or a wander; state 1 runs handleMove, whose mode switches between
 * wandering, chasing and evading; state 10 plays the skill held in target and castSlot through
 * performAttack. The static fields are shared by every instance, so initAI must run only after the
 * three static inputs are set for the monster being built.
 */
import javax.microedition.lcdui.Graphics;

public final class MonsterAi extends Actor {

	/**
	 * Decimal strings read by initAI and resetStats: index 0 is the level (stats[12]), 1 goes to
	 * stats[1], 2 to stats[3], and 3 to 9 fill stats[4] to stats[10].
	 */
	static String[] statValues = null;
	/**
	 * Read in groups of three. initAI takes the second entry of each group as the item id and the
	 * third as its level, capped at 12, so an incomplete trailing group is ignored.
	 */
	static String[] itemValues = null;
	/**
	 * One character per skill returned by ItemLoader.loadSkills, where '1' enables that skill. The
	 * first initAI loop indexes the skills by mask position and the second indexes the mask by
	 * skill position, so both must have the same length.
	 */
	static String skillMask = "";
	private static byte phaseA = 0;
	private static byte phaseB = 0;

	/**
	 * Enabled skills this monster may cast, in load order, excluding type 2 and kind 36 (the kind
	 * is stats[1]). Every index returned by indexOfKind refers to this array.
	 */
	private SkillUnit[] targets = null;
	/**
	 * Skill being cast in state 10. update reads its stats[0] to choose how the cast attacks, and
	 * setState reads its kind to decide the rage cost.
	 */
	private SkillUnit target = null;
	/**
	 * Cast directly by evade mode in handleMove without going through castFrom. It stays null when
	 * no skill of kind 62 or 38 is loaded.
	 */
	private SkillUnit evadeSkill = null;

	private byte mode = 0; // 0=wander, 1=chase, 3=evade
	public static boolean warded = false; // halves the points the player earns from this monster
	/**
	 * lastHp and lastMp are refreshed at the start of every update, while startHp and startMp keep
	 * the values set by initAI. Being static, all four are shared by every monster.
	 */
	private static short lastHp = 0;
	private static short startHp = 0;
	private static short lastMp = 0;
	private static short startMp = 0;
	/**
	 * Copy of stats[12] from the most recent initAI, shared by every instance.
	 */
	public static short monsterLevel = 0;
	/**
	 * Update counter wrapped to 0..999. seekTarget fires its periodic skills when it is a multiple
	 * of 200.
	 */
	private int timer = 0;
	/**
	 * While set, idleAct keeps the monster in state 5 for extra updates. It is cleared by idleAct
	 * when phase reaches 4, and by handleHurt after a hit with hitIndex 2.
	 */
	private boolean hold = false;
	/**
	 * Grows by one per chase update in handleMove, and above 140 it unlocks a kind 37 or 38 skill.
	 * While it is above 20, setState takes 20 off for each wait or qualifying cast.
	 */
	private short rage = 0;
	/**
	 * wanderLimit is the wander leg length, drawn whenever it is zero; wanderDistance is how far
	 * the current leg has gone, in steps of stats[14].
	 */
	private short wanderLimit = 0;
	private short wanderDistance = 0;

	/**
	 * Each pair holds the largest absolute x and y offsets from the player that withinRange
	 * accepts. attackRange is not final and is rebuilt in initAI.
	 */
	private static short[] attackRange = { 32, 32 };
	private static final short[] chaseRange = { 100, 60 };
	private static final short[] nearRange = { 60, 10 };
	private static final short[] guardRange = { 100, 100 };
	private static final short[] alertRange = { 80, 80 };
	private static final short[] lootRange = { 32, 32 };

	private byte aggression = 100; // 0-100, chance to act on the player
	private boolean hostile = false; // if true, approaches regardless of health

	/**
	 * alerted makes seekTarget try close-range skills of kinds 56, 55 and 54 when the player is
	 * inside alertRange, and it is cleared when none of them can be cast. busy is set during rage
	 * casts in handleMove and at the start of seekTarget.
	 */
	private boolean alerted = false;
	private boolean busy = false;

	/**
	 * Builds the monster from the static inputs. It must run before update, because update and the
	 * AI methods read the targets, stats and buffs created here.
	 */
	public final void initAI() {

		// Reset here because the array is static and shared by every instance.
		attackRange = new short[] { 32, 32 };
		attrs[6] = 1;
		stats = new short[25];

		monsterLevel = stats[12] = (short) Integer.parseInt(statValues[0]);
		stats[1] = (short) Integer.parseInt(statValues[1]);
		stats[3] = (short) Integer.parseInt(statValues[2]);
		stats[4] = (short) Integer.parseInt(statValues[3]);
		stats[5] = (short) Integer.parseInt(statValues[4]);
		stats[6] = (short) Integer.parseInt(statValues[5]);
		stats[7] = (short) Integer.parseInt(statValues[6]);
		stats[8] = (short) Integer.parseInt(statValues[7]);
		stats[9] = (short) Integer.parseInt(statValues[8]);
		stats[10] = (short) Integer.parseInt(statValues[9]);
		// Current values start at their maximums: stats[0] copies stats[1], and stats[2] copies
		// stats[3].
		stats[0] = stats[1];
		startHp = stats[0];
		lastHp = stats[0];
		stats[2] = stats[3];
		startMp = stats[2];
		lastMp = stats[2];

		// movement step used for collision checks
		stats[14] = 7;

		// Integer divisions: level 50 and stats[9] of 80 give 10 + 10 = 20, which is then used as
		// the aggression roll.
		aggression = (byte) ((stats[12] / 5) + (stats[9] / 8));
		buffs = new Effect[12];

		int index = 0;
		// Example: six itemValues entries make two items, and a level entry of 15 is stored as 12.
		while (index < itemValues.length / 3) {
			Item item = ItemLoader.createItem((short) 0, (short) Integer.parseInt(itemValues[index * 3 + 1]),
					(byte) (Integer.parseInt(itemValues[index * 3 + 2]) < 12 ? Integer.parseInt(itemValues[index * 3 + 2]) : 12), false);
			item.attachTo(this);
			index++;
		}

		// The first pass records evadeSkill, gives each enabled skill a stats[2] of randomInt(3) +
		// 1, and counts the castable skills so that targets can be sized exactly.
		SkillUnit[] skills = ItemLoader.loadSkills((short) 0);
		byte count = 0;
		for (int i = 0; i < skillMask.length(); i++) {
			// evadeSkill ends up as the last skill of kind 62 or 38, whether or not skillMask
			// enables it.
			if (skills[i].stats[1] == 62 || skills[i].stats[1] == 38)
				evadeSkill = skills[i];
			if (skillMask.charAt(i) == '1') {
				skills[i].stats[2] = (short) (ImageLoader.randomInt(3) + 1);

				if (skills[i].getType() != 2 && skills[i].stats[1] != 36)
					count++;
			}
		}
		// The second pass copies the same enabled skills, using the same filters, into targets,
		// and reuses count as the fill index.
		targets = new SkillUnit[count];
		count = 0;
		for (byte i = 0; i < skills.length; i++)
			if (skillMask.charAt(i) == '1' && skills[i].getType() != 2 && skills[i].stats[1] != 36)
				targets[count++] = skills[i];
		// Starting in state 0 makes the first update run seekTarget.
		setState((short) 0);
	}

	/**
	 * Picks a sprite frame for the current state. The cast, wait and hurt states choose a row from
	 * castSlot, phase or hitIndex, and other states use row 0. Each row holds four entries, one
	 * per facing in attrs[15]; for example, state 5 with phase 2 and facing 1 reads entry 9.
	 */
	public final void refreshAnimation() {
		int frame = 0;
		switch (attrs[3]) {
			case 10:
				// castSlot counts from 1, so slot 1 uses frame 0.
				frame = castSlot - 1;
				break;
			case 5:
				frame = phase;
				break;
			case 6:
				frame = hitIndex;
				break;
		}
		super.setFrame(Data.frameTable[attrs[3]][(frame << 2) + attrs[15]]);
	}

	public final void render(Graphics g, int x, int y) {
		super.render(g, x, y);
	}

	/**
	 * Before changing state, spends 20 rage when rage is above 20 and the new state is 5, or is 10
	 * with a target whose kind is not 37. Callers assign target before entering state 10, so the
	 * new skill decides the cost. Example: rage 150 entering state 5 drops to 130.
	 */
	public final void setState(short state) {
		if (rage > 20) {
			if (state == 5 || state == 10) {
				if (state == 5)
					rage -= 20;
				else if (target != null && target.stats[1] != 37)
					rage -= 20;
			}
		}
		super.setState(state);
	}

	/**
	 * Runs one frame of the monster. It returns true only from the hurt and loot states (6 and 8),
	 * and every other path returns false.
	 */
	public final boolean update() {
		lastHp = stats[0];
		lastMp = stats[2];
		// ticks wraps in 0..99 and timer in 0..999, so the timer checks below (every 30 and every
		// 200 updates) repeat within each 1000-update cycle.
		ticks = (short) (++ticks % 100);
		timer = (short) (++timer % 1000);
		if (delay > 0)
			delay--;
		// Every 30 updates, MP rises by 50 when both this monster and the player are in state 1,
		// and by 10 otherwise. In that same case, and only when MP is already at its maximum after
		// the gain, HP also rises by 10.
		if (timer % 30 == 0) {
			addMp((short) (attrs[3] == 1 && Game.player.attrs[3] == 1 ? 50 : 10));
			heal((short) (attrs[3] == 1 && Game.player.attrs[3] == 1
					? stats[2] == stats[3] ? 10 : 0
					: 0));
		}
		// Skill countdowns: stats[5] falls to zero. When a positive cooldown reaches zero, the
		// skill's bonus is removed with applyBonus(false) and its bonuses are cleared.
		tickStatus();
		for (byte i = (byte) targets.length; i > 0; i--) {
			if (targets[i - 1].stats[5] > 0)
				targets[i - 1].stats[5]--;
			if (targets[i - 1].cooldown > 0) {
				targets[i - 1].cooldown--;
				if (targets[i - 1].cooldown <= 0) {
					targets[i - 1].applyBonus(false, this);
					targets[i - 1].bonuses = null;
				}
			}
		}
		// States 6 and 8 return true right after their handler, and the others end with false.
		switch (attrs[3]) {
			case 0:
				seekTarget();
				break;
			case 1:
				handleMove();
				break;
			case 5:
				handleWait();
				break;
			case 6:
				handleHurt();
				return true;
			case 8:
				handleLoot();
				return true;
			case 10: {
				// State 10 plays the cast animation until the wait ends, then returns to state 0.
				// A skill with stats[0] of 0 attacks with the first effect whose Dataset.table row
				// has 1 in column 2, at a random level; otherwise it falls back to skill id -2,
				// which is what stats[0] of 1 always uses.
				if (waitDone()) {
					setState((short) 0);
				} else {
					playAnim((short) 2);
					switch (target.stats[0]) {
						case 0:
							short[] effects = target.getEffects();
							// effects holds pairs, so only the even positions are read as effect
							// ids.
							for (byte i = 0; i < effects.length; i += 2) {
								if (Dataset.table[effects[i]][2] == 1) {
									byte lvl = (byte) ImageLoader.randomInt(4);
									performAttack((byte) effects[i], lvl, Effect.create((byte) effects[i],
											(byte) (lvl << 4)));
									return false;
								}
							}
							performAttack((byte) -2, (byte) 0, (byte) 0);
							return false;
						case 1:
							performAttack((byte) -2, (byte) 0, (byte) 0);
							return false;
					}
				}
				return false;
			}
		}
		return false;
	}

	// Reset character bonus stats
	public final void resetStats() {
		// Uses the same statValues positions as initAI and leaves level, HP and MP untouched.
		stats[4] = (short) Integer.parseInt(statValues[3]);
		stats[5] = (short) Integer.parseInt(statValues[4]);
		stats[6] = (short) Integer.parseInt(statValues[5]);
		stats[7] = (short) Integer.parseInt(statValues[6]);
		stats[8] = (short) Integer.parseInt(statValues[7]);
		stats[9] = (short) Integer.parseInt(statValues[8]);
		stats[10] = (short) Integer.parseInt(statValues[9]);
	}

	/**
	 * Delegates to ImageLoader.inView with this monster's facing angle and position and the other
	 * actor's position.
	 */
	private boolean canSee(Actor other) {
		return ImageLoader.inView(dirAngle(attrs[15]), attrs[8], attrs[9], 360, 200, other.attrs[8],
				other.attrs[9]);
	}

	/**
	 * A box test on the player's offset, not a distance test. With attackRange of 32 by 32, a
	 * player 30 to the right and 10 above counts, while one 33 to the right does not.
	 */
	private boolean withinRange(short[] range) {
		short dx = (short) (Game.player.attrs[8] - attrs[8]);
		short dy = (short) (Game.player.attrs[9] - attrs[9]);
		if (Math.abs(dx) <= range[0] && Math.abs(dy) <= range[1])
			return true;
		return false;
	}

	/**
	 * Puts the monster into evade mode (mode 3). It acts only when hostile is set, or when HP is
	 * below a fifth of the maximum, the aggression roll passes, the player faces this monster and
	 * the player is not in state 0. It returns true when it acts and false when that condition
	 * fails.
	 */
	private boolean planApproach() {
		// Integer percentage: with stats[1] of 500 the threshold is 100, so HP 99 qualifies.
		if (hostile || (stats[0] < (stats[1] * 20 / 100) && ImageLoader.chance(aggression) && Game.player.attrs[15] == Game.player.directionTo(this)
				&& Game.player.attrs[3] != 0)) {
		} else
			return false;
		// Splits the screen into a middle band between one quarter and three quarters of the
		// width, and into two halves by height. For a width of 240, left is 60 and right is 180.
		int left = Scale.width() >> 2;
		int right = Scale.width() - left;
		int middle = Scale.height() >> 1;
		// With the player in the middle band, the monster usually steps horizontally away from the
		// player. The tile checks pair direction 0 with x minus the step and direction 1 with x
		// plus it, so it takes the opposite way when that tile is not 0. On a 20 roll it moves
		// vertically instead, according to the player's half.
		if (Game.player.attrs[8] > left && Game.player.attrs[8] < right) {
			if (ImageLoader.chance(20)) {
				if (Game.player.attrs[9] > middle)
					setDirection((short) 2);
				else
					setDirection((short) 3);
			} else {
				if (Game.player.attrs[8] > attrs[8]) {
					if (Scale.tileAt((short) (attrs[8] - stats[14]), attrs[9]) == 0)
						setDirection((short) 0);
					else
						setDirection((short) 1);
				} else {
					if (Scale.tileAt((short) (attrs[8] + stats[14]), attrs[9]) == 0)
						setDirection((short) 1);
					else
						setDirection((short) 0);
				}
			}
		} else {
			// With the player near a side, a castable kind 62 skill wins and is cast at once. Its
			// facing is vertical on a 20 roll; otherwise it is direction 1 when the monster is at
			// or left of the left bound, else 0.
			byte index = indexOfKind((byte) 62);
			byte slot;
			if (index != -1 && (slot = targets[index].castFrom(this)) != -1) {
				if (ImageLoader.chance(20)) {
					if (Game.player.attrs[9] > middle)
						setDirection((short) 2);
					else
						setDirection((short) 3);
				} else {
					if (attrs[8] <= left)
						setDirection((short) 1);
					else
						setDirection((short) 0);
				}
				castSlot = slot;
				target = targets[index];
				setState((short) 10);
				hostile = false;
				return true;
			}
			if ((index = indexOfKind((byte) 37)) != -1 && ImageLoader.chance(30)
					&& (slot = targets[index].castFrom(this)) != -1) {
				castSlot = slot;
				target = targets[index];
				setState((short) 10);
				hostile = false;
			} else if (Game.player.attrs[9] > middle) {
				if (Scale.tileAt(attrs[8], (short) (attrs[15] == 3 ? attrs[9] + stats[14]
						: attrs[9] - stats[14])) != 0) {
					if (attrs[8] > right)
						setDirection((short) 0);
					else if (attrs[8] < left)
						setDirection((short) 1);
					else {
						setDirection(ImageLoader.chance(50) ? (short) 0 : (short) 1);
					}
				} else {
					setDirection((short) 2);
				}
			} else {
				if (Scale.tileAt(attrs[8], (short) (attrs[15] == 3 ? attrs[9] + stats[14]
						: attrs[9] - stats[14])) != 0) {
					if (attrs[8] > right)
						setDirection((short) 0);
					else if (attrs[8] < left)
						setDirection((short) 1);
					else {
						setDirection(ImageLoader.chance(50) ? (short) 0 : (short) 1);
					}
				} else {
					setDirection((short) 3);
				}
			}
		}
		// Every path that reaches here commits to moving in evade mode and clears hostile.
		setState((short) 1);
		mode = 3;
		hostile = false;
		return true;
	}

	/**
	 * Chooses an action with the player inside attackRange. It returns true when it started a
	 * cast, a wait or a planApproach, and false so that the caller falls back to idleAct.
	 */
	private boolean chooseAttack() {
		// While the player has flag 16 or 32 or is retreating, the first ready skill is cast. A
		// ready skill is not counting down in stats[5], has stats[0] of 0, and is not of kind 38,
		// 62, 63 or 64; kinds 52 and 53 also need the player inside lootRange.
		if (Game.player.hasFlag(16) || Game.player.hasFlag(32)
				|| Game.player.retreating) {
			for (byte i = 0; i < targets.length; i++) {
				if (!(targets[i].stats[5] > 0 || targets[i].stats[1] == 38 || targets[i].stats[1] == 62
						|| targets[i].stats[1] == 63 || targets[i].stats[1] == 64 || targets[i].stats[0] != 0
						|| ((targets[i].stats[1] == 52 || targets[i].stats[1] == 53) && !withinRange(lootRange)))) {
					byte slot;
					if ((slot = targets[i].castFrom(this)) != -1) {
						castSlot = slot;
						target = targets[i];
						setState((short) 10);
						return true;
					}
				}
			}
			// With no usable skill, the monster waits, and phase cycles through 0..3.
			setState((short) 5);
			phase = (byte) (++phase % 4);
			return true;
		} else {
			// Otherwise, on an aggression roll, the skill kind is chosen from the kind of the
			// player's current skill, read from Game.player.target.stats[1].
			if (Game.player.target != null && ImageLoader.chance(aggression)) {
				byte index = -1;
				// Pick a counter skill based on the player's current skill
				switch (Game.player.target.stats[1]) {
					case 33:
					case 34:
						index = indexOfKind((byte) (ImageLoader.chance(50) ? 38 : 39));
						break;
					case 35:
						index = indexOfKind((byte) 38);
						break;
					case 53:
						// Two separate rolls: a first randomInt(100) under 30 picks kind 38;
						// otherwise a fresh roll under 60 picks 35, and anything else picks 39.
						if (ImageLoader.randomInt(100) < 30)
							index = indexOfKind((byte) 38);
						else if (ImageLoader.randomInt(100) < 60)
							index = indexOfKind((byte) 35);
						else
							index = indexOfKind((byte) 39);
						break;
					case 54:
					case 55:
						index = indexOfKind((byte) 38);
						// The vertical step is tied to a 50 roll, but the kind 38 cast below still
						// goes ahead without it.
						if (index != -1 && ImageLoader.randomInt(100) < 50) {
							if (attrs[9] > (Scale.height() >> 1))
								setDirection((short) 2);
							else
								setDirection((short) 3);
						}
						break;
					case 56:
						index = indexOfKind((byte) 38);
						// Here the cast is dropped unless the 70 roll passes, and that same roll
						// sets the vertical step.
						if (index != -1 && ImageLoader.randomInt(100) < 70) {
							if (attrs[9] > (Scale.height() >> 1))
								setDirection((short) 2);
							else
								setDirection((short) 3);
						} else
							index = -1;
						break;
					case 62:
						if (ImageLoader.randomInt(100) < 70)
							index = indexOfKind((byte) 62);
						else
							index = indexOfKind((byte) 35);
						break;
					default:
						// Unmatched kinds have a small chance to force planApproach through
						// hostile, and that counts as having acted.
						if (ImageLoader.chance(2)) {
							hostile = true;
							planApproach();
							return true;
						}
						break;
				}
				byte slot;
				// A slot other than -1 from castFrom starts the cast, and castSlot stores that
				// slot.
				if (index != -1 && (slot = targets[index].castFrom(this)) != -1) {
					castSlot = slot;
					target = targets[index];
					setState((short) 10);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Fallback when no attack was chosen. It faces the player, then either continues a hold,
	 * starts one, tries a random skill, or waits in state 5 with phase reset.
	 */
	private void idleAct() {
		if (attrs[15] != directionTo(Game.player))
			setDirection(directionTo(Game.player));
		// A hold spans several updates. phase is zeroed when hold is set, so the next three calls
		// stay in state 5, and the fourth call, with phase at 4, ends the hold and returns to
		// state 0.
		if (hold) {
			phase++; // advance the wait counter until the wait is over
			if (phase < 4) {
				setState((short) 5);
				return;
			}
			phase = 0;
			hold = false;
			setState((short) 0);
			return;
		}
		// Setting hold also falls through to the plain wait below, which zeroes phase for the
		// count.
		if (ImageLoader.chance(20))
			hold = true;
		else if (ImageLoader.chance(60) && targets.length > 0) {
			// Kinds 52 and 53 are rejected outside lootRange, and kinds 38, 62, 63 and 64 are
			// never cast from here. Any rejection leaves castSlot at -1, and the monster waits
			// instead.
			int index = ImageLoader.randomInt(targets.length);
			if (!((targets[index].stats[1] == 52 || targets[index].stats[1] == 53) && !withinRange(lootRange)))
				target = targets[index];
			else
				index = -1;
			if (index == -1 || targets[index].stats[1] == 38 || targets[index].stats[1] == 62
					|| targets[index].stats[1] == 63 || targets[index].stats[1] == 64)
				castSlot = -1;
			else
				castSlot = targets[index].castFrom(this);
			if (castSlot != -1) {
				setState((short) 10);
				return;
			}
			phase = 0;
			setState((short) 5);
			return;
		}
		phase = 0;
		setState((short) 5);
	}

	/**
	 * Runs one step of the contact attack when canSearch allows. On action 1, with this monster's
	 * bounds overlapping the player's box, it applies damage and possibly a status, then moves
	 * with Actor.moveToward. A negative skillId (update passes -2, handleWait passes -1) never
	 * adds a status.
	 */
	private void performAttack(byte skillId, byte skillLevel, byte chance) {
		if (canSearch()) {
			setFlag(4);
			setFlag(2);
			resetAction();
			// Action 1 falls through into action 2 while flag 2 is still set, so that step ends
			// with actionTimer 10 instead of finishing the attack.
			switch (nextAction()) {
				case 1:
					if (ImageLoader.overlaps(getBounds(), Game.player.getBox())) {
						// kind stays 0 here, so the roll uses the +50 base and damage comes from
						// the case 0 branch.
						int kind = 0;
						int hit = 0;
						if (Game.player.attrs[3] != 8) {
							if (Game.actorTypes[Game.player.attrs[0]] == 60) {
								if (Game.player.attrs[7] == 0) {
									Game.player.setFrame((short) 1);
									Game.player.ticks = 0;
									Game.player.setFlash(false);
								}
							} else {
								short attack = 0;
								short minimum = 0;
								int sameFacing = Game.player.attrs[15] == attrs[15] ? 1 : 0;
								// Example: player stats[9] of 60 against this monster's stats[10]
								// of 40 gives 20 / 5 + 50 = 54, and the result is then clamped to
								// 5..70.
								short diff = (short) (Game.player.stats[9] - stats[10]);
								short stunChance;
								if (!(kind == 0))
									stunChance = (short) (diff / 5 + 30);
								else
									stunChance = (short) (diff / 5 + 50);
								stunChance = stunChance < 5 ? 5 : stunChance > 70 ? 70 : stunChance;
								// The roll applies only when the player has none of flags 64, 32
								// and 16 and faces a different direction from this monster. A
								// success spawns effect 37 above the player and plays the player's
								// animation 3.
								if (!Game.player.hasFlag(64)
										&& !Game.player.hasFlag(32) && !Game.player.hasFlag(16) &&
										sameFacing == 0 &&
										ImageLoader.randomRoll() < stunChance) {
									Game.effects.spawn(Game.effectSprite, (short) 37, Game.player.attrs[8],
											(short) (Game.player.attrs[9] - 30), (short) 4);
									Game.player.playAnim((short) 3);
								}
								switch (kind) {
									case 1: {
										attack = (short) (stats[6] - Game.player.stats[7]);
										minimum = (short) (stats[6] >> 3);
										switch (attrs[3]) {
											case 10:
												attack = (short) (stats[6]
														- Game.player.stats[7]);
												minimum = (short) (stats[6] >> 3);
												if (target != null)
													attack += stats[6] * target.getGrowth()[11] / 100;
												break;
										}
										playEffect(2);
										short power = (short) (attack > minimum ? attack : minimum);
										short critChance = (short) (stats[8] > 60 ? 60 : stats[8]);
										short base = calcDamage(Game.player, power, (byte) (kind));
										if (target != null)
											base += Game.player.stats[6] * target.getGrowth()[11] / 100;
										short damage = (short) (base +
												ImageLoader.randomOffset(1) * base / 100);
										damage = (short) (damage < Game.player.stats[6] >> 3
												? Game.player.stats[6] >> 3
												: damage);
										damage = damage > 12999 ? 12999 : damage;
										if (ImageLoader.randomRoll() < critChance) {
											damage = (short) (damage >> 1);
											playEffect(4);
											Game.player.setFlash(true);
											Game.effects.spawnNumber(String.valueOf(damage), (byte) 27,
													Game.player.attrs[8],
													(short) (Game.player.attrs[9] - 30));
										} else {
											damage = (short) (damage >> 2);
											Game.player.setFlash(false);
											Game.effects.spawnNumber(String.valueOf(damage), (byte) 17,
													Game.player.attrs[8],
													(short) (Game.player.attrs[9] - 30));
										}
										byte attackType;
										if ((attackType = (byte) computeHitIndex()) == 2) {
											Game.player.hitIndex = attackType;
											Game.player.setState((short) 6);
										}
										Game.player.heal((short) -damage);
										if (Game.player.stats[0] <= 0) {
											Game.player.setState((short) 8);
										}
										hit = 1;
										break;
									}
									case 0: {
										// In waits (states 5 and 11), half of phase times level is
										// added; in casts (state 10), the player's stats[4] times
										// growth[11] / 100 is added; in any other state, attack
										// and minimum stay 0. Example in state 5: stats[4] 40,
										// phase 2, level 10 and player stats[5] 30 give 40 + 10 -
										// 30 = 20, against a minimum of 5 + 2 = 7.
										switch (attrs[3]) {
											case 5:
											case 11:
												attack = (short) (stats[4]
														+ (phase * stats[12] >> 1) - Game.player.stats[5]);
												minimum = (short) ((stats[4] >> 3) + phase);
												break;
											case 10:
												attack = (short) (stats[4] - Game.player.stats[5]);
												minimum = (short) (stats[4] >> 3);
												if (target != null)
													attack += Game.player.stats[4] * target.getGrowth()[11] / 100;
												break;
										}
										playEffect(2);
										short power = (short) (attack > minimum ? attack : minimum);
										short critChance = (short) (stats[8] > 60 ? 60 : stats[8]);
										short base;
										// The damage is the calcDamage result plus randomOffset(5)
										// hundredths of it.
										short damage = (short) ((base = calcDamage(Game.player, power,
												(byte) (kind))) +
												ImageLoader.randomOffset(5) * base / 100);
										// On a roll under stats[8], capped at 60, the hit keeps
										// half of the rolled damage and shows number style 27;
										// otherwise it keeps a quarter and shows style 17. A
										// rolled 200 therefore lands as 100 or 50.
										if (ImageLoader.randomRoll() < critChance) {
											damage = (short) (damage >> 1);
											playEffect(4);
											Game.player.setFlash(true);
											Game.effects.spawnNumber(String.valueOf(damage), (byte) 27,
													Game.player.attrs[8],
													(short) (Game.player.attrs[9] - 30));
										} else {
											damage = (short) (damage >> 2);
											Game.player.setFlash(false);
											Game.effects.spawnNumber(String.valueOf(damage), (byte) 17,
													Game.player.attrs[8],
													(short) (Game.player.attrs[9] - 30));
										}
										byte attackType;
										// Only a hit index of 2 puts the player into the hurt
										// state. Damage is applied either way, and HP at or below
										// zero moves the player to state 8.
										if ((attackType = (byte) computeHitIndex()) == 2) {
											Game.player.hitIndex = attackType;
											Game.player.setState((short) 6);
										}
										Game.player.heal((short) -damage);
										if (Game.player.stats[0] <= 0) {
											Game.player.setState((short) 8);
										}
										hit = 1;
										break;
									}
								}
							}
						}
						// A status is added only after a hit and only for a non-negative skill id,
						// at skillLevel times 4 capped at 12; for example, level 2 gives 8 and
						// level 3 gives 12.
						if (hit != 0) {
							if (skillId >= 0 && ImageLoader.chance(chance)) {
								Game.player.addStatus(skillId,
										(byte) ((skillLevel << 2) < 12 ? (skillLevel << 2) : 12), (short) 1);
							}
						}
					}
					if (!hasFlag(2)) {
						finishAttack();
						actionTimer = 0;
						break;
					}
				case 2:
					actionTimer = 10;
					break;
			}
			// Movement follows every action step and receives whether flag 2 is still set.
			Actor.moveToward((byte) pickDirection(), hasFlag(2));
		}
	}

	/**
	 * State 5 handler: keeps the contact attack running, with no status skill, until the wait
	 * ends.
	 */
	public final void handleWait() {
		performAttack((byte) -1, (byte) 0, (byte) 0);
		if (waitDone()) {
			setState((short) 0);
		}
	}

	/**
	 * State 6 handler: plays the hurt animation until the wait ends. After a hitIndex 2 reaction,
	 * it also clears hold, hitIndex and phase so that the next wait starts fresh.
	 */
	public final void handleHurt() {
		playAnim((short) 3);
		setMode(false);
		if (waitDone()) {
			setState((short) 0);
			if (hitIndex == 2) {
				hold = false;
				hitIndex = 0;
				phase = 0;
			}
		}
	}

	/**
	 * State 8 handler: once the wait ends, it shows a message and rewards the player according to
	 * the level gap.
	 */
	public final void handleLoot() {
		if (waitDone()) {
			Game.showMessage((byte) 3, (byte) 1);
			// Integer division truncates toward zero. Monster level 35 against player 20 gives 3 +
			// 1 = 4, and player 25 against monster 10 gives 3 - 1 = 2; the result is clamped to
			// 0..10 and then halved when warded.
			Game.player.pointsGain = 3 + ((stats[12] - Game.player.stats[12])) / 10;
			if (Game.player.pointsGain < 0)
				Game.player.pointsGain = 0;
			else if (Game.player.pointsGain > 10)
				Game.player.pointsGain = 10;
			if (warded)
				Game.player.pointsGain >>= 1;
			Game.player.expTotal += Game.player.pointsGain;
			// Skill points use the same gap: within 9 levels either way gives 8, a monster 10 or
			// more levels above gives 12, and one 10 or more below gives 2.
			if (Math.abs(Game.player.stats[12] - stats[12]) < 10) {
				Game.player.skillPoints += 8; // Equal level bonus
			} else if (stats[12] - Game.player.stats[12] >= 10) {
				Game.player.skillPoints += 12; // Level advantage bonus
			} else if (Game.player.stats[12] - stats[12] >= 10) {
				Game.player.skillPoints += 2; // Level disadvantage bonus
			}
		}
	}

	/**
	 * State 0 handler that chooses the next action in priority order: self heal, close-range
	 * skills while alerted, a periodic skill when the player is far, a retreat skill, the level
	 * gate, planApproach, and finally chase or wander. It does nothing while this monster has flag
	 * 16, 32 or 64.
	 */
	public final void seekTarget() {
		busy = true;
		if (!busy && ticks < ImageLoader.randomInt(10)) {
			return;
		}
		if (!hasFlag(16) && !hasFlag(32) && !hasFlag(64)) {
			byte healIndex;
			// Heals when HP is more than 168 below its maximum, with the amount based on the
			// player's stats[6]. Example: player stats[6] of 80 and skill stats[2] of 3 heal 40 +
			// 50 * 80 / 100 = 80.
			if (stats[0] < (stats[1] - 168) && (healIndex = indexOfKind((byte) 63)) != -1) { // heal
				byte healSlot;
				if ((healSlot = targets[healIndex].castFrom(this)) != -1) {
					heal((short) ((Game.player.stats[6] >> 1)
							+ ((targets[healIndex].stats[2] - 1) * 25) * Game.player.stats[6] / 100));
					castSlot = healSlot;
					target = targets[healIndex];
					setState((short) 10);
					return;
				}
			}
			if (alerted) {
				int acted = 0;
				if (withinRange(alertRange)) {
					// Player came close - try a close-range skill
					if (attrs[15] != directionTo(Game.player))
						setDirection(directionTo(Game.player));
					byte slot = -1;
					byte index;
					byte found;
					// Kinds 56, 55 and 54 are tried in that order. index keeps the kind looked up
					// last, which is the one whose slot was found.
					if ((index = indexOfKind((byte) 56)) != -1 && (found = targets[index].castFrom(this)) != -1)
						slot = found;
					if (slot == -1)
						if ((index = indexOfKind((byte) 55)) != -1
								&& (found = targets[index].castFrom(this)) != -1)
							slot = found;
					if (slot == -1)
						if ((index = indexOfKind((byte) 54)) != -1
								&& (found = targets[index].castFrom(this)) != -1)
							slot = found;

					if (slot != -1) {
						castSlot = slot;
						target = targets[index];
						setState((short) 10);
						acted = 1;
					} else
						alerted = false;
				}
				if (acted != 0)
					return;
			}
			// With the player outside alertRange, every 200th update scans the skills from the
			// last one. It casts the first skill of kind 44, 49 or 65 to 69 that is off cooldown
			// while the monster is in state 0 or 1.
			if (!withinRange(alertRange) && timer % 200 == 0) {
				for (byte i = (byte) targets.length; i > 0; i--) {
					byte slot;
					if (targets[i - 1].cooldown <= 0
							&& (attrs[3] == 0 || attrs[3] == 1) &&
							(targets[i - 1].stats[1] == 44
									|| targets[i - 1].stats[1] == 49
									|| targets[i - 1].stats[1] == 65
									|| targets[i - 1].stats[1] == 66
									|| targets[i - 1].stats[1] == 67
									|| targets[i - 1].stats[1] == 68
									|| targets[i - 1].stats[1] == 69)
							&& (slot = targets[i - 1].castFrom(this)) != -1) {
						castSlot = slot;
						target = targets[i - 1];
						setState((short) 10);
						return;
					}
				}
			}
			byte retreatIndex;
			byte retreatSlot;
			// retreating is cleared only when the kind 64 skill is actually cast.
			if (retreating && (retreatIndex = indexOfKind((byte) 64)) != -1 &&
					(retreatSlot = targets[retreatIndex].castFrom(this)) != -1) {
				castSlot = retreatSlot;
				target = targets[retreatIndex];
				setState((short) 10);
				retreating = false;
				return;
			}
			// When level is set and the player is below it, the monster does nothing this update
			// outside chaseRange and is forced hostile inside it.
			if (level != -1 && Game.player.stats[12] < level) {
				if (!withinRange(chaseRange)) {
					return;
				}
				hostile = true;
			}

			// If planApproach did not act, a visible player starts a chase, storing the player's
			// position in homeX and homeY; otherwise the monster wanders.
			if (!planApproach()) {
				if (canSee(Game.player)) {
					moveCount = 0;
					mode = 1;
					homeX = Game.player.attrs[8];
					homeY = Game.player.attrs[9];
					if (attrs[15] != directionTo(Game.player)) {
						setDirection(directionTo(Game.player));
						withinRange(attackRange);
					}
					setState((short) 1);
					return;
				}
				mode = 0;
				setState((short) 1);
			}
			return;
		}
	}

	/**
	 * State 1 handler that moves according to mode and may start casts or attacks from within the
	 * movement.
	 */
	public final void handleMove() {
		switch (mode) { // 0=wander, 1=chase, 3=evade
			case 0: {
				// Example of a wander leg: with a limit of 50 and a step of 7, the leg ends after
				// 8 moves, at 56.
				if (wanderLimit == 0)
					wanderLimit = (short) ImageLoader.randomInt(300);
				// A blocked move abandons the leg and returns to state 0 with a random facing.
				if (!move(attrs[15])) {
					// Blocked - pick a new direction
					wanderLimit = 0;
					setDirection((short) ImageLoader.randomInt(4));
					setState((short) 0);
				} else {
					wanderDistance += stats[14];
					if (wanderDistance >= wanderLimit) {
						setDirection((short) ImageLoader.randomInt(4));
						wanderLimit = 0;
						wanderDistance = 0;
						setState((short) 0);
					}
				}
				// Seeing the player switches to chase mode, even on an update where a leg ends.
				if (canSee(Game.player))
					mode = 1;
				return;
			}
			case 1: { // pursuit logic
				// rage counts only while chasing, and stats[14] must still be the 7 set by initAI.
				// A successful rage cast leaves the switch and skips the range check.
				if (++rage > 140 && stats[14] == 7) {
					busy = true;

					byte index;
					byte slot;
					if ((index = indexOfKind((byte) (ImageLoader.chance(50) ? 37 : 38))) != -1 &&
							(slot = targets[index].castFrom(this)) != -1) {
						if (attrs[15] != directionTo(Game.player))
							setDirection(directionTo(Game.player));
						castSlot = slot;
						target = targets[index];
						setState((short) 10);
						break;
					}
				} else {
					busy = false;
				}

				if (withinRange(attackRange)) {
					// Player within attack range
					if (attrs[15] != directionTo(Game.player))
						setDirection(directionTo(Game.player));
					if (!chooseAttack())
						idleAct();
				} else {
					// Outside range, handleMove calls move only when the tile one step ahead is
					// blocked. It then sidesteps on the other axis toward the player, or uses
					// direction 2 when the player is level with it on that axis.
					faceTarget();
					// When the way ahead is blocked, step around towards the player
					int blocked = 0;
					byte dir = 2;
					switch (attrs[15]) {
						case 0:
							if (Scale.tileAt(
									(short) (attrs[8] - stats[14]),
									attrs[9]) != 0) {
								if (Game.player.attrs[9] < attrs[9])
									dir = 2;
								else if (Game.player.attrs[9] > attrs[9])
									dir = 3;
								blocked = 1;
							}
							break;
						case 1:
							if (Scale.tileAt(
									(short) (attrs[8] + stats[14]),
									attrs[9]) != 0) {
								if (Game.player.attrs[9] < attrs[9])
									dir = 2;
								else if (Game.player.attrs[9] > attrs[9])
									dir = 3;
								blocked = 1;
							}
							break;
						case 2:
							if (Scale.tileAt(attrs[8],
									(short) (attrs[9] - stats[14])) != 0) {
								if (Game.player.attrs[8] < attrs[8])
									dir = 0;
								else if (Game.player.attrs[8] > attrs[8])
									dir = 1;
								blocked = 1;
							}
							break;
						case 3:
							if (Scale.tileAt(attrs[8],
									(short) (attrs[9] + stats[14])) != 0) {
								if (Game.player.attrs[8] < attrs[8])
									dir = 0;
								else if (Game.player.attrs[8] > attrs[8])
									dir = 1;
								blocked = 1;
							}
							break;
					}
					if (blocked != 0)
						move((short) dir);
				}

				return;
			}
			case 3: {
				boolean moved;
				// In evade mode, being stuck inside attackRange may trigger the evadeSkill skill on an
				// aggression roll.
				if (!(moved = move(attrs[15]))
						&& withinRange(attackRange) &&
						ImageLoader.chance(aggression)) {
					if (attrs[15] != directionTo(Game.player))
						setDirection(directionTo(Game.player));
					// evadeSkill must be non-null here. Its stats[4] is used directly as the cast
					// slot, instead of a slot from castFrom.
					castSlot = (byte) evadeSkill.stats[4];
					target = evadeSkill;
					setState((short) 10);
					return;
				}
				// While moving inside guardRange, the monster keeps evading and attacks only when
				// the player is inside attackRange, meets the level gate and is in state 0 or 1. A
				// blocked move or leaving guardRange returns it to state 0.
				if (withinRange(guardRange) && moved) {
					if (withinRange(attackRange)) {
						if ((level == -1 ||
								Game.player.stats[12] >= level) &&
								(Game.player.attrs[3] == 0 ||
										Game.player.attrs[3] == 1)) {
							if (attrs[15] != directionTo(Game.player))
								setDirection(directionTo(Game.player));
							if (!chooseAttack())
								idleAct();
						}
					}
				} else
					setState((short) 0);
				return;
			}
		}
	}

	// Helper: find first target of a given kind
	private byte indexOfKind(byte kind) {
		// Returns the first match in targets order, or -1 when no skill has that kind. The byte
		// index requires fewer than 128 skills.
		for (byte i = 0; i < targets.length; i++) {
			if (targets[i].stats[1] == kind)
				return i;
		}
		return -1;
	}
}
