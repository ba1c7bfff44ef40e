package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts FlyMeMidlet in MicroEmulator's Headless host, once per test class, and drives its
 * GameCanvas as the platform does: key and pointer callbacks, with the game's own loop running.
 */
public abstract class GameHarness {
	protected static GameCanvas game;
	// The main states seen while the MIDlet started, in order.
	protected static StringBuffer startStates = new StringBuffer();

	@BeforeClass
	public static void startMidlet() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--device", "device/flyme.xml",
				"--appclassloader", "system", "unnamed.FlyMeMidlet" });
		game = GameCanvas.instance;
		int last = 0;
		long end = System.currentTimeMillis() + 30000;
		while (mainState() != -110) {
			if (mainState() != last) {
				last = mainState();
				startStates.append(last).append(' ');
			}
			if (System.currentTimeMillis() > end) {
				fail("no network prompt; states seen: " + startStates);
			}
			Thread.sleep(2);
		}
	}

	/** Answers the network prompt and waits for the main menu, with frames 5 ms apart. */
	protected static void toMenu(int answer) throws Exception {
		press(answer);
		waitState(2, 23);
		fast();
	}

	protected static void fast() throws Exception {
		set("frameDelay", new Long(5));
	}

	protected static int mainState() throws Exception {
		return ((Byte) get("mainState")).intValue();
	}

	protected static int subState() throws Exception {
		return ((Byte) get("subState")).intValue();
	}

	protected static void waitState(int main, int sub) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (mainState() != main || subState() != sub) {
			if (System.currentTimeMillis() > end) {
				fail("waited for " + main + "/" + sub + ", still " + mainState() + "/" + subState());
			}
			Thread.sleep(2);
		}
	}

	/** A key press and release, on the platform's event thread as the host delivers them. */
	protected static void press(final int key) throws Exception {
		hold(key, true);
		hold(key, false);
	}

	protected static void hold(final int key, final boolean down) throws Exception {
		onEventThread(new Runnable() {
			public void run() {
				if (down) {
					game.keyPressed(key);
				} else {
					game.keyReleased(key);
				}
			}
		});
	}

	protected static void tap(final int x, final int y) throws Exception {
		onEventThread(new Runnable() {
			public void run() {
				game.pointerPressed(x, y);
				game.pointerReleased(x, y);
			}
		});
	}

	private static void onEventThread(final Runnable event) throws Exception {
		final boolean[] done = { false };
		Display.getDisplay(FlyMeMidlet.instance).callSerially(new Runnable() {
			public void run() {
				event.run();
				done[0] = true;
			}
		});
		while (!done[0]) {
			Thread.sleep(1);
		}
	}

	/** Goes to a state the way the game itself does, through changeState. */
	protected static void changeState(int main, int sub) throws Exception {
		Method m = GameCanvas.class.getDeclaredMethod("changeState", new Class[] { int.class, int.class });
		m.setAccessible(true);
		m.invoke(game, new Object[] { new Integer(main), new Integer(sub) });
		waitState(main, sub);
		fast();
	}

	/** From the main menu: new game with the first character, to play (3/33). */
	protected static void newGame() throws Exception {
		changeState(2, 23);
		game.menuIndex = 0;
		press(-6);
		if (subState() == 31) {
			press(-6);
		}
		waitState(2, 24);
		while (game.characterIndex != 0) {
			press(-4);
		}
		press(-6);
		waitState(2, 29);
		press(-6);
		waitState(3, 33);
		fast();
		waitForControl();
	}

	/** Stage loads show 33 before they end; the player takes control a frame later at the soonest. */
	protected static void waitForControl() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (game.player.state != 1) {
			if (System.currentTimeMillis() > end) {
				fail("the player never took control");
			}
			Thread.sleep(2);
		}
	}

	/** Pause, "return to menu", confirm: play ends at the upload prompt, with the player dropped. */
	protected static void leavePlayFromPauseMenu() throws Exception {
		press(-6);
		press(-2);
		press(-5);
		press(-6);
		waitState(-106, 23);
	}

	/** The host lets go of the MIDlet once it is destroyed. */
	protected static void assertMidletDestroyed() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (MIDletBridge.getMIDletContext(FlyMeMidlet.instance) != null && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		assertTrue(MIDletBridge.getMIDletContext(FlyMeMidlet.instance) == null);
	}

	/** Keeps the player from being hurt, so that long runs end where the test says. */
	protected static void invincible() {
		game.player.invincibleTime = 1000000;
	}

	protected static Object get(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game);
	}

	protected static void set(String name, Object value) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(game, value);
	}
}
