package dalbelio.DStrike;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs: missions, shots, saved records, text lines and font widths. */
public class RulesTest {
	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
	}

	static GameMap level(int n) {
		// gCurrLevel is set before the map is built; init, clearVectors, loadMap and startLevel
		// then run in this order.
		Globals.gCurrLevel = n;
		GameMap m = new GameMap(240, 320);
		m.init();
		m.clearVectors();
		m.loadMap(n);
		m.startLevel();
		return m;
	}

	static GameMap.UnitInfo house(GameMap m, int i) {
		return (GameMap.UnitInfo) m.mHouse.elementAt(i);
	}

	static void at(GameMap m, int i) {
		// Puts the helicopter on building i, which is how a place goal is reached.
		m.x_helic = house(m, i).x;
		m.y_helic = house(m, i).y;
	}

	@Test
	public void missionsOfLevelsTwoToFourNeedTheirOwnGoalInOrder() {
		GameMap m = level(2);
		at(m, 0);
		// testChangeMission gives 0 when no mission changes, else the new one. On level 2: base
		// first 0, meeting 4, again 0, base 5, then 0 after the last tooltip.
		assertEquals("the base is not the first goal", 0, m.testChangeMission());
		at(m, 3);
		assertEquals(4, m.testChangeMission());
		assertEquals(0, m.testChangeMission());
		at(m, 0);
		assertEquals(5, m.testChangeMission());
		assertTrue(m.lastTooltip);
		assertEquals("nothing after the last tooltip", 0, m.testChangeMission());

		m = level(3);
		int targets = 0;
		for (int i = 0; i < m.mHouse.size(); i++)
			if (house(m, i).type == GameMap.TYPE_TARGET) {
				// Each target is checked as not yet enough before it is knocked down; the fourth
				// down gives mission 7.
				assertEquals(0, m.testChangeMission());
				house(m, i).life = 0;
				targets++;
			}
		assertEquals(4, targets);
		assertEquals(7, m.testChangeMission());
		assertTrue(m.lastTooltip);

		m = level(4);
		// Ten ascending building indices end with -1, and none of them is building 7 or scenery.
		assertEquals(-1, m.level4targets[10]);
		for (int i = 0; i < 10; i++) {
			assertTrue("ascending", i == 0 || m.level4targets[i] > m.level4targets[i - 1]);
			assertNotEquals(7, m.level4targets[i]);
			assertNotEquals(GameMap.TYPE_SCENERY, house(m, m.level4targets[i]).type);
		}
		assertTrue(m.map_width_in_cell > 70);
		// Building 7 and nine targets are not enough; the tenth gives 8, the next call 9, and
		// standing on building 0 gives nothing.
		house(m, 7).life = 0;
		for (int i = 0; i < 9; i++)
			house(m, m.level4targets[i]).life = 0;
		assertEquals("the bunker does not stand for a target", 0, m.testChangeMission());
		house(m, m.level4targets[9]).life = 0;
		assertEquals(8, m.testChangeMission());
		assertEquals(9, m.testChangeMission());
		at(m, 0);
		assertEquals(0, m.testChangeMission());
		// Mission 10 follows from the state startLevel leaves, with no other change.
		m.startLevel();
		assertEquals(10, m.testChangeMission());
		assertTrue(m.lastTooltip);
	}

	/** One hellfire from the given distance below building i, flown until it is gone. */
	static void hellfire(GameMap m, int i, int distance) {
		m.x_helic = house(m, i).x;
		m.y_helic = house(m, i).y + distance;
		// Selects hellfires, fires once and runs 30 game steps so the missile can reach its goal.
		m.mCurrGuns = GameMap.HELLFIRES;
		m.fire();
		for (int f = 0; f < 30; f++)
			m.ai();
	}

	@Test
	public void shotsHitOnlyDestroyableBuildingsInRangeAndCountThemByKind() {
		GameMap m = level(3);
		// IDDQD is set and terrorists and jeeps are removed, so only building hits change the
		// counters.
		m.IDDQD = true;
		m.mTerror.removeAllElements();
		m.mJeep.removeAllElements();
		hellfire(m, 9, 40);
		assertEquals(GameMap.TYPE_SCENERY, house(m, 9).type);
		assertEquals("scenery stays", 0, m.numKilledHouse + m.numKilledBarak);
		hellfire(m, 8, 400);
		// From 400 px below, building 8 keeps its full 15 life.
		assertEquals("out of range", 15, house(m, 8).life);
		hellfire(m, 8, 40);
		assertEquals(0, house(m, 8).life);
		assertEquals(1, m.numKilledBarak);
		hellfire(m, 0, 40);
		assertEquals("a target counts as a house", 1, m.numKilledHouse);
		// expl is the flag set by a building hit.
		assertTrue(m.expl);
		hellfire(m, 0, 40);
		assertEquals("a ruin is not hit again", 1, m.numKilledHouse);
	}

	@Test
	public void settingsRecordsRoundTrip() throws Exception {
		for (String store : new String[] { "ASLevels", "ASRecord" })
			try {
				// Both stores are deleted; an error for a missing store is ignored.
				RecordStore.deleteRecordStore(store);
			} catch (Exception e) {
			}
		SettingsRecord r = new SettingsRecord();
		assertEquals(0, r.loadLevel());
		r.loadRec();
		for (int i = 0; i < Globals.MAX_USER; i++)
			assertTrue(r.mUsersTable[i] == Globals.gDefaultName && r.mScoresTable[i] == 0);
		Globals.gCurrLevel = 1;
		r.saveLevel(300);
		// Level 1 reads back as 0, yet its score is still loaded.
		assertEquals("level 1 reads as no saved level", 0, r.loadLevel());
		assertEquals(300, r.lscores);
		Globals.gCurrLevel = 4;
		r.saveLevel(900);
		// A second instance shows the values come from the store, not from r.
		SettingsRecord s = new SettingsRecord();
		assertEquals(4, s.loadLevel());
		assertEquals(900, s.lscores);
		r.mUsersTable[0] = "x";
		r.mScoresTable[0] = 5;
		Globals.gIsMusic = false;
		r.saveRec();
		Globals.gIsMusic = true;
		s.loadRec();
		assertFalse(Globals.gIsMusic);
		assertEquals("x", s.mUsersTable[0]);
		assertEquals(5, s.mScoresTable[0]);
		// Music is left on for the tests that follow.
		Globals.gIsMusic = true;
	}

	/** Keeps the clip and where each glyph's strip is drawn. */
	static class Glyphs extends Graphics {
		/**
		 * The clip starts as the full 240 x 320 screen.
		 */
		int cx, cy, cw = 240, ch = 320;

		/**
		 * One "x,y" string per drawImage call, in call order.
		 */
		Vector at = new Vector();

		String clip() {
			return cx + "," + cy + "," + cw + "," + ch;
		}

		public void setClip(int x, int y, int w, int h) {
			cx = x;
			cy = y;
			cw = w;
			ch = h;
		}

		public int getClipX() {
			return cx;
		}

		public int getClipY() {
			return cy;
		}

		public int getClipWidth() {
			return cw;
		}

		public int getClipHeight() {
			return ch;
		}

		/**
		 * Colour and fills are ignored so drawing code can run without a real surface.
		 */
		public void setColor(int rgb) {
		}

		public void fillRect(int x, int y, int w, int h) {
		}

		public void drawImage(Image img, int x, int y, int anchor) {
			at.addElement(x + "," + y);
		}
	}

	@Test
	public void helpTextBreaksIntoLinesAndScrollsByFontHeight() {
		HelpDisplay h = Globals.getHelp();
		String t = " ab cd\n ef gh";
		// getLine(text, start, width) keeps the newline. Start 7 is just past " ab cd\n", and
		// width 30 fits only " ab".
		assertEquals(" ab cd\n", h.getLine(t, 0, 200));
		assertEquals(" ef gh", h.getLine(t, 7, 200));
		assertEquals(" ab", h.getLine(t, 0, 30));
		// A word wider than the width gives the empty string itself, as does a start at the end of
		// the text.
		assertSame("too wide a word ends the text", "", h.getLine(" abcdefgh", 0, 20));
		assertSame("", h.getLine(t, t.length(), 200));

		h.show(t, null, null, null);
		// Window 30 and text 50. Each step is 13, the font height: one DOWN gives -13, two more
		// stop at -26, and three UPs stop at 0.
		Globals.currentTextWindowHeight = 30;
		Globals.currentTextHeight = 50;
		h.ScrollDown();
		assertEquals(-13, HelpDisplay.yPos);
		assertTrue(HelpDisplay.upArrow && HelpDisplay.downArrow);
		h.ScrollDown();
		h.ScrollDown();
		assertEquals(-26, HelpDisplay.yPos);
		assertFalse(HelpDisplay.downArrow);
		h.ScrollUp();
		h.ScrollUp();
		h.ScrollUp();
		assertEquals(0, HelpDisplay.yPos);
		assertFalse(HelpDisplay.upArrow);

		h.helpText = "ab cd";
		h.makeWords();
		// "ab cd" gives four drawImage calls, one for each letter, the last line included.
		Glyphs g = new Glyphs();
		h.drawFormatedText(g, 200);
		assertEquals("every word, the last line too", 4, g.at.size());
		g.at.clear();
		h.drawFormatedText(g, 200, 0);
		assertEquals(4, g.at.size());
	}

	@Test
	public void fontWidthsAddTheGlyphsAndTheirGaps() {
		FontManagerAdv f = Globals.getFont();
		// Letters 6 wide with a gap of 2: "аб" is 6 + 2 + 6; in "а а" the middle character counts
		// 3.
		assertEquals(13, f.getHeight());
		assertEquals(6 + 2 + 6, f.stringWidth("аб"));
		assertEquals("3 for an unknown character", 6 + 2 + 3 + 6, f.stringWidth("а а"));
		// Monospace cells are 12, minus 2 at the end; the space in "1 2" adds 10.
		assertEquals(12 + 12 - 2, f.stringMonospaceWidth("12"));
		assertEquals("a full cell for a space", 12 + 10 + 12 - 2, f.stringMonospaceWidth("1 2"));

		Glyphs g = new Glyphs();
		f.drawString(g, 10, 50, 0, "аб", -1);
		// After drawing, the clip is back to the caller's full screen.
		assertEquals("the caller's clip back", "0,0,240,320", g.clip());
		f.drawString(g, 10, 185, "аб", 0, 0, 0);
		assertEquals("back also below the 190 px limit", "0,0,240,320", g.clip());
		g.at.clear();
		// Records the x of each drawImage, in call order: for 42 in five places, three come first
		// at 80, 85 and 90, then the two digits at -5 and 10.
		f.drawSmallNumbers(g, 0, 0, 7, 1);
		assertEquals("[-35,0]", g.at.toString());
		g.at.clear();
		f.drawSmallNumbers(g, 0, 0, 42, 5);
		assertEquals("spaces off their cells, then the digits", "[80,0, 85,0, 90,0, -5,0, 10,0]",
				g.at.toString());
	}
}
