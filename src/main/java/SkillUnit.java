/**
 * Holds one skill of an actor and carries out its use. cast, castOn and castFrom check MP, spend
 * it, set timers, and then call applyEffect, applyPassive and applyBonus on a hero, companion or
 * monster. Every lookup goes through stats[1], which indexes Tables.skillData, Tables.levelStats,
 * Tables.skillEffects and SkillInfo. stats[2] is the level, which scales costs and strengths
 * through getStat. addPoint raises that level from the player's skill points and, for type 2
 * skills, writes permanent growth and statuses into Game.player.
 */
public final class SkillUnit
{
  /**
   * Set from getStat(7) on each cast; only a positive value makes a cast add bonuses through
   * applyBonus.
   */
  public int cooldown = 0;
  public int slot = -1;

  public byte kind                 = -1;
  public byte state                = -1;
  /**
   * Field 0 picks how applyEffect works (1 buffs, 2 statuses), 1 is the table id, 2 is the level,
   * 4 is cast's usual return value, and 5 blocks cast and castFrom while it is positive.
   */
  public short[] stats             = null;
  /**
   * Holds what applyBonus added, so removal subtracts exactly that amount even if the level
   * changed in between.
   */
  public short[][] bonuses         = null;
  /**
   * Texts for the return codes of addPoint, by index: 0 requirements not met, 1 already at maximum
   * level, 2 point added, 3 not enough skill points.
   */
  public String[] messages         = { "条件不足，不能加点", "已经达到最高级", "加点成功", "技能点不足" };
  public byte[] slotIndexes        = null;
  /**
   * Tip texts for applyPassive, paired by index with upgradeTypes.
   */
  private String[] upgradeNames    = { "速度上升", "物防上升", "物攻上升", "魔攻上升", "生命恢复", "异常解除", "物防上升", "物攻上升", "魔攻魔防上升", "闪避命中上升", "暴击上升" };
  private byte[] upgradeTypes      = { 37, 44, 49, 58, 63, 64, 65, 66, 67, 68, 69 };
  public short skillId = -1;

  /**
   * Each bonus is growth[j] + growth[j] / 5 * (level - 1), so growth 10 at level 3 gives 10 + 2 *
   * 2 = 14; zero entries are skipped. Removing a bonus before any has been applied does nothing.
   */
  public final void applyBonus(boolean apply, Actor actor) {
    int i = actor instanceof Hero ? 0 : 1;
    short[] growth = getGrowth();

    // The rows stay until the bonus is removed, so a cast on both undoes both; row 0 is for a
    // Hero, row 1 for any other actor.
    if (apply && this.bonuses == null)
      this.bonuses = new short[2][actor.stats.length];
    if (this.stats[1] == 37)
    {
      if (apply)
      {
        this.bonuses[i][14] = ((short)(2 * this.stats[2]));
        actor.stats[14] += this.bonuses[i][14];
      }
      else if (this.bonuses != null && this.bonuses[i] != null && this.bonuses[i].length != 0)
      {
        actor.stats[14] -= this.bonuses[i][14];
      }

    }

    for (int j = growth.length - 1; j >=0; j--)
    {
      if (growth[j] == 0) {
        continue;
      }
      if (apply)
      {
        this.bonuses[i][j] = ((short)(growth[j] + growth[j] / 5 * (this.stats[2] - 1)));
        actor.stats[j] += this.bonuses[i][j];
      }
      else if (this.bonuses != null && this.bonuses[i] != null && this.bonuses[i].length != 0)
      {
        actor.stats[j] -= this.bonuses[i][j];
      }
    }
  }

  /**
   * Returns -1 after a tip when the skill is still timed out, MP is short or a charge cannot
   * start. It returns 9 when skill 36 or 57 starts charging, 10 when it releases, and otherwise
   * stats[4].
   */
  public final short cast(Hero hero)
  {
    int cost = 0;

    if ((this.stats[5] > 0) && (this.stats[1] != 36) && (this.stats[1] != 57))
    {
      hero.showTip((byte)2,null);
      return -1;
    }

    cost = hero.hasFlag(8) ? 0 : getStat((byte)0);

    if (hero.stats[2] < cost)
    {
      hero.showTip((byte)0,null);
      return -1;
    }

    if ((this.stats[1] != 36) && (this.stats[1] != 57))
    {
      hero.addMp((short)-cost);
      this.stats[5] = getStat((byte)4);
      this.cooldown = getStat((byte)7);

      if (this.cooldown > 0)
      {
        applyBonus(true, hero);
      }
    }

    switch (this.stats[1])
    {
    case 4:
    case 5:
    case 6:
    case 7:
      hero.actionValues[2] = getStat((byte)2);
      break;
    case 0:
      // Heals a percentage of hero.stats[1]: with 500 and a getStat(2) of 30, the hero gains 150.
      // Case 1 does the same for MP using stats[3].
      hero.heal((short)(hero.stats[1] * getStat((byte)2) / 100));
      break;
    case 1:
      hero.addMp((short)(hero.stats[3] * getStat((byte)2) / 100));
      break;
    case 36:
    case 57:
      if (this.stats[5] > 0)
      {
        hero.showTip((byte)2,null);
        return -1;
      }

      // With flag 8 set, the stored charge is released. The strength scales by stats[23] /
      // stats[24], and stats[24] must not be zero.
      if (hero.hasFlag(8))
      {
        applyEffect(hero);
        applyPassive(hero);
        // With a getStat(2) of 50, a stats[23] of 3 and a stats[24] of 6, the value is -50 * 3 / 6
        // = -25.
        hero.actionValues[2] = ((short)(-getStat((byte)2) * hero.stats[23] / hero.stats[24]));
        // The charge is kept in storedCharge before stats[23] is cleared, so it is not lost.
        hero.storedCharge = hero.stats[23];
        hero.stats[23] = 0;
        hero.clearFlag(8);
        // cost was computed as 0 because flag 8 is set, so the release takes no MP.
        hero.addMp((short)-cost);
        this.stats[5] = getStat((byte)4);
        this.cooldown = 0;
        return 10;
      }

      // Without flag 8, the charge phase starts only when stats[23] equals stats[24].
      if (hero.stats[23] == hero.stats[24])
      {
        // This start phase had to pass the MP check above but deducts nothing.
        if (Tables.skillData[this.stats[1]][4] > 0)
        {
          Game.effects.spawn(Game.effectSprite, Tables.skillData[this.stats[1]][4], hero.attrs[8], hero.attrs[9], (short)4);
        }

        this.cooldown = getStat((byte)7);
        if (this.cooldown > 0)
        {
          applyBonus(true, hero);
        }

        applyEffect(hero);
        applyPassive(hero);
        return 9;
      }

      hero.showTip((byte)1, null);
      return -1;
    }

    if (this.stats[0] == 1)
    {
      applyEffect(hero);
      applyPassive(hero);
    }

    if (Tables.skillData[this.stats[1]][5] > 0)
    {
      byte mode = getMode();
      Game.effects.spawn(Game.effectSprite, Tables.skillData[this.stats[1]][5], hero.attrs[8], hero.attrs[9], (short)4);
      if ((mode == 1) && (Game.partnerActive))
      {
        Game.effects.spawn(Game.effectSprite, Tables.skillData[this.stats[1]][5], hero.partner.attrs[8], hero.partner.attrs[9], (short)4);
      }

    }

    return this.stats[4];
  }

  /**
   * When MP is short, returns false and shows the tip only if tipPending was set, clearing it so
   * the tip appears once. Mode 0 affects the partner alone, and mode 1 also affects Game.player.
   */
  public final boolean castOn(Companion partner) {
    int cost = 0;

    cost = partner.hasFlag(8) ? 0 : getStat((byte)0);

    if (partner.stats[2] < cost)
    {
      if (partner.tipPending)
      {
        Game.player.partner.showTip((byte)0,null);
      }

      partner.tipPending = false;

      return false;
    }

    this.stats[5] = getStat((byte)4);
    this.cooldown = getStat((byte)7);

    partner.addMp((short)-cost);

    byte mode = getMode();
    if (mode == 0)
    {
      applyEffect(partner);
      applyPassive(partner);
      if (this.cooldown > 0)
      {
        applyBonus(true, partner);
      }
    } else if (mode == 1)
    {
      applyEffect(partner);
      applyEffect(Game.player);
      applyPassive(Game.player);
      applyPassive(partner);
      if (this.cooldown > 0)
      {
        applyBonus(true, partner);
        applyBonus(true, Game.player);
      }

    }

    if (Tables.skillData[this.stats[1]][5] > 0)
    {
      Game.effects.spawn(Game.effectSprite, Tables.skillData[this.stats[1]][5], partner.attrs[8], partner.attrs[9], (short)4);
      if (mode == 1)
      {
        Game.effects.spawn(Game.effectSprite, Tables.skillData[this.stats[1]][5], Game.player.attrs[8], Game.player.attrs[9], (short)4);
      }

    }

    return true;
  }

  /**
   * Returns -1 when the monster lacks MP or stats[5] is positive, and otherwise stats[4]. The
   * bonus is applied before MP is spent, and applyPassive is never run for a monster.
   */
  public final byte castFrom(MonsterAi enemy)
  {
    short cost = getStat((byte)0);

    if (enemy.stats[2] < cost)
    {
      return -1;
    }

    if (this.stats[5] > 0)
    {
      return -1;
    }

    this.stats[5] = getStat((byte)4);
    this.cooldown = getStat((byte)7);

    if (this.cooldown > 0)
    {
      applyBonus(true, enemy);
    }

    enemy.addMp((short)-cost);

    byte mode = getMode();
    if ((mode == 0) || (mode == 1))
    {
      applyEffect(enemy);

      if (Tables.skillData[this.stats[1]][5] > 0)
      {
        Game.effects.spawn(Game.effectSprite, Tables.skillData[this.stats[1]][5], enemy.attrs[8], enemy.attrs[9], (short)4);
      }

    }

    return (byte)this.stats[4];
  }

  /**
   * Returns -1 for an unknown type. Type 0 is the cost row[9] + row[9] * level / 5, so 10 at level
   * 3 costs 16. Types 4 and 7 scale a table value by 1000 / Game.frameTime, so 3 with a frameTime
   * of 100 gives 30.
   */
  public final short getStat(byte type)
  {
    short[] row = Tables.levelStats[this.stats[1]];

    short s = -1;

    switch (type)
    {
    case 0:
      row = Tables.skillData[this.stats[1]];
      return (short)(row[9] + row[9] * this.stats[2] / 5);
    case 1:
      return 1000;
    case 2:
      return (short)(row[10] + row[6] * this.stats[2] + 20);
    case 3:
      return (short)(row[11] + row[7] * this.stats[2]);
    case 4:
      return (short)(Tables.skillData[this.stats[1]][8] * 1000 / Game.frameTime);
    case 5:
      s = Tables.skillData[this.stats[1]][11]; break;
    case 6:
      s = Tables.skillData[this.stats[1]][10]; break;
    case 7:
      s = (short)(Tables.skillData[this.stats[1]][7] * 1000 / Game.frameTime);
    }

    return s;
  }

  public final byte addPoint(byte tier)
  {
    short cost = getStat((byte)5);
    short maxLevel = getStat((byte)6);
    SkillUnit skill = this;
    boolean requirementMet = false;

    boolean prerequisiteMet = false;
    // The text before the first '-' is either empty or one digit for an attribute followed by its
    // minimum, so '3120' requires Game.player.stats[20] >= 120. Without a '-', substring throws.
    String requirement = SkillInfo.getRequirement(skill.stats[1]);
    requirement = requirement.substring(0, requirement.indexOf("-"));
    if (requirement.equals(""))
    {
      requirementMet = true;
    }
    else
    {
      int attrIndex = Integer.parseInt(requirement.substring(0, 1));
      int requiredValue = Integer.parseInt(requirement.substring(1, requirement.length()));

      int currentValue = Game.player.stats[attrIndex + 17];
      if (currentValue >= requiredValue)
        requirementMet = true;
    }
    // stats[12] must also reach the job's entry for this tier at index tier * 2 + 1, so tier 2
    // reads entry 5.
    if (Game.player.stats[12] < Tables.jobLevels[Game.player.job][(tier << 1) + 1])
      requirementMet = false;
    short prerequisiteId = Tables.skillData[skill.stats[1]][2];
    if (prerequisiteId != -1)
    {
      for (int j = Game.player.skills.length - 1; j >= 0; j--)
      {
        if ((Game.player.skills[j].stats[1] != prerequisiteId) || (Game.player.skills[j].stats[2] <= 0)) {
          continue;
        }
        prerequisiteMet = true;
        break;
      }
    }
    else
    {
      prerequisiteMet = true;
    }

    if ((!requirementMet) || (!prerequisiteMet))
    {
      return 0;
    }

    if (skill.stats[2] >= maxLevel)
    {
      return 1;
    }

    if (Game.player.skillPoints >= cost)
    {
      skill.stats[2] += 1;
      Game.player.skillPoints -= cost;
      if (skill.getType() == 2)
      {
        short[] growth = skill.getGrowth();
        for (int i = growth.length - 1; i >= 0; i--)
        {
          if (growth[i] > 0)
          {
            // The first level adds the full growth and each later level adds growth / 5, which
            // matches applyBonus: growth 10 gives totals of 10, 12 and 14 for levels 1 to 3.
            if (skill.stats[2] == 1)
            {
              Game.player.baseStats[i] += growth[i] + growth[i] / 5 * (skill.stats[2] - 1);
              Game.player.stats[i] += growth[i] + growth[i] / 5 * (skill.stats[2] - 1);
            }
            else
            {
              Game.player.baseStats[i] += growth[i] / 5;
              Game.player.stats[i] += growth[i] / 5;
            }
          }

        }
        short[] effects = skill.getEffects();
        for (int i = 0; i < effects.length; i += 2)
        {
          if (effects[i] <= 0)
          {
            continue;
          }
          // A negative value removes every buff with this id, while a positive one replaces the
          // status this pair added before; zero does nothing.
          if (effects[(i + 1)] < 0)
          {
            for (byte j = (byte)(Game.player.buffs.length - 1); j >= 0; j--)
            {
              if ((Game.player.buffs[j] == null) || (Game.player.buffs[j].params[0] != effects[i]))
                continue;
              Game.player.removeBuff(j);
              Game.player.recalcStats();
            }
          }
          else if (effects[(i + 1)] > 0)
          {
            if (skill.slotIndexes == null)
            {
              skill.slotIndexes = new byte[effects.length >> 1];
              for (int j = 0; j < skill.slotIndexes.length; j++)
              {
                skill.slotIndexes[j] = -1;
              }
            }
            if ((skill.slotIndexes[(i >> 1)] != -1) && (Game.player.buffs[skill.slotIndexes[(i >> 1)]] != null))
            {
              Game.player.removeBuff(skill.slotIndexes[(i >> 1)]);
              Game.player.recalcStats();
            }
            skill.slotIndexes[(i >> 1)] = Game.player.addStatus((byte)effects[i], (byte)skill.stats[2], (short)8);
            skill.skillId = effects[i];
            Game.player.recalcStats();
          }

        }

      }

      return 2;
    }

    if (Game.player.skillPoints < cost)
    {
      return 3;
    }

    return -1;
  }

  /**
   * Only the first matching upgrade type shows a tip. Index 4 also heals the hero, and an active
   * partner, by half of stats[6] plus 25% per extra level.
   */
  private void applyPassive(Actor actor)
  {
    byte b1 = 0;
    while (b1 < this.upgradeTypes.length)
    {
      if (this.stats[1] != this.upgradeTypes[b1])
      {
        b1 = (byte)(b1 + 1);
      }
      else
      {
        actor.showTip((byte)4, this.upgradeNames[b1]);
        if (b1 != 4)
        {
          break;
        }
        // Heals Game.player, not the actor passed in: with a stats[6] of 200 at level 3, the heal
        // is 100 + 25 * 2 * 200 / 100 = 200.
        short s = (short)((Game.player.stats[6] >> 1) + 25 * (this.stats[2] - 1) * Game.player.stats[6] / 100);
        Game.player.heal(s);
        if ((Game.player.partner != null) && (Game.partnerActive) && (Game.player.partner.active))
          Game.player.partner.heal(s);
        return;
      }
    }
  }

  /**
   * Effects come as pairs of id and value. Under kind 1, ids of 0 or less are skipped, and a buff
   * added at level 3 has strength 12. Under kind 2, each id becomes a status, and nothing is added
   * at level 0.
   */
  public final void applyEffect(Actor actor)
  {
    short[] effects = getEffects();
    if ((effects == null) || (effects.length == 0))
    {
      return;
    }

    switch (this.stats[0])
    {
    case 1:
      for (byte b1 = 0; b1 < effects.length; b1 = (byte)(b1 + 2))
      {
        if (effects[b1] <= 0)
        {
          continue;
        }
        if (effects[(b1 + 1)] < 0)
        {
          for (byte b2 = (byte)(actor.buffs.length - 1); b2 >= 0; b2 = (byte)(b2 - 1))
          {
            if ((actor.buffs[b2] == null) || (actor.buffs[b2].params[0] != effects[b1]))
              continue;
            actor.removeBuff(b2);
          }

        }
        else
        {
          actor.addBuff((byte)effects[b1], (byte)(this.stats[2] << 2), (short)0, this);

          this.skillId = effects[b1];
        }

      }

      return;
    case 2:
      break;
    default:
      return;
    }

    for (byte b1 = 0; b1 < effects.length; b1 = (byte)(b1 + 2))
    {
      if (this.stats[2] <= 0)
        continue;
      actor.addStatus((byte)effects[b1], (byte)(this.stats[2] << 2), (short)8);
    }
  }

  /**
   * Both the level note and the note shown when the skill is not unlocked sit inside [C=2] tags.
   */
  public final String describe(boolean showLocked) {
    if (this.stats[2] <= 0)
    {
      if (showLocked)
        return SkillInfo.getTitle(this.stats[1]) + "[C=2](未开启)[/C]";
      return SkillInfo.getTitle(this.stats[1]);
    }

    return SkillInfo.getTitle(this.stats[1]) + "[C=2](" + this.stats[2] + "级)[/C]";
  }

  public final short[] getEffects() {
    return Tables.skillEffects[this.stats[1]];
  }

  public final String getName() {
    return SkillInfo.getName(this.stats[1]);
  }

  public final short getType() {
    return SkillInfo.getType(this.stats[1]);
  }

  public final short getCategory() {
    return SkillInfo.getCategory(this.stats[1]);
  }

  public final short[] getGrowth() {
    return SkillInfo.getGrowth(this.stats[1]);
  }

  public final byte getMode() {
    return (byte)Tables.skillData[this.stats[1]][3];
  }
}
