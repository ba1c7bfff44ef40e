package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A strip of equal frames laid side by side in one image.
 */
public class SpriteSheet {
	public Image image;
	public short width;
	public short height;
	public byte frames;

	/**
	 * Frame numbers past the last one wrap around.
	 */
	public final void draw(Graphics g, int x, int y, int frame, int anchor) {
		g.drawRegion(this.image, frame % this.frames * this.width, 0, this.width, this.height,
				Sprite.TRANS_NONE, x, y, anchor);
	}
}
