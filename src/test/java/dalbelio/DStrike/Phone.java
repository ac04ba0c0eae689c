package dalbelio.DStrike;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * The phone of the tests: DStrike started in MicroEmulator's headless host inside the test JVM
 * (one per test class), and a player's keys pressed on its canvas.
 */
public class Phone {
	/* key codes of MicroEmulator's default device */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7;

	public static StrikeDisplay d;

	/** Starts the MIDlet once per JVM and waits for its canvas. */
	public static StrikeDisplay start() throws Exception {
		if (d == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"--propertiesjad", "DStrike.jad", "--resizableDevice", "240", "320",
					DStrike.class.getName() });
			waitUntil("the canvas", () -> StrikeDisplay.instance != null);
			d = StrikeDisplay.instance;
		}
		return d;
	}

	public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	public static void waitState(int state) throws InterruptedException {
		waitUntil("state " + state + " (now " + d.mGameState + ")", () -> d.mGameState == state);
	}

	/** Runs r on the event thread between two frames, where the host delivers keys. */
	public static void onPhone(Runnable r) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(DStrike.instance).callSerially(() -> {
			r.run();
			done.countDown();
		});
		assertTrue("event thread", done.await(10, TimeUnit.SECONDS));
	}

	/** Lets the game loop run about n frames. */
	public static void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++)
			onPhone(() -> {
			});
	}

	public static void press(int key) throws InterruptedException {
		onPhone(() -> d.keyPressed(key));
	}

	public static void release(int key) throws InterruptedException {
		onPhone(() -> d.keyReleased(key));
	}

	/** A key pressed, held two frames and released. */
	public static void tap(int... keys) throws InterruptedException {
		for (int key : keys) {
			press(key);
			frames(2);
			release(key);
		}
	}

	/** A private field of the canvas, or of another object of the game. */
	public static Object get(String field) throws Exception {
		return get(d, field);
	}

	public static Object get(Object o, String field) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}

	public static int score() throws Exception {
		Method m = StrikeDisplay.class.getDeclaredMethod("getScore");
		m.setAccessible(true);
		return (Integer) m.invoke(d);
	}

	/** Back to the menu from wherever the last test left the game, by keys. */
	public static void toMenu() throws Exception {
		for (int i = 0; i < 20 && d.mGameState != StrikeDisplay.GS_MENU; i++) {
			int s = d.mGameState;
			if (s == StrikeDisplay.GS_RUN)
				tap(Canvas.KEY_STAR);
			else if (s == StrikeDisplay.GS_REQUEST)
				tap(SOFT_LEFT);
			else if (s != StrikeDisplay.GS_INTRO && s != StrikeDisplay.GS_LOADLEVEL)
				tap(FIRE);
			frames(3);
		}
		menuReady();
	}

	/** Waits until the menu takes keys: its opening animation over, no slide running. */
	public static void menuReady() throws Exception {
		waitState(StrikeDisplay.GS_MENU);
		waitUntil("the menu", () -> {
			try {
				return (Boolean) get("mIsMenuAnimFinish") && get("mMenuCurrItem").equals(get("mMenuNewItem"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	public static int menuItem() throws Exception {
		return (Integer) get("mMenuCurrItem");
	}

	/** Slides right to the menu item. */
	public static void moveTo(int item) throws Exception {
		menuReady();
		while (menuItem() != item) {
			tap(RIGHT);
			menuReady();
		}
	}

	public static void choose(int item) throws Exception {
		moveTo(item);
		tap(FIRE);
	}

	/** No saved level: the menu's continue is out of reach. */
	public static void noSavedLevel() {
		Globals.gCurrLevel = 1;
		new SettingsRecord().saveLevel(0);
	}

	/** Menu "new game" through loading, briefing and the opening tooltip into flight. */
	public static GameMap newGame() throws Exception {
		choose(1);
		waitState(StrikeDisplay.GS_LEVELSTORY);
		tap(FIRE);
		waitState(StrikeDisplay.GS_TOOLTIP);
		tap(FIRE);
		waitState(StrikeDisplay.GS_RUN);
		return d.mGameMap;
	}

	/** The first unit of v (a GameMap vector) of the given pickup type, or any unit for type -1. */
	public static GameMap.Unit unit(Vector v, int type) {
		for (int i = 0; i < v.size(); i++)
			if (type < 0 || ((GameMap.Unit) v.elementAt(i)).Type == type)
				return (GameMap.Unit) v.elementAt(i);
		return null;
	}

	/** Brings the unit 40 px ahead of the hovering helicopter and presses the key in that frame. */
	public static void fireAt(GameMap m, GameMap.Unit u, int key) throws InterruptedException {
		onPhone(() -> {
			u.x = m.x_helic;
			u.y = m.y_helic - 40;
			d.keyPressed(key);
		});
	}

	/** Puts the helicopter at (x, y), heading up, hovering. */
	public static void hover(GameMap m, int x, int y) throws InterruptedException {
		onPhone(() -> {
			while (m.getAngleHelic() != 0)
				m.rotRight();
			m.helicSpeed = 0;
			m.x_helic = x;
			m.y_helic = y;
		});
	}
}
