package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player's bomb: a white ring round x, y that grows over stats[8] frames to a radius of
 * stats[9] pixels. It hurts what its square overlaps while it runs.
 */
public final class Bomb {
	public boolean idle = true;
	public short x;
	public short y;
	private final byte[] stats;
	private int time;

	public Bomb(byte[] stats) {
		this.stats = stats;
	}

	public final void start(byte kind) {
		this.idle = false;
		this.time = 0;
	}

	public final void update() {
		if (++this.time >= this.stats[8]) {
			this.idle = true;
		}
	}

	public final void getBounds(int[] rect, byte kind) {
		int r = this.radius();
		rect[0] = this.x - r;
		rect[1] = this.y - r;
		rect[2] = r * 2;
		rect[3] = r * 2;
	}

	public final void paint(Graphics g) {
		int r = this.radius();
		g.setColor(0xffffff);
		g.drawArc(this.x - r, this.y - r, r * 2, r * 2, 0, 360);
	}

	private int radius() {
		return (this.stats[9] & 0xff) * (this.time + 1) / this.stats[8];
	}
}
