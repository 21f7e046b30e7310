import javax.microedition.lcdui.Graphics;

/** A message over the screen it came on (screen 14), closed by a key or a tap on it. */
public final class DialogBox {
    static String text;
    // the screen under the message
    static int back = 1;
    private static final short[] BOX = { 20, 130, 200, 60 };

    public static void show(String message) {
        text = message;
        // A second message keeps the first one's back screen, so closing never returns to screen
        // 14.
        if (Game.screenId != 14) {
            back = Game.screenId;
        }
        Game.screenId = 14;
    }

    static void update(int keys) {
        if (keys != 0) {
            Game.screenId = back;
        }
    }

    public static void handleTouch(int x, int y) {
        if (TouchInput.hitsZone(x, y, BOX)) {
            // A tap sends fire, which closes the message on the next tick.
            KeyInput.press(16384);
        }
    }

    static void draw(Graphics g) {
        Game.box(g, BOX[0], BOX[1], BOX[2], BOX[3], false);
        g.drawString(text, BOX[0] + BOX[2] / 2, BOX[1] + BOX[3] / 2 + 5, Graphics.HCENTER | Graphics.BASELINE);
    }
}
