package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A short effect that shows each frame of its sprite sheet once, centred on x, y.
 */
public final class Particle {
	public boolean finished = true;
	public short x;
	public short y;
	private SpriteSheet sprite;
	private int frame;

	public final void setSprite(SpriteSheet sprite) {
		this.sprite = sprite;
		this.frame = 0;
		this.finished = false;
	}

	public final void update() {
		if (++this.frame >= this.sprite.frames) {
			this.finished = true;
		}
	}

	public final void draw(Graphics g) {
		this.sprite.draw(g, this.x, this.y, this.frame, Graphics.VCENTER | Graphics.HCENTER);
	}
}
