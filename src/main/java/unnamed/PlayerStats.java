package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * The chosen character, from /g.b, which holds three slots one after another. A slot is the
 * player's image path (UTF), 112 data bytes, and 48 shorts: the raw 8.8 velocities x, y of up to 8
 * shots for each of 3 fire levels. Data bytes: [0] health level, [1] speed, [2] 6, 7 or 8 by
 * character and the shot damage, [3] shot animation, [4] frames between shots, [5] missile
 * animation, [6] frames between missiles, [7] bombs, [8] bomb frames, [9] bomb radius, [14] fire
 * levels, [15..] shots per fire level, [25] missile levels, [26..] missiles per level, [37..]
 * bomb caps, [44] bomb damage, [47] missile speed, [48..95] shot offsets x, y (16 per fire
 * level), [96..99] hit box, [101] missile burst frames, [102], [103] missile offset, [104] missile
 * damage, [105] homing missile spacing, [106] 1 bomb follows the player, [107] 1 fire on during a
 * bomb, [108] bomb y / 2, [109] 1 flash during a bomb, [110] score per bomb hit on the boss.
 */
public final class PlayerStats {
	public byte[] data = new byte[112];
	public Image image;
	public Axis[] velocities = new Axis[48];
	public Bomb bomb = new Bomb(this.data);
	// The health cap is one less than this level.
	public int healthLevel;

	public final void load(InputStream in, int slot) throws IOException {
		DataInputStream stream = new DataInputStream(in);
		String path = null;
		for (int s = 0; s <= slot; s++) {
			path = stream.readUTF();
			stream.readFully(this.data);
			for (int i = 0; i < this.velocities.length; i++) {
				this.velocities[i] = new Axis((short) 0);
				this.velocities[i].value = stream.readShort();
			}
		}
		stream.close();
		this.image = GameCanvas.instance.loadImage(path);
	}

	/**
	 * Back to the character's health level, with no bomb running.
	 */
	public final void reset() {
		this.healthLevel = this.data[0];
		this.bomb.idle = true;
	}

	public final int getMaxBombs(int index) {
		return this.data[37 + index];
	}

	public final int getMaxHp() {
		return this.healthLevel - 1;
	}

	public final void playSfx(int id) {
		Player sound = GameCanvas.instance.sounds[id];
		if (GameCanvas.soundOn && sound != null) {
			try {
				sound.start();
			}
			catch (Exception e) {
			}
		}
	}
}
