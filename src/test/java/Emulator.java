import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The game started once in the emulator without a window, its classes apart from the tests'. */
final class Emulator {
    static ClassLoader midlet;

    static synchronized void start() {
        // Started once for the whole run; synchronized so that two callers cannot start it twice.
        if (midlet == null) {
            Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "GameMidlet" });
            // The game's classes are reached through this loader, because the emulator loads them
            // apart from the tests'.
            midlet = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
    }

    /** A static field of one of the game's classes in the emulator. */
    static Object get(String type, String name) throws Exception {
        Field field = midlet.loadClass(type).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static Object call(Object target, String name) throws Exception {
        return target.getClass().getMethod(name).invoke(target);
    }

    /** A tap on the phone's screen. */
    static void tap(int x, int y) throws Exception {
        midlet.loadClass("TouchInput").getMethod("handleTouch", int.class, int.class).invoke(null, x, y);
    }

    interface Check {
        boolean done() throws Exception;
    }

    /** Lets the game run until the check holds, for two seconds at the most. */
    static void await(Check check) throws Exception {
        // At most 100 waits of 20 ms; it returns without failing, so callers assert after it.
        for (int i = 0; i < 100 && !check.done(); i++) {
            Thread.sleep(20);
        }
    }
}
