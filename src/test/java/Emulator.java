import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The game started once in the emulator without a window, its classes apart from the tests'. */
final class Emulator {
    static ClassLoader midlet;

    static synchronized void start() {
        if (midlet == null) {
            Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "GameMidlet" });
            midlet = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
    }
}
