import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Makes items and skills from the data. items.txt: a row per item (category, number, name, flags,
 * type, twelve values, then pairs of effects). skillsets.txt: a row per set of skill kinds, in slot
 * order; sets 0 and 1 are the companion's, 2 the hero's, and 3 and on the monsters'.
 */
public final class ItemLoader {
    private static Vector items = Resources.rows("items.txt");
    private static short[][] skillSets = Resources.table("skillsets.txt");

    /** A template keeps the base values; a real item grows by a tenth a level. */
    public static Item createItem(short category, short number, byte level, boolean template) {
        for (int i = 0; i < items.size(); i++) {
            String[] row = (String[]) items.elementAt(i);
            // The first row whose category and number match is used.
            if (Short.parseShort(row[0]) == category && Short.parseShort(row[1]) == number) {
                Item item = new Item();
                // For example, category 1, number 7 gives id 107. Hero.load and load split the id
                // by 100, so a number must stay under 100.
                item.id = (short) (category * 100 + number);
                item.name = row[2];
                item.flags = Integer.parseInt(row[3]);
                item.type = Short.parseShort(row[4]);
                for (int j = 0; j < 12; j++) {
                    item.values[j] = Short.parseShort(row[5 + j]);
                    if (!template) {
                        // Whole-number growth, rounded down. For example, a value of 20 at level 5
                        // gives 20 * 15 / 10 = 30.
                        item.values[j] = (short) (item.values[j] * (10 + level) / 10);
                    }
                }
                // Columns 0 to 16 are fixed; any columns after them are the effect pairs.
                item.effects = new short[row.length - 17];
                for (int j = 0; j < item.effects.length; j++) {
                    item.effects[j] = Short.parseShort(row[17 + j]);
                }
                return item;
            }
        }
        // null when no row matches.
        return null;
    }

    /**
     * A whole set of skills at level 1. A skill's stats: [0] category, [1] kind, [2] level,
     * [4] animation row, [5] cooldown left.
     */
    public static SkillUnit[] createSkillSet(short set) {
        SkillUnit[] skills = new SkillUnit[skillSets[set].length];
        for (int i = 0; i < skills.length; i++) {
            short kind = skillSets[set][i];
            skills[i] = new SkillUnit();
            // skillData[kind] gives the category and the animation row. Level starts at 1 with no
            // cooldown.
            skills[i].stats = new short[] { Tables.skillData[kind][0], kind, 1, 0, Tables.skillData[kind][1], 0 };
        }
        return skills;
    }

    /** A monster set at level 0: the monster's layout says which it uses. */
    public static SkillUnit[] loadSkills(short set) {
        // Monster sets follow the three sets held for the companion and the hero.
        SkillUnit[] skills = createSkillSet((short) (3 + set));
        for (int i = 0; i < skills.length; i++) {
            // Level 0 leaves the skills unlearnt.
            skills[i].stats[2] = 0;
        }
        return skills;
    }

    /** The hero's items of a category, in order of id. */
    public static Item[] load(short category, Hero hero) {
        Vector found = new Vector();
        for (Enumeration e = hero.itemMap.elements(); e.hasMoreElements(); ) {
            Item item = (Item) e.nextElement();
            if (item.id / 100 == category) {
                int at = 0;
                // Inserted before the first larger id, so the list comes out in ascending id
                // order.
                while (at < found.size() && ((Item) found.elementAt(at)).id < item.id) {
                    at++;
                }
                found.insertElementAt(item, at);
            }
        }
        Item[] list = new Item[found.size()];
        found.copyInto(list);
        return list;
    }

    public static void saveSkill(SkillUnit skill, DataOutputStream out) throws IOException {
        ImageLoader.writeShorts(out, skill.stats);
        out.writeShort(skill.cooldown);
        // bonuses is written as its two arrays only when present; loadSkill reads back in the same
        // order.
        out.writeBoolean(skill.bonuses != null);
        if (skill.bonuses != null) {
            ImageLoader.writeShorts(out, skill.bonuses[0]);
            ImageLoader.writeShorts(out, skill.bonuses[1]);
        }
    }

    public static SkillUnit loadSkill(DataInputStream in) throws IOException {
        SkillUnit skill = new SkillUnit();
        skill.stats = ImageLoader.readShorts(in);
        skill.cooldown = in.readShort();
        if (in.readBoolean()) {
            skill.bonuses = new short[][] { ImageLoader.readShorts(in), ImageLoader.readShorts(in) };
        }
        return skill;
    }
}
