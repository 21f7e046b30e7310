/**
 * The statuses, read from statuses.txt. A row: [0] the stat it changes (0 is HP every second),
 * [1] the change per level, [2] 1 when a hit can inflict it, [3] seconds it lasts (0 for good),
 * [4] the base chance in percent that a hit inflicts it.
 */
public final class Dataset {
    /**
     * Read once, when the class is first used; every status id indexes this table.
     */
    public static short[][] table = Resources.table("statuses.txt");
}
