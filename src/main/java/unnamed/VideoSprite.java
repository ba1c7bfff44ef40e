package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A video played as the frames of a one-mode Scene, in the Scene file format.
 */
public final class VideoSprite extends Scene {

	public VideoSprite(String path, Image image) {
		try {
			this.load(this.getClass().getResourceAsStream(path));
		}
		catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		this.image = image;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final void draw(Graphics g, int x, int y) {
		this.x = x;
		this.y = y;
		this.draw(g);
	}
}
