/*
 * Uploads a score after the network prompt was declined. The upload first asks to connect, then
 * connects, submits 35000 and unlocks achievements.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class UploadTest extends GameHarness {

	@BeforeClass
	public static void declineNetwork() throws Exception {
		toMenu(-7);
	}

	private static int uploadStep() throws Exception {
		return ((Integer) get("uploadStep")).intValue();
	}

	@Test
	public void uploadAfterRefusalConnectsFirstThenSubmitsAndUnlocks() throws Exception {
		newGame();
		leavePlayFromPauseMenu();
		game.score = 35000;
		press(-6);
		// Still offline, select goes to step 2. The next select connects, and the step returns to
		// 0.
		assertEquals(2, uploadStep());
		assertFalse(Checker.isConnected());
		press(-6);
		long end = System.currentTimeMillis() + 10000;
		while (uploadStep() != 0 && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		assertTrue(Checker.isConnected());
		press(-6);
		assertEquals(1, uploadStep());
		// This wait shares the 10 s deadline set above, since the upload result and the second
		// unlock can both land after the submission.
		while (LicenseHelper.uploadState != 1 || Checker.achievements.size() < 2) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(2);
		}
		assertTrue(Checker.scores.contains(new Integer(35000)));
		// The pause gives any further unlock time to show before 2692 is checked as absent.
		Thread.sleep(200);
		assertTrue(Checker.achievements.contains("2690") && Checker.achievements.contains("2691"));
		assertFalse(Checker.achievements.contains("2692"));
		press(-6);
		waitState(2, 23);
	}
}
