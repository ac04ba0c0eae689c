/*
 * Drives a new game through key presses: loading level one, flight, weapons, enemy fire, pickups,
 * the map tabs, the quit request and the cheat codes. Each test starts at the menu with no saved
 * level. Values are set with onPhone and read after taps, frame counts or waits for a state or
 * condition, because the game moves on only frame by frame.
 */
package dalbelio.DStrike;

import static dalbelio.DStrike.Phone.*;
import static javax.microedition.lcdui.Canvas.KEY_NUM0;
import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static javax.microedition.lcdui.Canvas.KEY_NUM7;
import static javax.microedition.lcdui.Canvas.KEY_NUM9;
import static javax.microedition.lcdui.Canvas.KEY_POUND;
import static javax.microedition.lcdui.Canvas.KEY_STAR;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** A new game and what the player does in flight. */
public class FlightTest {
	@Before
	public void menu() throws Exception {
		start();
		noSavedLevel();
		toMenu();
	}

	@Test
	public void newGameResetsTheSaveAndLoadsLevelOneThroughTheBriefing() throws Exception {
		GameMap before = newGame();
		onPhone(() -> before.numKilledJeep = 4);
		toMenu();
		// A later level and a saved level of 900 are set here, so that starting a new game can be
		// seen to drop both back.
		Globals.gCurrLevel = 3;
		new SettingsRecord().saveLevel(900);
		moveTo(1);
		tap(FIRE);
		waitState(StrikeDisplay.GS_LOADLEVEL);
		assertEquals("saved level reset", 0, new SettingsRecord().loadLevel());
		waitState(StrikeDisplay.GS_LEVELSTORY);
		assertEquals(11, d.mLoadLevelStep);
		assertEquals(1, Globals.gCurrLevel);
		GameMap m = d.mGameMap;
		assertEquals(60, m.map_width_in_cell);
		assertEquals(10, m.mHouse.size());
		// Start cell 30 becomes map pixel 30 * 20 + 10 = 610, the centre of a 20-pixel cell, as
		// readCell computes it.
		assertEquals(m.x_helic, 30 * 20 + 10);
		assertEquals("kills of the last game dropped", 0, score());
		assertSame(Globals.gMapHelpLevel[0], Globals.getHelp().helpText);
		frames(2);
		tap(DOWN);
		assertTrue("briefing scrolls", HelpDisplay.yPos < 0);
		tap(KEY_NUM0);
		waitState(StrikeDisplay.GS_TOOLTIP);
		assertSame(Globals.gTooltipFirstLev1, Globals.ToolTipMessages);
		tap(FIRE);
		waitState(StrikeDisplay.GS_RUN);
	}

	@Test
	public void speedAndHeadingMoveTheHelicopterAndTheViewWhileFuelDrains() throws Exception {
		GameMap m = newGame();
		hover(m, 600, 600);
		// Four presses leave the speed at 3. Heading 0 is up, so each frame ai moves the
		// helicopter 3 * 2 = 6 pixels towards smaller y and none along x.
		tap(UP, UP, UP, UP);
		assertEquals(3, m.helicSpeed);
		int viewY = (Integer) get(m, "mViewY");
		frames(5);
		assertTrue("flies up", m.y_helic < 600 && m.x_helic == 600);
		assertTrue("view follows", (Integer) get(m, "mViewY") < viewY);
		tap(RIGHT);
		assertEquals(15, m.getAngleHelic());
		int x = m.x_helic;
		frames(5);
		assertTrue("turned right", m.x_helic > x);
		// One right turn gives 15 degrees, and two left turns wrap through 0 to 345.
		tap(LEFT, LEFT);
		assertEquals(345, m.getAngleHelic());
		tap(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(-2, m.helicSpeed);
		onPhone(() -> m.helicFuel = 50);
		// ai takes one unit of fuel every 30 frames, so the wait has to cover at least that long.
		waitUntil("fuel drains", () -> m.helicFuel < 50);
	}

	@Test
	public void eachWeaponSpendsItsAmmunitionAndDestroysWhatItHits() throws Exception {
		GameMap m = newGame();
		GameMap.Unit t = unit(m.mTerror, -1);
		int terrorists = m.mTerror.size();
		hover(m, 300, 300);
		onPhone(() -> m.expl = false);
		tap(KEY_NUM1);
		// A gun shot does 1 damage and a terrorist has a life of 1, so one hit destroys it.
		fireAt(m, t, KEY_NUM5);
		waitUntil("terrorist shot", () -> m.numKilledTerror == 1);
		release(KEY_NUM5);
		assertTrue(m.mNumBullets < 500 && m.bullNum > 0);
		assertEquals(terrorists - 1, m.mTerror.size());
		assertTrue("explosion", m.expl);
		assertEquals(10, score());

		tap(KEY_NUM7);
		fireAt(m, unit(m.mJeep, -1), KEY_NUM5);
		frames(6);
		release(KEY_NUM5);
		// A rocket does 6 damage against a jeep's life of 4, so the single rocket fired by the
		// press is enough.
		assertEquals("one rocket a press", 39, m.mNumRockets1);
		waitUntil("jeep destroyed", () -> m.numKilledJeep == 1);

		GameMap.UnitInfo house = (GameMap.UnitInfo) m.mHouse.elementAt(0);
		// From 40 pixels below, facing up, a hellfire moving 12 pixels a frame is 16 pixels away
		// on its second frame, inside the house's 20-pixel hit square.
		hover(m, house.x, house.y + 40);
		tap(KEY_NUM9, FIRE);
		assertEquals(19, m.mNumRockets2);
		waitUntil("house destroyed", () -> m.numKilledHouse == 1 && house.life == 0);
		assertEquals(10 + 30 + 60, score());
	}

	@Test
	public void enemiesShootArmourAwayUnlessGodModeUntilTheHelicopterDies() throws Exception {
		GameMap m = newGame();
		GameMap.UnitInfo dzot = (GameMap.UnitInfo) m.mHouse.elementAt(6);
		assertEquals(GameMap.TYPE_DZOT, dzot.type);
		// At 60 pixels the helicopter is within the pillbox's range of 130. The pillbox fires
		// every 25 frames for 4 damage.
		hover(m, dzot.x, dzot.y + 60);
		waitUntil("the pillbox hits", () -> m.helicLife < 100);
		// The keys 0, 1, 0 switch god mode on and off. While it is on, enemy hits leave the armour
		// unchanged.
		tap(KEY_NUM0, KEY_NUM1, KEY_NUM0);
		assertTrue(m.IDDQD);
		int life = m.helicLife;
		frames(60);
		assertEquals(life, m.helicLife);
		tap(KEY_NUM0, KEY_NUM1, KEY_NUM0);
		assertFalse(m.IDDQD);
		// With 1 armour left, the next hit brings it to 0, and ai switches to the dying mode 7,
		// where firing and the flight keys do nothing.
		onPhone(() -> m.helicLife = 1);
		waitUntil("dying", () -> m.mDrawMode == 7);
		tap(UP);
		assertEquals("keys ignored", 0, m.helicSpeed);
		waitState(StrikeDisplay.GS_GAMEOVER);
	}

	@Test
	public void flyingOverPickupsRefillsAndTakesBoxesOnlyWhenShown() throws Exception {
		GameMap m = newGame();
		onPhone(() -> {
			m.helicFuel = 50;
			m.helicLife = 50;
			m.mNumBullets = 10;
			m.mNumRockets2 = 0;
		});
		int n = m.mAmmoAndFuel.size();
		// Fuel, ammunition and armour are types 71 to 73. Hovering within 16 pixels of one takes
		// it and refills that supply.
		for (int type = GameMap.TYPE_FUEL; type <= GameMap.TYPE_ARMOUR; type++) {
			GameMap.Unit p = unit(m.mAmmoAndFuel, type);
			hover(m, p.x, p.y);
			frames(3);
			assertFalse(m.mAmmoAndFuel.contains(p));
		}
		assertEquals(n - 3, m.mAmmoAndFuel.size());
		assertEquals(100, m.helicLife);
		// Fuel can drain a little after the refill, hence the margin.
		assertTrue(m.helicFuel > 95);
		assertEquals(500, m.mNumBullets);
		assertEquals(20, m.mNumRockets2);
		GameMap.Unit box = unit(m.mAmmoAndFuel, GameMap.TYPE_BOX);
		hover(m, box.x, box.y);
		frames(3);
		assertTrue("hidden box stays", m.mAmmoAndFuel.contains(box));
		onPhone(() -> m.mVisibleBox = true);
		frames(3);
		assertFalse(m.mAmmoAndFuel.contains(box));
	}

	@Test
	public void mapHelpAndStatusTabsSwitchAndShowTheLiveValues() throws Exception {
		GameMap m = newGame();
		tap(KEY_POUND);
		waitState(StrikeDisplay.GS_MAPSHOW);
		// RIGHT steps from the map to help to status. LEFT steps back and wraps from the map round
		// to status.
		tap(RIGHT);
		waitState(StrikeDisplay.GS_MAPHELP);
		tap(RIGHT);
		waitState(StrikeDisplay.GS_MAPSTATUS);
		assertEquals(-3, Globals.gParamsArray[0]);
		assertEquals(m.helicLife, Globals.gParamsArray[6]);
		assertEquals(m.helicFuel, Globals.gParamsArray[7]);
		assertEquals(500, Globals.gParamsArray[8]);
		tap(LEFT);
		waitState(StrikeDisplay.GS_MAPHELP);
		tap(LEFT);
		waitState(StrikeDisplay.GS_MAPSHOW);
		tap(LEFT);
		waitState(StrikeDisplay.GS_MAPSTATUS);
		tap(FIRE);
		waitState(StrikeDisplay.GS_RUN);
		tap(KEY_POUND);
		waitState(StrikeDisplay.GS_MAPSHOW);
		tap(SOFT_RIGHT);
		waitState(StrikeDisplay.GS_RUN);
	}

	@Test
	public void quitRequestGoesBackOrDropsTheScoreForTheMenu() throws Exception {
		GameMap m = newGame();
		onPhone(() -> m.tscores = 300);
		tap(KEY_STAR);
		waitState(StrikeDisplay.GS_REQUEST);
		// SOFT_RIGHT goes back to the run with the score kept, while SOFT_LEFT leaves for the menu
		// and clears it.
		tap(SOFT_RIGHT);
		waitState(StrikeDisplay.GS_RUN);
		assertEquals(300, m.tscores);
		tap(KEY_STAR);
		waitState(StrikeDisplay.GS_REQUEST);
		tap(SOFT_LEFT);
		waitState(StrikeDisplay.GS_MENU);
		assertEquals(0, m.tscores);
	}

	@Test
	public void cheatsGiveGodModeAmmunitionAndTheNextLevel() throws Exception {
		GameMap m = newGame();
		onPhone(() -> m.mNumBullets = 3);
		tap(KEY_NUM1, KEY_NUM1, KEY_NUM1);
		assertEquals(500, m.mNumBullets);
		assertEquals(40, m.mNumRockets1);
		assertEquals(20, m.mNumRockets2);
		// Only the last three keys count, so 0, 1, 2, 0 does nothing until 1, 0 completes 0, 1, 0.
		tap(KEY_NUM0, KEY_NUM1, KEY_NUM2, KEY_NUM0);
		assertFalse("only three keys in a row count", m.IDDQD);
		tap(KEY_NUM1, KEY_NUM0);
		assertTrue(m.IDDQD);
		tap(KEY_NUM1, KEY_NUM0, KEY_NUM1);
		waitState(StrikeDisplay.GS_LEVELSTORY);
		assertEquals(2, Globals.gCurrLevel);
	}
}
