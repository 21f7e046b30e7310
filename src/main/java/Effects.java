import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** What plays over the field for a moment: sprite effects and rising damage numbers. */
public final class Effects {
    // {sprite, anim, x, y, layer, time run in ms}
    private Vector sprites = new Vector();
    // {text, {colour, x, y, ticks}}
    private Vector numbers = new Vector();

    public void spawn(int sprite, short anim, short x, short y, short layer) {
        sprites.addElement(new short[] { (short) sprite, anim, x, y, layer, 0 });
    }

    /** Colour 27 is a critical hit, any other a plain one. */
    public void spawnNumber(String text, byte colour, short x, short y) {
        numbers.addElement(new Object[] { text, new short[] { colour, x, y, 0 } });
    }

    /** Ages everything by a frame and drops what has run its course. */
    public void update() {
        // Walks backwards so that removing an element skips none.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            short[] e = (short[]) sprites.elementAt(i);
            e[5] += Game.frameTime;
            // A sprite effect lasts one eight-frame run: 400 ms at 50 ms.
            if (e[5] >= Actor.FRAMES * Game.frameTime) {
                sprites.removeElementAt(i);
            }
        }
        for (int i = numbers.size() - 1; i >= 0; i--) {
            short[] n = (short[]) ((Object[]) numbers.elementAt(i))[1];
            // Numbers rise 1 px a tick and last 21 ticks.
            n[2]--;
            if (++n[3] > 20) {
                numbers.removeElementAt(i);
            }
        }
    }

    public void draw(Graphics g, int offsetX, int offsetY) {
        for (int i = 0; i < sprites.size(); i++) {
            short[] e = (short[]) sprites.elementAt(i);
            // The time run is passed as the animation's time, with the frame left at 0.
            Panel.sprites[e[0]].drawSprite(g, e[1], new short[] { 0, e[5] }, e[2] - offsetX, e[3] - offsetY, false);
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        for (int i = 0; i < numbers.size(); i++) {
            Object[] n = (Object[]) numbers.elementAt(i);
            short[] v = (short[]) n[1];
            // Colour 27 draws yellow and any other white.
            g.setColor(v[0] == 27 ? 0xffd000 : 0xffffff);
            g.drawString((String) n[0], v[1] - offsetX, v[2] - offsetY, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
