/**
 * The skill tables, each row at its skill kind. skillData: [0] category (0 attack, 1 buff,
 * 2 status), [1] animation row (1 to 4), [2] the skill needed first (-1 none), [3] mode (0 self,
 * 1 also the hero), [4] charge effect, [5] cast effect, [7] seconds its bonus lasts, [8] cooldown
 * in seconds, [9] MP cost, [10] top level, [11] points a level. levelStats: [10] base power and
 * [6] power a level, [11] and [7] the same for the second value. skillEffects: pairs of a status id
 * and a sign (below 0 removes it). jobLevels: per job, pairs per tier, the second the hero level
 * the tier needs.
 */
public final class Tables {
    /**
     * Read when the class is first used; a missing file gives an empty table rather than an error,
     * since rows() only prints the failure.
     */
    public static short[][] skillData = Resources.table("skilldata.txt");
    public static short[][] levelStats = Resources.table("levelstats.txt");
    public static short[][] skillEffects = Resources.table("skilleffects.txt");
    public static short[][] jobLevels = Resources.table("joblevels.txt");
}
