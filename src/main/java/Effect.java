/**
 * A buff or status on an actor: params [0] its id (a row of Dataset.table), [1] its level,
 * [2] where it came from, [3] the ticks it has left (0 lasts).
 */
public final class Effect {
    public short[] params = new short[4];

    public Effect(byte id, byte level, short source) {
        params[0] = id;
        params[1] = level;
        params[2] = source;
        // Seconds turned into ticks: 3 s at 50 ms gives 60; 0 seconds gives 0, which never runs
        // out.
        params[3] = (short) (Dataset.table[id][3] * 1000 / Game.frameTime);
    }

    /** The chance in percent that a hit inflicts status id; level comes as level << 4. */
    public static byte create(byte id, byte level) {
        // Each level adds 5: base 10 at level 2, passed as 32, gives 20. The byte cast wraps
        // results above 127.
        return (byte) (Dataset.table[id][4] + (level >> 4) * 5);
    }
}
