/*
 * Plays the bonus stage reached by continuing from a save made after the fourth stage. It checks
 * that its four segments raise the score, and that the ending either replays from stage 0 with the
 * score kept or opens name entry for the ranking. The tests run in name order on the shared game
 * from GameHarness.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BonusTest extends GameHarness {

	@BeforeClass
	public static void acceptNetwork() throws Exception {
		toMenu(-6);
		// A save made on clearing the fourth stage: slot, score, lives, next stage, fire level.
		byte[] save = { 0, 0, 0, 4, (byte) 0xd2, 2, 4, 1 };
		RecordStore.openRecordStore("wudangkkkk999", true).addRecord(save, 0, save.length);
	}

	private static void playBonusStage() throws Exception {
		changeState(2, 23);
		game.menuIndex = 1;
		// The flag is cleared so that the loop waits for this load and not an earlier one.
		game.bonusStageLoaded = false;
		press(-6);
		// Both wait loops share one 120-second deadline.
		long end = System.currentTimeMillis() + 120000;
		while (!game.bonusStageLoaded) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(1);
		}
		assertEquals(4, ((Byte) get("stage")).intValue());
		assertEquals(1, game.enemies.length);
		invincible();
		while (subState() != 32) {
			assertTrue("segment " + get("dialogStage"), System.currentTimeMillis() < end);
			// Invincibility is renewed on every pass so the player lasts through all four
			// segments.
			invincible();
			Thread.sleep(5);
		}
	}

	@Test
	public void a_bonusStagePlaysFourSegmentsThenEndingReplaysKeepingScore() throws Exception {
		playBonusStage();
		assertEquals(4, ((Byte) get("dialogStage")).intValue());
		int score = game.score;
		// The bound is 1234 plus one award per segment, rising from 3000 to 12000 and totalling
		// 31234.
		assertTrue(score >= 1234 + 3000 + 6000 + 9000 + 12000);
		press(-6);
		waitState(3, 33);
		// The replay starts over from stage 0, but the score from the bonus run is kept.
		assertEquals(0, ((Byte) get("stage")).intValue());
		assertEquals(score, game.score);
	}

	@Test
	public void b_endingRightKeyOpensTheRanking() throws Exception {
		playBonusStage();
		press(-7);
		waitState(2, 27);
		assertTrue(((Boolean) get("nameEntering")).booleanValue());
	}
}
