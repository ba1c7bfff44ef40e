/*
 * Checks the start-up run as the harness recorded it, with states 1 and 5 among those seen. It
 * then accepts the network prompt, taps at 2/28, sees the video at 2/20, and reaches the menu on a
 * 240 by 320 screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameHarness {

	@Test
	public void a_startRunsLogoPromptIntroAndVideoToMenu() throws Exception {
		assertTrue(startStates.toString(), startStates.toString().indexOf("1 ") >= 0);
		assertTrue(startStates.toString(), startStates.toString().indexOf("5 ") >= 0);
		press(-6);
		waitState(2, 28);
		tap(120, 160);
		waitState(2, 20);
		assertTrue(game.vid != null);
		waitState(2, 23);
		assertTrue(game.vid == null && game.mainMenu != null);
		assertEquals(240, game.getWidth());
		assertEquals(320, game.getHeight());
		// The connection and the accepted prompt are checked only after a 1.5 s wait.
		Thread.sleep(1500);
		assertTrue(Checker.isConnected());
		assertFalse(((Boolean) get("networkDeclined")).booleanValue());
	}
}
