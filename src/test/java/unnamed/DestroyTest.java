package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class DestroyTest extends GameHarness {

	@Test
	public void destroyAppStopsTheLoop() throws Exception {
		FlyMeMidlet.instance.destroyApp(true);
		assertFalse(((Boolean) get("running")).booleanValue());
		long end = System.currentTimeMillis() + 5000;
		while (MIDletBridge.getMIDletContext(FlyMeMidlet.instance) != null && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		assertTrue(MIDletBridge.getMIDletContext(FlyMeMidlet.instance) == null);
	}
}
