import java.util.Vector;

/**
 * What a skill kind is called and what it needs, from skillinfo.txt: kind, type (2 passive),
 * requirement (an attribute digit and a minimum before "-", nothing before it for none), title,
 * name and twelve growth values, one per stat.
 */
public final class SkillInfo {
    private static String[][] rows;

    private static String[] row(int kind) {
        if (rows == null) {
            Vector lines = Resources.rows("skillinfo.txt");
            // Sized by skillData, so kinds must stay below its length; a kind with no line leaves
            // null and its getters throw.
            rows = new String[Tables.skillData.length][];
            for (int i = 0; i < lines.size(); i++) {
                String[] line = (String[]) lines.elementAt(i);
                rows[Integer.parseInt(line[0])] = line;
            }
        }
        return rows[kind];
    }

    public static String getRequirement(int kind) {
        return row(kind)[2];
    }

    public static String getTitle(int kind) {
        return row(kind)[3];
    }

    public static String getName(int kind) {
        return row(kind)[4];
    }

    public static short getType(int kind) {
        return Short.parseShort(row(kind)[1]);
    }

    public static short getCategory(int kind) {
        // The category comes from skilldata.txt, not from this file.
        return Tables.skillData[kind][0];
    }

    public static short[] getGrowth(int kind) {
        short[] growth = new short[12];
        for (int i = 0; i < growth.length; i++) {
            // Columns 5 to 16, so a line needs at least seventeen words; the row is looked up
            // again on each pass.
            growth[i] = Short.parseShort(row(kind)[5 + i]);
        }
        return growth;
    }
}
