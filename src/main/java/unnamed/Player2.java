package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Player2 {
	public short cooldown;
	public boolean dirty;
	public Animation missileAnim;
	public byte lives;
	public byte shots;
	public Axis posX;
	public short maxShots;
	public short attackPower;
	public byte[] levels;
	public Bullet[] bullets;
	public Axis speed;
	public int delay;
	public int state;
	public boolean[] fired;
	public short reloadTimer;
	public short bulletCount;
	public short damage;
	public Animation bulletAnim;
	public short fireCooldown;
	public Axis[] anchors;
	public short bulletKind;
	public PlayerStats stage;
	public int hp;
	public short burstTimer;
	public Axis posY;
	public short burstCount;
	public short frameCount;
	public short pauseTimer;
	public short startY;
	public Motion motion;
	public short frameStart;
	public short frameOffset;

	public Player2() {
		this.posX = new Axis((short)0);
		this.posY = new Axis((short)0);
		this.speed = new Axis((short)0);
		this.levels = new byte[5];
		this.delay = -1;
		this.motion = new Motion();
		this.fired = new boolean[4];
		this.anchors = new Axis[4];
		this.attackPower = 0;
		this.bulletKind = 0;
		this.frameOffset = 0;
		this.frameCount = 0;
		this.maxShots = 0;
		this.frameStart = 0;
		this.bulletAnim = null;
		this.missileAnim = null;
		this.bullets = new Bullet[10];
		this.bulletCount = 0;
		this.damage = 0;
		this.pauseTimer = 0;
		this.cooldown = 0;
		this.dirty = false;
	}

	public final void clearKeys() {
		this.fired[0] = false;
		this.fired[1] = false;
		this.fired[2] = false;
		this.fired[3] = false;
	}

	private void tryFire() {
		if (this.state == 1 && this.shots > 0 && this.stage.bomb.idle && this.hp > 0) {
			this.stage.bomb.start((byte)0);
			if (this.stage.data[106] == 1) {
				this.stage.bomb.x = (short)this.posX.get();
				this.stage.bomb.y = (short)this.posY.get();
			}
			else {
				this.stage.bomb.x = 120;
				this.stage.bomb.y = (short)((this.stage.data[108] & 0xFF) * 2);
			}
			--this.shots;
			this.state = 2;
		}
		if (this.shots < 0) {
			this.shots = 0;
		}
	}

	public final boolean canFire() {
		if (this.delay <= 0 && this.state == 1 && this.hp > 0) {
			return true;
		}
		return false;
	}

	public final boolean canCollide() {
		return this.canFire();
	}

	public final void getBounds(int[] rect) {
		if (GameCanvas.idleWarning) {
			this.getHitBox(rect);
			return;
		}
		rect[0] = this.posX.get() + this.stage.data[96];
		rect[1] = this.posY.get() + this.stage.data[97];
		rect[2] = this.stage.data[98];
		rect[3] = this.stage.data[99];
	}

	private void getHitBox(int[] rect) {
		rect[0] = this.posX.get() + this.stage.data[96] - 20;
		rect[1] = this.posY.get() + this.stage.data[97] - 20;
		rect[2] = this.stage.data[98] + 40;
		rect[3] = this.stage.data[99] + 40;
	}

	public final boolean getBombBounds(int[] rect) {
		if (this.state == 2) {
			this.stage.bomb.getBounds(rect, (byte)0);
			return true;
		}
		return false;
	}

	public final int getPlayerId() {
		switch (this.attackPower) {
		case 6: {
			return 1;
		}
		case 7: {
			return 2;
		}
		case 8: {
			return 0;
		}
		default: {
			throw new RuntimeException(new StringBuffer().append("don't know player id according to attack power:").append((int)this.attackPower).toString());
		}
		}
	}

	public final void onCollide() {
		if (this.cooldown <= 0) {
			for (int i = 2; i <= 3; ++i) {
				--this.levels[i];
				if (this.levels[i] < 0) {
					this.levels[i] = 0;
				}
			}
			this.frameOffset = (short)(48 + this.levels[2] * 16);
			this.frameCount = this.stage.data[15 + this.levels[2]];
			this.frameStart = (short)(this.levels[2] * 8 * 2);
			this.maxShots = this.stage.data[26 + this.levels[3]];
			this.cooldown = 50;
			return;
		}
	}

	public final void upgrade(byte kind) {
		switch (kind) {
		case 0: {
			++this.shots;
			if (this.shots > this.stage.getMaxBombs(this.levels[4])) {
				final GameCanvas instance = GameCanvas.instance;
				instance.score += 1000;
				this.shots = (byte)this.stage.getMaxBombs(this.levels[4]);
				return;
			}
			break;
		}
		case 1: {
			++this.levels[2];
			if (this.levels[2] >= this.stage.data[14]) {
				final GameCanvas instance2 = GameCanvas.instance;
				instance2.score += 1000;
				this.levels[2] = (byte)(this.stage.data[14] - 1);
			}
			++this.levels[3];
			if (this.levels[3] >= this.stage.data[25]) {
				this.levels[3] = (byte)(this.stage.data[25] - 1);
			}
			this.frameOffset = (short)(48 + this.levels[2] * 16);
			this.frameCount = this.stage.data[15 + this.levels[2]];
			this.frameStart = (short)(this.levels[2] * 8 * 2);
			this.maxShots = this.stage.data[26 + this.levels[3]];
			break;
		}
		}
	}

	public final void removeBullet(Bullet bullet) {
		int i;
		for (i = 0; i < this.bullets.length && this.bullets[i] != bullet; ++i) {}
		if (i < this.bullets.length) {
			this.bullets[i] = null;
			--this.bulletCount;
		}
	}

	public final int getMaxHealth() {
		return this.stage.getMaxHp();
	}

	public final int getHealthLevel() {
		return this.stage.healthLevel;
	}

	public final void setHealthLevel(int level) {
		this.stage.healthLevel = level;
	}

	public final void damage(short damage) {
		if (this.canFire()) {
			if (GameCanvas.idleWarning) {
				final GameCanvas instance = GameCanvas.instance;
				instance.idleTicks += damage;
			}
			else {
				this.hp -= damage;
			}
			if (this.hp <= 0) {
				GameCanvas.instance.spawnPlayerExplosion();
				this.stage.bomb.idle = true;
				if (this.lives-- < '\u0001') {
					GameCanvas.instance.resetTimer();
					return;
				}
				this.reset(true);
			}
			else {
				this.delay = 10;
			}
		}
	}

	public final void setStats(PlayerStats stage) {
		this.stage = stage;
		this.lives = 2;
		this.reset(true);
	}

	public final void prepareNextStage() {
		this.startY = (short)(-this.speed.get());
		this.state = 3;
		this.pauseTimer = 0;
		this.stage.bomb.idle = true;
	}

	public final void playSfx(int id) {
		this.stage.playSfx(id);
	}

	private void updateTargets() {
		if (this.fired[0]) {
			this.posY.subtract(this.speed);
		}
		if (this.fired[1]) {
			this.posY.add(this.speed);
		}
		if (this.fired[2]) {
			this.posX.subtract(this.speed);
		}
		if (this.fired[3]) {
			this.posX.add(this.speed);
		}
		GameCanvas.clampPoint(this.anchors[0], this.posX, this.anchors[2]);
		GameCanvas.clampPoint(this.anchors[1], this.posY, this.anchors[3]);
	}

	public final void update() {
		if (this.delay > 0) {
			--this.delay;
		}
		switch (this.state) {
		case 0: {
			if (this.moveDown((short)(-1), (short)230)) {
				this.state = 1;
				this.dirty = false;
				return;
			}
			break;
		}
		case 1: {
			this.updateActive();
			return;
		}
		case 2: {
			this.updateRespawn();
			return;
		}
		case 3: {
			this.moveDown((short)(-1), (short)(-10));
			break;
		}
		}
	}

	public final short getX() {
		return (short)this.posX.get();
	}

	public final short getY() {
		return (short)(this.posY.get() + this.stage.image.getHeight() / 2);
	}

	public final void paint(Graphics graphics) {
		if (this.delay <= 0 || (this.delay > 0 && GameCanvas.instance.frameCounter % 2 == 0)) {
			graphics.drawImage(this.stage.image, this.posX.get(), this.posY.get(), 17);
		}
		if (!this.stage.bomb.idle) {
			this.stage.bomb.paint(graphics);
		}
	}

	private void spawn() {
		this.posX.set((short)120);
		this.posY.set((short)352);
		this.state = 0;
		this.delay = 80;
		if (this.lives == 2) {
			this.pauseTimer = 0;
		}
		else {
			this.pauseTimer = 20;
		}
	}

	public final int getHealth() {
		return this.hp;
	}

	public final int getMaxBombs() {
		return this.stage.getMaxBombs(this.levels[4]);
	}

	private void addBullet(Bullet bullet) {
		for (int i = 0; i < this.bullets.length; ++i) {
			if (this.bullets[i] == null) {
				this.bullets[i] = bullet;
				return;
			}
		}
	}

	public final void reset(boolean flag) {
		this.stage.bomb.idle = true;
		this.bulletCount = 0;
		for (int i = 0; i < this.bullets.length; ++i) {
			this.bullets[i] = null;
		}
		this.hp = this.stage.getMaxHp();
		this.shots = (byte)this.stage.data[7];
		this.delay = 0;
		this.fireCooldown = 0;
		this.burstTimer = 0;
		for (int j = 0; j < this.fired.length; ++j) {
			this.fired[j] = false;
		}
		this.dirty = false;
		if (flag) {
			for (int k = 0; k < this.levels.length; ++k) {
				this.levels[k] = 0;
			}
		}
		this.anchors[0] = new Axis((short)(this.stage.image.getWidth() / 2));
		this.anchors[1] = new Axis((short)0);
		this.anchors[2] = new Axis((short)(240 - this.stage.image.getWidth() / 2));
		this.anchors[3] = new Axis((short)230);
		this.speed.value = 768 + 128 * this.stage.data[1];
		this.startY = (short)(-this.speed.get());
		this.attackPower = this.stage.data[2];
		final int n = (this.getPlayerId() == 0) ? 0 : 12;
		this.anchors[3].shift((short)n);
		this.frameOffset = (short)(48 + this.levels[2] * 16);
		this.frameCount = this.stage.data[15 + this.levels[2]];
		this.frameStart = (short)(this.levels[2] * 8 * 2);
		this.maxShots = this.stage.data[26 + this.levels[3]];
		final byte b = this.stage.data[3];
		this.bulletAnim = GameCanvas.instance.levelData.animations[b];
		final byte b2 = this.stage.data[5];
		this.missileAnim = GameCanvas.instance.levelData.animations[b2];
		this.bulletKind = this.stage.data[104];
		this.motion.setMode(Motion.DEFAULT_MODE);
		this.motion.reset();
		this.motion.setSpeed(this.stage.data[47]);
		this.damage = (short)(this.stage.data[44] & 0xFF);
		this.spawn();
	}

	private void updateActive() {
		if (this.hp > 0) {
			this.updateTargets();
			if (this.dirty) {
				this.tryFire();
				this.dirty = false;
			}
			if (this.state == 1 || (this.state == 2 && this.stage.data[107] == 1)) {
				--this.fireCooldown;
				if (this.fireCooldown <= 0) {
					int i = 0;
					int j = 0;
					while (i < this.frameCount) {
						final Axis axis = this.stage.velocities[this.frameStart + (i << 1)];
						final Axis axis2 = this.stage.velocities[this.frameStart + (i << 1) + 1];
						final byte b = this.stage.data[this.frameOffset + (i << 1)];
						final byte b2 = this.stage.data[this.frameOffset + (i << 1) + 1];
						GameCanvas.instance.acquireShot(this.bulletAnim, (short)(this.posX.get() + b), (short)(this.posY.get() + b2), this.attackPower, axis, axis2);
						++i;
					}
					this.fireCooldown = this.stage.data[4];
				}
				if (this.burstTimer-- == (short)(this.stage.data[101] & 0xFF)) {
					this.reloadTimer = this.stage.data[6];
					this.burstCount = 0;
				}
				else {
					if (this.burstTimer < 0) {
						this.burstTimer = (short)(this.stage.data[101] & 0xFF);
					}
					if (this.reloadTimer-- == this.stage.data[6] && this.burstCount < this.maxShots) {
						if (this.missileAnim.data[9] == 0) {
							GameCanvas.instance.acquireShot(this.missileAnim, (short)(this.posX.get() - this.stage.data[102]), (short)(this.posY.get() + this.stage.data[103]), this.bulletKind, this.motion.x, this.motion.y);
							GameCanvas.instance.acquireShot(this.missileAnim, (short)(this.posX.get() + this.stage.data[102]), (short)(this.posY.get() + this.stage.data[103]), this.bulletKind, this.motion.x, this.motion.y);
							++this.burstCount;
						}
						else if (this.bulletCount < this.maxShots) {
							int k = this.bulletCount;
							final short n = (short)(this.maxShots >> 1);
							// homing missiles are only launched while a live target exists
							while (k < this.maxShots) {
								final Target nearestEnemy = GameCanvas.instance.findTarget();
								if (nearestEnemy == null) {
									break;
								}
								if (!nearestEnemy.active) {
									break;
								}
								final Bullet acquireShot = GameCanvas.instance.acquireShot(this.missileAnim, (short)(this.posX.get() + this.stage.data[102] + (k - n) * this.stage.data[105]), (short)(this.posY.get() + this.stage.data[103]), this.bulletKind, this.motion.x, this.motion.y);
								acquireShot.homing = true;
								acquireShot.turn.value = 0;
								acquireShot.bounds.init((short)0, (short)0);
								acquireShot.width = 12;
								acquireShot.height = 20;
								this.addBullet(acquireShot);
								++this.bulletCount;
								++k;
							}
							this.burstCount += (short)this.maxShots;
						}
					}
					else if (this.reloadTimer < 0) {
						this.reloadTimer = this.stage.data[6];
					}
				}
			}
		}
		if (this.cooldown > 0) {
			--this.cooldown;
		}
	}

	private void updateRespawn() {
		if (!this.stage.bomb.idle) {
			if (this.stage.data[106] == 1) {
				this.stage.bomb.x = (short)this.posX.get();
				this.stage.bomb.y = (short)this.posY.get();
			}
			this.stage.bomb.update();
			this.updateActive();
			return;
		}
		this.state = 1;
	}

	private boolean moveDown(final short n, final short n2) {
		if (this.pauseTimer <= 0) {
			if (GameCanvas.instance.frameCounter % 5 == 0) {
				this.startY += n;
			}
			this.posY.shift(this.startY);
		}
		else {
			--this.pauseTimer;
		}
		if (this.posY.get() <= n2) {
			return true;
		}
		return false;
	}
}
