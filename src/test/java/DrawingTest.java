/*
 * Checks that FlyerData.load fills its nested sprite and stat tables from flyer.bin with the
 * expected values, and that SpriteDrawer.drawTransformed with transform 4 draws a region mirrored
 * left to right.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The flyer tables read from flyer.bin, and a sprite region drawn mirrored. */
public class DrawingTest {
    @Test
    public void flyerDataReadsEveryTableInStep() {
        FlyerData.load();
        assertEquals(2, FlyerData.flyerSprites[0].length);
        assertArrayEquals(new short[] { 16, 20, 24, 28 }, FlyerData.flyerSprites[0][1]);
        // -90 degrees is kept as 270
        assertEquals(270, FlyerData.flyerStats[0][0][4]);
        assertEquals(14, FlyerData.flyerStats[0][0][13]);
    }

    @Test
    public void drawTransformedMirrorsARegion() {
        // Image.createImage needs the MIDP runtime that the emulator provides.
        Emulator.start();
        Image source = Image.createImage(2, 1);
        Graphics g = source.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 1, 1);
        g.setColor(0x0000ff);
        g.fillRect(1, 0, 1, 1);
        Image target = Image.createImage(2, 1);
        // The 2x1 source is red then blue, so a mirrored copy must read blue then red.
        SpriteDrawer.drawTransformed(target.getGraphics(), source, 0, 0, 2, 1, 0, 0, Graphics.TOP | Graphics.LEFT, 4);
        int[] rgb = new int[2];
        target.getRGB(rgb, 0, 2, 0, 0, 2, 1);
        // getRGB includes the alpha byte, so the mask compares only the colour.
        assertEquals(0x0000ff, rgb[0] & 0xffffff);
        assertEquals(0xff0000, rgb[1] & 0xffffff);
    }
}
