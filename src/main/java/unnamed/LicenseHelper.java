/*
 * Wraps calls to Checker in short-lived threads so each public method returns at once. init passes
 * fixed title, ids, icon path and soft-key codes to Checker. The other methods connect, show,
 * submit scores or unlock achievements. uploadScore reports its outcome only through the volatile
 * ready and uploadState fields, which callers poll from their own thread.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class LicenseHelper {
	private static String titleText = "\u96f7\u7535\u4e4b\u6012!\u53cd\u6050\u6218\u5f79";
	private static int buildId = 0;
	private static String partnerId = "YOUR_PARTNER_ID";
	private static String signature = "YOUR_APP_KEY";
	private static String iconPath = "/Center/icon.png";
	/**
	 * Negative key codes handed to Checker.setSoftKeys as the left and right soft keys.
	 */
	private static int leftSoftKey = -6;
	private static int rightSoftKey = -7;

	public static volatile boolean ready = false;
	public static volatile int uploadState = 0;

	public static void init() {
		Checker.init(titleText, buildId, partnerId, signature, iconPath);
		Checker.setSoftKeys(leftSoftKey, rightSoftKey);
	}

	public static void checkConnection() {
		new Thread(new Runnable() {
			public final void run() {
				if (!Checker.isConnected()) {
					Checker.connect();
				}
			}
		}).start();
	}

	public static void connect() {
		new Thread(new Runnable() {
			public final void run() {
				Checker.connect();
				// The one-second pause separates connect from update; an interruption is ignored,
				// so update and show still run.
				try {
					Thread.sleep(1000L);
				}
				catch (InterruptedException exc) {
				}
				Checker.update();
				Checker.show();
			}
		}).start();
	}

	public static void openGameCircle(MIDlet midlet) {
		Checker.start(midlet);
	}

	public static void openRecommended(MIDlet midlet) {
		Checker.stop(midlet);
	}

	/**
	 * Until the task finishes, ready is false and uploadState is 3. With skip set, they stay that way.
	 */
	public static void uploadScore(final int score, final boolean skip) {
		LicenseHelper.ready = false;
		LicenseHelper.uploadState = 3;
		Runnable task = new Runnable() {
			@Override
			public final void run() {
				// uploadState becomes 1 when the score is accepted and 2 when it is rejected or anything
				// throws.
				try {
					if (skip) {
						return;
					}
					// Connects only when not already connected, then submits on the same thread.
					if (!Checker.isConnected()) {
						Checker.connect();
					}
					// When logged in, the score is also saved under the current user and
					// committed, whether or not the submission was accepted.
					if (Checker.isLoggedIn()) {
						LicenseHelper.ready = Checker.submitScore(score);
						LicenseHelper.uploadState = LicenseHelper.ready ? 1 : 2;
						if (LicenseHelper.ready) {
							LicenseHelper.reportProgress(score);
						}
						Checker.saveScore(Checker.getUser(), score);
						Checker.commit();
						return;
					}
					// Without a login the score is only submitted, with no save or commit.
					LicenseHelper.ready = Checker.submitScore(score);
					LicenseHelper.uploadState = LicenseHelper.ready ? 1 : 2;
					if (!LicenseHelper.ready) {
						return;
					}
					LicenseHelper.reportProgress(score);
				}
				catch (Exception exc) {
					LicenseHelper.uploadState = 2;
					LicenseHelper.ready = false;
				}
			}
		};
		new Thread(task).start();
	}

	private static void reportMilestones(final int score) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (!Checker.isConnected()) {
					Checker.connect();
				}
				// The thresholds are checked independently, so a score of 45000 unlocks the first
				// three ids and every lower id is sent again on each report.
				if (score >= 10000) {
					Checker.unlockAchievement("2690");
				}
				if (score >= 30000) {
					Checker.unlockAchievement("2691");
				}
				if (score >= 40000) {
					Checker.unlockAchievement("2692");
				}
				if (score >= 50000) {
					Checker.unlockAchievement("2693");
				}
				if (score >= 60000) {
					Checker.unlockAchievement("2694");
				}
			}
		}).start();
	}

	public static void reportProgress(int score) {
		LicenseHelper.reportMilestones(score);
	}
}
