/*
 * Runs the game as a MIDlet. The constructor publishes the instance, builds one GameCanvas and
 * starts it on its own thread, and the lifecycle callbacks show, hide or quit that canvas.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//The main class of the whole game.
public class FlyMeMidlet
extends MIDlet {
	private static Display display;

	private GameCanvas game;
	public static FlyMeMidlet instance = null;

	public FlyMeMidlet() {
		this.game = null;
		FlyMeMidlet.instance = this;
		display = Display.getDisplay(this);
		this.game = new GameCanvas();
		new Thread(this.game).start();
	}

	public static void openLink() {
		try {
			FlyMeMidlet.instance.platformRequest("                                                                  0000");
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	@Override
	public final void pauseApp() {
		// Pausing notifies the platform and also tells the canvas it is hidden.
		this.notifyPaused();
		this.game.onHide();
	}

	@Override
	public final void startApp() {
		display.setCurrent(this.game);
	}

	@Override
	public final void destroyApp(boolean unconditional) {
		this.game.quit();
	}
}
