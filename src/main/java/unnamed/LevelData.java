package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stage, from /c1.b../c4.b: background image path and boss layout path (UTF), bossTime in frames
 * (short), the wave table as its length (short) and 8-byte records (see GameCanvas.spawnWaves, the
 * first wave last), then three lists, each a count (byte) and its entries: shot animations,
 * particle sprite sheets and enemy types. Every entry is an image path (UTF), frame width and
 * height (shorts) and frame count (byte); shot animations and enemy types then add their data
 * bytes, as a count (byte) and the bytes.
 */
public final class LevelData {
	public String backgroundPath;
	public String layoutPath;
	public long bossTime;
	public byte[] waves;
	public Animation[] animations;
	public SpriteSheet[] spriteSheets;
	// Type 0 also stands for the boss.
	public Animation[] enemyTypes;

	public final void load(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		this.backgroundPath = data.readUTF();
		this.layoutPath = data.readUTF();
		this.bossTime = data.readShort();
		this.waves = new byte[data.readShort()];
		data.readFully(this.waves);
		this.animations = readAnimations(data);
		this.spriteSheets = new SpriteSheet[data.readByte()];
		for (int i = 0; i < this.spriteSheets.length; i++) {
			this.spriteSheets[i] = readSheet(data, new SpriteSheet());
		}
		this.enemyTypes = readAnimations(data);
		data.close();
	}

	/**
	 * The index of the last wave record, the first to fire.
	 */
	public final short getLastWaveIndex() {
		return (short) (this.waves.length - 8);
	}

	private static Animation[] readAnimations(DataInputStream data) throws IOException {
		Animation[] list = new Animation[data.readByte()];
		for (int i = 0; i < list.length; i++) {
			list[i] = (Animation) readSheet(data, new Animation());
			list[i].data = new byte[data.readByte()];
			data.readFully(list[i].data);
		}
		return list;
	}

	private static SpriteSheet readSheet(DataInputStream data, SpriteSheet sheet) throws IOException {
		sheet.image = GameCanvas.instance.loadImage(data.readUTF());
		sheet.width = data.readShort();
		sheet.height = data.readShort();
		sheet.frames = data.readByte();
		return sheet;
	}
}
