import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image cut into cells: a column for each frame of an animation, a row for each variant.
 * A sprite is drawn in layers, each layer showing the variant set for it.
 */
public final class SpriteSet {
    private String name;
    private Image image;
    private int width;
    private int height;
    /**
     * Only layer 0 shows at first; -1 hides a layer.
     */
    private short[] layers = { 0, -1, -1, -1, -1, -1, -1, -1 };

    public SpriteSet(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    /** Shows variant frame on layer; the third value is not used. */
    public void setFrame(int layer, int frame, int unused) {
        layers[layer] = (short) frame;
    }

    /** Draws the frame that state ([1] the time run in ms) has reached, standing on (x, y). */
    public void drawSprite(Graphics g, int anim, short[] state, int x, int y, boolean mirrored) {
        if (image == null) {
            try {
                // Loaded on first draw; a missing image fails with its file name.
                image = Image.createImage("/bin/sprite/" + name);
            } catch (IOException e) {
                throw new RuntimeException(name);
            }
        }
        // The mask drops the sign bit, so the column is never negative. Example: with 4 columns
        // and a 100 ms frame time, 250 ms at anim 0 gives column 2.
        int column = (anim + (state[1] & 0x7fff) / Game.frameTime) % (image.getWidth() / width);
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] >= 0) {
                // The variant wraps by the number of rows in the image; transform 4 mirrors the
                // cell.
                SpriteDrawer.drawTransformed(g, image, column * width, layers[i] % (image.getHeight() / height) * height,
                        width, height, x, y, Graphics.BOTTOM | Graphics.HCENTER, mirrored ? 4 : 0);
            }
        }
    }
}
