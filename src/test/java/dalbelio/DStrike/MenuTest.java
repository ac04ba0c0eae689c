/*
 * Starts the game once on the emulated phone and checks the way from the intro into the menu, and
 * each menu screen, by tapping keys through the Phone helpers. startUp times the intro and samples
 * the menu's animation counters as the menu first appears. Each test then begins at a settled menu
 * with no saved level. Tests that change the music setting or the saved level set it back
 * themselves, because globals and record stores outlive a test.
 */
package dalbelio.DStrike;

import static dalbelio.DStrike.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Start-up, the menu and the screens it opens. */
public class MenuTest {
	/**
	 * Time from first seeing the intro state to reaching the menu, measured once in startUp.
	 */
	static long introMillis;

	/**
	 * Animation counters read at the menu's first moment, before its opening animation ends.
	 */
	static int boxStart, textStart;

	@BeforeClass
	public static void startUp() throws Exception {
		start();
		waitState(StrikeDisplay.GS_INTRO);
		// The clock starts only once the intro is seen, so launch time is left out of introMillis.
		long t = System.currentTimeMillis();
		waitState(StrikeDisplay.GS_MENU);
		introMillis = System.currentTimeMillis() - t;
		// Read right after the menu state appears, so these hold the animation's early values, not
		// its final 60 and 46.
		boxStart = (Integer) get("mAnimBoxCount");
		textStart = (Integer) get("mAnimTextCount");
	}

	@Before
	public void menu() throws Exception {
		// Clears the saved level before reaching the menu, so continue is out of the wrap for each
		// test.
		noSavedLevel();
		toMenu();
	}

	@Test
	public void startShowsIntroThenAnimatedMenuWithMusic() throws Exception {
		assertTrue("intro of 6 s, was " + introMillis, introMillis > 5500 && introMillis < 8000);
		assertEquals("новая игра", Globals.gMenuItems[1]);
		assertEquals(3, Globals.gTooltipFirstLev1.length);
		assertTrue("box rises", boxStart < 60 && (Integer) get("mAnimBoxCount") == 60);
		assertTrue("title slides", textStart > 46 && (Integer) get("mAnimTextCount") == 46);
		// Any change of helicPos over three frames shows the helicopter still moving on the menu.
		byte pos = d.helicPos;
		frames(3);
		assertNotEquals("helicopter hovers", pos, d.helicPos);
		// The player is a private static field, so it is read by reflection with a null target.
		Field player = GameEffects.class.getDeclaredField("player");
		player.setAccessible(true);
		Player music = (Player) player.get(null);
		assertEquals(Player.STARTED, music.getState());
		// A new player made through the same static field must close the one kept in music.
		new GameEffects().create("/main.mid", "audio/midi");
		assertEquals("the old player closed for the new one", Player.CLOSED, music.getState());

		onPhone(() -> DStrike.getInstance().pauseApp());
		// Two empty event-thread runs let any frame already under way finish before the position
		// is sampled.
		frames(2);
		byte paused = d.helicPos;
		// With no frames for 300 ms, an unchanged helicPos shows the loop stopped.
		Thread.sleep(300);
		assertEquals("paused", paused, d.helicPos);
		onPhone(() -> DStrike.getInstance().startApp());
		waitUntil("resumed", () -> d.helicPos != paused);
	}

	@Test
	public void leftAndRightSlideTheItemsAndSkipContinueWithoutSavedLevel() throws Exception {
		moveTo(1);
		tap(RIGHT);
		frames(2);
		// A count above zero two frames after the tap shows a slide under way, not a jump.
		assertTrue("slides", (Integer) get("mMenuSlideCount") > 0);
		menuReady();
		assertEquals(2, menuItem());
		tap(LEFT);
		menuReady();
		tap(LEFT);
		menuReady();
		// Trace: from 2, LEFT gives 1; LEFT again skips 0 and wraps to the exit item, 6.
		assertEquals("wraps past continue", 6, menuItem());
		tap(RIGHT);
		menuReady();
		assertEquals(1, menuItem());
	}

	@Test
	public void continueIsInTheWrapOnlyWithASavedLevel() throws Exception {
		// saveLevel writes gCurrLevel; level 1 reads back as no saved level, so level 3 is set
		// first.
		Globals.gCurrLevel = 3;
		new SettingsRecord().saveLevel(500);
		moveTo(1);
		tap(LEFT);
		menuReady();
		// With a saved level, LEFT from 1 stops on 0 (continue), and the next LEFT wraps to 6.
		assertEquals(0, menuItem());
		tap(LEFT);
		menuReady();
		assertEquals(6, menuItem());
		tap(RIGHT);
		menuReady();
		assertEquals(0, menuItem());
		noSavedLevel();
	}

	@Test
	public void musicItemSwitchesLabelAndKeepsTheSetting() throws Exception {
		boolean before = Globals.gIsMusic;
		choose(2);
		frames(2);
		assertEquals(!before, Globals.gIsMusic);
		// Music on before gives label index 0 after the switch, and off gives 1.
		assertEquals(Globals.gMenuItemMus[before ? 0 : 1], Globals.gMenuItems[2]);
		choose(4);
		waitState(StrikeDisplay.GS_HELP);
		// The global is reset before loading, so the assertion shows the value came from the
		// record store.
		Globals.gIsMusic = before;
		new SettingsRecord().loadRec();
		assertEquals("kept in ASRecord", !before, Globals.gIsMusic);
		// FIRE leaves help; choosing 2 again puts the setting back.
		tap(FIRE);
		choose(2);
		frames(2);
		assertEquals(before, Globals.gIsMusic);
	}

	@Test
	public void helpScrollsAndGoesBack() throws Exception {
		choose(4);
		waitState(StrikeDisplay.GS_HELP);
		assertSame(Globals.gHelpMainText, Globals.getHelp().helpText);
		frames(2);
		tap(DOWN);
		// A DOWN tap moves the text up, so yPos goes below zero; UP returns it to 0.
		assertTrue(HelpDisplay.yPos < 0);
		tap(UP);
		assertEquals(0, HelpDisplay.yPos);
		tap(SOFT_LEFT);
		waitState(StrikeDisplay.GS_MENU);
		choose(4);
		waitState(StrikeDisplay.GS_HELP);
		tap(FIRE);
		waitState(StrikeDisplay.GS_MENU);
	}

	@Test
	public void aboutShowsTheVersionAndGoesBack() throws Exception {
		choose(5);
		waitState(StrikeDisplay.GS_ABOUT);
		String about = Globals.getHelp().helpText;
		assertTrue(about, about.contains("версия 1.0.0") && !about.contains("1.x.x"));
		frames(2);
		tap(DOWN);
		assertTrue(HelpDisplay.yPos < 0);
		tap(FIRE);
		waitState(StrikeDisplay.GS_MENU);
	}

	@Test
	public void recordsShowTheTableOfNine() throws Exception {
		choose(3);
		waitState(StrikeDisplay.GS_HISCORES);
		SettingsRecord r = (SettingsRecord) get("mRecord");
		// The last of the nine rows here still holds the default name.
		assertEquals(9, r.mUsersTable.length);
		assertEquals(Globals.gDefaultName, r.mUsersTable[8]);
		tap(FIRE);
		waitState(StrikeDisplay.GS_MENU);
	}

	@Test
	public void softkeyNamesFallBackToDefaultsAndSayItOnce() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		// System.out is captured to count the fallback messages; the finally puts it back even on
		// failure.
		System.setOut(new PrintStream(said, true));
		try {
			assertEquals("Left softkey", DStrike.getInstance().getLeftSoftkeyName());
			assertEquals("Left softkey", DStrike.getInstance().getLeftSoftkeyName());
			assertEquals("Right softkey", DStrike.getInstance().getRightSoftkeyName());
		} finally {
			System.setOut(out);
		}
		String s = said.toString();
		// Equal first and last index means the left message appears at most once over two calls.
		assertEquals(s.indexOf("NO L_Softkey"), s.lastIndexOf("NO L_Softkey"));
		assertTrue(s.contains("NO R_Softkey"));
	}

	@Test
	public void stringsFileFillsEveryTextInItsLayout() throws Exception {
		String[][] tips = { Globals.gTooltipFirstLev1, Globals.gTooltipLev1Mission1,
				Globals.gTooltipLev1Mission2, Globals.gTooltipLev1Mission3, Globals.gTooltipLev2Mission1,
				Globals.gTooltipLev2Mission2, Globals.gTooltipLev3Mission1, Globals.gTooltipFourthLevel,
				Globals.gTooltipLev4Mission1, Globals.gTooltipLev4Mission2, Globals.gTooltipLev4Mission3 };
		// lengths[i] is the number of messages in tips[i].
		int[] lengths = { 3, 2, 2, 2, 2, 1, 2, 2, 2, 2, 1 };
		for (int i = 0; i < tips.length; i++) {
			assertEquals(lengths[i], tips[i].length);
			for (String s : tips[i])
				assertTrue("a message starts with its space: " + s, s.startsWith(" ") && s.length() > 5);
		}
		assertEquals("музыка выкл", Globals.gMenuItemMus[0]);
		assertEquals("выход", Globals.gMenuItems[6]);
		// split with limit -1 keeps trailing empty strings, so length minus 1 counts the newlines:
		// 15 here.
		assertEquals(15, Globals.gHelpMainText.split("\n", -1).length - 1);
		assertEquals(2, Globals.gGameOverString.split("\n", -1).length - 1);
		assertEquals(38, Globals.gAboutText.split("\n", -1).length - 1);
		for (String s : Globals.gMapHelpLevel)
			assertTrue(s.startsWith(" ") && s.indexOf('\n') < 0);
	}
}
