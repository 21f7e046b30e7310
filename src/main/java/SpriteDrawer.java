/*
 * Draws a region of an image with Graphics.drawRegion, turning a transform index from 0 to 7 into
 * the matching Sprite constant from transforms; an index outside that range throws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteDrawer
{
  private static int[] transforms = { Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180,
    Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT90,
    Sprite.TRANS_MIRROR_ROT270 };
  private static int[] rotations = { 0, 90, 180, 270, 8192, 16384, 8282, 8462 };

  public static final void drawTransformed(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY, int anchor, int transform)
  {
    g.drawRegion(image, srcX, srcY, width, height, transforms[transform], destX, destY, anchor);
  }
}
