package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy. Its type is the enemy's Animation, and its body the moving sprite.
 */
public final class Target {
	// No enemy fires until this count, lowered once a frame by tickGame, reaches zero.
	public static int fireDelay = 0;

	public boolean active;
	public Animation type;
	public Bullet body = new Bullet();
	public boolean dropsItem;
	private short health;
	private short fireTimer;
	private Axis aimX = new Axis((short) 0);
	private Axis aimY = new Axis((short) 0);

	/**
	 * speed is the downward speed in pixels per frame; type.data[5] gives the sideways speed.
	 */
	public final void spawn(Animation type, short speed) {
		this.type = type;
		this.active = true;
		this.health = (short) (type.data[0] & 0xff);
		this.fireTimer = type.data[1];
		this.body.active = true;
		this.body.anim = type;
		this.body.velocity.set(type.data[5], speed);
	}

	/**
	 * Moves, ends when the body leaves the screen, and every type.data[1] frames fires one shot
	 * aimed at the player.
	 */
	public final void update() {
		this.body.update();
		if (!this.body.active) {
			this.active = false;
			return;
		}
		if (this.type.data[1] > 0 && --this.fireTimer <= 0) {
			this.fireTimer = this.type.data[1];
			if (fireDelay <= 0) {
				fire();
			}
		}
	}

	private void fire() {
		GameCanvas game = GameCanvas.instance;
		short x = (short) this.body.position.x.get();
		short y = (short) (this.body.position.y.get() + this.type.height);
		int dx = game.player.getX() - x;
		int dy = game.player.getY() - y;
		int distance = Math.max(Math.abs(dx) + Math.abs(dy), 1);
		this.aimX.value = (dx << 8) * this.type.data[4] / distance;
		this.aimY.value = (dy << 8) * this.type.data[4] / distance;
		game.acquireEnemyShot(game.levelData.animations[this.type.data[3]], x, y, this.type.data[6],
				this.aimX, this.aimY);
	}

	public final void damage(short amount) {
		this.health -= amount;
		if (this.health <= 0) {
			this.active = false;
			GameCanvas.instance.onEnemyKilled(this);
		}
	}

	public final void getBounds(int[] rect) {
		this.body.getBounds(rect);
	}

	public final void draw(Graphics g) {
		this.body.draw(g, Graphics.TOP | Graphics.HCENTER);
	}
}
