package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The boss, built from a LevelLoader layout. It waits above the screen until its fight begins, comes
 * down to y 20, then sways from side to side firing volleys. bossTarget, the enemy slot that
 * spawnBoss gives it, travels with it so that homing missiles find it.
 */
public final class Level {
	public LevelLoader core;
	public Bullet body = new Bullet();
	public Target bossTarget;
	public boolean finished;
	private short health;
	private int fireTimer;
	private Axis aimX = new Axis((short) 0);
	private Axis aimY = new Axis((short) 0);

	public final void init(LevelLoader layout, byte kind) {
		this.core = layout;
		this.health = layout.health;
		this.finished = false;
		this.fireTimer = layout.shotInterval;
		this.body.position.set((short) 120, (short) -layout.image.getHeight());
		this.body.velocity.set((short) 1, (short) 0);
		layout.collision.origin = this.body.position;
		layout.hitBox.origin = this.body.position;
		layout.bodyBox.origin = this.body.position;
	}

	public final boolean isActive() {
		return !this.finished && this.bossTarget != null;
	}

	public final void update() {
		Motion p = this.body.position;
		if (p.y.get() < 20) {
			p.y.shift((short) 1);
		}
		else {
			p.x.add(this.body.velocity.x);
			if (p.x.get() <= 60 || p.x.get() >= 180) {
				this.body.velocity.x.value = -this.body.velocity.x.value;
			}
			if (--this.fireTimer <= 0) {
				this.fireTimer = this.core.shotInterval;
				this.fire();
			}
		}
		this.bossTarget.body.position.copyFrom(p);
	}

	// A volley spreads shotCount shots one pixel per frame apart sideways.
	private void fire() {
		GameCanvas game = GameCanvas.instance;
		short y = (short) (this.body.position.y.get() + this.core.image.getHeight());
		this.aimY.set(this.core.shotSpeed);
		for (int i = 0; i < this.core.shotCount; i++) {
			this.aimX.set((short) (i - (this.core.shotCount - 1) / 2));
			game.acquireEnemyShot(game.levelData.animations[this.core.shotAnimation],
					(short) this.body.position.x.get(), y, this.core.damage, this.aimX, this.aimY);
		}
	}

	/**
	 * The hit that ends its health finishes the boss: its enemy slot goes, the score is added, and
	 * ten hitEffect particles burst over it.
	 */
	public final void damage(short amount) {
		if (this.health > 0 && (this.health -= amount) <= 0) {
			this.finished = true;
			this.bossTarget.active = false;
			GameCanvas.instance.addBossScore();
			this.hit(this.core.hitEffect, (byte) 10);
		}
	}

	/**
	 * Shows count particles of type at random points of the boss.
	 */
	public final void hit(byte type, byte count) {
		for (int i = 0; i < count; i++) {
			int dx = (GameCanvas.random.nextInt() & 0xff) % this.core.image.getWidth();
			int dy = (GameCanvas.random.nextInt() & 0xff) % this.core.image.getHeight();
			GameCanvas.instance.spawnParticle(type,
					(short) (this.body.position.x.get() - this.core.image.getWidth() / 2 + dx),
					(short) (this.body.position.y.get() + dy));
		}
	}

	public final void draw(Graphics g) {
		g.drawImage(this.core.image, this.body.position.x.get(), this.body.position.y.get(),
				Graphics.TOP | Graphics.HCENTER);
	}
}
