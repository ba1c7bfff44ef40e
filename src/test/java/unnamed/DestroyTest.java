/*
 * Checks that destroyApp stops the game loop and that the host then lets go of the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DestroyTest extends GameHarness {

	@Test
	public void destroyAppStopsTheLoop() throws Exception {
		FlyMeMidlet.instance.destroyApp(true);
		assertFalse(((Boolean) get("running")).booleanValue());
		assertMidletDestroyed();
	}
}
