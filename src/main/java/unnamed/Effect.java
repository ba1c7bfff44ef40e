/*
 * An item drop's life. init places it and sets its images, and start puts it in play at age 0.
 * update moves it down one pixel a frame and finishes it past y 330. draw swaps images every four
 * frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item drop, type 0 a bomb and 1 power. It drifts down, blinking between its two images, until
 * picked up or off screen.
 */
public final class Effect {
	public boolean finished = true;
	public byte type;
	private short x;
	private short y;
	private Image image;
	private Image blinkImage;
	private int age;

	public final void init(short x, short y, byte type, Image image, Image blinkImage) {
		this.setPosition(x, y);
		this.type = type;
		this.image = image;
		this.blinkImage = blinkImage;
	}

	public final void start() {
		this.finished = false;
		this.age = 0;
	}

	public final void setPosition(short x, short y) {
		this.x = x;
		this.y = y;
	}

	public final void getBounds(int[] rect) {
		// The box is the image's size centred on x, y, the same point that draw anchors with
		// VCENTER and HCENTER.
		rect[0] = this.x - (this.image.getWidth() >> 1);
		rect[1] = this.y - (this.image.getHeight() >> 1);
		rect[2] = this.image.getWidth();
		rect[3] = this.image.getHeight();
	}

	public final void update() {
		++this.age;
		if (++this.y > 330) {
			this.finished = true;
		}
	}

	public final void draw(Graphics g) {
		// Bit 2 of age picks the image: ages 0 to 3 show image, 4 to 7 show blinkImage, then it
		// repeats.
		g.drawImage((this.age & 4) == 0 ? this.image : this.blinkImage, this.x, this.y,
				Graphics.VCENTER | Graphics.HCENTER);
	}
}
