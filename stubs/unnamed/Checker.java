package unnamed;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the platform's game-community SDK (sign-in, scores, achievements and community
 * pages), which can't be had here. It keeps its state in memory and prints each request. Nobody
 * signs in, so isLoggedIn stays false; a score is accepted only while connected.
 */
public final class Checker {
	private static boolean connected = false;
	private static String user = null;
	static Vector scores = new Vector();
	static Vector achievements = new Vector();
	// The community page last opened.
	static String page = null;

	public static void init(String title, int buildId, String partnerId, String signature, String iconPath) {
		System.out.println("Checker: init " + title + " build " + buildId + " icon " + iconPath);
	}

	public static void setSoftKeys(int left, int right) {
		System.out.println("Checker: soft keys " + left + ", " + right);
	}

	public static boolean isConnected() {
		return connected;
	}

	public static void connect() {
		connected = true;
		System.out.println("Checker: connected");
	}

	public static void update() {
		System.out.println("Checker: update");
	}

	public static void show() {
		System.out.println("Checker: show");
	}

	public static void start(MIDlet midlet) {
		page = "game circle";
		System.out.println("Checker: game circle page opened");
	}

	public static void stop(MIDlet midlet) {
		page = "recommended";
		System.out.println("Checker: recommended page opened");
	}

	public static boolean isLoggedIn() {
		return user != null;
	}

	public static String getUser() {
		return user;
	}

	public static boolean submitScore(int score) {
		System.out.println("Checker: score submitted " + score + (connected ? "" : ", refused offline"));
		if (connected) {
			scores.addElement(new Integer(score));
		}
		return connected;
	}

	public static void saveScore(String name, int score) {
		System.out.println("Checker: score saved for " + name + ": " + score);
	}

	public static void commit() {
		System.out.println("Checker: commit");
	}

	public static void unlockAchievement(String id) {
		if (!achievements.contains(id)) {
			achievements.addElement(id);
		}
		System.out.println("Checker: achievement unlocked " + id);
	}
}
