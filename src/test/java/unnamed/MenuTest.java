/*
 * Works the main menu with the network prompt declined. It moves through the items with arrow keys
 * and side taps, and opens help, the paged about screen, the more games link and the community
 * pages. It also checks that a tap in the middle opens what the select key opens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class MenuTest extends GameHarness {

	@BeforeClass
	public static void declineNetwork() throws Exception {
		toMenu(-7);
	}

	@Test
	public void menuMovesThroughEightItemsWithKeysAndTouch() throws Exception {
		changeState(2, 23);
		assertTrue(game.mainMenu.image != null);
		press(-3);
		assertEquals(7, game.menuIndex);
		press(-3);
		assertEquals(6, game.menuIndex);
		press(-3);
		assertEquals(4, game.menuIndex);
		press(-4);
		press(-4);
		press(-4);
		press(-4);
		assertEquals(0, game.menuIndex);
		// A tap on the right side steps forward and one on the left side steps back: 0 goes to 1,
		// then 1 goes to 0 and then to 7.
		tap(205, 270);
		assertEquals(1, game.menuIndex);
		tap(30, 270);
		tap(30, 270);
		assertEquals(7, game.menuIndex);
	}

	@Test
	public void helpAndPagedAbout() throws Exception {
		changeState(2, 23);
		game.menuIndex = 5;
		press(-6);
		assertEquals(21, subState());
		press(-7);
		game.menuIndex = 6;
		press(-5);
		assertEquals(25, subState());
		assertEquals(0, game.aboutPage);
		// The about screen has three pages and -6 turns them over, so the third press comes back
		// to page 0. The page changes a little after the key, hence the wait of up to 5 s.
		for (int page = 1; page <= 3; page++) {
			press(-6);
			long end = System.currentTimeMillis() + 5000;
			while (game.aboutPage != page % 3 && System.currentTimeMillis() < end) {
				Thread.sleep(2);
			}
			assertEquals(page % 3, game.aboutPage);
		}
		press(-7);
		assertEquals(23, subState());
	}

	@Test
	public void tapOnTheItemOpensWhatItsKeyOpens() throws Exception {
		// Items 4 to 7 open the more games prompt (121), help (21), about (25) and the exit prompt
		// (30), and -7 brings each one back to the menu.
		int[] opened = { 121, 21, 25, 30 };
		for (int i = 0; i < opened.length; i++) {
			changeState(2, 23);
			game.menuIndex = (byte) (4 + i);
			tap(120, 270);
			assertEquals(opened[i], subState());
			press(-7);
			assertEquals(23, subState());
		}
	}

	@Test
	public void moreGamesConfirmsThenAsksHostForLink() throws Exception {
		final Vector requests = new Vector();
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		// The host is wrapped in a proxy that notes each platformRequest argument and passes every
		// call on, so the link request can be counted; the finally block puts the real host back.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("platformRequest")) {
							requests.addElement(args[0]);
						}
						return method.invoke(host, args);
					}
				}));
		try {
			changeState(2, 23);
			game.menuIndex = 4;
			press(-6);
			assertEquals(121, subState());
			assertEquals(0, requests.size());
			press(-6);
			assertEquals(1, requests.size());
			press(-7);
			assertEquals(23, subState());
		}
		finally {
			MIDletBridge.setMicroEmulator(host);
		}
	}

	@Test
	public void gameCircleOfflineAsksConnectsThenOpens() throws Exception {
		assertFalse(Checker.isConnected());
		changeState(2, 23);
		game.menuIndex = 2;
		press(-6);
		// Offline, item 2 first asks to connect (-94/28), and no page opens until that question is
		// answered.
		waitState(-94, 28);
		assertEquals(null, Checker.page);
		press(-6);
		waitState(2, 23);
		assertTrue(Checker.isConnected());
		assertEquals("game circle", Checker.page);
		// Once connected, item 3 opens the recommended page, and a tap on item 2 opens the game
		// circle page without the question.
		changeState(2, 23);
		game.menuIndex = 3;
		press(-6);
		assertEquals("recommended", Checker.page);
		game.menuIndex = 2;
		tap(120, 270);
		assertEquals("game circle", Checker.page);
	}
}
