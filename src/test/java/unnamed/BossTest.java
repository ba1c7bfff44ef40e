package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest extends GameHarness {

	@BeforeClass
	public static void acceptNetwork() throws Exception {
		toMenu(-6);
	}

	@Test
	public void a_bossAppearsHurtsThePlayerIsBeatenThenStageClear() throws Exception {
		newGame();
		invincible();
		game.levelData.bossTime = ((Integer) get("stateTimer")).intValue() + 10;
		waitState(3, 35);
		Level boss = game.level;
		assertTrue(boss.bossTarget == game.enemies[game.enemies.length - 1] && boss.bossTarget.active);
		long end = System.currentTimeMillis() + 10000;
		while (!boss.isActive() || boss.body.position.y.get() < 20 && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		int hp = game.player.hp;
		game.player.delay = 0;
		while (game.player.hp == hp && System.currentTimeMillis() < end) {
			game.player.posX.set((short) boss.body.position.x.get());
			game.player.posY.set((short) (boss.body.position.y.get() + 30));
			Thread.sleep(1);
		}
		invincible();
		assertEquals(hp - boss.core.damage, game.player.hp);
		int score = game.score;
		waitState(3, 34);
		assertTrue(boss.finished && !boss.bossTarget.active);
		assertTrue(game.score >= score + boss.core.score);
		assertEquals(3, game.player.state);
	}

	@Test
	public void b_saveAtStageClearThenNextStageCarriesOver() throws Exception {
		assertEquals(34, subState());
		int score = game.score;
		byte lives = game.player.lives;
		press(-6);
		waitState(3, 41);
		press(-7);
		waitState(-106, 41);
		press(-7);
		waitState(3, 33);
		assertEquals(1, ((Byte) get("stage")).intValue());
		assertEquals(score, game.score);
		assertEquals(lives, game.player.lives);
	}

	@Test
	public void c_continueRestoresTheSavedStage() throws Exception {
		int score = ((Integer) get("score")).intValue();
		changeState(2, 23);
		game.score = 0;
		game.menuIndex = 1;
		press(-6);
		waitState(3, 33);
		assertEquals(1, ((Byte) get("stage")).intValue());
		assertEquals(score, game.score);
		assertEquals(2, game.player.lives);
	}

	@Test
	public void d_newGameOverASaveAsksFirst() throws Exception {
		changeState(2, 23);
		game.menuIndex = 0;
		press(-6);
		assertEquals(31, subState());
		press(-7);
		assertEquals(23, subState());
	}
}
