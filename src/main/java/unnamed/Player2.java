/*
 * Models the player's ship, reading its numbers from the byte table in PlayerStats. That covers
 * position, speed and screen limits as Axis values, weapon levels, bombs, lives and hit points.
 * setStats must come first, since reset reads stats and GameCanvas.instance.levelData. update runs
 * once per frame and switches on state: 0 flies in from below until y reaches 230, 1 moves by the
 * four key flags and fires, 2 also runs an active bomb, and 3 flies the ship off upward. Shots
 * come from GameCanvas.acquireShot; homing missiles are also kept in bullets so their number stays
 * capped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Player2 {
	/**
	 * Frames during which onCollide will not lower the weapon levels again; set to 50 and counted
	 * down in updateActive.
	 */
	public short cooldown;
	public boolean bombRequested;
	public Animation missileAnim;
	public byte lives;
	public byte bombs;
	public Axis posX;
	public short maxMissiles;
	public short attackPower;
	/**
	 * Entry 2 is the shot level, entry 3 the missile level and entry 4 the bomb-capacity level;
	 * only these are read here.
	 */
	public byte[] levels;
	/**
	 * Slots for live homing missiles; bulletCount counts the filled slots.
	 */
	public Bullet[] bullets;
	public Axis speed;
	/**
	 * Frames left without taking damage; while positive, damage is ignored and paint blinks the
	 * ship.
	 */
	public int invincibleTime;
	public int state;
	/**
	 * Flags for up, down, left and right, in the order moveByKeys reads them.
	 */
	public boolean[] keys;
	public short reloadTimer;
	public short bulletCount;
	public short bombDamage;
	public Animation bulletAnim;
	public short fireCooldown;
	/**
	 * Minimum x, minimum y, maximum x and maximum y, rebuilt on each reset.
	 */
	public Axis[] limits;
	public short missileDamage;
	public PlayerStats stats;
	public int hp;
	public short burstTimer;
	public Axis posY;
	public short burstCount;
	public short shotCount;
	public short pauseTimer;
	public short velocityY;
	public Motion motion;
	/**
	 * Start index into stats.velocities for the current shot level: 16 entries per level, one vx
	 * and vy pair for each of up to 8 shots.
	 */
	public short shotVelocityIndex;
	/**
	 * Start index into stats.data for the current shot level: 48 plus 16 bytes per level, one dx
	 * and dy pair per shot.
	 */
	public short shotOffsetIndex;

	public Player2() {
		this.posX = new Axis((short)0);
		this.posY = new Axis((short)0);
		this.speed = new Axis((short)0);
		this.levels = new byte[5];
		this.invincibleTime = -1;
		this.motion = new Motion();
		this.keys = new boolean[4];
		this.limits = new Axis[4];
		this.attackPower = 0;
		this.missileDamage = 0;
		this.shotOffsetIndex = 0;
		this.shotCount = 0;
		this.maxMissiles = 0;
		this.shotVelocityIndex = 0;
		this.bulletAnim = null;
		this.missileAnim = null;
		this.bullets = new Bullet[10];
		this.bulletCount = 0;
		this.bombDamage = 0;
		this.pauseTimer = 0;
		this.cooldown = 0;
		this.bombRequested = false;
	}

	public final void clearKeys() {
		this.keys[0] = false;
		this.keys[1] = false;
		this.keys[2] = false;
		this.keys[3] = false;
	}

	private void useBomb() {
		// A bomb starts only from state 1 with bombs in stock, no bomb running and hp left.
		if (this.state == 1 && this.bombs > 0 && this.stats.bomb.idle && this.hp > 0) {
			this.stats.bomb.start((byte)0);
			if (this.stats.data[106] == 1) {
				this.stats.bomb.x = (short)this.posX.get();
				this.stats.bomb.y = (short)this.posY.get();
			}
			else {
				// A bomb that does not follow the ship is centred at x 120; its y is twice the
				// unsigned byte, so a stored 100 gives y 200.
				this.stats.bomb.x = 120;
				this.stats.bomb.y = (short)((this.stats.data[108] & 0xFF) * 2);
			}
			--this.bombs;
			// State 2 lasts until updateBomb sees the bomb go idle.
			this.state = 2;
		}
		if (this.bombs < 0) {
			this.bombs = 0;
		}
	}

	public final boolean isVulnerable() {
		return this.invincibleTime <= 0 && this.state == 1 && this.hp > 0;
	}

	public final boolean canCollide() {
		return this.isVulnerable();
	}

	public final void getBounds(int[] rect) {
		// While GameCanvas.idleWarning is set, the box grows by 20 on every side, so a
		// 10-pixel-wide box becomes 50 wide.
		if (GameCanvas.idleWarning) {
			this.getHitBox(rect);
			return;
		}
		rect[0] = this.posX.get() + this.stats.data[96];
		rect[1] = this.posY.get() + this.stats.data[97];
		rect[2] = this.stats.data[98];
		rect[3] = this.stats.data[99];
	}

	private void getHitBox(int[] rect) {
		rect[0] = this.posX.get() + this.stats.data[96] - 20;
		rect[1] = this.posY.get() + this.stats.data[97] - 20;
		rect[2] = this.stats.data[98] + 40;
		rect[3] = this.stats.data[99] + 40;
	}

	public final boolean getBombBounds(int[] rect) {
		if (this.state == 2) {
			this.stats.bomb.getBounds(rect, (byte)0);
			return true;
		}
		return false;
	}

	public final int getPlayerId() {
		// Any attackPower other than 6, 7 or 8 throws; reset calls this, so stats.data[2] must be
		// one of them.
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
			throw new RuntimeException("don't know player id according to attack power:" + this.attackPower);
		}
		}
	}

	public final void onCollide() {
		// Lowers the shot and missile levels by one each, floored at 0, then recomputes the shot
		// indices. From shot level 2, the drop to 1 gives shotOffsetIndex 64, shotVelocityIndex 16
		// and shotCount data[16].
		if (this.cooldown <= 0) {
			for (int i = 2; i <= 3; ++i) {
				--this.levels[i];
				if (this.levels[i] < 0) {
					this.levels[i] = 0;
				}
			}
			this.shotOffsetIndex = (short)(48 + this.levels[2] * 16);
			this.shotCount = this.stats.data[15 + this.levels[2]];
			this.shotVelocityIndex = (short)(this.levels[2] * 8 * 2);
			this.maxMissiles = this.stats.data[26 + this.levels[3]];
			this.cooldown = 50;
		}
	}

	public final void upgrade(byte kind) {
		switch (kind) {
		case 0: {
			// A bomb above the cap is converted into 1000 points and the stock is clamped back to
			// the cap.
			++this.bombs;
			if (this.bombs > this.stats.getMaxBombs(this.levels[4])) {
				GameCanvas.instance.score += 1000;
				this.bombs = (byte)this.stats.getMaxBombs(this.levels[4]);
				return;
			}
			break;
		}
		case 1: {
			// Data[14] is the number of shot levels; going past the top one gives 1000 points. The
			// missile level is clamped to data[25] levels without points, and other kinds do
			// nothing.
			++this.levels[2];
			if (this.levels[2] >= this.stats.data[14]) {
				GameCanvas.instance.score += 1000;
				this.levels[2] = (byte)(this.stats.data[14] - 1);
			}
			++this.levels[3];
			if (this.levels[3] >= this.stats.data[25]) {
				this.levels[3] = (byte)(this.stats.data[25] - 1);
			}
			this.shotOffsetIndex = (short)(48 + this.levels[2] * 16);
			this.shotCount = this.stats.data[15 + this.levels[2]];
			this.shotVelocityIndex = (short)(this.levels[2] * 8 * 2);
			this.maxMissiles = this.stats.data[26 + this.levels[3]];
			break;
		}
		}
	}

	public final void removeBullet(Bullet bullet) {
		int i;
		// Matches by identity; a bullet not in the array leaves bulletCount unchanged.
		for (i = 0; i < this.bullets.length && this.bullets[i] != bullet; ++i) {}
		if (i < this.bullets.length) {
			this.bullets[i] = null;
			--this.bulletCount;
		}
	}

	public final int getMaxHealth() {
		return this.stats.getMaxHp();
	}

	public final int getHealthLevel() {
		return this.stats.healthLevel;
	}

	public final void setHealthLevel(int level) {
		this.stats.healthLevel = level;
	}

	public final void damage(short damage) {
		if (this.isVulnerable()) {
			// Under idleWarning the damage is added to GameCanvas.idleTicks instead of hp.
			if (GameCanvas.idleWarning) {
				GameCanvas.idleTicks += damage;
			}
			else {
				this.hp -= damage;
			}
			if (this.hp <= 0) {
				GameCanvas.instance.spawnPlayerExplosion();
				this.stats.bomb.idle = true;
				// Post-decrement: with 0 lives left, lives becomes -1 and the game timer is reset
				// with no respawn. Otherwise the ship respawns through reset(true) with its weapon
				// levels cleared.
				if (this.lives-- < 1) {
					GameCanvas.instance.resetTimer();
					return;
				}
				this.reset(true);
			}
			else {
				// Surviving a hit gives 10 frames of invulnerability.
				this.invincibleTime = 10;
			}
		}
	}

	public final void setStats(PlayerStats stats) {
		this.stats = stats;
		this.lives = 2;
		this.reset(true);
	}

	public final void prepareNextStage() {
		// Restarts the upward speed so state 3 flies the ship off screen.
		this.velocityY = (short)(-this.speed.get());
		this.state = 3;
		this.pauseTimer = 0;
		this.stats.bomb.idle = true;
	}

	public final void playSfx(int id) {
		this.stats.playSfx(id);
	}

	private void moveByKeys() {
		// Opposite keys held together cancel, since both are applied before clamping to limits.
		if (this.keys[0]) {
			this.posY.subtract(this.speed);
		}
		if (this.keys[1]) {
			this.posY.add(this.speed);
		}
		if (this.keys[2]) {
			this.posX.subtract(this.speed);
		}
		if (this.keys[3]) {
			this.posX.add(this.speed);
		}
		GameCanvas.clampPoint(this.limits[0], this.posX, this.limits[2]);
		GameCanvas.clampPoint(this.limits[1], this.posY, this.limits[3]);
	}

	public final void update() {
		if (this.invincibleTime > 0) {
			--this.invincibleTime;
		}
		switch (this.state) {
		case 0: {
			if (this.flyUp((short)(-1), (short)230)) {
				this.state = 1;
				this.bombRequested = false;
				return;
			}
			break;
		}
		case 1: {
			this.updateActive();
			return;
		}
		case 2: {
			this.updateBomb();
			return;
		}
		case 3: {
			// The flyUp result is ignored here; the ship keeps climbing for as long as state stays
			// 3.
			this.flyUp((short)(-1), (short)(-10));
			break;
		}
		}
	}

	public final short getX() {
		return (short)this.posX.get();
	}

	public final short getY() {
		// The image is drawn with a top anchor, so adding half its height gives the vertical
		// centre.
		return (short)(this.posY.get() + this.stats.image.getHeight() / 2);
	}

	public final void paint(Graphics graphics) {
		// While invulnerable, the ship is drawn only on even frames, which makes it blink.
		if (this.invincibleTime <= 0 || GameCanvas.instance.frameCounter % 2 == 0) {
			graphics.drawImage(this.stats.image, this.posX.get(), this.posY.get(), Graphics.TOP | Graphics.HCENTER);
		}
		if (!this.stats.bomb.idle) {
			this.stats.bomb.paint(graphics);
		}
	}

	private void spawn() {
		this.posX.set((short)120);
		// Starts below the 230 limit so that state 0 flies the ship into play.
		this.posY.set((short)352);
		this.state = 0;
		this.invincibleTime = 80;
		// A full set of lives flies in at once; any other count first waits 20 frames.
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
		return this.stats.getMaxBombs(this.levels[4]);
	}

	private void addBullet(Bullet bullet) {
		// Takes the first free slot; when all 10 are taken the bullet is not stored.
		for (int i = 0; i < this.bullets.length; ++i) {
			if (this.bullets[i] == null) {
				this.bullets[i] = bullet;
				return;
			}
		}
	}

	public final void reset(boolean resetLevels) {
		this.stats.bomb.idle = true;
		this.bulletCount = 0;
		for (int i = 0; i < this.bullets.length; ++i) {
			this.bullets[i] = null;
		}
		this.hp = this.stats.getMaxHp();
		this.bombs = (byte)this.stats.data[7];
		this.invincibleTime = 0;
		this.fireCooldown = 0;
		this.burstTimer = 0;
		for (int j = 0; j < this.keys.length; ++j) {
			this.keys[j] = false;
		}
		this.bombRequested = false;
		if (resetLevels) {
			for (int k = 0; k < this.levels.length; ++k) {
				this.levels[k] = 0;
			}
		}
		// The x limits are half the image width inside a 240-wide area, because the ship is drawn
		// centred on posX.
		this.limits[0] = new Axis((short)(this.stats.image.getWidth() / 2));
		this.limits[1] = new Axis((short)0);
		this.limits[2] = new Axis((short)(240 - this.stats.image.getWidth() / 2));
		this.limits[3] = new Axis((short)230);
		// Speed grows with data[1]: a value of 2 gives 768 + 256 = 1024.
		this.speed.value = 768 + 128 * this.stats.data[1];
		this.velocityY = (short)(-this.speed.get());
		this.attackPower = this.stats.data[2];
		// Every player id except 0 gets 12 more room at the bottom.
		this.limits[3].shift((short)(this.getPlayerId() == 0 ? 0 : 12));
		this.shotOffsetIndex = (short)(48 + this.levels[2] * 16);
		this.shotCount = this.stats.data[15 + this.levels[2]];
		this.shotVelocityIndex = (short)(this.levels[2] * 8 * 2);
		this.maxMissiles = this.stats.data[26 + this.levels[3]];
		this.bulletAnim = GameCanvas.instance.levelData.animations[this.stats.data[3]];
		this.missileAnim = GameCanvas.instance.levelData.animations[this.stats.data[5]];
		this.missileDamage = this.stats.data[104];
		this.motion.setMode(Motion.DEFAULT_MODE);
		this.motion.reset();
		this.motion.setSpeed(this.stats.data[47]);
		this.bombDamage = (short)(this.stats.data[44] & 0xFF);
		this.spawn();
	}

	private void updateActive() {
		if (this.hp > 0) {
			this.moveByKeys();
			if (this.bombRequested) {
				this.useBomb();
				this.bombRequested = false;
			}
			// Main shots also fire during a bomb when data[107] is 1.
			if (this.state == 1 || (this.state == 2 && this.stats.data[107] == 1)) {
				--this.fireCooldown;
				if (this.fireCooldown <= 0) {
					int i = 0;
					while (i < this.shotCount) {
						// Shot i reads velocity pair i and offset pair i from the level's blocks.
						final Axis vx = this.stats.velocities[this.shotVelocityIndex + (i << 1)];
						final Axis vy = this.stats.velocities[this.shotVelocityIndex + (i << 1) + 1];
						final byte dx = this.stats.data[this.shotOffsetIndex + (i << 1)];
						final byte dy = this.stats.data[this.shotOffsetIndex + (i << 1) + 1];
						GameCanvas.instance.acquireShot(this.bulletAnim, (short)(this.posX.get() + dx), (short)(this.posY.get() + dy), this.attackPower, vx, vy);
						++i;
					}
					// The next volley waits data[4] frames.
					this.fireCooldown = this.stats.data[4];
				}
				// Compares the value before the decrement: when burstTimer passes data[101],
				// reloadTimer is re-armed and a new missile burst begins.
				if (this.burstTimer-- == (short)(this.stats.data[101] & 0xFF)) {
					this.reloadTimer = this.stats.data[6];
					this.burstCount = 0;
				}
				else {
					if (this.burstTimer < 0) {
						this.burstTimer = (short)(this.stats.data[101] & 0xFF);
					}
					// Missiles fire on the frame where reloadTimer still holds data[6], once per
					// reload cycle, until burstCount reaches maxMissiles.
					if (this.reloadTimer-- == this.stats.data[6] && this.burstCount < this.maxMissiles) {
						// A zero in missile animation byte 9 selects a straight pair fired
						// data[102] to each side of the ship.
						if (this.missileAnim.data[9] == 0) {
							GameCanvas.instance.acquireShot(this.missileAnim, (short)(this.posX.get() - this.stats.data[102]), (short)(this.posY.get() + this.stats.data[103]), this.missileDamage, this.motion.x, this.motion.y);
							GameCanvas.instance.acquireShot(this.missileAnim, (short)(this.posX.get() + this.stats.data[102]), (short)(this.posY.get() + this.stats.data[103]), this.missileDamage, this.motion.x, this.motion.y);
							++this.burstCount;
						}
						else if (this.bulletCount < this.maxMissiles) {
							int k = this.bulletCount;
							// Homing missiles fan out data[105] apart around the centre: with
							// maxMissiles 4, k runs 0 to 3 and the multipliers are -2, -1, 0 and
							// 1.
							final short half = (short)(this.maxMissiles >> 1);
							// homing missiles are only launched while a live target exists
							while (k < this.maxMissiles) {
								final Target nearestEnemy = GameCanvas.instance.findTarget();
								if (nearestEnemy == null) {
									break;
								}
								if (!nearestEnemy.active) {
									break;
								}
								final Bullet missile = GameCanvas.instance.acquireShot(this.missileAnim, (short)(this.posX.get() + this.stats.data[102] + (k - half) * this.stats.data[105]), (short)(this.posY.get() + this.stats.data[103]), this.missileDamage, this.motion.x, this.motion.y);
								missile.homing = true;
								missile.turn.value = 0;
								missile.bounds.init((short)0, (short)0);
								missile.width = 12;
								missile.height = 20;
								this.addBullet(missile);
								++this.bulletCount;
								++k;
							}
							// Adding the full cap ends the burst however many missiles were
							// launched.
							this.burstCount += this.maxMissiles;
						}
					}
					else if (this.reloadTimer < 0) {
						this.reloadTimer = this.stats.data[6];
					}
				}
			}
		}
		// Runs even at zero hp, so the collision cooldown keeps expiring.
		if (this.cooldown > 0) {
			--this.cooldown;
		}
	}

	private void updateBomb() {
		if (!this.stats.bomb.idle) {
			// When data[106] is 1, the bomb follows the ship each frame.
			if (this.stats.data[106] == 1) {
				this.stats.bomb.x = (short)this.posX.get();
				this.stats.bomb.y = (short)this.posY.get();
			}
			this.stats.bomb.update();
			this.updateActive();
			return;
		}
		// Once the bomb is idle the ship returns to normal play on the next frame.
		this.state = 1;
	}

	private boolean flyUp(final short acceleration, final short stopY) {
		if (this.pauseTimer <= 0) {
			// Velocity changes only every fifth frame, so the ship accelerates slowly; pauseTimer
			// frames keep it still first.
			if (GameCanvas.instance.frameCounter % 5 == 0) {
				this.velocityY += acceleration;
			}
			this.posY.shift(this.velocityY);
		}
		else {
			--this.pauseTimer;
		}
		return this.posY.get() <= stopY;
	}
}
