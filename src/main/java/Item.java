/**
 * A thing the hero carries or a monster wears. id is category * 100 + its number in the category;
 * flags keep its kind in the top four bits (1 a potion); values add to the stats of the same
 * index; effects are pairs of a status id and a sign.
 */
public final class Item {
    public short id;
    public short count = 1;
    String name;
    int flags;
    short type;
    short[] values = new short[12];
    short[] effects;

    /** The bits of mask, shifted down to the lowest of them. */
    public int getFlag(int mask) {
        int shift = 0;
        // For example, mask 0xF0000000 gives shift 28, so the top four bits come back as 0 to 15.
        while ((mask >>> shift & 1) == 0) {
            shift++;
        }
        return (flags & mask) >>> shift;
    }

    public short getType() {
        return type;
    }

    public short[] getValues() {
        return values;
    }

    public short[] getEffects() {
        return effects;
    }

    /** Worn by an actor: its values are added to the actor's stats. */
    public void attachTo(Actor actor) {
        for (int i = 0; i < values.length; i++) {
            // values[i] adds to stats[i], index for index.
            actor.stats[i] += values[i];
        }
    }
}
