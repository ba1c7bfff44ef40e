package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness {

	@Test
	public void exitFromMenuEndsLoopAndDestroysMidlet() throws Exception {
		toMenu(-6);
		game.menuIndex = 7;
		press(-6);
		assertEquals(30, subState());
		assertTrue(MIDletBridge.getMIDletContext(FlyMeMidlet.instance) != null);
		// Only the key down: the MIDlet may be gone before a release could be delivered.
		hold(-6, true);
		assertFalse(((Boolean) get("running")).booleanValue());
		assertMidletDestroyed();
	}
}
