import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/** Chance, geometry and saving helpers. */
public final class ImageLoader {
    static Random random = new Random();

    /** 0 to n - 1. */
    public static int randomInt(int n) {
        // >>> 1 clears the sign bit, so the result is never negative. n must be above 0.
        return (random.nextInt() >>> 1) % n;
    }

    /** 0 to 99. */
    public static int randomRoll() {
        return randomInt(100);
    }

    public static boolean chance(int percent) {
        return randomRoll() < percent;
    }

    /** -n to n. */
    public static int randomOffset(int n) {
        // For example, n = 3 gives randomInt(7) - 3, that is -3 to 3.
        return randomInt(2 * n + 1) - n;
    }

    /** Whether two {left, top, right, bottom} boxes meet; touching edges count. */
    public static boolean overlaps(short[] a, short[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    /**
     * Whether (px, py) lies within range of (x, y) and within half of fov degrees either side of
     * angle (y pointing down the screen).
     */
    public static boolean inView(int angle, int x, int y, int fov, int range, int px, int py) {
        int dx = px - x;
        int dy = py - y;
        // Squared distances are compared, so no root is needed.
        if (dx * dx + dy * dy > range * range) {
            return false;
        }
        if (fov >= 360) {
            return true;
        }
        // atan2 gives -180 to 180 degrees and the difference is folded to 0 to 180. For example,
        // angle 350 and a point at -10 differ by 0.
        int diff = Math.abs((int) Math.toDegrees(Math.atan2(dy, dx)) - angle) % 360;
        return (diff > 180 ? 360 - diff : diff) <= fov / 2;
    }

    public static short[] readShorts(DataInputStream in) throws IOException {
        // A short length comes first, as writeShorts writes it.
        short[] values = new short[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    public static void writeShorts(DataOutputStream out, short[] values) throws IOException {
        out.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }
}
