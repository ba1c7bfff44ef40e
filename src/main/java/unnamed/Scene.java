package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A picture made of frames cut from image, in one or more modes. The stream holds the mode count
 * (byte), and for each mode its frame count (byte) and for each frame six shorts: the region sx,
 * sy, w, h of image, and the offset dx, dy of its top-left corner from x, y.
 */
public class Scene {
	public Image image;
	public int x;
	public int y;
	public boolean finished;
	private short[][] frames;
	private byte mode;
	private int frame;

	public final void load(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		this.frames = new short[data.readByte()][];
		for (int m = 0; m < this.frames.length; m++) {
			this.frames[m] = new short[data.readByte() * 6];
			for (int i = 0; i < this.frames[m].length; i++) {
				this.frames[m][i] = data.readShort();
			}
		}
		data.close();
	}

	/**
	 * Picks the mode and starts it from its first frame.
	 */
	public final void setMode(byte mode) {
		this.mode = mode;
		this.reset();
	}

	public final void drawItem(Graphics g, int index) {
		short[] f = this.frames[this.mode];
		int i = index * 6;
		g.drawRegion(this.image, f[i], f[i + 1], f[i + 2], f[i + 3], Sprite.TRANS_NONE,
				this.x + f[i + 4], this.y + f[i + 5], Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Steps to the next frame, and stays on the last one with finished set.
	 */
	public final void update() {
		if (this.frame + 1 < this.frames[this.mode].length / 6) {
			this.frame++;
		} else {
			this.finished = true;
		}
	}

	public final void draw(Graphics g) {
		this.drawItem(g, this.frame);
	}

	public final void reset() {
		this.frame = 0;
		this.finished = false;
	}
}
