/** The title's choice: 1 a new game, 2 continue. */
public final class Selection {
    /**
     * Starts at 1, so the title offers a new game until this is changed.
     */
    public static int mode = 1;
}
