package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Digits drawn from a strip image holding the characters of chars side by side, each width by
 * height. graphics is where they are drawn.
 */
public final class NumberFont {
	public static Graphics graphics;
	public Image image;
	private String chars;
	private int width;
	private int height;
	private int spacing;

	/**
	 * spacing is added between characters, so a negative one packs them closer.
	 */
	public final void init(String chars, int width, int height, int spacing, Image image) {
		this.chars = chars;
		this.width = width;
		this.height = height;
		this.spacing = spacing;
		this.image = image;
	}

	public final void drawString(String s, int x, int y) {
		for (int i = 0; i < s.length(); i++) {
			int index = this.chars.indexOf(s.charAt(i));
			graphics.drawRegion(this.image, index * this.width, 0, this.width, this.height,
					Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			x += this.width + this.spacing;
		}
	}

	public final void drawNumber(int n, int x, int y) {
		this.drawString(String.valueOf(n), x, y);
	}
}
