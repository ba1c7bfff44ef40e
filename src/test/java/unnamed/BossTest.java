/*
 * Plays one run in a fixed order. First a boss fight started early by shortening bossTime, then a
 * save at stage clear, then continuing from that save, then the prompt that a new game shows when
 * a save exists. The tests share the static game and savedScore, so each one starts where the one
 * before it stopped, and NAME_ASCENDING keeps that order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest extends GameHarness {
	private static int savedScore;

	@BeforeClass
	public static void acceptNetwork() throws Exception {
		toMenu(-6);
	}

	@Test
	public void a_bossAppearsHurtsThePlayerIsBeatenThenStageClear() throws Exception {
		newGame();
		invincible();
		// Setting bossTime just past the current stateTimer brings the boss about ten frames
		// later, instead of after the whole stage.
		game.levelData.bossTime = ((Integer) get("stateTimer")).intValue() + 10;
		waitState(3, 35);
		Level boss = game.level;
		// The boss takes the last enemy slot, so homing missiles can find it.
		assertTrue(boss.bossTarget == game.enemies[game.enemies.length - 1] && boss.bossTarget.active);
		long end = System.currentTimeMillis() + 10000;
		// Wait until the boss is active and has come down to y 20, where it starts swaying and
		// firing.
		while ((!boss.isActive() || boss.body.position.y.get() < 20) && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		int hp = game.player.hp;
		// Clearing invincibleTime lets the next contact hurt the player.
		game.player.invincibleTime = 0;
		while (game.player.hp == hp && System.currentTimeMillis() < end) {
			underBoss(boss);
		}
		assertEquals(hp - boss.core.damage, game.player.hp);
		// Kept under the boss until a life is lost; the power item it drops is then picked up.
		while (game.player.lives == 2 && System.currentTimeMillis() < end) {
			underBoss(boss);
		}
		invincible();
		assertEquals(1, game.player.lives);
		int[] item = new int[4];
		// Each pass moves the player to the centre x of every power item on screen, until
		// levels[2] shows one was picked up.
		while (game.player.levels[2] == 0 && System.currentTimeMillis() < end) {
			for (int i = 0; i < game.effects.length; i++) {
				if (!game.effects[i].finished && game.effects[i].type == 1) {
					game.effects[i].getBounds(item);
					// Bounds at x 100 with width 16 put the player at 108.
					game.player.posX.set((short) (item[0] + item[2] / 2));
				}
			}
			Thread.sleep(1);
		}
		// Again, as the respawn may have set its own invincibleTime after the first call.
		invincible();
		assertEquals(1, game.player.levels[2]);
		int score = game.score;
		waitState(3, 34);
		assertTrue(boss.finished && !boss.bossTarget.active);
		// The check is at least, not equal, because other kills may also add to the score.
		assertTrue(game.score >= score + boss.core.score);
		assertEquals(3, game.player.state);
	}

	private static void underBoss(Level boss) throws Exception {
		game.player.posX.set((short) boss.body.position.x.get());
		game.player.posY.set((short) (boss.body.position.y.get() + 30));
		Thread.sleep(1);
	}

	@Test
	public void b_saveAtStageClearThenNextStageCarriesOver() throws Exception {
		// This relies on test a leaving the game on the stage-clear sub-state 34.
		assertEquals(34, subState());
		byte lives = game.player.lives;
		press(-6);
		waitState(3, 41);
		// Play goes on while 34 shows, so the score is the one saved on leaving it.
		savedScore = game.score;
		press(-7);
		waitState(-106, 41);
		press(-7);
		waitState(3, 33);
		assertEquals(1, ((Byte) get("stage")).intValue());
		assertEquals(savedScore, game.score);
		assertEquals(lives, game.player.lives);
	}

	@Test
	public void c_continueRestoresTheSavedStageThenGoesOn() throws Exception {
		leavePlayFromPauseMenu();
		press(-7);
		waitState(2, 23);
		// Zeroing the score shows that the continue brings back savedScore rather than keeping the
		// current value.
		game.score = 0;
		game.menuIndex = 1;
		press(-6);
		waitState(3, 33);
		waitForControl();
		assertEquals(1, ((Byte) get("stage")).intValue());
		assertEquals(savedScore, game.score);
		assertEquals(1, game.player.lives);
		// The fire level from the power item picked up in test a is restored from the save.
		assertEquals(1, game.player.levels[2]);
		// Clearing the continued stage and going on without a save leads to the stage after it.
		invincible();
		game.levelData.bossTime = ((Integer) get("stateTimer")).intValue() + 10;
		waitState(3, 34);
		int score = game.score;
		press(-7);
		waitState(-106, 23);
		press(-7);
		waitState(3, 33);
		waitForControl();
		assertEquals(2, ((Byte) get("stage")).intValue());
		assertTrue(game.score >= score);
	}

	@Test
	public void d_newGameOverASaveAsksFirst() throws Exception {
		changeState(2, 23);
		game.menuIndex = 0;
		press(-6);
		// With a save present, menu item 0 opens sub-state 31 instead of starting a game, and -7
		// returns to the menu.
		assertEquals(31, subState());
		press(-7);
		assertEquals(23, subState());
	}
}
