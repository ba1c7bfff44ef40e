package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
		g.drawRegion(this.image, frame % this.frames * this.width, 0, this.width, this.height, 0, x, y,
				anchor);
	}
}
