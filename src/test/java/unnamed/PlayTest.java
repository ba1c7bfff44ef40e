/*
 * Plays the game after accepting the network prompt. The tests cover choosing a character, flying,
 * scoring and collecting drops, the bomb, the pause menu, pausing when the game is hidden, and the
 * player's list of homing missiles. All but the first test begin with newGame, which waits until
 * the player has control.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest extends GameHarness {

	@BeforeClass
	public static void acceptNetwork() throws Exception {
		toMenu(-6);
	}

	private static boolean paused() throws Exception {
		return ((Boolean) get("paused")).booleanValue();
	}

	@Test
	public void newGameCyclesCharactersThenPlays() throws Exception {
		changeState(2, 23);
		game.menuIndex = 0;
		press(-6);
		// Select on item 0 opens character choice (24), and each character brings its own stats,
		// checked here through playerStats.data[2].
		assertEquals(24, subState());
		press(-4);
		assertEquals(1, game.characterIndex);
		assertEquals(6, game.playerStats.data[2]);
		press(-3);
		press(-3);
		assertEquals(2, game.characterIndex);
		assertEquals(7, game.playerStats.data[2]);
		press(-6);
		assertEquals(29, subState());
		press(-6);
		waitState(3, 33);
		assertEquals(2, game.player.getPlayerId());
		assertEquals(game.playerStats.getMaxHp(), game.player.hp);
	}

	@Test
	public void playMovesOnHeldArrowsKillsEnemiesAndPicksUpDroppedItems() throws Exception {
		newGame();
		invincible();
		int bombs = game.player.bombs;
		long end = System.currentTimeMillis() + 60000;
		// With the player unhurt, the run goes on until something has been scored and a drop has
		// been picked up. A pickup shows as more bombs or a raised levels[2], and the wait lasts
		// 60 s at most.
		while ((game.score == 0 || game.player.bombs == bombs && game.player.levels[2] == 0)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		assertTrue(game.score > 0);
		assertTrue(game.player.bombs > bombs || game.player.levels[2] > 0);
		int x = game.player.getX();
		// Held for 100 ms, -3 moves the player to a smaller x. After the release the position
		// stays put.
		hold(-3, true);
		Thread.sleep(100);
		hold(-3, false);
		Thread.sleep(20);
		int stopped = game.player.getX();
		assertTrue(stopped < x);
		Thread.sleep(100);
		assertEquals(stopped, game.player.getX());
	}

	@Test
	public void bombOnKeyZeroClearsShotsAndHurtsEnemies() throws Exception {
		newGame();
		game.player.invincibleTime = 0;
		// A type 1 enemy is placed 20 left of and 30 above the player, and an enemy shot 50 to the
		// player's right; the shot is then found among enemyBullets by that x.
		Target enemy = game.enemies[game.enemies.length - 2];
		enemy.spawn(game.levelData.enemyTypes[1], (short) 0);
		enemy.body.position.set((short) (game.player.getX() - 20), (short) (game.player.getY() - 30));
		game.acquireEnemyShot(game.levelData.animations[3], (short) (game.player.getX() + 50),
				(short) game.player.getY(), (short) 1, new Axis((short) 0), new Axis((short) 0));
		Bullet shot = null;
		for (int i = 0; i < game.enemyBullets.length; i++) {
			if (game.enemyBullets[i].active && game.enemyBullets[i].position.x.get() == game.player.getX() + 50) {
				shot = game.enemyBullets[i];
			}
		}
		int bombs = game.player.bombs;
		// Key 48, the 0 key, spends one bomb, which must end both the shot and the enemy within 5
		// s.
		press(48);
		long end = System.currentTimeMillis() + 5000;
		while ((shot.active || enemy.active) && System.currentTimeMillis() < end) {
			Thread.sleep(1);
		}
		assertEquals(bombs - 1, game.player.bombs);
		assertFalse(shot.active);
		assertFalse(enemy.active);
	}

	@Test
	public void pauseResumesOpensHelpAndLeavesForUploadPrompt() throws Exception {
		newGame();
		press(-6);
		assertTrue(paused());
		press(-6);
		assertFalse(paused());
		// In the pause menu, two -2 presses and -5 open help (39), and -7 returns to the paused
		// play. Then -1 with -5 reaches the prompt (40) whose -6 leaves play for the upload prompt
		// and drops the player.
		press(-6);
		press(-2);
		press(-2);
		press(-5);
		assertEquals(39, subState());
		press(-7);
		assertEquals(33, subState());
		press(-1);
		press(-5);
		assertEquals(40, subState());
		press(-6);
		waitState(-106, 23);
		assertTrue(game.player == null);
	}

	@Test
	public void hidingClearsHeldKeysAndPausesPlay() throws Exception {
		newGame();
		// Called straight on this thread rather than through the event thread, so keys[3] is set
		// at once.
		game.keyPressed(-4);
		assertTrue(game.player.keys[3]);
		FlyMeMidlet.instance.pauseApp();
		assertFalse(game.player.keys[3]);
		assertTrue(paused());
		press(-6);
		assertFalse(paused());
		Display display = Display.getDisplay(FlyMeMidlet.instance);
		// Showing another screen hides the game, which then pauses itself; the loop waits up to 5
		// s for that.
		display.setCurrent(new Form("hidden"));
		long end = System.currentTimeMillis() + 5000;
		while (!paused() && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		assertTrue(paused());
		display.setCurrent(game);
	}

	@Test
	public void homingMissileThatEndsLeavesThePlayersList() throws Exception {
		newGame();
		invincible();
		Bullet missile = null;
		long end = System.currentTimeMillis() + 30000;
		while (missile == null && System.currentTimeMillis() < end) {
			// Spins with no sleep until a slot in the player's bullet list is filled.
			for (int i = 0; i < game.player.bullets.length; i++) {
				if (game.player.bullets[i] != null) {
					missile = game.player.bullets[i];
				}
			}
		}
		assertTrue(missile.homing && missile.friendly);
		while (missile.active && System.currentTimeMillis() < end) {
			Thread.sleep(1);
		}
		assertFalse(missile.active);
		// Pausing stops the list from changing, and the 50 ms lets the pause take hold before the
		// slots are counted.
		press(-6);
		Thread.sleep(50);
		// Paused: the list holds only missiles in flight, and bulletCount counts them.
		int inList = 0;
		for (int i = 0; i < game.player.bullets.length; i++) {
			if (game.player.bullets[i] != null) {
				assertTrue(game.player.bullets[i].active && game.player.bullets[i].homing);
				inList++;
			}
		}
		assertEquals(inList, game.player.bulletCount);
	}
}
