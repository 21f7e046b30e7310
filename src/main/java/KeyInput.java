/**
 * Keys and taps in one place: press records a code (1 up, 2 down, 4 left, 8 right, 16384 fire,
 * 4096 and 8192 the soft keys, Data.keyCodes the skill buttons) for the screen to read on its
 * next frame; held keeps the keys that are down.
 */
public final class KeyInput {
    static int pressed;
    static int held;

    public static void press(int code) {
        // Codes are bits, so several presses in one frame add up and none is lost before take()
        // clears them.
        pressed |= code;
    }

    /** What was pressed since the last call. */
    static int take() {
        int keys = pressed;
        pressed = 0;
        return keys;
    }
}
