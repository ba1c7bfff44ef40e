package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A boss layout: a stage's layout file, or b1.b..b4.b for the bonus segments. It holds the boss
 * image path (UTF); health and score (shorts); hitEffect, the particle type of a bomb hit (byte);
 * damage to the player from hitBox (short); three boxes of four shorts x, y, width, height,
 * measured from the boss's top centre: collision, where shots hit it, hitBox, which hurts the
 * player, and bodyBox, which costs the player power on contact; then its fire: shot animation,
 * frames between volleys, shot speed and shots per volley (bytes).
 */
public final class LevelLoader {
	public Image image;
	public short health;
	public int score;
	public byte hitEffect;
	public short damage;
	public Box collision;
	public Box hitBox;
	public Box bodyBox;
	public byte shotAnimation;
	public byte shotInterval;
	public byte shotSpeed;
	public byte shotCount;

	public final void load(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		this.image = GameCanvas.instance.loadImage(data.readUTF());
		this.health = data.readShort();
		this.score = data.readShort();
		this.hitEffect = data.readByte();
		this.damage = data.readShort();
		this.collision = readBox(data);
		this.hitBox = readBox(data);
		this.bodyBox = readBox(data);
		this.shotAnimation = data.readByte();
		this.shotInterval = data.readByte();
		this.shotSpeed = data.readByte();
		this.shotCount = data.readByte();
		data.close();
	}

	private static Box readBox(DataInputStream data) throws IOException {
		Box box = new Box();
		box.init(data.readShort(), data.readShort());
		box.width = data.readShort();
		box.height = data.readShort();
		return box;
	}
}
