package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A shot, or the body of an enemy or boss. A friendly shot's box lies above its position, any other
 * below it, matching how drawBullets anchors them.
 */
public final class Bullet {
	public boolean active;
	public Target target;
	public short damage;
	public Motion position = new Motion();
	public Motion velocity = new Motion();
	public Animation anim;
	public boolean homing;
	public boolean friendly;
	public short index;
	// How hard a homing missile steers; it grows each frame from the 0 it is launched with.
	public Axis turn = new Axis((short) 0);
	// A homing missile's box is width by height, offset by bounds, instead of its frame size.
	public Box bounds = new Box();
	public short width;
	public short height;

	public final void getBounds(int[] rect) {
		int w = this.homing ? this.width : this.anim.width;
		int h = this.homing ? this.height : this.anim.height;
		rect[0] = this.position.x.get() + this.bounds.x - (w >> 1);
		rect[1] = this.position.y.get() + this.bounds.y - (this.friendly ? h : 0);
		rect[2] = w;
		rect[3] = h;
	}

	/**
	 * A friendly homing missile also leaves the player's list of missiles in flight.
	 */
	public final void destroy() {
		this.active = false;
		if (this.homing && this.friendly) {
			GameCanvas.instance.player.removeBullet(this);
		}
	}

	/**
	 * Moves by velocity and leaves the pool once off screen. A homing missile first steers toward its
	 * target, taking a new one from findTarget when it has none alive, and flies straight while
	 * there is none.
	 */
	public final void update() {
		if (this.homing) {
			if (this.target == null || !this.target.active) {
				this.target = GameCanvas.instance.findTarget();
			}
			if (this.target != null && this.target.active) {
				if (this.turn.value < 128) {
					this.turn.value += 16;
				}
				steer(this.velocity.x, this.target.body.position.x.get() - this.position.x.get());
				steer(this.velocity.y, this.target.body.position.y.get() - this.position.y.get());
			}
		}
		this.position.x.add(this.velocity.x);
		this.position.y.add(this.velocity.y);
		int x = this.position.x.get();
		int y = this.position.y.get();
		if (x < -32 || x > 272 || y < -64 || y > 352) {
			this.destroy();
		}
	}

	// Turns one velocity component toward the sign of distance, up to 6 px a frame.
	private void steer(Axis v, int distance) {
		if (distance > 0 && v.value < 1536) {
			v.value += this.turn.value;
		} else if (distance < 0 && v.value > -1536) {
			v.value -= this.turn.value;
		}
	}

	/**
	 * A homing missile shows the frame for its direction of flight; other shots cycle their frames.
	 */
	public final void draw(Graphics g, int anchor) {
		int frame = this.homing ? GameCanvas.directionSector(this.velocity) : GameCanvas.instance.frameCounter;
		this.anim.draw(g, this.position.x.get(), this.position.y.get(), frame, anchor);
	}
}
