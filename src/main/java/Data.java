/** Fixed tables of the game. */
public final class Data {
    /**
     * The frame id for a state (row) and, within it, an animation row and a facing: entry
     * (row << 2) + facing. Four rows for each of the fourteen states.
     */
    public static short[][] frameTable = new short[14][16];
    /** The codes that the six skill buttons send, in button order. */
    public static int[] keyCodes = { 32, 64, 128, 256, 512, 1024 };

    static {
        for (int s = 0; s < frameTable.length; s++) {
            for (int i = 0; i < 16; i++) {
                // Frame id is state * 16 + entry: state 2, entry 9 gives 41.
                frameTable[s][i] = (short) (s * 16 + i);
            }
        }
    }
}
