/*
 * Plays the game through the phone: missions and their tooltips, levels one to four and the win,
 * losing, a new hiscore with its typed name, and continuing a saved level. Keys drive most of it.
 * Where a test needs a quick state, it sets game fields inside onPhone, between two frames, rather
 * than from the test thread. kill and destroy bring a unit or building into range and shoot until
 * it is gone. Every test begins at the menu with no saved level and ends back at the menu or in a
 * state that toMenu can leave by keys.
 */
package dalbelio.DStrike;

import static dalbelio.DStrike.Phone.*;
import static javax.microedition.lcdui.Canvas.KEY_NUM0;
import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static javax.microedition.lcdui.Canvas.KEY_NUM3;
import static javax.microedition.lcdui.Canvas.KEY_NUM4;
import static javax.microedition.lcdui.Canvas.KEY_NUM7;
import static javax.microedition.lcdui.Canvas.KEY_NUM9;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Missions, levels, losing, the hiscore table and continuing a saved game. */
public class ProgressTest {
	@Before
	public void menu() throws Exception {
		// This class has no class-level setup, so each test makes sure the phone is running.
		start();
		noSavedLevel();
		toMenu();
	}

	/** Rockets at each terrorist or jeep of v, brought in front of the helicopter. */
	static void kill(GameMap m, Vector v) throws Exception {
		// Destroyed units leave v, so element 0 is always the next one and the loop ends when v is
		// empty.
		while (v.size() > 0) {
			GameMap.Unit u = (GameMap.Unit) v.elementAt(0);
			tap(KEY_NUM7);
			// The unit is moved and FIRE pressed in one event-thread run, so it stands in front in
			// the frame the key goes down; FIRE is released two frames later.
			fireAt(m, u, FIRE);
			frames(2);
			release(FIRE);
			waitUntil("unit destroyed", () -> !v.contains(u));
		}
	}

	/** Hellfires at a building from below. */
	static void destroy(GameMap m, int i) throws Exception {
		// Hovering 40 px below is a distance at which RulesTest shows a hellfire hitting.
		GameMap.UnitInfo b = (GameMap.UnitInfo) m.mHouse.elementAt(i);
		hover(m, b.x, b.y + 40);
		while (b.life > 0) {
			int life = b.life;
			tap(KEY_NUM9, FIRE);
			// Each round waits for a drop in life, so taps cannot outrun the hits.
			waitUntil("building hit", () -> b.life < life);
		}
	}

	static void tooltip(String[] messages) throws Exception {
		waitState(StrikeDisplay.GS_TOOLTIP);
		// assertSame checks the exact message array on screen, not just equal text.
		assertSame(messages, Globals.ToolTipMessages);
		tap(FIRE);
	}

	static void godMode() throws Exception {
		tap(KEY_NUM0, KEY_NUM1, KEY_NUM0);
	}

	@Test
	public void missionsShowTheirTooltipsAndTheLastOneEndsTheLevel() throws Exception {
		GameMap m = newGame();
		godMode();
		hover(m, 600, 600);
		kill(m, m.mTerror);
		waitState(StrikeDisplay.GS_TOOLTIP);
		assertSame(Globals.gTooltipLev1Mission1, Globals.ToolTipMessages);
		// This tooltip has two messages, so two DOWN taps stop at index 1, the last.
		tap(DOWN, DOWN);
		assertEquals(1, Globals.CurrentMessage);
		tap(UP);
		assertEquals(0, Globals.CurrentMessage);
		tap(FIRE);
		waitState(StrikeDisplay.GS_RUN);
		assertTrue(m.currentMission == 2 && m.mVisibleBox);
		// Three boxes are taken one at a time, each picked up by hovering on it.
		for (int i = 0; i < 3; i++) {
			GameMap.Unit box = unit(m.mAmmoAndFuel, GameMap.TYPE_BOX);
			hover(m, box.x, box.y);
			waitUntil("box taken", () -> !m.mAmmoAndFuel.contains(box));
		}
		tooltip(Globals.gTooltipLev1Mission2);
		// Only TYPE_TARGET buildings are shot; the others are left standing.
		for (int i = 0; i < m.mHouse.size(); i++)
			if (((GameMap.UnitInfo) m.mHouse.elementAt(i)).type == GameMap.TYPE_TARGET)
				destroy(m, i);
		tooltip(Globals.gTooltipLev1Mission3);
		waitState(StrikeDisplay.GS_RUN);
		assertEquals(4, m.currentMission);
		hover(m, 600, 600);
		kill(m, m.mJeep);
		waitState(StrikeDisplay.GS_LEVELSTORY);
		assertEquals(2, Globals.gCurrLevel);

		tap(FIRE);
		waitState(StrikeDisplay.GS_RUN);
		// Level 2 needs building 3 first and then building 0; RulesTest shows that the base first
		// changes nothing.
		GameMap.UnitInfo meeting = (GameMap.UnitInfo) m.mHouse.elementAt(3);
		hover(m, meeting.x, meeting.y);
		tooltip(Globals.gTooltipLev2Mission1);
		GameMap.UnitInfo base = (GameMap.UnitInfo) m.mHouse.elementAt(0);
		hover(m, base.x, base.y);
		tooltip(Globals.gTooltipLev2Mission2);
		waitState(StrikeDisplay.GS_LEVELSTORY);
		assertEquals(3, Globals.gCurrLevel);
	}

	@Test
	public void finishedLevelsAreSavedAndTheLastEndsWithTheWinPicture() throws Exception {
		GameMap m = newGame();
		// Set between frames so the game loop sees a whole change.
		onPhone(() -> m.numKilledTerror = 2);
		for (int level = 2; level <= 4; level++) {
			int score = score();
			// Tapping 1, 0, 1 ends the level here; the score read just before it must be the one
			// saved with the next level.
			tap(KEY_NUM1, KEY_NUM0, KEY_NUM1);
			waitState(StrikeDisplay.GS_LEVELSTORY);
			SettingsRecord saved = new SettingsRecord();
			assertEquals(level, saved.loadLevel());
			assertEquals(score, saved.lscores);
			tap(FIRE);
			// Level 2 opens straight into flight, while levels 3 and 4 show a tooltip first.
			if (level > 2)
				tooltip(level == 3 ? Globals.gTooltipLev3Mission1 : Globals.gTooltipFourthLevel);
			waitState(StrikeDisplay.GS_RUN);
		}
		godMode();
		// level4targets holds ten building indices, then -1.
		for (int i = 0; i < 10; i++)
			destroy(m, m.level4targets[i]);
		tooltip(Globals.gTooltipLev4Mission1);
		destroy(m, 7);
		tooltip(Globals.gTooltipLev4Mission2);
		// Flying back to mStartX, mStartY is the last goal of level 4.
		hover(m, (Integer) get(m, "mStartX"), (Integer) get(m, "mStartY"));
		tooltip(Globals.gTooltipLev4Mission3);
		waitState(StrikeDisplay.GS_WINLEVEL);
		assertEquals(5, Globals.gCurrLevel);
		// Five more frames show the win state stays until a key is tapped.
		frames(5);
		assertEquals(StrikeDisplay.GS_WINLEVEL, d.mGameState);
		assertNotNull("win picture", get("mImgGameOver"));
		tap(KEY_NUM0);
		waitState(StrikeDisplay.GS_HISCORES);
		tap(FIRE);
		waitState(StrikeDisplay.GS_MENU);
	}

	@Test
	public void losingShowsTheDeadPictureButOnLevelOneMissionFourStartsMissionFive() throws Exception {
		GameMap m = newGame();
		int jeeps = m.mJeep.size();
		// Mission 4 with zero life does not end the game. Mission 5 starts with twice the jeeps,
		// life 100 and x_helic at 30 * 20 + 10 = 610.
		onPhone(() -> {
			m.currentMission = 4;
			m.helicLife = 0;
		});
		waitUntil("mission 5", () -> m.currentMission == 5);
		assertEquals(5, m.mDrawMode);
		assertEquals(2 * jeeps, m.mJeep.size());
		assertEquals(100, m.helicLife);
		assertEquals(30 * 20 + 10, m.x_helic);
		assertEquals(StrikeDisplay.GS_RUN, d.mGameState);
		tap(UP);
		assertEquals(1, m.helicSpeed);

		// Running out of fuel in mission 5 ends the game normally.
		onPhone(() -> m.helicFuel = 0);
		waitState(StrikeDisplay.GS_GAMEOVER);
		assertNotNull("dead picture", get("mImgGameOver"));
		tap(KEY_NUM0);
		waitState(StrikeDisplay.GS_MENU);
	}

	@Test
	public void aRecordScoreTakesItsPlaceAndItsMultiTapName() throws Exception {
		GameMap m = newGame();
		SettingsRecord r = new SettingsRecord();
		// Scores 900 down to 100, names n9 down to n1, rows 0 to 8.
		for (int i = 0; i < 9; i++) {
			r.mUsersTable[i] = "n" + (9 - i);
			r.mScoresTable[i] = (9 - i) * 100;
		}
		r.saveRec();
		// Trace: 550 falls below 600 at row 3, so it takes row 4; n5 with 500 moves to row 5, 100
		// drops out and 200 ends the table.
		onPhone(() -> {
			m.tscores = 550;
			m.helicLife = 0;
		});
		waitState(StrikeDisplay.GS_GAMEOVER);
		tap(KEY_NUM0);
		waitState(StrikeDisplay.GS_HISCORES);
		r = (SettingsRecord) get("mRecord");
		assertEquals(4, get("currentIndex"));
		assertEquals(550, r.mScoresTable[4]);
		assertEquals("n5", r.mUsersTable[5]);
		assertEquals(200, r.mScoresTable[8]);

		// Two taps of 2 give "b" with the cursor still at 0; the letter commits only after 750 ms
		// without a press.
		tap(KEY_NUM2);
		long typed = System.currentTimeMillis();
		tap(KEY_NUM2);
		assertEquals("b", get("currentChar"));
		assertEquals(0, get("inputCursorPos"));
		waitUntil("letter committed", () -> {
			try {
				return (Integer) get("inputCursorPos") == 1;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue("750 ms after the last press", System.currentTimeMillis() - typed > 750);
		// The cursor is at 1. Tapping 3 starts a letter there, and tapping 4 commits it and moves
		// the cursor to 2.
		tap(KEY_NUM3, KEY_NUM4);
		assertEquals("another key commits", 2, get("inputCursorPos"));
		tap(LEFT);
		assertEquals(1, get("inputCursorPos"));
		tap(RIGHT);
		assertEquals(2, get("inputCursorPos"));
		tap(SOFT_LEFT);
		waitState(StrikeDisplay.GS_MENU);
		r = new SettingsRecord();
		r.loadRec();
		// startsWith, since the letter pending from 4 may also be saved.
		assertTrue(r.mUsersTable[4], r.mUsersTable[4].startsWith("bd"));
		assertEquals(550, r.mScoresTable[4]);
	}

	@Test
	public void continueLoadsTheSavedLevelWithItsScoreAndNewKillCounters() throws Exception {
		GameMap m = newGame();
		// The kill counter is set so the test can check that continuing resets it to 0.
		onPhone(() -> m.numKilledTerror = 7);
		toMenu();
		Globals.gCurrLevel = 3;
		new SettingsRecord().saveLevel(1234);
		moveTo(0);
		tap(FIRE);
		waitState(StrikeDisplay.GS_LEVELSTORY);
		assertEquals(3, Globals.gCurrLevel);
		// Levels count from 1 and gMapHelpLevel from 0, so level 3 shows entry 2.
		assertSame(Globals.gMapHelpLevel[2], Globals.getHelp().helpText);
		assertEquals(1234, m.tscores);
		assertEquals(0, m.numKilledTerror);
		onPhone(() -> {
			m.numKilledTerror = 3;
			m.numKilledJeep = 1;
			m.numKilledHouse = 1;
			m.numKilledDzot = 1;
		});
		// Saved 1234 plus the points for these kills gives 1414.
		assertEquals(1234 + 30 + 30 + 2 * 60, score());
	}
}
