/*
 * Drives the game over path from play after accepting the network prompt. Losing the last life
 * with a ranking score enters a name, then offers to continue. With a low score it skips name
 * entry and leaves through the upload prompt. The ranking screen also opens from the menu by
 * touch.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameOverTest extends GameHarness {

	@BeforeClass
	public static void acceptNetwork() throws Exception {
		toMenu(-6);
	}

	private static void loseLastLife(int score) throws Exception {
		newGame();
		game.score = score;
		game.player.lives = 0;
		// Zero invincibility lets the hit count, so damage takes lives from 0 to -1.
		game.player.invincibleTime = 0;
		game.player.damage((short) 100);
		assertEquals(-1, game.player.lives);
	}

	@Test
	public void rankingScoreEntersNameThenAsksToContinue() throws Exception {
		loseLastLife(20000);
		waitState(3, 38);
		press(-2);
		press(-4);
		press(-1);
		press(-5);
		// A second RankTable, built through its private no-argument constructor, is read for the
		// entered name and score.
		Constructor reread = RankTable.class.getDeclaredConstructor(new Class[0]);
		reread.setAccessible(true);
		ScoreTable table = ((RankTable) reread.newInstance(new Object[0])).table;
		assertEquals("BZA", table.names[0]);
		assertTrue(table.scores[0] >= 20000);
		assertEquals("---", table.names[1]);
		assertEquals(10000, table.scores[1]);
		press(-7);
		assertEquals(36, subState());
		press(-6);
		waitState(3, 33);
		assertEquals(0, game.score);
		assertEquals(2, game.player.lives);
	}

	@Test
	public void lowScoreSkipsNameEntryAndLeavesThroughUpload() throws Exception {
		loseLastLife(0);
		// A zero score must never start name entry while play (33) is still showing.
		while (subState() == 33) {
			assertFalse(((Boolean) get("nameEntering")).booleanValue());
			Thread.sleep(1);
		}
		assertEquals(36, subState());
		press(-7);
		waitState(-106, 23);
		press(-7);
		waitState(2, 23);
	}

	@Test
	public void rankingOpensFromMenuByTouch() throws Exception {
		changeState(2, 23);
		game.menuIndex = 3;
		tap(120, 270);
		assertEquals(27, subState());
		assertFalse(((Boolean) get("nameEntering")).booleanValue());
		press(-7);
		assertEquals(23, subState());
	}
}
