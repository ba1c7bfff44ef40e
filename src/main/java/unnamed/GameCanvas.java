/*
 * Runs a vertical shooter on a 240 by 320 MIDP canvas. One thread loop in run advances the current
 * screen, repaints synchronously and then spins until the frame delay has passed, while key and
 * pointer callbacks change the same fields. mainState picks the screen family (logo animation,
 * menus, gameplay, the loading transition, and the network and score-upload screens) and subState
 * picks the page within it; paint and the input handlers both dispatch on that pair. Screen
 * changes go through changeStateWithLoading, which parks the request and sets mainState to 4 so
 * the next loop pass runs applyStateChange to release the old screen's resources and load the new
 * one. During play, tickGame spawns waves from the stage data, moves pooled bullets, enemies,
 * pickups and particles, and turns collisions into score, damage and pickups; the boss phase takes
 * over once stateTimer reaches the stage's boss time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	// 兑换所需积分
	public static final int[] upgradeCosts = { 10000, 10000, 20000, 20000, 50000, 20000, 1 };
	/**
	 * Set by the constructor so other classes can reach the single canvas.
	 */
	public static GameCanvas instance = null;
	/**
	 * When set, drawGame overlays the page dialogs[dialogStage][dialogLine] and updateGame stops
	 * the boss update and tickGame; dialogLine is the index of that page.
	 */
	public boolean dialogActive = false;
	public byte dialogLine = 0;

	/**
	 * mainState selects the screen family that run, paint and keyPressed dispatch on, and subState
	 * the page within it. Both start at -1 so the first transition releases nothing.
	 */
	private byte mainState = -1;
	private byte subState = -1;
	/**
	 * The four pending fields hold a requested transition between changeStateWithLoading and
	 * applyStateChange; -1 in both pendingState and pendingSub means nothing is waiting.
	 */
	private byte pendingPrevState = -1;
	private byte pendingPrevSub = -1;
	private byte pendingState = -1;
	private byte pendingSub = -1;

	/**
	 * Cleared by quit and exitGame; run then leaves its loop and destroys the MIDlet.
	 */
	private boolean running = true;
	/**
	 * While paused, updateGame freezes stateTimer and gameplay, resets the idle clock and stops
	 * sound effects, and key and touch input drive the pause menu instead of the ship.
	 */
	private boolean paused = false;
	/**
	 * Stage index 0 to 4. Indexes 0 to 3 load /c1.b to /c4.b through loadStageData; 4 is the bonus
	 * stage, which loadBonusStage builds from a chain of boss segments.
	 */
	private byte stage = 0;
	public static byte sharedState = 0;
	/**
	 * Boss layout read from a .b resource; level is the Level built from it, which checkBossHits
	 * damages and drawGame paints in subState 35.
	 */
	public LevelLoader bossLayout = null;
	public Level level = null;
	private Image background = null;
	/**
	 * Vertical scroll of the background in pixels, kept between 0 and the image height by
	 * tickGame.
	 */
	private int bgOffset = 0;
	/**
	 * Incremented once per run loop pass and masked to 0..32767; blinking and periodic effects
	 * test its low bits or a modulus.
	 */
	public short frameCounter = 0;
	public LevelData levelData = null;
	/**
	 * Offset of the next 8-byte wave record in levelData.waves, walked backwards and negative once
	 * no waves remain. waveTime is the stateTimer frame at which that record fires.
	 */
	public short waveIndex = 0;
	public long waveTime = 0L;
	/**
	 * Character slot 0 to 2. It picks the stats read from /g.b and is stored in the save record.
	 */
	public byte characterIndex = 0;
	public Player2 player = null;
	public PlayerStats playerStats = new PlayerStats();
	/**
	 * Fixed pools allocated per stage and reused by scanning for an inactive or finished entry, so
	 * the array sizes cap how many objects exist at once. spawnBoss always uses the last enemies
	 * slot, and updateEnemies and drawEnemies leave that slot to the boss code.
	 */
	public Target[] enemies = null;
	public Bullet[] enemyBullets = null;
	public Bullet[] playerBullets = null;
	public Particle[] particles = null;
	/**
	 * Rebuilt every frame by updateEnemies from the active entries of enemies, in slot order;
	 * activeEnemyCount is its fill level.
	 */
	public Target[] activeEnemies = null;
	public short activeEnemyCount = 0;
	/**
	 * Slot table that the drawing code reads by fixed index: during play 0 is the HUD health bar,
	 * 4 and 5 the empty and full health balls, 21 the portrait and 22 the life icon. Each slot
	 * points into imageCache.
	 */
	public Image[] images = new Image[100];
	/**
	 * Path-keyed cache filled by loadImage. imageCount entries are valid, and up to 100 distinct
	 * paths fit between calls to clearImageCache.
	 */
	public Image[] imageCache = new Image[100];
	public String[] imagePaths = new String[100];
	public byte imageCount = 0;
	/**
	 * Five pooled effects: dropped pickups, which checkPlayerHits collects, and the player's
	 * explosion effect.
	 */
	public Effect[] effects = new Effect[5];
	public NumberFont smallNumberFont = null;
	public NumberFont bigNumberFont = null;
	/**
	 * Lives and fire level carried through the save record. saveGame writes them, and the stage
	 * load in subState 30 puts them back on the player after a continue.
	 */
	public byte savedLife = 3;
	public byte savedFire = 1;
	public int score = 0;
	/**
	 * Shared generator. run seeds it with 0, so the sequence drawn from it repeats on every
	 * launch.
	 */
	public static Random random = new Random();
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Scratch rectangles as {x, y, width, height}, refilled by each caller before use: collision
	 * checks put bounds in them and the pointer handlers put tap zones.
	 */
	public static int[] rectA = new int[4];
	public static int[] rectB = new int[4];
	public static int[] rectC = new int[4];
	public static int[] rectD = new int[4];
	public static int[] rectE = new int[4];
	/**
	 * Countdown in frames with several uses: the wait after a boss ends or the player runs out of
	 * lives, the shop message display and input lock, and the hold after the intro video.
	 */
	public short timer = 0;
	public VideoSprite vid = null;
	/**
	 * Selected item on whichever menu is showing: main menu 0..7, survival menu 0..1, level select
	 * 0..4, shop 0..3.
	 */
	public byte menuIndex = 0;
	/**
	 * -1 or 1 while left or right is held on the main menu, which swaps the arrow image to its
	 * pressed look; reset to 0 when the selection moves.
	 */
	public byte direction = 0;
	/**
	 * Target frame length in ms for run's wait: 142 at start, 284 during the intro video, 50 on
	 * the menus.
	 */
	private long frameDelay;
	/**
	 * Pause menu selection: 0 resume, 1 back to menu, 2 help, and 3 sound toggle, which only the
	 * touch handler reaches.
	 */
	public byte pauseIndex = 0;
	/**
	 * Frames since the stage was loaded, counting only unpaused frames; waves, the boss start and
	 * the stage banner are timed against it.
	 */
	public int stateTimer = 0;
	public boolean bonusStageOn = false;
	public String message;
	/**
	 * When set, the next releaseGame also drops the player, so the following stage load builds a
	 * fresh one instead of carrying lives and upgrades over.
	 */
	public boolean pendingReset = false;
	public static boolean soundOn = true;
	public Player[] sounds = new Player[7];
	public Player bgm = null;
	private boolean loading = false;
	public String[] creditsLines = null;
	public String[] endingLines = null;
	public String[] upgradeLines = null;
	/**
	 * Help page count and the current page; with menuCount 1, the clamp and wrap keep menuCursor
	 * at 0.
	 */
	public short menuCount = 1;
	public short menuCursor = 0;
	/**
	 * Whether the next stage load zeroes score. New games and restarts set it; moving on to the
	 * next stage clears it.
	 */
	private boolean resetScore = true;
	/**
	 * Index into dialogs for the current stage. In the bonus stage it also counts the boss
	 * segments finished so far, 0 to 4.
	 */
	private byte dialogStage = 0;
	/**
	 * applySound ignores soundOn changes until this is set by the sound prompt.
	 */
	private boolean soundPromptShown = false;
	public Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Last released key code. keyReleased writes it, and drawAbout consumes a -6 by overwriting it
	 * with 999.
	 */
	public static int lastKey;
	/**
	 * Set when the player answered no on the first network prompt. The upload screen then asks to
	 * connect before uploading while no connection exists.
	 */
	private static boolean networkDeclined = false;
	/**
	 * Which online page opens once the connect prompt succeeds: the game circle when set, the
	 * recommended page when clear.
	 */
	private boolean connectAfterConsent = false;
	/**
	 * Upload screen step: 0 asks whether to submit, 1 shows the upload status, 2 asks to connect,
	 * 3 waits for the connection.
	 */
	private int uploadStep = 0;
	public Scene mainMenu = null;
	public Scene levelSelect = null;
	public Scene playerSelect = null;
	/**
	 * Set when Continue found a save. subState 30 then reads the record again after building the
	 * stage, and clears the flag.
	 */
	public boolean hasSave;
	// 关于页面
	public String[] aboutLines = { "关于", "示例软件工作室", "为雷电之怒!反", "恐战役游戏的软",
			"件著作权人。示", "例软件工作室授", "权样例发行工作", "室在中国大陆从", "事本游戏的商",
			"业运营。样例", "发行工作室授", "权演示运营商", "在中国大陆从", "事本游戏的商",
			"业运营。样例", "发行工作室同", "时负责处理本", "游戏运营的相", "关客户服务及",
			"技术支持。样", "例发行工作室", "客服电话：", "000-00000000", "客服邮箱：",
			"support@studio.example" };
	public int aboutPage = 0;
	/**
	 * Banner text indexed by stage, shown for the first 60 frames of a stage.
	 */
	public String[] stageNames = { "第一关", "第二关", "第三关", "第四关", "特别关" };
	/**
	 * Row of the ranking table being edited, or -1; nameCharIndex is the letter under the cursor,
	 * 0 to 2.
	 */
	public byte rankEditIndex = -1;
	public byte nameCharIndex = -1;
	public boolean nameEntering = false;
	public char[] nameChars = new char[3];
	public boolean nameDone = true;
	/**
	 * subState that the help page and the ranking return to on -7.
	 */
	public int returnSub = 0;
	/**
	 * Switches the main menu to a two-item mode list in place of the normal eight items.
	 */
	public boolean survivalMode = false;
	public Image[] pageImages = new Image[5];
	private String[] mainMenuItems = { "开始游戏", "继续游戏", "游戏圈圈", "精品推荐", "更多游戏",
			"游戏帮助", "游戏关于", "退出游戏" };
	/**
	 * Current y of the top line for both the ending scroll and the intro credits, decreased by 4
	 * per paint.
	 */
	public short scrollY = 320;
	public boolean startedOnce = true;
	/**
	 * Cleared while the bonus-stage loader thread builds the next segment and set by that thread
	 * at the end; volatile so the game loop sees the change.
	 */
	public volatile boolean loadDone = true;
	/**
	 * Decides where the upload screen leads: the next stage when set (after a stage clear), the
	 * main menu when clear.
	 */
	public boolean advanceAfterUpload = false;
	/**
	 * Visibility seen on the previous loop pass; a change from shown to hidden triggers onHide.
	 */
	public boolean wasShown = false;
	public boolean bonusStageLoaded = false;
	// 对话框初始化
	public String[][][] dialogs = {
			{ { "总部：呼叫呼叫。" }, { "我方：请说！" },
					{ "总部：这是被", "寄生的地球方", "面移动要塞，" },
					{ "攻击力强大，", "外壳脱落之后", "才是真正强大" }, { "的敌人！" } },
			{ { "总部：请进行", "机体记录。" }, { "我方：准备完", "毕。" },
					{ "总部：原为赤", "道环自动防御", "主系统攻击形" },
					{ "态，由于感染", "病毒，因此也", "将对你进行攻" }, { "击！" } },
			{ { "总部：这是前", "哨战重火力战", "舰，被侵占后" },
					{ "机械和生物相", "融合，破坏力", "无法估计！" },
					{ "我方：誓死完", "成任务！" } },
			{ { "总部：这是相", "当于游离星的", "母系女王蜂，" },
					{ "消灭它，成为", "全人类的英雄", "吧！" }, { "我方：是！" } },
			{ { "遭遇战开始！" } } };
	/**
	 * Armour count bought through shop item 6, capped at 3.
	 */
	public int armorCount = 0;
	/**
	 * Idle clock state used by checkIdleTimeout: accumulated ms in idleElapsed, and the timestamps
	 * of this call and the previous one.
	 */
	public static int idleTicks = 0;
	public long idleElapsed = 0L;
	public long idleNow = 0L;
	public long idleLast = 0L;
	public static boolean idleWarning = false;
	/**
	 * Minimum ms between logo frames, and the hold time of every logo timeline row except the
	 * first and last.
	 */
	public static int frameInterval = 40;
	public long lastFrameTime = 0L;

	// logo数据
	public Image logoSplit1 = null;
	public Image logoSplit2 = null;
	public Image logoBg = null;
	public Image[] logoFrames;
	public static int logoFrame = 0;
	/**
	 * Base x of the three logo slots. drawLogo adds 92 - logoShake, so slot 1 at 88 lands at 88 +
	 * 92 - 60 = 120, the screen centre, and slots 0 and 2 land at 67 and 172.
	 */
	public int[] logoX = { 35, 88, 140 };
	/**
	 * Vertical offsets that the timeline rows use to slide logo frames in; drawLogo adds each to y
	 * 100.
	 */
	public int[] logoOffsets = { 16, 14, 5, 1, -3, -2, 2 };
	public int[] logoTypes;
	/**
	 * Rows of the logo animation that run steps through one per loop pass; each row is built in
	 * the constructor.
	 */
	public int[][] logoTimeline;
	/**
	 * Constant shift subtracted from every logo x, pulling the 92 px offset back to a net 32 px.
	 */
	private static int logoShake = 60;

	/**
	 * Starts the background track only when sound is on. Any exception, including one from a null
	 * bgm, is swallowed so sound cannot stop the game.
	 */
	private void playBgm() {
		if (soundOn) {
			try {
				bgm.start();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Stops the background track, ignoring any exception.
	 */
	private void stopBgm() {
		try {
			bgm.stop();
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing until the sound prompt has been shown, then starts or stops the background
	 * track to match soundOn.
	 */
	private void applySound() {
		if (!soundPromptShown)
			return;
		if (!soundOn) {
			stopBgm();
		} else {
			playBgm();
		}
	}

	/**
	 * Drops the cached images and resets the count. imagePaths entries stay but are overwritten as
	 * new paths load, and the images slot table is left alone.
	 */
	private void clearImageCache() {
		for (int i = 0; i < imageCount; i++) {
			imageCache[i] = null;
		}
		imageCount = 0;
		System.gc();
	}

	/**
	 * Returns the cached image for path, loading and caching it on first use; on IOException it
	 * returns null and caches nothing. Example: a second call with /num.png finds the path at its
	 * idx and returns the same Image without decoding it again.
	 */
	public final Image loadImage(String path) {
		try {
			int idx = 0;
			for (idx = 0; idx < imageCount; idx++) {
				if (imagePaths[idx].equals(path)) {
					break;
				}
			}

			// The scan ran past the last entry, so the path is new and takes the next free entry.
			if (idx >= imageCount) {
				idx = imageCount;
				imageCache[imageCount] = Image.createImage(path);
				imagePaths[imageCount] = path;
				imageCount++;
			}

			return imageCache[idx];
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Builds the logo timeline, queues the first transition to the splash screen and switches to
	 * full screen. The transition only takes effect once run starts its loop.
	 */
	public GameCanvas() {
		this.logoTypes = new int[] { 18, 15, -2, 0 };
		// Each row is one logo frame: three (type, value) pairs for the three slots, then the
		// row's hold time in ms at index 6. Type -1 hides a slot, type 5 draws a split piece
		// chosen by value, and any other type draws logoFrames[type] moved down by value.
		int[][] timeline = new int[34][];
		int[] o = this.logoOffsets;
		int[] t = this.logoTypes;
		int step = frameInterval;
		// The first row holds for 500 ms and the last for 1000 ms; every other row lasts
		// frameInterval.
		timeline[0] = new int[] { 2, o[6], 0, o[6], 1, o[6], 500 };
		timeline[1] = new int[] { 2, o[2], 0, o[2], 1, o[2], step };
		timeline[2] = new int[] { 2, o[1], 0, o[1], 1, o[1], step };
		timeline[3] = new int[] { 2, o[0], 0, o[0], 1, o[0], step, 2 };
		timeline[4] = new int[] { -1, t[0], -1, t[0], -1, t[0], step };
		timeline[5] = new int[] { -1, t[0], 5, t[0], -1, t[0], step };
		timeline[6] = new int[] { -1, t[0], 5, t[1], -1, t[0], step };
		timeline[7] = new int[] { -1, t[0], 5, t[2], -1, t[0], step };
		timeline[8] = new int[] { -1, t[0], 5, t[3], -1, t[0], step };
		timeline[9] = new int[] { -1, t[0], 5, t[0], -1, t[0], step };
		timeline[10] = new int[] { -1, t[0], 5, t[1], 5, t[0], step, 1 };
		timeline[11] = new int[] { -1, t[0], 5, t[2], 5, t[1], step };
		timeline[12] = new int[] { 5, t[0], 5, t[3], 5, t[2], step };
		timeline[13] = new int[] { 5, t[1], 5, t[0], 5, t[3], step };
		timeline[14] = new int[] { 5, t[2], 5, t[1], 5, t[0], step };
		timeline[15] = new int[] { 5, t[3], 5, t[2], 5, t[1], step };
		timeline[16] = new int[] { 5, t[0], 5, t[3], 5, t[2], step };
		timeline[17] = new int[] { 5, t[1], 5, t[0], 5, t[3], step };
		timeline[18] = new int[] { 5, t[2], 2, o[0], 5, t[0], step };
		timeline[19] = new int[] { 5, t[3], 2, o[1], 5, t[1], step };
		timeline[20] = new int[] { 5, t[0], 2, o[2], 5, t[2], step };
		timeline[21] = new int[] { 5, t[1], 2, o[3], 5, t[3], step };
		timeline[22] = new int[] { 5, t[2], 2, o[4], 5, t[0], step };
		timeline[23] = new int[] { 5, t[3], 2, o[5], 5, t[1], step };
		timeline[24] = new int[] { 3, o[0], 2, o[6], 5, t[2], step };
		timeline[25] = new int[] { 3, o[1], 2, o[6], 5, t[3], step };
		timeline[26] = new int[] { 3, o[2], 2, o[6], 5, t[0], step };
		timeline[27] = new int[] { 3, o[3], 2, o[6], 5, t[1], step };
		timeline[28] = new int[] { 3, o[4], 2, o[6], 5, t[2], step };
		timeline[29] = new int[] { 3, o[5], 2, o[6], 5, t[3], step };
		timeline[30] = new int[] { 4, o[0], 2, o[6], 3, o[6], step };
		timeline[31] = new int[] { 4, o[1], 2, o[6], 3, o[6], step };
		timeline[32] = new int[] { 4, o[2], 2, o[6], 3, o[6], step };
		timeline[33] = new int[] { 4, o[6], 2, o[6], 3, o[6], 1000 };
		this.logoTimeline = timeline;
		// Both at -1 so applyStateChange sees no previous screen and releases nothing.
		this.mainState = -1;
		this.subState = -1;
		// mainState becomes 4; the run loop then loads the splash image and enters mainState 1,
		// subState 10.
		changeState(1, 10);
		setFullScreenMode(true);
		LicenseHelper.init();
		instance = this;
	}

	/**
	 * Full-screen yes/no question on black, wrapped to 200 px and centred from y 106. The labels
	 * sit in the bottom corners, which pointerPressed maps to keys -6 and -7.
	 */
	private void drawNetworkPrompt(Graphics g) {
		String[] c = wrapText("需要联网才能使用互动功能,是否立即联网?", 200, 0, smallFont);
		g.setFont(smallFont);
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xffffff);
		for (int i = 0; i < c.length; i++) {
			// (240 - width) >> 1 centres each line; a 100 px line starts at x 70.
			g.drawString(c[i], (240 - smallFont.stringWidth(c[i])) >> 1, 106
					+ i * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		g.drawString("是", 0, 320 - smallFont.getHeight(), Graphics.TOP
				| Graphics.LEFT);
		g.drawString("否", 240 - smallFont.stringWidth("否"), 320
				- smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Same layout as drawNetworkPrompt, shown for mainState -94 before an online page is opened.
	 */
	private void drawConnectPrompt(Graphics g) {
		String[] c = wrapText("需要联网才能使用互动功能,是否立即联网?", 200, 0, smallFont);
		g.setFont(smallFont);
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xffffff);
		for (int i = 0; i < c.length; i++) {
			g.drawString(c[i], (240 - smallFont.stringWidth(c[i])) >> 1, 106
					+ i * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		g.drawString("是", 0, 320 - smallFont.getHeight(), Graphics.TOP
				| Graphics.LEFT);
		g.drawString("否", 240 - smallFont.stringWidth("否"), 320
				- smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Polls the connection on every repaint. Once connected it returns to the menu at subState 28
	 * and opens the page chosen by connectAfterConsent; until then it calls
	 * LicenseHelper.checkConnection again.
	 */
	private void drawConnecting(Graphics g) {
		// 黑色背景
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		// 白色文字
		g.setColor(0xffffff);
		g.setFont(smallFont);
		g.drawString("正在联网...", (240 - smallFont.stringWidth("正在联网...")) >> 1,
				160, Graphics.TOP | Graphics.LEFT);
		if (Checker.isConnected()) {
			changeState(2, 28);
			if (connectAfterConsent) {
				LicenseHelper.openGameCircle(FlyMeMidlet.instance);
				return;
			}
			LicenseHelper.openRecommended(FlyMeMidlet.instance);
			return;
		}
		LicenseHelper.checkConnection();
	}

	/**
	 * Paints the score upload flow for the current uploadStep; keyPressed under mainState -106
	 * moves between the steps.
	 */
	private void drawUpload(Graphics g) {
		clearScreen(g, 0x000000);
		g.setColor(0xffffff);
		switch (uploadStep) {
		case 0: // 询问是否提交成绩
			if (advanceAfterUpload) {
				String[] c2 = wrapText("您当前积分为" + score
						+ "\n是否提交成绩?\n选择 是 提交成绩\n选择 否 进入下一关", 220, 0, smallFont);
				for (int i = 0; i < c2.length; i++) {
					// Shift binds more loosely than subtraction, so the block is centred as (320 -
					// lines * height) >> 1; four 16 px lines start at y 128, 144, 160 and 176.
					g.drawString(c2[i], 10,
							(320 - c2.length * smallFont.getHeight() >> 1)
									+ i * smallFont.getHeight(), Graphics.TOP
									| Graphics.LEFT);
				}
			} else {
				String[] c2 = wrapText("您当前积分为" + score
						+ "\n是否提交成绩?\n选择 是 提交成绩\n选择 否 返回主菜单", 220, 0, smallFont);
				for (int i = 0; i < c2.length; i++) {
					g.drawString(c2[i], 10,
							(320 - c2.length * smallFont.getHeight() >> 1)
									+ i * smallFont.getHeight(), Graphics.TOP
									| Graphics.LEFT);
				}
			}
			g.drawString("是", 0, 320 - smallFont.getHeight(), Graphics.TOP
					| Graphics.LEFT);
			g.drawString("否", 240 - smallFont.stringWidth("否"), 320
					- smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
			// Holds uploadStep and the upload status at 0 on every repaint while the question is
			// on screen.
			uploadStep = 0;
			LicenseHelper.uploadState = 0;
			return;
		case 1: // 上传成绩
			// LicenseHelper.uploadState selects the status shown: 1 success, 2 failure with retry,
			// 3 in progress; any other value leaves the screen blank.
			switch (LicenseHelper.uploadState) {
			case 1: // 上传成功
				g.setColor(0xffffff);
				g.drawString("上传成功", (240 - smallFont.stringWidth("上传成功")) >> 1,
						106, Graphics.TOP | Graphics.LEFT);
				g.drawString("确认", 0, 320 - smallFont.getHeight(),
						Graphics.TOP | Graphics.LEFT);
				return;
			case 2: // 上传失败
				g.drawString("上传失败", (240 - smallFont.stringWidth("上传失败")) >> 1,
						106, Graphics.TOP | Graphics.LEFT);
				g.drawString("重试", 0, 320 - smallFont.getHeight(),
						Graphics.TOP | Graphics.LEFT);
				g.drawString("返回", 240 - smallFont.stringWidth("返回"), 320
						- smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				return;
			case 3: // 上传中
				g.drawString("上传中...",
						(240 - smallFont.stringWidth("上传中...")) >> 1, 160,
						Graphics.TOP | Graphics.LEFT);
				break;
			default:
				break;
			}
			return;
		case 2: { // 联网请求
			String[] c2 = wrapText("需要联网才能使用互动功能,是否立即联网?", 200, 0, smallFont);
			g.setFont(smallFont);
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			for (int i = 0; i < c2.length; i++) {
				g.drawString(c2[i], (240 - smallFont.stringWidth(c2[i])) >> 1,
						106 + i * smallFont.getHeight(), Graphics.TOP
								| Graphics.LEFT);
			}
			g.drawString("是", 0, 320 - smallFont.getHeight(), Graphics.TOP
					| Graphics.LEFT);
			g.drawString("否", 240 - smallFont.stringWidth("否"), 320
					- smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
			return;
		}
		case 3: // 正在联网
			g.drawString("正在联网...",
					(240 - smallFont.stringWidth("正在联网...")) >> 1, 160,
					Graphics.TOP | Graphics.LEFT);
			// Leaves the connecting step once a connection exists, returning to the question.
			if (Checker.isConnected()) {
				uploadStep = 0;
			}
			break;
		default:
			break;
		}
	}

	private static void clearScreen(Graphics g, int color) {
		g.setClip(0, 0, 240, 320);
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	/**
	 * Dispatches on mainState. mainState 4 draws the loading text only when the pending transition
	 * asked for it.
	 */
	public final void paint(Graphics g) {
		System.out.println("mState===========" + this.mainState
				+ "mSubState-------" + this.subState);
		switch (this.mainState) {
		case -110:
			drawNetworkPrompt(g);
			return;
		case -106:
			drawUpload(g);
			return;
		case -96:
			drawConnecting(g);
			return;
		case -94:
			drawConnectPrompt(g);
			return;
		case 1:
			drawSplash(g);
			return;
		case 2:
			paintMenu(g);
			return;
		case 3:
			paintGame(g);
			return;
		case 4:
			drawLoading(g);
			return;
		case 5: // logo
			drawLogo(g);
			break;
		default:
			break;
		}
	}

	/**
	 * Restarts the first finished particle with sprite sheet type at (x, y); when all 30 are busy
	 * the request is dropped.
	 */
	public final void spawnParticle(byte type, short x, short y) {
		SpriteSheet sprites = this.levelData.spriteSheets[type];
		for (int i = 0; i < this.particles.length; i++) {
			Particle p = this.particles[i];
			if (p.finished) {
				p.setSprite(sprites);
				p.x = x;
				p.y = y;
				return;
			}
		}
	}

	/**
	 * Adds the boss core's score and starts the 60-frame timer that updateGame counts down once
	 * the boss is finished.
	 */
	public final void addBossScore() {
		this.timer = 60;
		this.score += this.level.core.score;
	}

	/**
	 * Leaves an explosion of the enemy's particle type at its position, adds its score value, and
	 * may drop a pickup.
	 */
	public final void onEnemyKilled(Target enemy) {
		spawnParticle(enemy.type.data[2], (short) enemy.body.position.x.get(),
				(short) enemy.body.position.y.get());
		this.score += enemy.type.data[23];
		if (enemy.dropsItem) {
			// Drop type 0 when the low byte of the roll is below 85, about one time in three,
			// otherwise type 1; a low byte of 84 gives 0 and 85 gives 1.
			int dropType = (random.nextInt() & 0xff) < 85 ? 0 : 1;
			acquireEffect((short) enemy.body.position.x.get(),
					(short) enemy.body.position.y.get(), (byte) dropType);
		}
	}

	public final void resetTimer() {
		this.timer = 60;
	}

	/**
	 * Four explosion particles at the corners of a 20 px square around the player, a type 1 effect
	 * on the player, and the 60-frame timer that checkGameOver counts down.
	 */
	public final void spawnPlayerExplosion() {
		this.timer = 60;
		spawnParticle((byte) 2, (short) (player.posX.get() - 10),
				(short) (player.posY.get() - 10));
		spawnParticle((byte) 2, (short) (player.posX.get() + 10),
				(short) (player.posY.get() - 10));
		spawnParticle((byte) 2, (short) (player.posX.get() - 10),
				(short) (player.posY.get() + 10));
		spawnParticle((byte) 2, (short) (player.posX.get() + 10),
				(short) (player.posY.get() + 10));
		// acquireEffect has already started the effect at (0, 0); it is moved onto the player and
		// started again.
		Effect effect = acquireEffect((short) 0, (short) 0, (short) 1);
		if (effect != null) {
			effect.setPosition(player.getX(), player.getY());
			effect.start();
		}
	}

	/**
	 * Activates the first free player bullet, or returns null when all 128 are in use.
	 */
	public final Bullet acquireShot(Animation anim, short x, short y,
			short damage, Axis vx, Axis vy) {
		// Target and homing are reset, so a reused slot fires as a non-homing shot with no target.
		for (int i = 0; i < this.playerBullets.length; i++) {
			Bullet shot;
			if (!(shot = this.playerBullets[i]).active) {
				shot.active = true;
				shot.target = null;
				shot.damage = damage;
				shot.position.set(x, y);
				shot.velocity.setAxes(vx, vy);
				shot.anim = anim;
				shot.homing = false;
				shot.friendly = true;
				return shot;
			}
		}
		return null;
	}

	/**
	 * Activates the first inactive enemy bullet with the given animation, damage, start point and
	 * velocity. homing is cleared only when the animation's data[9] is 1. When all 256 are active
	 * the shot is dropped.
	 */
	public final void acquireEnemyShot(Animation anim, short x, short y,
			short damage, Axis vx, Axis vy) {
		for (int i = 0; i < enemyBullets.length; i++) {
			Bullet shot;
			if ((shot = enemyBullets[i]).active) {
				continue;
			}
			shot.active = true;
			shot.target = null;
			shot.damage = damage;
			shot.position.set(x, y);
			shot.velocity.setAxes(vx, vy);
			shot.anim = anim;
			shot.friendly = false;
			if (shot.anim.data[9] == 1) {
				shot.friendly = false;
				shot.homing = false;
				return;
			}
			break;
		}
	}

	/**
	 * Starts the first finished effect of the five at (x, y), using images 7 and 8 for type 0 and
	 * images 9 and 10 otherwise; returns null when all five are running.
	 */
	private Effect acquireEffect(short x, short y, short type) {
		Effect effect = null;
		for (int j = 0; j < this.effects.length; j++) {
			if (this.effects[j].finished) {
				this.effects[j].init(x, y, (byte) type,
						type == 0 ? this.images[7] : this.images[9],
						type == 0 ? this.images[8] : this.images[10]);
				(effect = this.effects[j]).start();
				break;
			}
		}
		return effect;
	}

	/**
	 * Overlap test for {x, y, w, h} rectangles with strict edges. {0,0,10,10} and {10,0,5,5} only
	 * touch, since 0 + 10 > 10 is false, so they do not overlap.
	 */
	public static boolean rectsOverlap(int[] r1, int[] r2) {
		return r1[0] < r2[0] + r2[2] && r1[0] + r1[2] > r2[0]
				&& r1[1] < r2[1] + r2[3] && r1[1] + r1[3] > r2[1];
	}

	/**
	 * Spends score on the item at menuIndex, at cost upgradeCosts[menuIndex]. Score is deducted only
	 * on success, and message explains any refusal. timer 20 shows the message and blocks keys for
	 * about 20 frames.
	 */
	private void buyUpgrade() {
		this.timer = 20;
		int cost = upgradeCosts[menuIndex];
		switch (menuIndex) {
		case 0: // 提升血量上限
			// The health level tops out at 7; the info panel shows it minus one.
			if (player.getHealthLevel() < 7 && score >= cost) {
				player.setHealthLevel(player.getHealthLevel() + 1);
				message = "兑换成功！";
				score -= cost;
			} else {
				if (player.getHealthLevel() >= 7)
					message = "无法兑换，已到最大值";
				else if (score < cost)
					message = "无法兑换，积分不足。";
			}
			break;
		case 1: // 提升炸弹上限
			int maxBombs = player.getMaxBombs();
			// Refused at 9 bombs or when score is short; the message names the first reason that
			// applies.
			if (maxBombs < 9 && score >= cost) {
				message = "兑换成功！";
				score -= cost;
				byte weaponIdx = player.levels[4];
				// The raised bomb cap is recorded in stats entry 37 plus the weapon index from
				// levels[4]. The cap tops out at 9.
				playerStats.data[37 + weaponIdx]++;
			} else {
				if (maxBombs >= 9)
					message = "无法兑换，已到最大值";
				else if (score < cost)
					message = "无法兑换，积分不足。";
			}
			break;
		case 2: // 提升生命上限
			// Lives may rise to 6, as lives + 1 must stay below 7; the info panel shows lives + 1.
			if (player.lives + 1 < 7 && score >= cost) {
				player.lives++;
				message = "兑换成功！";
				score -= cost;
			} else {
				if (player.lives + 1 >= 7)
					message = "无法兑换，已到最大值。";
				else if (score < cost)
					message = "无法兑换，积分不足。";
			}
			break;
		case 3: // 提升火力等级
			// Two purchases take the fire level from 0 to its cap of 2.
			if (player.levels[2] < 2 && score >= cost) {
				player.levels[2]++;
				// levels[2] is the fire level, 0 to 2, and the screen shows it plus one.
				player.levels[3] = 1;
				message = "兑换成功！";
				score -= cost;
			} else {
				if (player.levels[2] >= 2)
					message = "无法兑换，已到最大值";
				else if (score < cost)
					message = "无法兑换，积分不足。";
			}
			break;
		case 4: // 奖励关
			// Refused while bonusStageOn is already set.
			if (!bonusStageOn && score >= cost) {
				bonusStageOn = true;
				message = "兑换成功！";
				score -= cost;
			} else {
				if (bonusStageOn)
					message = "无法兑换，已经启动了。";
				else if (score < cost)
					message = "无法兑换，积分不足。";
			}
			break;
		case 5: // 启动超级变身
			// Uses the same cap of 7 on the health level as item 0.
			if (player.getHealthLevel() < 7 && score >= cost) {
				player.setHealthLevel(player.getHealthLevel() + 1);
				message = "兑换成功！";
				score -= cost;
			} else {
				if (player.getHealthLevel() >= 7)
					message = "无法兑换，已到最大值。";
				else if (score < cost)
					message = "无法兑换，积分不足。";
			}
			break;
		case 6:
			// armorCount caps at 3, and upgradeCosts[6] makes each one cost 1.
			if (armorCount < 3 && score >= cost) {
				armorCount++;
				message = "兑换成功！";
				score -= cost;
			} else if (armorCount >= 3) {
				message = "无法兑换，已到最大值。";
			} else if (score < cost) {
				message = "无法兑换，积分不足。";
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Spawns the boss from enemy type 0 in the last enemies slot, at the boss body's position, and
	 * links it as level.bossTarget. dropsItem is false, so onEnemyKilled gives no drop for it.
	 */
	private void spawnBoss() {
		Target boss = enemies[enemies.length - 1];
		boss.spawn(this.levelData.enemyTypes[0], (short) -2);
		boss.body.position.copyFrom(this.level.body.position);
		boss.dropsItem = false;
		this.level.bossTarget = boss;
	}

	/**
	 * Spawns count enemies in a line, each stepX and stepY further on than the previous one.
	 * Example: count 3, start (40, -20) and step (30, 0) give enemies at x 40, 70 and 100; an
	 * enemy that finds no free slot is skipped.
	 */
	private void spawnWave(short type, short count, short stepX, short stepY,
			short speed, short startX, short startY, boolean dropsItem) {
		short x = startX;
		short y = startY;
		for (int j = 0; j < count; j++) {
			spawnEnemy(type, x, y, speed, dropsItem);
			x += stepX;
			y += stepY;
		}
	}

	/**
	 * Spawns into the first inactive slot and returns it, or returns null when all slots are busy.
	 */
	private Target spawnEnemy(short type, short x, short y, short speed, boolean dropsItem) {
		for (int j = 0; j < enemies.length; j++) {
			Target enemy;
			if (!(enemy = enemies[j]).active) {
				enemy.spawn(this.levelData.enemyTypes[type], speed);
				enemy.body.position.set(x, y);
				enemy.dropsItem = dropsItem;
				return enemy;
			}
		}
		return null;
	}

	/**
	 * rectA holds the enemy's bounds for the whole call. The enemy.active test stops later bullets
	 * from hitting an enemy that an earlier bullet destroyed in the same call.
	 */
	private void checkEnemyHits(Target enemy) {
		enemy.getBounds(rectA);
		for (int j = 0; j < playerBullets.length; j++) {
			Bullet bullet;
			if ((bullet = playerBullets[j]).active && enemy.active) {
				bullet.getBounds(rectB);
				if (rectsOverlap(rectA, rectB)) {
					enemy.damage(bullet.damage);
					bullet.destroy();
					// & 255 reads the byte as 0..255, so a stored -56 scores 200.
					score += bullet.anim.data[11] & 255;
					spawnParticle(bullet.anim.data[10],
							(short) bullet.position.x.get(),
							(short) (bullet.position.y.get() - 47));
				}
			}
		}
		// A bomb in progress damages the enemy by player.bombDamage on every frame of overlap.
		boolean hit = player.getBombBounds(rectB);
		if (enemy.active && hit && rectsOverlap(rectA, rectB)) {
			enemy.damage(player.bombDamage);
		}
	}

	/**
	 * Walks activeEnemies in slot order and returns the first enemy at least 20 px above the
	 * player, or the last active one when none is; null when no enemy is active. Example: player y
	 * 200, enemies at y 190 and 150: 190 > 180 moves on, so the one at 150 is returned.
	 */
	public final Target findTarget() {
		if (this.activeEnemyCount > 0) {
			int nearestIdx = 0;
			Target result = this.activeEnemies[0];
			while (result.body.position.y.get() > player.posY.get() - 20
					&& nearestIdx < this.activeEnemyCount) {
				result = this.activeEnemies[nearestIdx++];
			}
			return result;
		}
		return null;
	}

	private void clearImages() {
		for (int i = 0; i < this.images.length; i++) {
			this.images[i] = null;
		}
	}

	/**
	 * Drops the stage's pools, data and cached images so the collector can reclaim them. The
	 * player survives unless pendingReset is set, which is how lives and upgrades carry into the
	 * next stage.
	 */
	private void releaseGame() {
		// 释放所有场景相关资源
		this.level = null;
		this.bossLayout = null;
		this.background = null;
		if (this.pendingReset) {
			this.player = null;
		}
		this.enemyBullets = null;
		this.enemies = null;
		this.playerBullets = null;
		this.levelData = null;
		this.particles = null;
		this.activeEnemies = null;
		clearImageCache();
		this.upgradeLines = null;
		System.gc();
	}

	private void releaseImages() {
		clearImages();
		clearImageCache();
		System.gc();
	}

	/**
	 * Drops the menu scenes, video, credits text and page images, then clears every image slot and
	 * the cache.
	 */
	private void releaseMenu() {
		this.images[4] = null;
		this.vid = null;
		this.creditsLines = null;
		this.mainMenu = null;
		this.levelSelect = null;
		this.playerSelect = null;
		releasePageImages();
		clearImages();
		clearImageCache();
	}

	/**
	 * Builds the bonus stage with the same pools as loadStageData but a single enemy slot, which
	 * the boss takes; stage data comes from /c4.b. It ends in subState 33 with pause, stateTimer
	 * and fireDelay reset.
	 */
	private int loadBonusStage() {
		try {
			this.enemies = new Target[1];
			this.enemyBullets = new Bullet[256];
			this.playerBullets = new Bullet[128];
			this.particles = new Particle[30];
			this.activeEnemies = new Target[1];
			this.activeEnemyCount = 0;
			for (int i = 0; i < this.enemies.length; i++) {
				this.enemies[i] = new Target();
			}
			for (int i = 0; i < this.enemyBullets.length; i++) {
				this.enemyBullets[i] = new Bullet();
				this.enemyBullets[i].index = (short) i;
			}
			for (int i = 0; i < this.playerBullets.length; i++) {
				this.playerBullets[i] = new Bullet();
			}
			this.levelData = new LevelData();
			this.levelData.load(this.getClass().getResourceAsStream("/c4.b"));
			// Overrides the boss time read from /c4.b, so updateGame switches to the boss once
			// stateTimer reaches 5.
			this.levelData.bossTime = 5L;
			this.background = loadImage(this.levelData.backgroundPath);
			this.bgOffset = 0;
			// A player left from the previous stage keeps its state through reset(false); a new
			// one gets fresh stats.
			if (this.player == null) {
				this.player = new Player2();
				this.playerStats.reset();
				this.player.setStats(this.playerStats);
				this.player.reset(true);
			} else {
				this.player.reset(false);
			}
			for (int i = 0; i < this.particles.length; i++) {
				this.particles[i] = new Particle();
			}
			this.images[1] = loadImage("/hud_b.png");
			this.images[2] = loadImage("/num.png");
			this.images[0] = loadImage("/hud_health.png");
			this.images[3] = loadImage("/hud_pts.png");
			this.images[4] = loadImage("/ball_false.png");
			this.images[5] = loadImage("/ball_true.png");
			this.images[7] = loadImage("/b1.png");
			this.images[8] = loadImage("/b1.png");
			this.images[9] = loadImage("/p1.png");
			this.images[10] = loadImage("/p1.png");
			this.images[22] = loadImage("/life.png");
			String[] portraitPaths = { "/loli_1_l.png", "/loli_2_l.png", "/loli_3_l.png" };
			int character = this.player.getPlayerId();
			this.images[21] = loadImage(portraitPaths[character]);
			this.smallNumberFont = new NumberFont();
			this.smallNumberFont.init("0123456789=", 8, 8, -1, loadImage("/num.png"));
			this.bigNumberFont = new NumberFont();
			this.bigNumberFont.init("0123456789/", 16, 25, -1, loadImage("/num_big.png"));
			for (int i = 0; i < this.effects.length; i++) {
				this.effects[i] = new Effect();
			}
			this.bossLayout = new LevelLoader();
			// The caller sets dialogStage to 0 first, so the first segment read is b1.b.
			this.bossLayout.load(this.getClass().getResourceAsStream(
					"b" + (dialogStage + 1) + ".b"));
			this.level = new Level();
			this.level.init(this.bossLayout, (byte) 0);
		} catch (IOException e) {
		}
		// Waves are read from the last record backwards; waveTime is the record's first byte times
		// 20 frames.
		this.waveIndex = this.levelData.getLastWaveIndex();
		this.waveTime = this.levelData.waves[this.waveIndex] * 20;
		this.subState = 33;
		this.pauseIndex = 0;
		this.paused = false;
		this.stateTimer = 0;
		if (this.resetScore)
			this.score = 0;
		Target.fireDelay = 200;
		this.pendingReset = false;
		this.bonusStageLoaded = true;
		return 100;
	}

	/**
	 * Loads the splash image into slot 0 and turns sound off until the player chooses.
	 */
	private void loadLogo() {
		this.images[0] = loadImage("/logo/gameLogo.png");
		soundOn = false;
	}

	/**
	 * Prepares the menu family for the requested sub-state. Sub-state 20 gets the intro video with
	 * a 284 ms frame and a 2-frame hold after it ends. Any other value loads the main menu and
	 * character select scenes, the stats for character 0 and the menu images, with a 50 ms frame.
	 */
	private void setupMenu(byte mode) {
		this.stage = 0;
		switch (mode) {
		case 20:
			this.vid = new VideoSprite("/video.sprite", loadImage("/video.png"));
			this.timer = 2;
			this.frameDelay = 284L;
			break;
		default:
			try {
				this.survivalMode = false;
				this.mainMenu = new Scene();
				this.mainMenu.load(this.getClass().getResourceAsStream("/mainmenu.b"));
				this.mainMenu.image = loadImage("/mainmenu.png");
				this.playerSelect = new Scene();
				this.playerSelect.load(this.getClass().getResourceAsStream("/p_sel.b"));
				this.playerSelect.image = loadImage("/psel.png");
				InputStream statsStream = this.getClass().getResourceAsStream("/g.b");
				this.characterIndex = 0;
				// characterIndex restarts at 0 each time the menu is rebuilt, and playerStats
				// follows it.
				this.playerStats.load(statsStream, this.characterIndex);
				System.gc();
				this.images[7] = loadImage("/m_lr.png");
				this.images[4] = loadImage("/m.png");
				this.images[14] = loadImage("/logo/last.png");
				this.images[15] = loadImage("/gd.png");
			} catch (IOException ex) {
			}
			this.frameDelay = 50L;
			break;
		}
		this.menuIndex = 0;
	}

	/**
	 * Reloads stats for characterIndex and shows the matching character in playerSelect.
	 */
	private void reloadCharacter() {
		try {
			InputStream statsStream = this.getClass().getResourceAsStream("/g.b");
			this.playerStats.load(statsStream, this.characterIndex);
			this.playerSelect.setMode(this.characterIndex);
		} catch (Exception e) {
		}
	}

	/**
	 * -7 returns to the main menu with its second item selected; the fire keys start the chosen
	 * stage by going to character selection; left and right cycle through 0..4.
	 */
	private void handleLevelSelectKey(int key) {
		switch (key) {
		case -7:
			this.subState = 23;
			this.menuIndex = 1;
			return;
		case -6:
		case -5:
		case 53:
			// The fire keys take the highlighted stage as stage and move on to character
			// selection.
			if (this.menuIndex >= 0 && this.menuIndex <= 4) {
				this.stage = wrapByte((byte) 0, this.menuIndex, (byte) 4);
				this.subState = 24;
			}
			break;
		case -4:
		case 54:
			this.menuIndex++;
			this.menuIndex = wrapByte((byte) 0, this.menuIndex, (byte) 4);
			return;
		case -3:
		case 52:
			this.menuIndex--;
			this.menuIndex = wrapByte((byte) 0, this.menuIndex, (byte) 4);
			return;
		default:
			break;
		}
	}

	/**
	 * Left and right cycle characterIndex through 0..2 and reload that slot's stats from /g.b. Fire
	 * moves on to the controls screen (29) with score reset.
	 */
	private void handleCharacterKey(int key) {
		switch (key) {
		case -7:
			this.subState = 23;
			break;
		case -6:
		case -5:
		case 53:
			if (this.characterIndex >= 0 && this.characterIndex <= 2) {
				this.resetScore = true;
				this.subState = 29;
				return;
			}
			break;
		case -4:
		case 54:
			this.characterIndex++;
			this.characterIndex = wrapByte((byte) 0, this.characterIndex, (byte) 2);
			reloadCharacter();
			return;
		case -3:
		case 52:
			this.characterIndex--;
			this.characterIndex = wrapByte((byte) 0, this.characterIndex, (byte) 2);
			reloadCharacter();
			return;
		default:
			break;
		}
	}

	/**
	 * Only -6 leaves the controls screen, starting the game load in subState 30 behind the loading
	 * text.
	 */
	private void handleStartKey(int key) {
		if (key == -6) {
			changeStateWithLoading(3, 30, true);
		}
	}

	private void handleMainMenuKey(int key) {
		switch (key) {
		case -6:
		case -5:
		case 53:
			if (!this.survivalMode) {
				// New game: with an existing save the player is first asked whether to start over
				// (subState 31); without one, character selection opens.
				if (this.menuIndex == 0) {
					if (loadGame()) {
						this.subState = 31;
						System.out.println("有存档");
						return;
					}
					System.out.println("无存档");
					hasSave = false;
					subState = 24;
					return;
				}
				// Continue: loadGame also sets stage to the saved stage plus one, reloads that
				// character's stats and starts the stage load. hasSave tells subState 30 to apply
				// the saved lives and fire level.
				if (this.menuIndex == 1) {
					hasSave = false;
					if (loadGame()) {
						System.out.println("继续游戏");
						hasSave = true;
						reloadCharacter();
						if (this.characterIndex >= 0 && this.characterIndex <= 2) {
							changeStateWithLoading(3, 30, true);
							return;
						}
						break;
					}
					subState = 24;
					return;
				}
				// Online items check the connection first. Without one, the -94 prompt asks, and
				// connectAfterConsent remembers which page to open afterwards.
				if (this.menuIndex == 2) {
					if (!Checker.isConnected()) {
						connectAfterConsent = true;
						changeState(-94, 28);
					} else {
						LicenseHelper.openGameCircle(FlyMeMidlet.instance);
					}
					System.out.println("jkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk");
					return;
				}
				if (this.menuIndex == 3) {
					if (!Checker.isConnected()) {
						connectAfterConsent = false;
						subState = -94;
						changeState(-94, 28);
						return;
					}
					LicenseHelper.openRecommended(FlyMeMidlet.instance);
					return;
				}
				if (this.menuIndex == 4) {
					this.subState = 121;
					return;
				}
				if (this.menuIndex == 3) {
					setupNameEntry((byte) -1, 2, 23);
					this.subState = 27;
					return;
				}
				if (this.menuIndex == 5) {
					this.subState = 21;
					return;
				}
				if (this.menuIndex == 6) {
					this.subState = 25;
					return;
				}
				if (this.menuIndex == 7) {
					this.subState = 30;
					return;
				}
				break;
			}
			// Survival menu: item 0 starts with character selection, item 1 opens level select.
			if (this.menuIndex == 0) {
				this.subState = 24;
				return;
			}
			if (this.menuIndex == 1) {
				this.subState = 120;
				this.menuIndex = 0;
			}
			break;
		// Left and right only set direction here; the index moves on release in
		// handleMenuKeyRelease.
		case -4:
		case 54:
			this.direction = 1;
			return;
		case -3:
		case 52:
			this.direction = -1;
			return;
		default:
			break;
		}
	}

	/**
	 * -6 skips the intro and rebuilds the main menu through a loading transition.
	 */
	private void handleIntroKey(int key) {
		switch (key) {
		case -6:
			changeStateWithLoading(2, 23, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the main menu selection on key release and clears direction. The normal menu wraps
	 * over 0..7 and moving left skips item 5, so from item 6 left goes to 4; the survival menu
	 * wraps over 0..1.
	 */
	private void handleMenuKeyRelease(int key) {
		switch (this.subState) {
		case 23:
			if (!this.survivalMode) {
				if (key == -3 || key == 52) {
					this.direction = 0;
					this.menuIndex--;
					if (this.menuIndex == 5) {
						this.menuIndex--;
					}
					this.menuIndex = wrapByte((byte) 0, this.menuIndex, (byte) 7);
				} else if (key == -4 || key == 54) {
					this.direction = 0;
					this.menuIndex++;
					this.menuIndex = wrapByte((byte) 0, this.menuIndex, (byte) 7);
				}
			} else {
				if (key == -3 || key == 52) {
					this.direction = 0;
					this.menuIndex--;
					this.menuIndex = wrapByte((byte) 0, this.menuIndex, (byte) 1);
				} else if (key == -4 || key == 54) {
					this.direction = 0;
					this.menuIndex++;
					this.menuIndex = wrapByte((byte) 0, this.menuIndex, (byte) 1);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Pages the about text. Screens up to 128 px wide show four lines per page over five pages,
	 * wider ones seven lines over three. A released -6 advances the page, wrapping to the first,
	 * and lastKey is then set to 999 so one release turns only one page.
	 */
	private void drawAbout(Graphics g) {
		g.setColor(208, 159, 110);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(this.font);
		g.setColor(0x000000);

		if (getWidth() <= 128) {
			switch (this.aboutPage) {
			case 0:
				for (int i = 0; i < 4; i++) {
					g.drawString(this.aboutLines[i], 120, 5 + i * 20,
							Graphics.TOP | Graphics.HCENTER);
				}
				break;
			case 1:
				for (int i = 4; i < 8; i++) {
					g.drawString(this.aboutLines[i], 120, 5 + (i - 4) * 20,
							Graphics.TOP | Graphics.HCENTER);
				}
				break;
			case 2:
				for (int i = 8; i < 12; i++) {
					g.drawString(this.aboutLines[i], 120, 5 + (i - 8) * 20,
							Graphics.TOP | Graphics.HCENTER);
				}
				break;
			case 3:
				for (int i = 12; i < 16; i++) {
					g.drawString(this.aboutLines[i], 120, 5 + (i - 12) * 20,
							Graphics.TOP | Graphics.HCENTER);
				}
				break;
			case 4:
				for (int i = 16; i < this.aboutLines.length; i++) {
					g.drawString(this.aboutLines[i], 120, 5 + (i - 16) * 20,
							Graphics.TOP | Graphics.HCENTER);
				}
				break;
			default:
				break;
			}
			if (this.aboutPage != 4)
				g.drawString("下一页", 5, 315, Graphics.LEFT | Graphics.BOTTOM);
			else
				g.drawString("上一页", 5, 315, Graphics.LEFT | Graphics.BOTTOM);

			if (lastKey == -6) {
				lastKey = 999;
				aboutPage++;
				if (aboutPage > 4) {
					aboutPage = 0;
				}
			}
		} else {
			switch (this.aboutPage) {
			case 0:
				for (int i = 0; i < 7; i++) {
					g.drawString(this.aboutLines[i], 120, 5 + i * 20,
							Graphics.TOP | Graphics.HCENTER);
				}
				break;
			case 1:
				for (int i = 7; i < 14; i++) {
					g.drawString(this.aboutLines[i], 120, 5 + (i - 6) * 20,
							Graphics.TOP | Graphics.HCENTER);
				}
				break;
			case 2:
				for (int i = 14; i < this.aboutLines.length; i++) {
					g.drawString(this.aboutLines[i], 120, 5 + (i - 13) * 20,
							Graphics.TOP | Graphics.HCENTER);
				}
				break;
			default:
				break;
			}
			if (this.aboutPage != 2)
				g.drawString("下一页", 5, 315, Graphics.LEFT | Graphics.BOTTOM);
			else
				g.drawString("上一页", 5, 315, Graphics.LEFT | Graphics.BOTTOM);

			if (lastKey == -6) {
				lastKey = 999;
				aboutPage++;
				if (aboutPage > 2) {
					aboutPage = 0;
				}
			}
		}
		g.drawString("返回", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
	}

	private void drawParticles(Graphics g) {
		for (int i = 0; i < this.particles.length; i++) {
			if (!this.particles[i].finished) {
				this.particles[i].draw(g);
			}
		}
	}

	/**
	 * Enemy bullets are anchored at their top centre and player bullets at their bottom centre.
	 */
	private void drawBullets(Graphics g) {
		Bullet bullet;
		for (int i = 0; i < enemyBullets.length; i++) {
			if ((bullet = enemyBullets[i]).active) {
				bullet.draw(g, Graphics.TOP | Graphics.HCENTER);
			}
		}
		for (int i = 0; i < playerBullets.length; i++) {
			if ((bullet = playerBullets[i]).active) {
				bullet.draw(g, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}

	/**
	 * Skips the last slot, which holds the boss, drawn through level instead.
	 */
	private void drawEnemies(Graphics g) {
		for (int i = 0; i < enemies.length - 1; i++) {
			if (enemies[i].active) {
				enemies[i].draw(g);
			}
		}
	}

	/**
	 * Scrolls the ending text up 4 px per paint until the whole block is above the top, then
	 * holds. For 20 lines with a 16 px font, the step is 18 px and scrollY stops at -360. The clip
	 * keeps the text off the bottom row of soft-key labels.
	 */
	private void drawEnding(Graphics g) {
		String endMark = " -= 完 =-";
		if (this.endingLines == null) {
			this.endingLines = wrapText("最勇敢冒险者从神秘的世界回来之后并未带回任何东西，他明白遗迹文明只会给他们的世界带来毁灭和灾难。如精灵王很久以前留下的告诫一样，别为过去的东西而难过，请为拥有的东西而自豪，做一个知足的傻瓜吧。",
					196, 0, this.font);
		}
		this.scrollY -= 4;
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.setFont(this.font);
		int fontH = this.font.getHeight() + 2;
		short scrollMin = (short) (-fontH * this.endingLines.length);
		if (this.scrollY < scrollMin)
			this.scrollY = scrollMin;
		g.setClip(0, 0, 240, 320 - this.font.getHeight() - 2);
		g.setColor(0xffffff);
		// Every line starts at the x that centres the first line, so the block shares one left
		// edge.
		int sx = (240 - this.font.stringWidth(this.endingLines[0])) / 2;
		int i;
		for (i = 0; i < this.endingLines.length; i++) {
			drawShadowText(g, this.endingLines[i], sx, this.scrollY + fontH * i, 0xffffff,
					0x000000, Graphics.LEFT | Graphics.TOP);
		}
		// The closing mark sits six line steps below the last line.
		drawShadowText(g, endMark, 120, this.scrollY + fontH * (i + 6), 0xffffff, 0x000000,
				Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, 0, 240, 320);
		g.drawString("继续游戏", 2, 318, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("进入排行", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
	}

	private void drawEffects(Graphics g) {
		for (int i = 0; i < this.effects.length; i++) {
			if (!this.effects[i].finished) {
				this.effects[i].draw(g);
			}
		}
	}

	/**
	 * Draws the text once shifted by (1, 1) in shadowColor, then on top in color.
	 */
	private static void drawShadowText(Graphics g, String str, int x, int y, int color,
			int shadowColor, int anchor) {
		g.setColor(shadowColor);
		g.drawString(str, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(str, x, y, anchor);
	}

	private void drawGame(Graphics g) {
		// The background is drawn twice, one image height apart, so the screen stays covered while
		// bgOffset wraps. With a 320 px image and bgOffset 100, the copies cover y 100..419 and
		// -220..99.
		g.drawImage(this.background, 0, this.bgOffset, Graphics.LEFT | Graphics.TOP);
		g.drawImage(this.background, 0, this.bgOffset - this.background.getHeight(),
				Graphics.LEFT | Graphics.TOP);
		// 闪白效果
		if (player.stats.data[109] == 1 && !player.stats.bomb.idle
				&& (frameCounter & 3) == 0 && !paused && !dialogActive) {
			// The white flash fills the screen on one frame in four while the bomb is running and
			// stats byte 109 is 1, and not while paused or in dialog.
			g.setColor(0xffffff);
			g.fillRect(0, 0, 240, 320);
		}
		// Draw order from back to front: enemies, boss, effects, particles, bullets, player, HUD,
		// dialog, stage banner, pause menu.
		drawEnemies(g);
		if (this.subState == 35 && this.level != null && !this.level.finished) {
			this.level.draw(g);
		}
		drawEffects(g);
		drawParticles(g);
		drawBullets(g);
		// A player whose lives have gone below zero is not drawn.
		if (this.player.lives >= 0)
			this.player.paint(g);
		drawHud(g);
		if (dialogActive) {
			drawDialog(g);
		}
		// The stage name shows during the first 60 unpaused frames of a stage.
		if (this.stateTimer < 60) {
			g.setClip(0, 0, 240, 320);
			g.setColor(16768028);
			g.drawString(this.stageNames[stage], 120, 160, Graphics.TOP | Graphics.HCENTER);
		}
		if (this.paused)
			drawPauseMenu(g);
	}

	/**
	 * Paints the gameplay sub-state: play and boss phases, ending, stage clear, game over, shop,
	 * ranking, help, confirm and saved screens.
	 */
	private void paintGame(Graphics g) {
		g.setFont(this.font);
		switch (this.subState) {
		case 32:
			drawEnding(g);
			return;
		case 33:
			drawGame(g);
			return;
		case 34:
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("积分：" + this.score, 120, 170, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString("保存游戏", 0, 318, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("进入下一关", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
			return;
		case 35:
			drawGame(g);
			return;
		case 36:
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("游戏结束！", 120, 40, Graphics.TOP | Graphics.HCENTER);
			g.drawString("再次继续本关？", 120, 65, Graphics.TOP | Graphics.HCENTER);
			g.drawString("确认", 2, 318, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("取消", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
			return;
		case 37: {
			g.setFont(this.font);
			g.drawImage(this.images[0], 0, 0, Graphics.LEFT | Graphics.TOP);
			g.setFont(this.font);
			drawMenuItems(g, new String[] { "血量上限", "炸弹上限", "生命上限", "火力升级" },
					this.menuIndex);
			drawUpgradeInfo(g);
			g.setColor(0xffffff);
			g.drawString("积分：" + String.valueOf(this.score), 80, 113,
					Graphics.LEFT | Graphics.TOP);
			if (this.upgradeLines == null) {
				updateUpgradeText();
			}
			int fontH = this.font.getHeight();
			g.setColor(0xffffff);
			for (int i = 0; i < this.upgradeLines.length; i++) {
				if (this.upgradeLines[i] != null) {
					g.drawString(this.upgradeLines[i], 12, 140 + fontH * i,
							Graphics.LEFT | Graphics.TOP);
				}
			}
			// timer counts down here at paint rate. The message stays visible while it is 0 or
			// more, and handleGameKey accepts shop keys again once it is at most 0.
			if (this.timer-- >= 0) {
				g.drawImage(this.images[4], 120, 120, Graphics.VCENTER | Graphics.HCENTER);
				g.setColor(0xffffff);
				g.drawString(message, 120, 111, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		}
		case 38:
			g.setColor(10458365);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("返回", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
			drawRanking(g);
			return;
		case 39:
			drawHelp(g, 1);
			return;
		case 40:
			g.setFont(this.font);
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("是否返回主菜单?", 120, 135, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("确定", 5, 315, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("返回", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
			return;
		case 41:
			System.out.println("保存游戏");
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("保存成功", 120, 170, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("进入下一关", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
			return;
		default:
			break;
		}
	}

	public final void quit() {
		this.running = false;
	}

	/**
	 * Called by run when the canvas stops being shown: releases held movement keys, stops the
	 * music and pauses an active stage so play does not continue unseen.
	 */
	public final void onHide() {
		if (this.player != null) {
			this.player.clearKeys();
		}
		stopBgm();
		if (this.mainState == 3 && (this.subState == 35 || this.subState == 33)) {
			this.paused = true;
		}
	}

	/**
	 * With a rank index, starts name entry on that row with AAA and the cursor on the first
	 * letter; with -1, only the table is shown. returnState is the subState that -7 returns to.
	 */
	private void setupNameEntry(byte rankIndex, int mode, int returnState) {
		this.returnSub = returnState;
		if (rankIndex != -1) {
			this.rankEditIndex = rankIndex;
			this.nameCharIndex = 0;
			this.nameEntering = true;
			for (int i = 0; i < this.nameChars.length; i++) {
				this.nameChars[i] = 'A';
			}
			this.nameDone = false;
			return;
		}
		this.rankEditIndex = -1;
		this.nameCharIndex = -1;
		this.nameEntering = false;
		this.nameDone = true;
	}

	/**
	 * Keeps letters in A..Z, wrapping one step past either end: '@' becomes 'Z' and '[' becomes
	 * 'A'.
	 */
	private static char wrapChar(char c) {
		if (c < 'A') {
			c = 'Z';
		} else if (c > 'Z') {
			c = 'A';
		}
		return c;
	}

	/**
	 * During entry, left and right move the cursor over the three letters and up and down change
	 * the letter with wrap-around. Only -5 ends entry, inserting the name with the current score
	 * and saving the table. Outside entry, only -7 acts, returning to returnSub.
	 */
	private void handleRankKey(int key) {
		if (this.nameEntering && !this.nameDone) {
			switch (key) {
			case -5: {
				this.nameDone = true;
				RankTable rank = RankTable.getInstance();
				rank.table.insert(String.valueOf(this.nameChars), this.score);
				rank.save();
				break;
			}
			case -4:
			case 54:
				this.nameCharIndex++;
				this.nameCharIndex = clampByte((byte) 0, this.nameCharIndex, (byte) 2);
				return;
			case -3:
			case 52:
				this.nameCharIndex--;
				this.nameCharIndex = clampByte((byte) 0, this.nameCharIndex, (byte) 2);
				return;
			case -2:
			case 56: {
				char c = (char) (this.nameChars[this.nameCharIndex] + 1);
				this.nameChars[this.nameCharIndex] = wrapChar(c);
				return;
			}
			case -1:
			case 50: {
				char c = (char) (this.nameChars[this.nameCharIndex] - 1);
				this.nameChars[this.nameCharIndex] = wrapChar(c);
				return;
			}
			default:
				break;
			}
			return;
		}
		if (key == -7) {
			this.subState = (byte) this.returnSub;
		}
	}

	/**
	 * Rows are 20 px apart from y 38. The edited row shows the typed letters and the current score
	 * in place of the stored entry; after entry it blinks red for 3 of every 8 frames, and during
	 * entry an underscore blinks under the current letter.
	 */
	private void drawRanking(Graphics g) {
		g.setFont(this.font);
		drawShadowText(g, "排行榜", 120, 20, 16770580, 0, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xffffff);
		RankTable rank = RankTable.getInstance();
		boolean blink = this.nameEntering && this.nameDone;
		for (int i = 0; i < rank.table.names.length; i++) {
			String line = rank.table.names[i];
			int value = rank.table.scores[i];
			if (i == this.rankEditIndex) {
				line = new String(this.nameChars);
				value = this.score;
			}
			g.setColor(blink && i == this.rankEditIndex
					&& (this.frameCounter & 7) < 3 ? 0xFF0000 : 0xffffff);
			g.drawString(String.valueOf(i + 1), 26, 38 + i * 20, Graphics.TOP | Graphics.LEFT);
			g.drawString(line, 66, 38 + i * 20, Graphics.TOP | Graphics.LEFT);
			if (i == this.rankEditIndex && this.nameEntering && !this.nameDone
					&& (this.frameCounter & 7) < 3) {
				String typed = String.valueOf(this.nameChars, 0, this.nameCharIndex);
				// The cursor x is the width of the letters before it plus the text x of 66, so on
				// letter 0 the prefix is empty and the underscore sits at x 66.
				g.drawString("_", this.font.stringWidth(typed) + 66, 38 + i * 20 + 2,
						Graphics.TOP | Graphics.LEFT);
			}
			g.drawString(String.valueOf(value), 214, 38 + i * 20, Graphics.TOP | Graphics.RIGHT);
		}
		if (this.nameEntering) {
			g.setColor(0xffffff);
			g.drawString("按中键结束输入。", 23, 288, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	private void drawHud(Graphics g) {
		g.drawImage(this.images[1], 188, 293, Graphics.LEFT | Graphics.TOP);
		NumberFont.graphics = g;
		// Fire levels 0 and 1 print '=' and the level plus one. Level 2 instead shows columns
		// 80..111 of the number font image: the image is drawn at x 122 under a 32 x 8 clip
		// starting at x 202.
		if (this.player.levels[2] <= 1) {
			this.smallNumberFont.drawString("=" + (this.player.levels[2] + 1), 202, 296);
		} else {
			g.setClip(202, 296, 32, 8);
			g.drawImage(this.smallNumberFont.image, 122, 296, Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, 240, 320);
		}
		// Bombs print as a count except at the maximum, which shows the same image slice as the
		// top fire level.
		if (this.player.bombs != this.player.getMaxBombs()) {
			this.smallNumberFont.drawString("=" + this.player.bombs, 202, 309);
		} else {
			g.setClip(202, 309, 32, 8);
			g.drawImage(this.smallNumberFont.image, 122, 309, Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, 240, 320);
		}
		g.drawImage(this.images[0], 0, 290, Graphics.LEFT | Graphics.TOP);
		int numFilled = this.player.hp;
		int healthMax = this.player.getMaxHealth();
		// One ball per point of maximum health, 8 px apart from x 33: the full ball for points the
		// player still has, the empty ball for lost ones.
		for (int i = 0; i < healthMax; i++) {
			int j = i < numFilled ? 5 : 4;
			g.drawImage(this.images[j], 38 + i * 8 - 5, 307, Graphics.LEFT | Graphics.TOP);
		}
		// Lives below zero draw no icons.
		int lives = Math.max(this.player.lives, 0);
		for (int i = 0; i < lives; i++) {
			g.drawImage(this.images[22], 36 + i * 8, 297, Graphics.LEFT | Graphics.TOP);
		}
		g.drawImage(this.images[3], 171, 0, Graphics.LEFT | Graphics.TOP);
		this.smallNumberFont.drawNumber(this.score, 183, 9);
		System.out.println("dasjkdhkjashdjk" + this.score);
		g.drawImage(this.images[21], 5, 291, Graphics.LEFT | Graphics.TOP);
	}

	private void drawLoading(Graphics g) {
		g.setFont(this.font);
		if (this.loading) {
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("游戏载入中 ...", 120, 160, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void drawSplash(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(this.images[0], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
	}

	private void releasePageImages() {
		if (pageImages == null)
			return;
		for (int i = 0; i < pageImages.length; i++) {
			pageImages[i] = null;
		}
		pageImages = null;
	}

	/**
	 * Pages 2 to 4 show pageImages[0] to [2] centred at y 84; any other page draws nothing here.
	 */
	private void drawPageImage(Graphics g, int page) {
		if (page >= 2 && page <= 4) {
			g.drawImage(this.pageImages[page - 2], getWidth() >> 1, 84,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * The label of item 4 is drawn red and every other label white.
	 */
	private void drawMenuLabel(Graphics g) {
		if (this.mainMenuItems[this.menuIndex].equals("更多游戏"))
			g.setColor(0xFF0000);
		else
			g.setColor(0xffffff);
		g.drawString(this.mainMenuItems[this.menuIndex], getWidth() >> 1, 167,
				Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Paints the menu sub-state: video, help, main menu, character select, about, sound prompt,
	 * ranking, intro, controls, exit confirm, save prompt, level select and the channel pages.
	 */
	private void paintMenu(Graphics g) {
		g.setFont(this.font);
		switch (this.subState) {
		case 20:
			this.vid.draw(g, 144, 191);
			return;
		case 21:
			drawHelp(g, 1);
			return;
		case 23:
			g.drawImage(this.images[4], 0, 0, Graphics.TOP | Graphics.LEFT);
			if (!this.survivalMode) {
				// The scene mode follows the sound setting in the normal menu; the survival menu
				// uses mode 2.
				this.mainMenu.setMode(soundOn ? (byte) 0 : (byte) 1);
			} else {
				this.mainMenu.setMode((byte) 2);
			}
			this.mainMenu.x = 120;
			this.mainMenu.y = 175;
			this.mainMenu.drawItem(g, this.menuIndex);
			// Each arrow is a 16 x 22 window onto images[7]. The left window shows image columns
			// 0..15, or 16..31 while left is held; the right window shows columns 32..47, or
			// 48..63 while right is held.
			g.setClip(56, 164, 16, 22);
			g.drawImage(this.images[7], 56 - (this.direction == -1 ? 16 : 0), 164,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(168, 164, 16, 22);
			g.drawImage(this.images[7], 136 - (this.direction == 1 ? 16 : 0), 164,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 240, 320);
			drawMenuLabel(g);
			if (this.survivalMode) {
				g.setColor(11620340);
				g.fillRoundRect(20, 20, 200, 80, 10, 10);
				g.setColor(0);
				g.drawRoundRect(20, 20, 200, 80, 10, 10);
				g.setColor(0xffffff);
				g.drawRoundRect(19, 19, 200, 80, 10, 10);
				if (this.menuIndex == 0) {
					g.setColor(0);
					g.setFont(this.font);
					g.drawString("<<闯关模式>>", 120, 25, Graphics.TOP | Graphics.HCENTER);
					g.drawString("逐关挑战，赢取最高积分！", 120, 50, Graphics.TOP | Graphics.HCENTER);
					g.drawString("左右键选择游戏模式", 120, 75, Graphics.TOP | Graphics.HCENTER);
					return;
				}
				g.setColor(0);
				g.setFont(this.font);
				g.drawString("<<自由模式>>", 120, 25, Graphics.TOP | Graphics.HCENTER);
				g.drawString("自由选择挑战关卡！", 120, 50, Graphics.TOP | Graphics.HCENTER);
				g.drawString("左右键选择游戏模式", 120, 75, Graphics.TOP | Graphics.HCENTER);
				return;
			}
			break;
		case 24:
			g.setColor(5530388);
			g.fillRect(0, 0, 240, 320);
			this.playerSelect.x = 120;
			this.playerSelect.y = 160;
			// The character select scene loops: once its animation finishes it is reset and keeps
			// playing.
			this.playerSelect.update();
			if (this.playerSelect.finished) {
				this.playerSelect.reset();
				this.playerSelect.finished = false;
			}
			this.playerSelect.draw(g);
			return;
		case 25:
			g.setColor(10458365);
			g.fillRect(0, 0, 240, 320);
			drawAbout(g);
			return;
		case 26:
			this.soundPromptShown = true;
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			g.setFont(this.font);
			// Both images go through loadImage on every repaint; after the first call they come
			// from the cache.
			this.images[0] = loadImage("/logo/gameLogo.png");
			this.images[3] = loadImage("/logo/soundAsk.png");
			g.drawImage(this.images[0], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(this.images[3], 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		case 27:
			g.setColor(10458365);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("返回", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
			drawRanking(g);
			return;
		case 28:
			drawIntro(g);
			return;
		case 29:
			drawHelp(g, 0);
			return;
		case 30:
			g.setColor(10458365);
			g.setFont(this.font);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(this.images[14], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(0xffffff);
			g.drawString("是否离开游戏?", 120, 135, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("确定", 5, 315, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("返回", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
			break;
		case 31:
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.setFont(this.font);
			g.drawString("你已保存过游戏,是", 120, 2, Graphics.HCENTER | Graphics.TOP);
			g.drawString("否开始新的游戏？", 120, 22, Graphics.HCENTER | Graphics.TOP);
			g.drawString("是", 0, 318, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("否", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		case 120:
			this.levelSelect.x = 120;
			this.levelSelect.y = 160;
			this.levelSelect.drawItem(g, this.menuIndex);
			if (this.menuIndex != 0) {
				if (this.menuIndex == 1) {
					return;
				}
				drawPageImage(g, this.menuIndex);
				return;
			}
			break;
		case 121:
			g.drawImage(this.images[14], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setFont(this.font);
			g.setColor(0xffffff);
			g.drawString("你确定要访问", 120, 140, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("游戏频道吗？", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
			g.setColor(0xffffff);
			g.drawString("确认", 2, 300, Graphics.TOP | Graphics.LEFT);
			g.drawString("返回", 200, 300, Graphics.TOP | Graphics.LEFT);
			return;
		case 122:
			g.drawImage(this.images[14], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setFont(this.font);
			g.setColor(0xffffff);
			g.drawString("更多精彩游戏", 120, 140, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("尽在游戏频道", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("WAP.GAMES.EXAMPLE", 120, 180, Graphics.BOTTOM | Graphics.HCENTER);
			g.setColor(0xffffff);
			g.drawString("确认", 2, 300, Graphics.TOP | Graphics.LEFT);
			g.drawString("退出", 200, 300, Graphics.TOP | Graphics.LEFT);
			return;
		default:
			break;
		}
	}

	/**
	 * Draws the three pause items 24 px apart from y 112 on a rounded panel, with the selected one
	 * highlighted.
	 */
	private void drawPauseMenu(Graphics g) {
		String[] items = new String[] { "继续游戏", "返回菜单", "游戏帮助" };
		g.setColor(15297860);
		g.fillRoundRect(65, 92, 120, 102, 8, 8);
		for (int i = 0; i < items.length; i++) {
			if (i == 3) {
				drawSoundItem(g, items[i], i);
			} else if (i == 4) {
				drawSoundItem(g, items[i], i);
			} else {
				drawShadowText(g, items[i], 120, 112 + i * 24,
						i == this.pauseIndex ? 14800188 : 0xffffff, 0x000000,
						Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	// 带声音开关状态的菜单项
	private void drawSoundItem(Graphics g, String item, int i) {
		drawShadowText(g, item + (soundOn ? "  开" : "  关"), 120, 112 + i * 20,
				i == this.pauseIndex ? 14800188 : 0xffffff, 0x000000,
				Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Scrolls the credits text up 4 px per paint over a loading notice and switches to the main
	 * menu once scrollY drops below 220. Starting from 320, that happens on the 26th paint.
	 */
	private void drawIntro(Graphics g) {
		if (this.creditsLines == null) {
			this.creditsLines = wrapText(" ", 196, 0, this.font);
		}
		this.scrollY -= 4;
		g.setColor(0x000000);
		g.setFont(this.font);
		g.fillRect(0, 0, 240, 320);
		g.setClip(0, 0, 240, 320);
		g.setColor(0xffffff);
		int fontH = this.font.getHeight() + 2;
		int sx = (240 - this.font.stringWidth(this.creditsLines[0])) / 2;
		for (int i = 0; i < this.creditsLines.length; i++) {
			g.drawString(this.creditsLines[i], sx, this.scrollY + fontH * i,
					Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, 240, 320);
		g.setFont(this.font);
		g.drawString("游戏加载中...", 120, 160, Graphics.TOP | Graphics.HCENTER);
		if (this.scrollY < 220) {
			this.subState = 23;
		}
	}

	/**
	 * Shows the current value for the highlighted shop item beside the list.
	 */
	private void drawUpgradeInfo(Graphics g) {
		g.setColor(0xffffff);
		switch (this.menuIndex) {
		case 0:
			g.drawString("目前血量上限", 77, 39, Graphics.TOP | Graphics.LEFT);
			g.drawString(String.valueOf(this.player.getHealthLevel() - 1), 77, 56,
					Graphics.TOP | Graphics.LEFT);
			return;
		case 1:
			g.drawString("目前炸弹上限", 77, 39, Graphics.TOP | Graphics.LEFT);
			g.drawString(String.valueOf(this.player.getMaxBombs()), 77, 56,
					Graphics.TOP | Graphics.LEFT);
			return;
		case 2:
			g.drawString("目前生命上限", 77, 39, Graphics.TOP | Graphics.LEFT);
			g.drawString(String.valueOf(this.player.lives + 1), 77, 56,
					Graphics.TOP | Graphics.LEFT);
			return;
		case 3:
			g.drawString("目前火力等级", 77, 39, Graphics.TOP | Graphics.LEFT);
			g.drawString(String.valueOf(this.player.levels[2] + 1), 77, 56,
					Graphics.TOP | Graphics.LEFT);
			return;
		case 4:
			g.drawString(this.bonusStageOn ? "奖励关已启动" : "奖励关未启动", 72, 34,
					Graphics.TOP | Graphics.LEFT);
			return;
		case 5:
			g.drawString("启动超级变身", 72, 34, Graphics.TOP | Graphics.LEFT);
			g.drawString("未知秒后关闭", 72, 54, Graphics.TOP | Graphics.LEFT);
			return;
		case 6:
			g.drawString("目前护罩数量", 72, 34, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + armorCount, 72, 54, Graphics.TOP | Graphics.LEFT);
			break;
		default:
			break;
		}
	}

	/**
	 * Greedy wrap by characters: a line grows one character at a time until its width reaches the
	 * limit, the text ends or a newline was just taken, and the newline becomes a space. A line
	 * can end one character past the limit: with 200 px and 12 px characters it stops at 17
	 * characters, 204 px. The first line's limit is reduced by firstIndent, and the text must fit
	 * into 128 lines, the scratch array's size.
	 */
	private static String[] wrapText(String s, int maxW, int firstIndent, Font f) {
		String[] lines = new String[128];
		int lineCount = 0;
		int pos = 0;

		while (pos < s.length()) {
			StringBuffer line = new StringBuffer();
			int widthLimit = maxW - (pos == 0 ? firstIndent : 0);
			char cur;
			do {
				cur = s.charAt(pos);
				line.append(s.charAt(pos++));
			} while (f.stringWidth(line.toString()) < widthLimit
					&& pos < s.length()
					&& cur != '\n');

			lines[lineCount++] = line.toString().replace('\n', ' ');
		}

		String[] result = new String[lineCount];
		System.arraycopy(lines, 0, result, 0, lineCount);
		return result;
	}

	/**
	 * Stops every loaded sound effect when sound is on; errors are printed and the rest are
	 * skipped.
	 */
	private void stopSounds() {
		if (soundOn) {
			try {
				for (int i = 0; i < sounds.length; i++) {
					if (sounds[i] != null)
						sounds[i].stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void updateParticles() {
		for (int i = 0; i < this.particles.length; i++) {
			if (!this.particles[i].finished) {
				this.particles[i].update();
			}
		}
	}

	/**
	 * Bullet hits on the boss go through bossLayout.collision instead of rectsOverlap. While a bomb
	 * overlaps, the boss takes player.bombDamage each frame. Every fifth frame it also plays a hit
	 * effect and adds data[110], as an unsigned byte, to score.
	 */
	private void checkBossHits() {
		// The bomb's bounds go to rectC, leaving rectB free for each bullet.
		boolean bombing = player.getBombBounds(rectC);
		for (int i = 0; i < playerBullets.length; i++) {
			Bullet shot;
			if ((shot = playerBullets[i]).active) {
				shot.getBounds(rectB);
				if (bossLayout.collision.intersects(rectB, rectA)) {
					level.damage(shot.damage);
					shot.destroy();
					score += shot.anim.data[11] & 0xff;
					// Only shots whose index has bit 2 clear leave a hit particle.
					if ((shot.index & 4) == 0) {
						spawnParticle(shot.anim.data[10], (short) shot.position.x.get(),
								(short) (shot.position.y.get() - 47));
					}
				}
			}
		}
		if (bombing && bossLayout.collision.intersects(rectC, rectA)) {
			level.damage(player.bombDamage);
			if (frameCounter % 5 == 0) {
				level.hit(level.core.hitEffect, (byte) 1);
				score += player.stats.data[110] & 0xff;
			}
		}
	}

	private void updateBullets() {
		for (int i = 0; i < playerBullets.length; i++) {
			Bullet shot;
			if ((shot = playerBullets[i]).active) {
				shot.update();
			}
		}
		for (int i = 0; i < enemyBullets.length; i++) {
			Bullet shot;
			if ((shot = enemyBullets[i]).active) {
				shot.update();
			}
		}
	}

	/**
	 * Rebuilds activeEnemies each frame in slot order, boss slot included, but updates and
	 * hit-checks only the other slots; the boss moves and takes hits through level.
	 */
	private void updateEnemies() {
		this.activeEnemyCount = 0;
		for (int i = 0; i < enemies.length; i++) {
			Target enemy;
			if ((enemy = enemies[i]).active) {
				this.activeEnemies[this.activeEnemyCount++] = enemy;
				if (i != enemies.length - 1) {
					enemy.update();
					checkEnemyHits(enemy);
				}
			}
		}
	}

	private void updateEffects() {
		for (int i = 0; i < this.effects.length; i++) {
			if (!this.effects[i].finished) {
				this.effects[i].update();
			}
		}
	}

	/**
	 * Advances gameplay for the current subState once per frame. Exceptions are printed and the
	 * rest of the frame skipped, so one failure does not end the loop.
	 */
	private void updateGame() {
		if (!paused) {
			// stateTimer counts only unpaused frames, so pausing delays waves and the boss.
			stateTimer++;
		}
		if (this.paused) {
			// Zeroing the idle clock while paused keeps paused time out of the idle count.
			resetIdleClock();
			stopSounds();
		}
		try {
			switch (this.subState) {
			case 30:
				// Stages 0 to 3 come from their own data files; stage 4 starts the bonus stage at
				// its first segment.
				if (stage < 4) {
					loadStageData(stage);
				} else {
					dialogStage = 0;
					loadBonusStage();
				}
				// After a continue, the record is read again because loadStageData may have zeroed
				// score; its lives and fire values then replace those of the fresh player.
				if (hasSave) {
					hasSave = false;
					loadGame();
					player.lives = savedLife;
					// 恢复火力等级
					player.levels[2] = (byte) (savedFire - 1);
					player.upgrade((byte) 1);
					return;
				}
				return;
			case 31:
				// Enters the shop with timer at -1, so no message shows and keys work at once.
				timer = -1;
				subState = 37;
				return;
			case 33:
				if (!this.paused) {
					tickGame();
					// Example: with a boss time of 1200, the boss appears once 1200 unpaused
					// frames have passed since the stage loaded.
					if (this.stateTimer >= this.levelData.bossTime) {
						this.subState = 35;
						spawnBoss();
						return;
					}
				}
				return;
			case 34:
				if (!this.paused) {
					tickGame();
					this.timer--;
					return;
				}
				return;
			case 35:
				if (!this.paused) {
					// loadDone is false while the loader thread builds the next bonus segment; the
					// boss is neither updated nor checked until it is set again.
					if (this.loadDone) {
						if (!this.level.finished) {
							if (!dialogActive) {
								this.level.update();
								checkBossHits();
							}
						} else {
							// The boss is finished, and timer runs down before the outcome is
							// decided.
							timer--;
							if (timer < 0) {
								if (stage != 4) {
									if (player.lives < 0) {
										checkGameOver();
									} else {
										player.prepareNextStage();
										subState = 34;
										timer = 60;
									}
								} else {
									// In the bonus stage each finished segment moves dialogStage
									// on. Segments 0 to 3 load as b1.b to b4.b, and after the
									// fourth the stage ends.
									dialogStage++;
									if (dialogStage != 4) {
										// The old layout and boss are dropped before the thread
										// starts, so their memory can be reclaimed while the next
										// segment loads.
										bossLayout = null;
										level = null;
										System.gc();
										this.loadDone = false;
										// 后台加载下一段关卡
										new Thread() {
											public final void run() {
												GameCanvas.this.bossLayout = new LevelLoader();
												try {
													// The segment counter is dialogStage, not stage.
													// Without a leading slash, Class.getResourceAsStream
													// resolves the name relative to the package of the
													// calling class.
													GameCanvas.this.bossLayout.load(getClass().getResourceAsStream(
															"b" + (GameCanvas.this.dialogStage + 1) + ".b"));
												} catch (IOException e) {
												}
												// Published once initialised, as paint and the hit
												// checks read level while this thread runs.
												Level next = new Level();
												// The yields between steps let the game loop run
												// while the segment is built.
												Thread.yield();
												next.init(GameCanvas.this.bossLayout, (byte) 0);
												GameCanvas.this.level = next;
												Thread.yield();
												// spawnBoss runs only after level is published, as
												// it reads level.body.
												GameCanvas.this.spawnBoss();
												Thread.yield();
												GameCanvas.this.loadDone = true;
											}
										}.start();
									} else {
										if (startedOnce) {
											showEnding();
											break;
										}
										if (!this.bonusStageLoaded) {
											finishStage();
										} else {
											endStage();
											subState = 36;
											pendingReset = true;
										}
									}
								}
							}
						}
					}
					// tickGame keeps running in the boss phase, so bullets, pickups and the player
					// still move; an open dialog halts it.
					if (!dialogActive) {
						tickGame();
						return;
					}
				}
				return;
			default:
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes a key press by mainState. The network and upload screens are handled inline; menus
	 * and gameplay go to their own handlers.
	 */
	public final void keyPressed(int key) {
		switch (this.mainState) {
		case -110:
			// First network prompt: -6 connects and -7 declines. Both go on to the intro, and
			// networkDeclined records the answer.
			if (key == -6) {
				networkDeclined = false;
				LicenseHelper.connect();
				changeState(2, 28);
			}
			if (key == -7) {
				networkDeclined = true;
				changeState(2, 28);
			}
			break;
		case -106:
			switch (uploadStep) {
			case 0:
				if (key == -6) {
					// Overwriting key keeps the tests below from acting on the consumed press.
					key = -1;
					// After a declined prompt and while still offline, ask to connect first;
					// otherwise upload at once.
					if (networkDeclined && !Checker.isConnected()) {
						uploadStep = 2;
					} else {
						uploadStep = 1;
						LicenseHelper.uploadScore(this.score, false);
					}
				}
				// Declining the upload leads to the next stage after a stage clear, or back to the
				// intro otherwise.
				if (key == -7) {
					if (advanceAfterUpload) {
						uploadStep = 0;
						LicenseHelper.uploadState = 0;
						nextStage();
						return;
					}
					changeState(2, 28);
					if (this.images[6] != null) {
						this.images[6] = null;
					}
					uploadStep = 0;
					LicenseHelper.uploadState = 0;
					return;
				}
				break;
			case 1:
				switch (LicenseHelper.uploadState) {
				case 1: // 上传成功
					if (key == -6) {
						if (advanceAfterUpload) {
							uploadStep = 0;
							LicenseHelper.uploadState = 0;
							nextStage();
							return;
						}
						uploadStep = 0;
						LicenseHelper.uploadState = 0;
						changeState(2, 28);
						if (this.images[6] != null) {
							this.images[6] = null;
							return;
						}
					}
					break;
				case 2: // 上传失败
					if (key == -6) {
						key = -1;
						LicenseHelper.uploadScore(this.score, false);
					}
					if (key == -7) {
						if (advanceAfterUpload) {
							LicenseHelper.uploadState = 0;
							uploadStep = 0;
							nextStage();
							return;
						}
						changeState(2, 28);
						if (this.images[6] != null) {
							this.images[6] = null;
						}
						LicenseHelper.uploadState = 0;
						uploadStep = 0;
					}
					break;
				default:
					break;
				}
				break;
			case 2:
				if (key == -6) {
					key = -1;
					LicenseHelper.connect();
					uploadStep = 3;
				}
				if (key == -7) {
					uploadStep = 0;
					changeState(2, 28);
					return;
				}
				break;
			case 3:
				// Any key while connecting rechecks the connection and returns to the question
				// once online.
				if (Checker.isConnected()) {
					uploadStep = 0;
				}
				break;
			default:
				break;
			}
			break;
		case -94: // 联网询问
			if (key == -6) {
				if (!Checker.isConnected()) {
					LicenseHelper.checkConnection();
					// The byte cast in changeStateWithLoading turns 100000 (0x186A0) into its low
					// byte 0xA0. As a signed byte that is -96, so this opens the drawConnecting
					// screen.
					changeState(100000, 28);
				} else {
					// Already online: back to the intro and straight to the chosen page.
					changeState(2, 28);
					if (connectAfterConsent) {
						LicenseHelper.openGameCircle(FlyMeMidlet.instance);
					} else {
						LicenseHelper.openRecommended(FlyMeMidlet.instance);
					}
				}
			}
			if (key == -7) {
				changeState(2, 28);
				return;
			}
			break;
		case 2:
			handleKeyByState(key);
			return;
		case 3:
			handleGameKey(key);
			return;
		default:
			break;
		}
	}

	/**
	 * Menu key handling by sub-state. On the main menu, moving between items happens on release in
	 * handleMenuKeyRelease.
	 */
	private void handleKeyByState(int key) {
		switch (this.subState) {
		case 21:
			if (key == -7) {
				this.subState = 23;
				return;
			}
			// Up and down move between help pages, clamped to 0..menuCount-1.
			if (key == -2 || key == 56) {
				this.menuCursor++;
				this.menuCursor = clampShort((short) 0, this.menuCursor, (short) (this.menuCount - 1));
				return;
			}
			if (key == -1 || key == 50) {
				this.menuCursor--;
				this.menuCursor = clampShort((short) 0, this.menuCursor, (short) (this.menuCount - 1));
				return;
			}
			break;
		case 23:
			handleMainMenuKey(key);
			return;
		case 24:
			handleCharacterKey(key);
			return;
		case 25:
			if (key == -7) {
				this.subState = 23;
				return;
			}
			break;
		case 26:
			// The sound choice stores soundOn, applies it, loads the logo images and jumps
			// straight to the logo animation without a transition.
			this.soundPromptShown = true;
			if (key == -7) {
				soundOn = false;
				applySound();
				loadLogoImages();
				this.mainState = 5;
				return;
			}
			if (key == -6) {
				soundOn = true;
				applySound();
				loadLogoImages();
				this.mainState = 5;
				return;
			}
			break;
		case 27:
			handleRankKey(key);
			return;
		case 28:
			handleIntroKey(key);
			return;
		case 29:
			handleStartKey(key);
			return;
		case 30:
			if (key == -6) {
				exitGame();
				return;
			}
			if (key == -7) {
				this.subState = 23;
				return;
			}
			break;
		case 31:
			// Starting over resets character, score, stage and the carried lives and fire, then
			// opens character selection. The stored record stays until the game is saved again.
			if (key == -6 || key == -5 || key == 53) {
				characterIndex = 0;
				score = 0;
				savedLife = 0;
				stage = 0;
				savedFire = 1;
				hasSave = false;
				subState = 24;
				return;
			}
			if (key == -7) {
				this.subState = 23;
				stage = 0;
				return;
			}
			break;
		case 120:
			handleLevelSelectKey(key);
			return;
		case 121:
			if (key == -6) {
				FlyMeMidlet.openLink();
				return;
			}
			if (key == -7) {
				this.subState = 23;
				return;
			}
			break;
		case 122:
			if (key == -6) {
				FlyMeMidlet.openLink();
				exitGame();
				return;
			}
			if (key == -7) {
				exitGame();
			}
			break;
		case 127:
			return;
		default:
			break;
		}
	}

	private void handleGameKey(int key) {
		// Ending: -6 replays from stage 0 keeping the score; -7 opens the ranking, with name entry
		// when the score ranks.
		if (this.subState == 32) {
			if (key == -6) {
				stage = 0;
				resetScore = false;
				changeStateWithLoading(3, 30, true);
				this.images[18] = null;
			} else if (key == -7) {
				this.pendingReset = true;
				RankTable rank = RankTable.getInstance();
				int rankIdx;
				if ((rankIdx = rank.table.findRank(this.score)) != -1) {
					setupNameEntry((byte) rankIdx, 2, 23);
					changeState(2, 27);
				} else {
					setupNameEntry((byte) -1, 2, 23);
					changeState(2, 27);
				}
				this.images[18] = null;
			}
		}
		if (this.subState == 39) {
			if (key == -7) {
				// key is cleared so the play branch below, now reached through returnSub, does not
				// treat the same -7 as a dialog advance.
				key = 0;
				this.subState = (byte) this.returnSub;
			} else if (key != -2 && key != 56) {
				if (key == -1 || key == 50) {
					this.menuCursor--;
					this.menuCursor = clampShort((short) 0, this.menuCursor, (short) (this.menuCount - 1));
				}
			} else {
				this.menuCursor++;
				this.menuCursor = clampShort((short) 0, this.menuCursor, (short) (this.menuCount - 1));
			}
		}
		if (this.subState == 40) {
			// Leaving a stage for the menu goes through the upload screen, which then leads to the
			// menu rather than the next stage.
			this.advanceAfterUpload = false;
			if (key == -5 || key == -6 || key == 53) {
				this.pendingReset = true;
				releaseGame();
				changeState(-106, 23);
			}
			if (key == -7) {
				this.subState = 33;
			}
		} else if (this.subState == 36) {
			// Game over: -7 offers the score upload before the menu; -6 restarts the stage with
			// score reset.
			this.pendingReset = true;
			this.advanceAfterUpload = false;
			if (key == -7) {
				changeState(-106, 23);
				if (this.images[6] != null) {
					this.images[6] = null;
				}
			} else if (key == -6) {
				resetScore = true;
				changeStateWithLoading(3, 30, true);
				if (this.images[6] != null) {
					this.images[6] = null;
				}
			}
		} else if (this.subState == 38) {
			handleRankKey(key);
		} else if (this.subState == 41) {
			// Saved screen: -7 switches straight to the upload screen without a transition, so the
			// stage stays loaded, and the upload then leads to the next stage.
			this.advanceAfterUpload = true;
			if (key == -7) {
				key = -1;
				this.mainState = -106;
			}
		} else if (this.subState == 34) {
			// Stage clear: -6 stores the current lives and fire level, saves, and shows the saved
			// screen; -7 opens the upload screen, which leads to the next stage.
			this.advanceAfterUpload = true;
			if (key == -6) {
				changeState(3, 41);
				savedLife = this.player.lives;
				savedFire = this.player.levels[2];
				saveGame();
			}
			if (key == -7) {
				lastKey = -1;
				changeState(-106, 23);
			}
		} else if (this.subState == 33 || this.subState == 35) {
			// Direction keys set held flags in player.keys (0 up, 1 down, 2 left, 3 right) that a
			// key release clears; key 48 requests a bomb.
			if (!this.paused) {
				switch (key) {
				case -7:
					// -7 turns to the next page of an open dialog, wrapping to the first after the
					// last.
					if (this.dialogActive) {
						this.dialogLine++;
						if (this.dialogLine >= this.dialogs[dialogStage].length) {
							this.dialogLine = 0;
						}
					}
					break;
				case -6:
					this.paused = true;
					this.pauseIndex = 0;
					break;
				case -4:
				case 54:
					this.player.keys[3] = true;
					break;
				case -3:
				case 52:
					this.player.keys[2] = true;
					break;
				case -2:
				case 56:
					this.player.keys[1] = true;
					break;
				case -1:
				case 50:
					this.player.keys[0] = true;
					break;
				case 48:
					this.player.bombRequested = true;
					break;
				default:
					break;
				}
			} else {
				// Pause menu keys: up and down wrap over items 0..2; fire activates the item; -7
				// resumes.
				if (key != -1 && key != 50) {
					if (key == -2 || key == 56) {
						this.pauseIndex++;
						this.pauseIndex = wrapByte((byte) 0, this.pauseIndex, (byte) 2);
					}
				} else {
					this.pauseIndex--;
					this.pauseIndex = wrapByte((byte) 0, this.pauseIndex, (byte) 2);
				}
				if (key == -5 || key == -6 || key == 53) {
					if (this.pauseIndex == 0) {
						this.paused = false;
					} else if (this.pauseIndex == 1) {
						this.pendingReset = true;
						this.subState = 40;
					} else if (this.pauseIndex == 2) {
						this.returnSub = this.subState;
						this.subState = 39;
						this.menuCursor = 0;
					} else if (this.pauseIndex == 3) {
						soundOn = !soundOn;
						applySound();
					}
				}
				if (key == -7)
					this.paused = false;
			}
		}
		// Shop keys work only once the message timer has run out.
		if (this.subState == 37 && this.timer <= 0) {
			if (key == -5 || key == -6 || key == 53) {
				buyUpgrade();
				return;
			}
			if (key == -7) {
				nextStage();
				return;
			}
			if (key == -1 || key == 50) {
				this.menuIndex--;
				this.menuIndex = wrapByte((byte) 0, this.menuIndex, (byte) 3);
				updateUpgradeText();
				return;
			}
			if (key == -2 || key == 56) {
				this.menuIndex++;
				this.menuIndex = wrapByte((byte) 0, this.menuIndex, (byte) 3);
				updateUpgradeText();
			}
		}
	}

	/**
	 * Moves to the next stage, keeping the score, and starts its load; moving beyond stage 4
	 * throws a RuntimeException.
	 */
	private void nextStage() {
		stage++;
		if (stage > 4) {
			throw new RuntimeException();
		}
		this.resetScore = false;
		changeStateWithLoading(3, 30, true);
	}

	private void exitGame() {
		this.running = false;
	}

	private void handleKeyReleaseMove(int key) {
		switch (key) {
		case -4:
		case 54:
			this.player.keys[3] = false;
			break;
		case -3:
		case 52:
			this.player.keys[2] = false;
			return;
		case -2:
		case 56:
			this.player.keys[1] = false;
			return;
		case -1:
		case 50:
			this.player.keys[0] = false;
			return;
		default:
			break;
		}
	}

	/**
	 * Records the key for drawAbout before passing releases to the main menu or to the held-key
	 * flags.
	 */
	public final void keyReleased(int key) {
		GameCanvas.lastKey = key;
		switch (this.mainState) {
		case 2:
			handleMenuKeyRelease(key);
			break;
		case 3:
			handleKeyReleaseMove(key);
			return;
		default:
			break;
		}
	}

	/**
	 * One gameplay frame: fireDelay ticks down, then waves spawn (except in the bonus stage).
	 * Bullets, enemies with their hit checks, effects and the player update next, then the
	 * player's collisions and particles. The background scrolls only until the boss time, then
	 * holds.
	 */
	private void tickGame() {
		Target.fireDelay--;
		if (stage != 4) {
			spawnWaves();
		}
		updateBullets();
		updateEnemies();
		updateEffects();
		player.update();
		checkPlayerHits();
		updateParticles();
		if (stateTimer <= levelData.bossTime) {
			bgOffset++;
			// Wraps the scroll: with a 320 px image, offset 321 becomes 1.
			if (bgOffset > background.getHeight()) {
				bgOffset -= background.getHeight();
			}
		}
		checkGameOver();
	}

	/**
	 * Acts only when lives are negative; because of &&, timer-- is evaluated only then. Starting
	 * from 60, the test first passes on the 62nd call, when timer reads -1. A score that ranks
	 * opens name entry (subState 38) returning to the continue prompt 36; otherwise the prompt
	 * opens directly.
	 */
	private void checkGameOver() {
		if (player.lives < 0 && timer-- < 0) {
			RankTable rank = RankTable.getInstance();
			int rankIdx;
			if ((rankIdx = rank.table.findRank(score)) != -1) {
				setupNameEntry((byte) rankIdx, 3, 36);
				subState = 38;
			} else {
				subState = 36;
			}
			pendingReset = true;
		}
	}

	/**
	 * Builds a normal stage: fresh pools, stage data /c1.b to /c4.b for stageIdx 0 to 3,
	 * background, player, HUD images, fonts, and the boss layout named by the stage data. It then
	 * starts play in subState 33 with stateTimer at 0.
	 */
	private byte loadStageData(byte stageIdx) {
		try {
			if (stageIdx == 0 && !startedOnce) {
				startedOnce = true;
			}
			this.enemies = new Target[32];
			this.enemyBullets = new Bullet[256];
			this.playerBullets = new Bullet[128];
			this.particles = new Particle[30];
			this.activeEnemies = new Target[32];
			this.activeEnemyCount = 0;
			for (int i = 0; i < this.enemies.length; i++) {
				this.enemies[i] = new Target();
			}
			for (int i = 0; i < this.enemyBullets.length; i++) {
				this.enemyBullets[i] = new Bullet();
				this.enemyBullets[i].index = (short) i;
			}
			for (int i = 0; i < this.playerBullets.length; i++) {
				this.playerBullets[i] = new Bullet();
			}

			this.levelData = new LevelData();
			this.levelData.load(this.getClass().getResourceAsStream(
					"/c" + (stageIdx + 1) + ".b"));
			this.background = loadImage(this.levelData.backgroundPath);
			this.bgOffset = 0;

			// A player kept from the previous stage is reset with reset(false); only a new player
			// gets fresh stats.
			if (this.player == null) {
				this.player = new Player2();
				this.playerStats.reset();
				this.player.setStats(this.playerStats);
				this.player.reset(true);
			} else {
				this.player.reset(false);
			}
			for (int i = 0; i < this.particles.length; i++) {
				this.particles[i] = new Particle();
			}
			this.images[1] = loadImage("/hud_b.png");
			this.images[2] = loadImage("/num.png");
			this.images[0] = loadImage("/hud_health.png");
			this.images[3] = loadImage("/hud_pts.png");
			this.images[4] = loadImage("/ball_false.png");
			this.images[5] = loadImage("/ball_true.png");
			this.images[7] = loadImage("/b1.png");
			this.images[8] = loadImage("/b1.png");
			this.images[9] = loadImage("/p1.png");
			this.images[10] = loadImage("/p1.png");
			this.images[22] = loadImage("/life.png");

			// The player's id picks the portrait, so it must be 0..2 to index the three paths.
			String[] portraitPaths = { "/loli_1_l.png", "/loli_2_l.png", "/loli_3_l.png" };
			int character = this.player.getPlayerId();
			this.images[21] = loadImage(portraitPaths[character]);
			// The stage's dialog is the one with the same index.
			this.dialogStage = this.stage;
			this.smallNumberFont = new NumberFont();
			this.smallNumberFont.init("0123456789=", 8, 8, 1, loadImage("/num.png"));
			this.bigNumberFont = new NumberFont();
			this.bigNumberFont.init("0123456789/", 13, 25, -1, loadImage("/num_big.png"));
			for (int i = 0; i < this.effects.length; i++)
				this.effects[i] = new Effect();

			this.bossLayout = new LevelLoader();
			this.bossLayout.load(this.getClass().getResourceAsStream(this.levelData.layoutPath));
			this.level = new Level();
			this.level.init(this.bossLayout, (byte) 0);
		} catch (IOException e) {
		}

		// Waves are read from the last record backwards; waveTime is that record's first byte
		// times 20 frames.
		this.waveIndex = this.levelData.getLastWaveIndex();
		this.waveTime = this.levelData.waves[this.waveIndex] * 20;

		this.subState = 33;
		this.pauseIndex = 0;
		this.paused = false;
		this.stateTimer = 0;
		if (this.resetScore)
			this.score = 0;
		// Target.fireDelay restarts at 200, and tickGame lowers it by one per frame.
		Target.fireDelay = 200;
		this.pendingReset = false;
		this.bonusStageLoaded = false;

		return 100;
	}

	/**
	 * Wraps the confirmation text of shop item menuIndex (0 to 3) with an 80 px indent on the
	 * first line, leaving 116 of the 196 px for it.
	 */
	private void updateUpgradeText() {
		String[] lines = new String[] {
				"血量上限+1,消耗\n" + upgradeCosts[0] + "分,确定?",
				"炸弹上限+1,消耗\n" + upgradeCosts[1] + "分,确定?",
				"额外生命+1,消耗\n" + upgradeCosts[2] + "分,确定?",
				"攻击火力+1,消耗\n" + upgradeCosts[3] + "分,确定?" };
		this.upgradeLines = wrapText(lines[this.menuIndex], 196, 80, this.font);
	}

	/**
	 * subState 10 waits until frameCounter passes 14; subState 12 then loads the logo frames and
	 * hands over to the timed animation in mainState 5.
	 */
	private void updateLogo() {
		switch (this.subState) {
		case 10:
			if (this.frameCounter > 14) {
				subState = 12;
				return;
			}
			break;
		case 11:
			if (this.frameCounter > 28) {
				this.subState++;
				this.images[0] = loadImage("/logo3.png");
				return;
			}
			break;
		case 12:
			loadLogoImages();
			this.mainState = 5;
			break;
		default:
			break;
		}
	}

	/**
	 * Plays the intro video. After it finishes, timer (set to 2) holds the last frame for three
	 * more passes, and the main menu is rebuilt on the fourth.
	 */
	private void updateMenu() {
		switch (this.subState) {
		case 20:
			if (this.vid.isFinished()) {
				if (this.timer-- < 0) {
					changeState(this.mainState, 23);
					return;
				}
				break;
			}
			this.vid.update();
			break;
		default:
			break;
		}
	}

	private void changeState(int newState, int newSub) {
		changeStateWithLoading(newState, newSub, false);
	}

	/**
	 * Queues a transition: keeps the current state as the one to release, stores the target and
	 * parks mainState at 4 so the next run pass calls applyStateChange. Arguments are cast to
	 * byte, so values outside -128..127 keep only their low byte.
	 */
	private void changeStateWithLoading(int newState, int newSub, boolean showLoading) {
		this.loading = showLoading;
		this.pendingPrevState = this.mainState;
		this.pendingPrevSub = this.subState;
		this.pendingState = (byte) newState;
		this.pendingSub = (byte) newSub;
		this.mainState = 4;
	}

	private void applyStateChange() {
		if (this.pendingState != -1 || this.pendingSub != -1) {
			// With loading requested, the loading text is painted before the slow release and load
			// below.
			if (this.loading) {
				this.repaint();
				this.serviceRepaints();
			}
			// Releases what the previous screen family held: images for the splash, images and
			// menu data for the menus, the stage for gameplay.
			switch (this.pendingPrevState) {
			case 1:
				releaseImages();
				break;
			case 2:
				releaseImages();
				releaseMenu();
				break;
			case 3:
				releaseGame();
				break;
			default:
				break;
			}
			System.gc();
			// Only the splash and the menus are built here; gameplay loads itself in subState 30
			// on the next updateGame.
			switch (this.pendingState) {
			case 1:
				loadLogo();
				break;
			case 2:
				setupMenu(this.pendingSub);
				break;
			default:
				break;
			}
			this.mainState = this.pendingState;
			this.subState = this.pendingSub;
			this.pendingPrevState = -1;
			this.pendingPrevSub = -1;
			this.pendingState = -1;
			this.pendingSub = -1;
		}
	}

	public final void run() {
		try {
			// A fixed seed makes the random sequence repeat from launch to launch.
			random.setSeed(0L);
			this.frameDelay = 142L;
			while (this.running) {
				if (this.isShown() != this.wasShown) {
					this.wasShown = this.isShown();
					if (!this.wasShown)
						this.onHide();
				}
				// While hidden, the loop only yields and does no update or paint.
				if (!this.wasShown) {
					Thread.yield();
					continue;
				}
				long t0 = System.currentTimeMillis();
				this.frameCounter++;
				// Keeps frameCounter non-negative by wrapping it from 32767 back to 0.
				this.frameCounter &= 0x7fff;
				switch (this.mainState) {
				case 1:
					updateLogo();
					break;
				case 2:
					updateMenu();
					break;
				case 3:
					updateGame();
					break;
				case 4:
					applyStateChange();
					break;
				case 5: {
					this.repaint();
					this.serviceRepaints();
					// Each logo row is held for its own delay; the check below then keeps at least
					// frameInterval between rows.
					Thread.sleep(logoTimeline[logoFrame][6]);
					logoFrame++;
					long t;
					if (this.lastFrameTime != 0L
							&& (t = System.currentTimeMillis() - this.lastFrameTime) < frameInterval) {
						Thread.sleep(frameInterval - t);
					}
					this.lastFrameTime = System.currentTimeMillis();
					// After the last row, the logo images are dropped and the first network prompt
					// opens.
					if (logoFrame >= logoTimeline.length) {
						releaseLogoImages();
						changeState(-110, 28);
					}
					break;
				}
				default:
					break;
				}
				this.repaint();
				this.serviceRepaints();
				long dt = System.currentTimeMillis() - t0;
				// The rest of the frame is a busy wait with yields: with frameDelay 50 and 15 ms
				// of work it waits 25 ms more, about 40 ms per frame in all.
				long wait = this.frameDelay - dt - 10L;
				long waitStart = System.currentTimeMillis();
				while (System.currentTimeMillis() - waitStart <= wait) {
					Thread.yield();
				}
			}
			// Reached once running is cleared; the MIDlet then ends itself.
			FlyMeMidlet.instance.notifyDestroyed();
		} catch (Exception e) {
		}
	}

	/**
	 * Clamps value's raw component into [min, max] in place.
	 */
	public static void clampPoint(Axis min, Axis value, Axis max) {
		if (value.value < min.value) {
			value.value = min.value;
			return;
		}
		if (value.value > max.value) {
			value.value = max.value;
		}
	}

	/**
	 * Clamps into [min, max]: clampShort(0, 5, 4) is 4.
	 */
	public static short clampShort(short min, short value, short max) {
		if (value < min)
			value = min;
		else if (value > max) {
			value = max;
		}
		return value;
	}

	/**
	 * Wraps past either end to the other end: wrapShort(0, -1, 4) is 4 and wrapShort(0, 5, 4) is
	 * 0. There is no modulo, so any value below min becomes max.
	 */
	public static short wrapShort(short min, short value, short max) {
		if (value < min)
			value = max;
		else if (value > max) {
			value = min;
		}
		return value;
	}

	/**
	 * Byte form of clampShort, used for the name-entry cursor.
	 */
	private static byte clampByte(byte min, byte value, byte max) {
		if (value < min)
			value = min;
		else if (value > max) {
			value = max;
		}
		return value;
	}

	/**
	 * Byte form of wrapShort, used by the menu, pause and shop cursors.
	 */
	private static byte wrapByte(byte min, byte value, byte max) {
		if (value < min)
			value = max;
		else if (value > max) {
			value = min;
		}
		return value;
	}

	private void checkPlayerHits() {
		player.getBounds(rectA);
		// Player bounds stay in rectA for the whole call. An idle warning clears once 20 s of idle
		// time accumulate.
		if (idleWarning && checkIdleTimeout(20L)) {
			idleWarning = false;
		}
		// Touching a running effect collects it as an upgrade of the effect's type and ends it.
		for (int i = 0; i < this.effects.length; i++) {
			Effect item;
			if (!(item = this.effects[i]).finished) {
				item.getBounds(rectB);
				if (rectsOverlap(rectA, rectB)) {
					player.upgrade(item.type);
					item.finished = true;
				}
			}
		}
		boolean bombing = player.getBombBounds(rectC);
		for (int i = 0; i < enemyBullets.length; i++) {
			Bullet shot;
			// Enemy bullets hurt only while invincibleTime is 0 or less. The first bullet that
			// lands ends the loop, so at most one bullet hits per frame, and later bullets are not
			// bomb-cleared that frame.
			if ((shot = enemyBullets[i]).active && player.invincibleTime <= 0) {
				shot.getBounds(rectB);
				if (player.isVulnerable() && rectsOverlap(rectA, rectB)) {
					player.damage(shot.damage);
					shot.destroy();
					break;
				}
				// Bullets inside an active bomb's bounds are cancelled.
				if (bombing && rectsOverlap(rectC, rectB)) {
					shot.destroy();
				}
			}
		}
		// The boss core's hit box deals its contact damage to a vulnerable player.
		if (player.isVulnerable() && this.level != null && this.level.isActive()
				&& this.level.core.hitBox.intersects(rectA, rectB)) {
			player.damage(this.level.core.damage);
		}
		if (player.canCollide() && this.level != null && this.level.core != null
				&& this.level.core.bodyBox != null && !this.level.finished
				&& this.level.core.bodyBox.intersects(rectA, rectB)) {
			player.onCollide();
		}
		// Enemies whose type byte 25 is 0 collide with the player on contact.
		if (player.canCollide()) {
			for (int i = 0; i < this.enemies.length; i++) {
				Target enemy;
				if ((enemy = enemies[i]).active && enemy.type.data[25] == 0) {
					enemy.getBounds(rectB);
					if (rectsOverlap(rectA, rectB)) {
						player.onCollide();
					}
				}
			}
		}
	}

	/**
	 * Fires the wave record at waveIndex once stateTimer reaches waveTime, then steps back to the
	 * previous 8-byte record. Record bytes: time in units of 20 frames, enemy type, count, step x,
	 * step y, speed, start x / 2, start y / 2.
	 */
	private void spawnWaves() {
		if (waveIndex >= 0 && stateTimer >= waveTime) {
			byte waveType = levelData.waves[waveIndex + 1];
			byte waveCount = levelData.waves[waveIndex + 2];
			// Start bytes are doubled, so (60, -10) places the first enemy at (120, -20). Only a
			// lone enemy of type 0 drops an item.
			spawnWave(waveType, waveCount, levelData.waves[waveIndex + 3],
					levelData.waves[waveIndex + 4], levelData.waves[waveIndex + 5],
					(short) (2 * levelData.waves[waveIndex + 6]),
					(short) (2 * levelData.waves[waveIndex + 7]),
					waveType == 0 && waveCount == 1);
			waveIndex -= 8;
			if (waveIndex >= 0) {
				waveTime = levelData.waves[waveIndex] * 20;
			}
		}
	}

	// 按斜率把运动方向划分为16个扇区
	public static short directionSector(Motion motion) {
		// The slope is |y| * 256 / |x|, or 10000 for a vertical or zero vector. Sector 0 lies
		// along +x, 4 along +y, 8 along -x and 12 along -y, with numbers growing from +x towards
		// +y. Example: (256, 256) has slope 256, between 171 and 378, giving sector 2; (0, 0)
		// falls in the first branch with slope 10000 and gives sector 4.
		int absX = Math.abs(motion.x.value);
		int absY = Math.abs(motion.y.value);
		int slope = 10000;
		if (absX != 0) {
			slope = absY * 256 / absX;
		}
		int sector;
		if (motion.x.value >= 0 && motion.y.value >= 0) {
			if (slope <= 53) {
				sector = 0;
			} else if (slope <= 171) {
				sector = 1;
			} else if (slope <= 378) {
				sector = 2;
			} else if (slope <= 1203) {
				sector = 3;
			} else {
				sector = 4;
			}
		} else if (motion.x.value <= 0 && motion.y.value >= 0) {
			if (slope <= 53) {
				sector = 8;
			} else if (slope <= 171) {
				sector = 7;
			} else if (slope <= 378) {
				sector = 6;
			} else if (slope <= 1203) {
				sector = 5;
			} else {
				sector = 4;
			}
		} else if (motion.x.value <= 0 && motion.y.value <= 0) {
			if (slope <= 53) {
				sector = 8;
			} else if (slope <= 171) {
				sector = 9;
			} else if (slope <= 378) {
				sector = 10;
			} else if (slope <= 1203) {
				sector = 11;
			} else {
				sector = 12;
			}
		} else if (slope <= 53) {
			sector = 0;
		} else if (slope <= 171) {
			sector = 15;
		} else if (slope <= 378) {
			sector = 14;
		} else if (slope <= 1203) {
			sector = 13;
		} else {
			sector = 12;
		}
		return (short) sector;
	}

	/**
	 * Drops the stage's cached images, background, boss, data, active list and particles; the
	 * bullet and enemy pools and the player are kept.
	 */
	private void releaseStage() {
		System.gc();
		clearImageCache();
		this.background = null;
		System.gc();
		this.level = null;
		this.bossLayout = null;
		this.levelData = null;
		this.activeEnemies = null;
		this.particles = null;
		System.gc();
	}

	/**
	 * Frees the stage and starts the ending scroll from the bottom of the screen.
	 */
	private void showEnding() {
		releaseStage();
		this.scrollY = 320;
		this.subState = 32;
	}

	private void endStage() {
		releaseStage();
	}

	/**
	 * Ends the stage. Out of lives, it only releases the stage; otherwise the player is prepared
	 * for the next stage and the ending (bonus stage) or the stage-clear screen follows, with
	 * timer set to 60.
	 */
	private void finishStage() {
		if (player.lives < 0) {
			endStage();
			return;
		}
		player.prepareNextStage();
		if (stage == 4) {
			this.subState = 32;
		} else {
			this.subState = 34;
		}
		this.timer = 60;
	}

	private boolean drawDialog(Graphics g) {
		g.setColor(554377);
		g.fillRect(0, 256, 240, 64);
		if (this.frameCounter % 7 <= 4) {
			g.setColor(0xffffff);
			g.fillRect(204, 315, 26, 10);
		}
		g.setColor(0xffffff);
		g.setFont(this.font);
		for (int i = 0; i < this.dialogs[dialogStage][dialogLine].length; i++) {
			g.drawString(this.dialogs[dialogStage][dialogLine][i], 65, 256 + i * 18,
					Graphics.TOP | Graphics.LEFT);
		}
		return true;
	}

	/**
	 * Shop item list, 19 px apart from y 40 and centred on x 42, with the selected item in red.
	 */
	private static synchronized void drawMenuItems(Graphics g, String[] items, int selected) {
		int count = items.length;
		for (int i = 0; i < count; i++) {
			if (i == selected) {
				g.setColor(0xFF0000);
			} else {
				g.setColor(0xffffff);
			}
			g.drawString(items[i], 42, 40 + i * 19, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void resetIdle() {
		resetIdleClock();
		idleWarning = false;
		idleTicks = 0;
		idleElapsed = 0L;
	}

	/**
	 * Zero timestamps mark the clock as stopped, so the next checkIdleTimeout call adds no time.
	 */
	private void resetIdleClock() {
		this.idleNow = 0L;
		this.idleLast = 0L;
	}

	/**
	 * Adds the time since the previous call to idleElapsed, but only when both timestamps are
	 * non-zero. Returns true once the total passes timeLimit seconds, resetting the count.
	 * Example: with timeLimit 20 it fires after 20000 ms of unpaused calls.
	 */
	private synchronized boolean checkIdleTimeout(long timeLimit) {
		this.idleNow = System.currentTimeMillis();
		if (this.idleNow * this.idleLast != 0L) {
			this.idleElapsed += this.idleNow - this.idleLast;
		}
		if (this.idleElapsed > timeLimit * 1000L) {
			resetIdle();
			return true;
		}
		this.idleLast = System.currentTimeMillis();
		return false;
	}

	/**
	 * Page 0 is the controls screen shown before a stage, with a skip label at the bottom left;
	 * page 1 is the help page, with a back label at the bottom right. Both show the same
	 * instructions, one line per font height.
	 */
	private void drawHelp(Graphics g, int page) {
		int fontH = this.font.getHeight();
		g.setColor(10393343);
		g.setFont(this.font);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xffffff);
		switch (page) {
		case 0:
			g.drawString("操作提示", 120, 2, Graphics.TOP | Graphics.HCENTER);
			g.drawString("跳过", 2, 318, Graphics.LEFT | Graphics.BOTTOM);
			break;
		case 1:
			g.drawString("游戏帮助", 120, 2, Graphics.TOP | Graphics.HCENTER);
			g.drawString("返回", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
			break;
		default:
			break;
		}
		g.drawString("1.方向键/2/4/6/8控制", 2, 3 + fontH, Graphics.TOP | Graphics.LEFT);
		g.drawString("主角移动", 2, 3 + fontH * 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("2.0键施放绝招，可消除", 2, 3 + fontH * 3, Graphics.TOP | Graphics.LEFT);
		g.drawString("全屏幕敌人和子弹", 2, 3 + fontH * 4, Graphics.TOP | Graphics.LEFT);
		g.drawString("3.左键系统选单", 2, 3 + fontH * 5, Graphics.TOP | Graphics.LEFT);
		g.drawString("4.屏幕下方显示血量，", 2, 3 + fontH * 6, Graphics.TOP | Graphics.LEFT);
		g.drawString("生命数，火力值和绝招", 2, 3 + fontH * 7, Graphics.TOP | Graphics.LEFT);
		g.drawString("剩余次数", 2, 3 + fontH * 8, Graphics.TOP | Graphics.LEFT);
		g.drawString("本游戏具有互动功能,使", 2, 3 + fontH * 9, Graphics.TOP | Graphics.LEFT);
		g.drawString("用互动功能将会产生流", 2, 3 + fontH * 10, Graphics.TOP | Graphics.LEFT);
		g.drawString("量,流量资费按演示运营商", 2, 3 + fontH * 11, Graphics.TOP | Graphics.LEFT);
		g.drawString("流量标准资费收取", 2, 3 + fontH * 12, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Loads the logo background, six frames and the two split pieces; on a failure it prints a
	 * message, and images after the failing one stay unloaded.
	 */
	private void loadLogoImages() {
		try {
			this.logoBg = Image.createImage("/logo/bg.png");
			this.logoFrames = new Image[6];
			for (int i = 0; i < 6; i++) {
				this.logoFrames[i] = Image.createImage("/logo/logo" + i + ".png");
			}
			this.logoSplit1 = Image.createImage("/logo/logo51.png");
			this.logoSplit2 = Image.createImage("/logo/logo52.png");
		} catch (Exception e) {
			System.out.println("there is a error when init");
		}
	}

	private void releaseLogoImages() {
		this.logoBg = null;
		this.logoFrames = null;
		this.logoSplit1 = null;
		this.logoSplit2 = null;
	}

	/**
	 * Draws the current timeline row over the logo background. A slot of type -1 is skipped, and
	 * types 3 and 4 take the x of the first and last slot. Type 5 draws the first split piece for
	 * value logoTypes[0], frame 5 for logoTypes[1], the second piece for logoTypes[2] and nothing
	 * otherwise. Any other type draws that frame with value added to y 100.
	 */
	private void drawLogo(Graphics g) {
		g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
		g.setColor(0xffffff);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		g.drawImage(this.logoBg, 0, 0, 0);
		for (int i = 0; i < 3; i++) {
			if (logoTimeline[logoFrame][i * 2] != -1) {
				int x = this.logoX[i];
				if (this.logoTimeline[logoFrame][i * 2] == 3) {
					x = this.logoX[0];
				} else if (this.logoTimeline[logoFrame][i * 2] == 4) {
					x = this.logoX[2];
				}
				if (this.logoTimeline[logoFrame][i * 2] == 5) {
					// Split pieces in the second and third slots are shifted 1 px left.
					int[] offs = { 0, -1, -1 };
					if (this.logoTimeline[logoFrame][i * 2 + 1] == this.logoTypes[0]) {
						g.drawImage(this.logoSplit1, x + offs[i] + 92 - logoShake, 73,
								Graphics.TOP | Graphics.HCENTER);
					} else if (this.logoTimeline[logoFrame][i * 2 + 1] == this.logoTypes[1]) {
						g.drawImage(this.logoFrames[this.logoTimeline[logoFrame][i * 2]],
								x + 92 - logoShake, 100, Graphics.VCENTER | Graphics.HCENTER);
					} else if (this.logoTimeline[logoFrame][i * 2 + 1] == this.logoTypes[2]) {
						g.drawImage(this.logoSplit2, x + offs[i] + 92 - logoShake, 72,
								Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					g.drawImage(this.logoFrames[this.logoTimeline[logoFrame][i * 2]],
							x + 92 - logoShake, this.logoTimeline[logoFrame][i * 2 + 1] + 100,
							Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		}
	}

	/**
	 * Maps taps to the same actions as the keys for each gameplay subState; the soft-key corners
	 * are handled earlier, in pointerPressed.
	 */
	private void handleGamePointer(int x, int y) {
		if (this.subState == 32) {
			// Ending screen: the left zone replays from stage 0 keeping the score; the right zone
			// goes to the ranking.
			rectA[0] = 0;
			rectA[1] = 208;
			rectA[2] = 48;
			rectA[3] = 32;
			rectB[0] = 192;
			rectB[1] = 288;
			rectB[2] = 48;
			rectB[3] = 32;
			if (hitTest(x, y, rectA)) {
				this.stage = 0;
				this.resetScore = false;
				this.frameDelay = 50L;
				changeStateWithLoading(3, 30, true);
			} else if (hitTest(x, y, rectB)) {
				this.pendingReset = true;
				RankTable rank = RankTable.getInstance();
				int rankIdx;
				if ((rankIdx = rank.table.findRank(this.score)) != -1) {
					setupNameEntry((byte) rankIdx, 2, 23);
					changeState(2, 27);
				} else {
					setupNameEntry((byte) -1, 2, 23);
					changeState(2, 27);
				}
			}
		}
		if (this.subState == 38) {
			rectB[0] = 192;
			rectB[1] = 288;
			rectB[2] = 48;
			rectB[3] = 32;
			// Back on the in-game ranking works only while no name is being entered.
			if ((!this.nameEntering || this.nameDone) && hitTest(x, y, rectB)) {
				this.subState = 36;
			}
		}
		if (this.subState == 36) {
			this.pendingReset = true;
			rectA[0] = 13;
			rectA[1] = 274;
			rectA[2] = 32;
			rectA[3] = 32;
			rectB[0] = 190;
			rectB[1] = 274;
			rectB[2] = 32;
			rectB[3] = 32;
			if (hitTest(x, y, rectA)) {
				this.resetScore = true;
				changeStateWithLoading(3, 30, true);
			} else if (hitTest(x, y, rectB)) {
				changeState(2, 23);
			}
		}
		if (this.subState != 34) {
			if (this.subState != 33 && this.subState != 35) {
				if (this.subState == 37) {
					if (this.timer <= 0) {
						rectA[0] = 9;
						rectA[1] = 296;
						rectA[2] = 53;
						rectA[3] = 19;
						if (hitTest(x, y, rectA)) {
							buyUpgrade();
							return;
						}
						// Tapping one of the four item rows, 31 px apart from y 55, selects it and
						// refreshes the text.
						for (int i = 0; i < 4; i++) {
							rectA[0] = 19;
							rectA[1] = 55 + 31 * i;
							rectA[2] = 89;
							rectA[3] = 23;
							if (hitTest(x, y, rectA)) {
								this.menuIndex = (byte) i;
								updateUpgradeText();
							}
						}
						rectA[0] = 177;
						rectA[1] = 296;
						rectA[2] = 53;
						rectA[3] = 19;
						if (hitTest(x, y, rectA)) {
							nextStage();
							return;
						}
						return;
					}
				} else if (this.subState == 39) {
					rectA[0] = 194;
					rectA[1] = 290;
					rectA[2] = 30;
					rectA[3] = 30;
					rectB[0] = 5;
					rectB[1] = 290;
					rectB[2] = 75;
					rectB[3] = 30;
					if (hitTest(x, y, rectA)) {
						this.subState = (byte) this.returnSub;
						return;
					}
					if (hitTest(x, y, rectB)) {
						this.menuCursor++;
						this.menuCursor = wrapShort((short) 0, this.menuCursor,
								(short) (this.menuCount - 1));
					}
				}
			} else if (!this.paused) {
				rectA[0] = 130;
				rectA[1] = 293;
				rectA[2] = 38;
				rectA[3] = 21;
				rectB[0] = 200;
				rectB[1] = 293;
				rectB[2] = 38;
				rectB[3] = 21;
				if (hitTest(x, y, rectA)) {
					this.paused = true;
					this.pauseIndex = 0;
					return;
				}
				// Tapping the dialog button turns the page; past the last page the dialog closes
				// and held keys are cleared.
				if (hitTest(x, y, rectB) && this.dialogActive) {
					this.dialogLine++;
					if (this.dialogLine >= this.dialogs[dialogStage].length) {
						this.dialogActive = false;
						this.dialogLine = 0;
						this.player.clearKeys();
						return;
					}
				}
			} else {
				// Pause rows are 27 px tall and 31 px apart from y 102. The first tap on a row
				// selects it, a tap on the selected row activates it, and a tap outside the 140 x
				// 130 panel area resumes.
				rectA[0] = 61;
				rectA[1] = 102;
				rectA[2] = 120;
				rectA[3] = 27;
				rectB[0] = 61;
				rectB[1] = 133;
				rectB[2] = 120;
				rectB[3] = 27;
				rectC[0] = 61;
				rectC[1] = 164;
				rectC[2] = 120;
				rectC[3] = 27;
				rectD[0] = 61;
				rectD[1] = 195;
				rectD[2] = 120;
				rectD[3] = 27;
				rectE[0] = 50;
				rectE[1] = 90;
				rectE[2] = 140;
				rectE[3] = 130;
				if (hitTest(x, y, rectA)) {
					if (this.pauseIndex == 0) {
						this.paused = false;
						return;
					}
					this.pauseIndex = 0;
					return;
				}
				if (hitTest(x, y, rectB)) {
					if (this.pauseIndex == 1) {
						this.pendingReset = true;
						this.subState = 40;
						return;
					}
					this.pauseIndex = 1;
					return;
				}
				if (hitTest(x, y, rectC)) {
					if (this.pauseIndex == 2) {
						this.returnSub = this.subState;
						this.subState = 39;
						this.menuCursor = 0;
						return;
					}
					this.pauseIndex = 2;
					return;
				}
				if (hitTest(x, y, rectD)) {
					if (this.pauseIndex == 3) {
						soundOn = !soundOn;
						applySound();
						return;
					}
					this.pauseIndex = 3;
					return;
				}
				if (!hitTest(x, y, rectE)) {
					this.paused = false;
					return;
				}
			}
		}
	}

	/**
	 * A release in a bottom corner counts as releasing key -6 or -7, so a release at (200, 300)
	 * counts as -7; other releases matter only on the menus.
	 */
	public final void pointerReleased(int x, int y) {
		rectA[0] = 0;
		rectA[1] = 288;
		rectA[2] = 48;
		rectA[3] = 32;
		rectB[0] = 192;
		rectB[1] = 288;
		rectB[2] = 48;
		rectB[3] = 32;
		if (hitTest(x, y, rectA)) {
			this.keyReleased(-6);
			return;
		}
		if (hitTest(x, y, rectB)) {
			this.keyReleased(-7);
			return;
		}
		switch (this.mainState) {
		case 2:
			handleMenuPointerRelease(x, y);
			break;
		default:
			break;
		}
	}

	/**
	 * On the main menu, a release in the left or right zone moves the selection one step, wrapping
	 * over 0..7, and clears the arrow highlight.
	 */
	private void handleMenuPointerRelease(int x, int y) {
		if (this.subState == 23) {
			rectA[0] = 10;
			rectA[1] = 256;
			rectA[2] = 60;
			rectA[3] = 40;
			rectB[0] = 190;
			rectB[1] = 256;
			rectB[2] = 50;
			rectB[3] = 40;
			rectC[0] = 66;
			rectC[1] = 256;
			rectC[2] = 110;
			rectC[3] = 31;
			if (hitTest(x, y, rectA)) {
				this.direction = 0;
				this.menuIndex--;
				this.menuIndex = wrapByte((byte) 0, this.menuIndex, (byte) 7);
			}
			if (hitTest(x, y, rectB)) {
				this.direction = 0;
				this.menuIndex++;
				this.menuIndex = wrapByte((byte) 0, this.menuIndex, (byte) 7);
			}
		}
	}

	/**
	 * Maps menu taps by sub-state to the matching key actions.
	 */
	private void handleMenuPointer(int x, int y) {
		switch (this.subState) {
		case 20:
			// A tap skips the intro video.
			changeStateWithLoading(this.mainState, 23, true);
			return;
		case 21:
			rectA[0] = 180;
			rectA[1] = 290;
			rectA[2] = 50;
			rectA[3] = 19;
			if (hitTest(x, y, rectA)) {
				this.subState = 23;
				return;
			}
			this.menuCursor++;
			this.menuCursor = wrapShort((short) 0, this.menuCursor, (short) (this.menuCount - 1));
			return;
		case 23:
			rectA[0] = 19;
			rectA[1] = 256;
			rectA[2] = 30;
			rectA[3] = 30;
			rectB[0] = 193;
			rectB[1] = 256;
			rectB[2] = 30;
			rectB[3] = 30;
			rectC[0] = 66;
			rectC[1] = 256;
			rectC[2] = 110;
			rectC[3] = 31;
			// A press in an arrow zone only highlights the arrow; the selection moves when the
			// finger lifts.
			if (hitTest(x, y, rectA)) {
				this.direction = -1;
				return;
			}
			if (hitTest(x, y, rectB)) {
				this.direction = 1;
				return;
			}
			if (hitTest(x, y, rectC)) {
				if (this.menuIndex == 0) {
					if (loadGame()) {
						this.subState = 31;
						System.out.println("有存档");
						hasSave = false;
						return;
					}
					System.out.println("无存档");
					hasSave = false;
					subState = 24;
					return;
				}
				if (this.menuIndex == 1) {
					hasSave = false;
					if (loadGame()) {
						System.out.println("继续游戏");
						hasSave = true;
						reloadCharacter();
						if (this.characterIndex >= 0 && this.characterIndex <= 2) {
							changeStateWithLoading(3, 30, true);
							return;
						}
						break;
					}
					subState = 24;
					return;
				}
				if (this.menuIndex == 2) {
					// Item 2 reuses the key handler by sending -5.
					handleMainMenuKey(-5);
					return;
				}
				if (this.menuIndex == 4) {
					this.subState = 121;
					return;
				}
				// Touch on item 3 opens the ranking, which has no menu item of its own.
				if (this.menuIndex == 3) {
					setupNameEntry((byte) -1, 2, 23);
					this.subState = 27;
					return;
				}
				if (this.menuIndex == 5) {
					this.subState = 21;
					return;
				}
				if (this.menuIndex == 6) {
					this.subState = 25;
					return;
				}
				if (this.menuIndex == 7) {
					this.subState = 30;
					return;
				}
			}
			break;
		case 24:
			rectA[0] = 9;
			rectA[1] = 296;
			rectA[2] = 53;
			rectA[3] = 19;
			if (hitTest(x, y, rectA)) {
				this.subState = 29;
				return;
			}
			rectA[0] = 177;
			rectA[1] = 296;
			rectA[2] = 53;
			rectA[3] = 19;
			if (hitTest(x, y, rectA)) {
				this.subState = 23;
				return;
			}
			// A tap anywhere else on character select cycles to the next character and reloads its
			// stats.
			this.characterIndex++;
			this.characterIndex = wrapByte((byte) 0, this.characterIndex, (byte) 2);
			reloadCharacter();
			return;
		case 25:
			rectA[0] = 180;
			rectA[1] = 290;
			rectA[2] = 50;
			rectA[3] = 19;
			if (hitTest(x, y, rectA)) {
				this.subState = 23;
				return;
			}
			break;
		case 26:
			rectA[0] = 3;
			rectA[1] = 300;
			rectA[2] = 23;
			rectA[3] = 16;
			rectB[0] = 217;
			rectB[1] = 300;
			rectB[2] = 23;
			rectB[3] = 16;
			if (hitTest(x, y, rectA)) {
				soundOn = true;
				applySound();
				changeStateWithLoading(2, 28, true);
				return;
			}
			if (hitTest(x, y, rectB)) {
				soundOn = false;
				applySound();
				changeStateWithLoading(2, 28, true);
				return;
			}
			break;
		case 27:
			rectA[0] = 100;
			rectA[1] = 200;
			rectA[2] = 140;
			rectA[3] = 120;
			if (hitTest(x, y, rectA)) {
				this.subState = 23;
				return;
			}
			break;
		case 28:
			// A tap during the intro opens the video through a loading transition.
			changeStateWithLoading(2, 20, true);
			return;
		case 29:
			rectA[0] = 9;
			rectA[1] = 296;
			rectA[2] = 53;
			rectA[3] = 19;
			if (hitTest(x, y, rectA)) {
				this.resetScore = true;
				changeStateWithLoading(3, 30, true);
				return;
			}
			break;
		case 30:
			System.out.println("ss");
			rectA[0] = 180;
			rectA[1] = 290;
			rectA[2] = 50;
			rectA[3] = 19;
			rectB[0] = 2;
			rectB[1] = 290;
			rectB[2] = 50;
			rectB[3] = 19;
			System.out.println("dd");
			if (hitTest(x, y, rectA)) {
				this.subState = 23;
				return;
			}
			if (hitTest(x, y, rectB)) {
				exitGame();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Inclusive bounds on both axes: the soft-key zone {0, 288, 48, 32} accepts (48, 320) at its
	 * far corner.
	 */
	private static boolean hitTest(int x, int y, int[] region) {
		return region[0] <= x && x <= region[0] + region[2]
				&& region[1] <= y && y <= region[1] + region[3];
	}

	/**
	 * Presses in the bottom corners, 48 x 32 each, act as key -6 on the left and -7 on the right;
	 * other taps go to the menu or gameplay handlers.
	 */
	public final void pointerPressed(int x, int y) {
		rectA[0] = 0;
		rectA[1] = 288;
		rectA[2] = 48;
		rectA[3] = 32;
		rectB[0] = 192;
		rectB[1] = 288;
		rectB[2] = 48;
		rectB[3] = 32;
		if (hitTest(x, y, rectA)) {
			this.keyPressed(-6);
			return;
		}
		if (hitTest(x, y, rectB)) {
			this.keyPressed(-7);
			return;
		}
		switch (this.mainState) {
		case 2:
			handleMenuPointer(x, y);
			break;
		case 3:
			handleGamePointer(x, y);
			return;
		default:
			break;
		}
	}

	/**
	 * Record layout, 8 bytes: character (byte), score (int), lives (byte), stage + 1 (byte), fire
	 * (byte). Storing stage + 1 makes a loaded game start at the following stage. Record 1 is
	 * overwritten once it exists.
	 */
	private void saveGame() {
		byte[] data = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(characterIndex);
			dos.writeInt(score);
			dos.writeByte(savedLife);
			dos.writeByte(stage + 1);
			dos.writeByte(savedFire);
			data = baos.toByteArray();
			baos.close();
			dos.close();
		} catch (Exception e) {
		}

		RecordStore gameSave = null;
		try {
			// The store is created on first save. RMS record ids start at 1, so record 1 is the
			// first one added.
			gameSave = RecordStore.openRecordStore("wudangkkkk999", true);
			if (gameSave.getNumRecords() > 0) {
				gameSave.setRecord(1, data, 0, data.length);
				return;
			}
			gameSave.addRecord(data, 0, data.length);
		} catch (Exception e) {
		} finally {
			closeSave(gameSave);
		}
	}

	/**
	 * Reads record 1 back in the order saveGame wrote it and returns true; an empty store or any
	 * read error returns false. stage receives the stored value, which is the saved stage plus
	 * one, and fields read before a failure keep their new values.
	 */
	private boolean loadGame() {
		RecordStore gameSave = null;
		try {
			// Opening with create set makes a missing store empty, which is reported as no save.
			gameSave = RecordStore.openRecordStore("wudangkkkk999", true);
			if (gameSave.getNumRecords() <= 0) {
				return false;
			}
			byte[] data = gameSave.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			characterIndex = dis.readByte();
			score = dis.readInt();
			savedLife = dis.readByte();
			stage = dis.readByte();
			savedFire = dis.readByte();
			dis.close();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			closeSave(gameSave);
		}
	}

	/**
	 * Closes the store if one was opened, ignoring errors.
	 */
	private static void closeSave(RecordStore gameSave) {
		try {
			if (gameSave != null) {
				gameSave.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
