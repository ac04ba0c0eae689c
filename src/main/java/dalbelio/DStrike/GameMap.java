package dalbelio.DStrike;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game itself: the level's map and objects, the helicopter, its weapons, the enemies and the
 * missions. StrikeDisplay loads it one step per tick and, in the run state, calls draw, ai and
 * drawStatusBar every frame and testChangeMission every tick.
 */
public class GameMap {

	/**
	 * A building. Its index in mHouse is what the missions of levels 2 and 4 name.
	 */
	public static class UnitInfo {
		public byte type;

		public int life;

		/** map pixels, the centre of the building */
		public int x;

		public int y;
	}

	/**
	 * Pickups, terrorists, jeeps, shots and explosions.
	 */
	public static class Unit {
		public int Type;

		/** map pixels */
		public int x;

		public int y;

		/** heading in degrees, 0 = up, clockwise */
		int angle;

		/** life of a unit, damage of a shot */
		int life;

		/** frames a shot still flies, frames an explosion has shown */
		int time;
	}

	/* building types */
	public static final int TYPE_HOUSE = 80;

	public static final int TYPE_TARGET = 81;

	public static final int TYPE_BARAK = 82;

	public static final int TYPE_BUNKER = 83;

	public static final int TYPE_DZOT = 84;

	public static final int TYPE_TOWER = 85;

	public static final int TYPE_SCENERY = 106;

	/** The frames of /houses.png follow this order; the ruin comes last. */
	private static final int[] HOUSE_TYPES = { TYPE_HOUSE, TYPE_TARGET, TYPE_BARAK, TYPE_BUNKER,
			TYPE_DZOT, TYPE_TOWER, TYPE_SCENERY };

	/* pickup types; /units.png holds the terrorist, the jeep, then these four in this order */
	public static final int TYPE_BOX = 70;

	public static final int TYPE_FUEL = 71;

	public static final int TYPE_AMMO = 72;

	public static final int TYPE_ARMOUR = 73;

	/* weapons, as StrikeDisplay sets mCurrGuns; shots of the enemies have type 0 */
	public static final int GUN = 1;

	public static final int ROCKETS = 4;

	public static final int HELLFIRES = 8;

	private static final int ENEMY_SHOT = 0;

	private static final int[] WEAPONS = { GUN, ROCKETS, HELLFIRES };

	/** sin of 0, 15, .. 345 degrees, x 1000 */
	private static final int[] SIN = { 0, 259, 500, 707, 866, 966, 1000, 966, 866, 707, 500, 259,
			0, -259, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -259 };

	private static final int ROT_STEP = 15;

	/** pixels a frame per unit of speed */
	private static final int HELIC_STEP = 2;

	private static final int FUEL_TICKS = 30;

	private static final int HELIC_SIZE = 32;

	private static final int UNIT_SIZE = 24;

	private static final int HOUSE_SIZE = 40;

	private static final int EXPL_SIZE = 32;

	private static final int EXPL_FRAMES = 4;

	private static final int STATUS_H = 28;

	private static final int PANEL_W = 36;

	/** how near the helicopter must come to take a pickup or to reach a place */
	private static final int PICK_RANGE = 16;

	private static final int REACH_RANGE = 30;

	private static final int TERROR_LIFE = 1;

	private static final int JEEP_LIFE = 4;

	public int map_width_in_cell = 0;

	public int map_height_in_cell = 0;

	public int width_cell = 20;

	public int height_cell = 20;

	/** row * map_width_in_cell + column: 0 ground, 1-25 road, 26-47 forest */
	public int[] mapTiles = null;

	/** buildings (UnitInfo) */
	public Vector mHouse;

	/** pickups (Unit) */
	public Vector mAmmoAndFuel;

	Vector mTerror;

	Vector mJeep;

	Vector mShots;

	Vector mExpl;

	public int[] level4targets = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	public int x_helic = 0;

	public int y_helic = 0;

	public int helicSpeed = 0;

	public int needMoveHelic = 0;

	public int helicLife = 100;

	public int helicFuel = 100;

	public int mCurrGuns = GUN;

	public int mNumBullets = 500;

	public int mNumRockets1 = 40;

	public int mNumRockets2 = 20;

	/** gun shots since the fire key went down */
	public int bullNum = 0;

	public boolean mRedrawStatusBarBuffer = true;

	/** score carried from earlier levels */
	public int tscores = 0;

	public int numKilledTerror = 0;

	public int numKilledJeep = 0;

	public int numKilledHouse = 0;

	public int numKilledBarak = 0;

	public int numKilledBunker = 0;

	public int numKilledDzot = 0;

	public int numKilledTower = 0;

	public int ifKillHelic = 0;

	/** 0 play, 5 level 1 mission 5, 6 level complete, 7 helicopter dying */
	public int mDrawMode = 0;

	public int currentMission = 1;

	public boolean lastTooltip = false;

	public boolean expl = false;

	public boolean IDDQD = false;

	public boolean mVisibleBox = false;

	public int mHelicDeadAnim = 0;

	public int mHelicDeadOneFrame = 3;

	private int mAngleHelic = 0;

	private int mHelicFrame = 0;

	/** thousandths of a pixel the helicopter has still to move */
	private int mRestX = 0;

	private int mRestY = 0;

	private int mStartX = 0;

	private int mStartY = 0;

	private int mLevel = 1;

	private int mFrame = 0;

	private int mViewX = 0;

	private int mViewY = 0;

	private int mScreenW;

	private int mScreenH;

	private Image mImgHelic = null;

	private Image mImgUnits = null;

	private Image mImgHouses = null;

	private Image mImgExpl = null;

	private Image mStatusBar = null;

	public GameMap(int screenW, int screenH) {
		mScreenW = screenW;
		mScreenH = screenH;
		mHouse = new Vector();
		mAmmoAndFuel = new Vector();
		mTerror = new Vector();
		mJeep = new Vector();
		mShots = new Vector();
		mExpl = new Vector();
	}

	/**
	 * Resets the level's state. The kill counters and the carried score only start again with a
	 * new game, so that the score keeps adding up from level to level.
	 */
	public void init() {
		currentMission = 1;
		mDrawMode = 0;
		helicLife = 100;
		helicFuel = 100;
		fullAmmunition();
		mCurrGuns = GUN;
		bullNum = 0;
		helicSpeed = 0;
		needMoveHelic = 0;
		mHelicDeadAnim = 0;
		mAngleHelic = 0;
		mRestX = 0;
		mRestY = 0;
		mFrame = 0;
		lastTooltip = false;
		expl = false;
		IDDQD = false;
		mVisibleBox = false;
		mRedrawStatusBarBuffer = true;
		if (Globals.gCurrLevel == 1) {
			numKilledTerror = 0;
			numKilledJeep = 0;
			numKilledHouse = 0;
			numKilledBarak = 0;
			numKilledBunker = 0;
			numKilledDzot = 0;
			numKilledTower = 0;
			ifKillHelic = 0;
			tscores = 0;
		}
	}

	private void fullAmmunition() {
		mNumBullets = 500;
		mNumRockets1 = 40;
		mNumRockets2 = 20;
	}

	public void loadPics() {
		mImgHelic = Globals.loadImg("/helicopter.png");
		mImgUnits = Globals.loadImg("/units.png");
		mImgHouses = Globals.loadImg("/houses.png");
		mImgExpl = Globals.loadImg("/explosion.png");
	}

	public void killPics() {
		mImgHelic = null;
		mImgUnits = null;
		mImgHouses = null;
		mImgExpl = null;
		mStatusBar = null;
	}

	public void clearVectors() {
		mHouse.removeAllElements();
		mAmmoAndFuel.removeAllElements();
		mTerror.removeAllElements();
		mJeep.removeAllElements();
		mShots.removeAllElements();
		mExpl.removeAllElements();
	}

	public void killAnyLevelObject() {
		clearVectors();
		mapTiles = null;
	}

	/**
	 * Reads /level<N>.map: the square's size in cells, one line of tiles per row ('.' ground, 'r'
	 * road, 'f' forest), then objects with cell positions: "H x y" the start, "B type life x y" a
	 * building, "P type x y" a pickup, "T x y" a terrorist, "J x y" a jeep and "L" with the ten
	 * indices of level4targets.
	 */
	public void loadMap(int level) {
		mLevel = level;
		try {
			InputStream is = getClass().getResourceAsStream("/level" + level + ".map");
			int n = readNumber(is);
			map_width_in_cell = n;
			map_height_in_cell = n;
			mapTiles = new int[n * n];
			for (int r = 0; r < n; r++) {
				String row = readToken(is);
				for (int c = 0; c < n; c++) {
					char ch = row.charAt(c);
					mapTiles[r * n + c] = (ch == 'r') ? 1 : ((ch == 'f') ? 26 : 0);
				}
			}
			String t;
			while ((t = readToken(is)) != null) {
				switch (t.charAt(0)) {
				case 'H':
					mStartX = readCell(is);
					mStartY = readCell(is);
					break;
				case 'B':
					UnitInfo b = new UnitInfo();
					b.type = (byte) readNumber(is);
					b.life = readNumber(is);
					b.x = readCell(is);
					b.y = readCell(is);
					mHouse.addElement(b);
					break;
				case 'P':
					mAmmoAndFuel.addElement(newUnit(readNumber(is), readCell(is), readCell(is), 0));
					break;
				case 'T':
					mTerror.addElement(newUnit(0, readCell(is), readCell(is), TERROR_LIFE));
					break;
				case 'J':
					mJeep.addElement(newUnit(0, readCell(is), readCell(is), JEEP_LIFE));
					break;
				case 'L':
					for (int i = 0; i < 10; i++)
						level4targets[i] = readNumber(is);
					break;
				}
			}
			is.close();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

	/** The next word of the stream, or null at its end. */
	private String readToken(InputStream is) throws IOException {
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = is.read()) != -1) {
			if (c > ' ')
				sb.append((char) c);
			else if (sb.length() > 0)
				break;
		}
		return (sb.length() > 0) ? sb.toString() : null;
	}

	private int readNumber(InputStream is) throws IOException {
		return Integer.parseInt(readToken(is));
	}

	/** A cell number of the file as the map pixel of that cell's centre. */
	private int readCell(InputStream is) throws IOException {
		return readNumber(is) * width_cell + width_cell / 2;
	}

	private Unit newUnit(int type, int x, int y, int life) {
		Unit u = new Unit();
		u.Type = type;
		u.x = x;
		u.y = y;
		u.life = life;
		return u;
	}

	public void startLevel() {
		x_helic = mStartX;
		y_helic = mStartY;
		setValueOfHelic();
	}

	/**
	 * Level 1 mission 5: the helicopter starts again with full armour and fuel, against twice the
	 * jeeps.
	 */
	public void startJeepsMult() {
		startLevel();
		helicLife = 100;
		helicFuel = 100;
		helicSpeed = 0;
		needMoveHelic = 0;
		for (int i = mJeep.size() - 1; i >= 0; i--) {
			Unit u = (Unit) mJeep.elementAt(i);
			mJeep.addElement(newUnit(0, u.x + width_cell, u.y + height_cell, JEEP_LIFE));
		}
	}

	public int getAngleHelic() {
		return mAngleHelic;
	}

	public int Sin(int a) {
		return SIN[((a % 360 + 360) % 360) / ROT_STEP];
	}

	public int Cos(int a) {
		return Sin(a + 90);
	}

	public void rotLeft() {
		mAngleHelic = (mAngleHelic + 360 - ROT_STEP) % 360;
	}

	public void rotRight() {
		mAngleHelic = (mAngleHelic + ROT_STEP) % 360;
	}

	/** The frame of /helicopter.png: three per heading, level, tilted forward and back. */
	public void setValueOfHelic() {
		mHelicFrame = mAngleHelic / ROT_STEP * 3 + ((helicSpeed > 0) ? 1 : ((helicSpeed < 0) ? 2 : 0));
	}

	/** Called every tick the fire key is down; rockets and hellfires once a press. */
	public void fire() {
		if (mDrawMode == 7)
			return;
		if (mCurrGuns == GUN && mNumBullets > 0) {
			mNumBullets--;
			// the two guns take turns
			int side = (bullNum++ % 2 == 0) ? -6 : 6;
			addShot(GUN, x_helic + side * Cos(mAngleHelic) / 1000, y_helic + side
					* Sin(mAngleHelic) / 1000, mAngleHelic, 1, 10);
		} else if (mCurrGuns == ROCKETS && mNumRockets1 > 0) {
			mNumRockets1--;
			addShot(ROCKETS, x_helic, y_helic, mAngleHelic, 6, 16);
		} else if (mCurrGuns == HELLFIRES && mNumRockets2 > 0) {
			mNumRockets2--;
			addShot(HELLFIRES, x_helic, y_helic, mAngleHelic, 20, 24);
		}
	}

	private void addShot(int type, int x, int y, int angle, int damage, int time) {
		Unit s = newUnit(type, x, y, damage);
		s.angle = angle;
		s.time = time;
		mShots.addElement(s);
	}

	public void ai() {
		if (mDrawMode == 6)
			return;
		mFrame++;
		for (int i = mExpl.size() - 1; i >= 0; i--) {
			Unit e = (Unit) mExpl.elementAt(i);
			if (++e.time >= EXPL_FRAMES * 2)
				mExpl.removeElementAt(i);
		}
		if (mDrawMode == 7) {
			mHelicDeadAnim++;
			return;
		}
		if (needMoveHelic == 1) {
			mRestX += helicSpeed * HELIC_STEP * Sin(mAngleHelic);
			mRestY -= helicSpeed * HELIC_STEP * Cos(mAngleHelic);
			x_helic = keep(x_helic + mRestX / 1000, map_width_in_cell * width_cell - 1);
			y_helic = keep(y_helic + mRestY / 1000, map_height_in_cell * height_cell - 1);
			mRestX %= 1000;
			mRestY %= 1000;
		}
		if (mFrame % FUEL_TICKS == 0 && helicFuel > 0)
			helicFuel--;
		moveShots();
		moveEnemies();
		takePickups();
		if (helicLife <= 0 || helicFuel <= 0) {
			mDrawMode = 7;
			expl = true;
			ifKillHelic++;
			helicSpeed = 0;
			needMoveHelic = 0;
		}
	}

	private static int keep(int v, int max) {
		if (v > max)
			v = max;
		if (v < 0)
			v = 0;
		return v;
	}

	private static boolean near(int x0, int y0, int x1, int y1, int r) {
		return Math.abs(x0 - x1) < r && Math.abs(y0 - y1) < r;
	}

	private void moveShots() {
		for (int i = mShots.size() - 1; i >= 0; i--) {
			Unit s = (Unit) mShots.elementAt(i);
			int speed = (s.Type == ENEMY_SHOT) ? 8 : 12;
			s.x += speed * Sin(s.angle) / 1000;
			s.y -= speed * Cos(s.angle) / 1000;
			boolean hit;
			if (s.Type == ENEMY_SHOT) {
				hit = near(s.x, s.y, x_helic, y_helic, 12);
				if (hit && !IDDQD)
					helicLife = Math.max(0, helicLife - s.life);
			} else {
				int res = hitUnit(mTerror, s, 10);
				if (res == 2)
					numKilledTerror++;
				if (res == 0) {
					res = hitUnit(mJeep, s, 12);
					if (res == 2)
						numKilledJeep++;
				}
				hit = (res != 0) || hitHouse(s);
			}
			if (hit || --s.time <= 0)
				mShots.removeElementAt(i);
		}
	}

	/**
	 * Lowers the life of the first unit of v that the shot meets; a unit at 0 is destroyed. Returns
	 * 0 when nothing is hit, 1 for a hit and 2 when the unit is destroyed.
	 */
	private int hitUnit(Vector v, Unit s, int r) {
		for (int i = 0; i < v.size(); i++) {
			Unit u = (Unit) v.elementAt(i);
			if (near(u.x, u.y, s.x, s.y, r)) {
				u.life -= s.life;
				if (u.life > 0)
					return 1;
				v.removeElementAt(i);
				destroyed(u.x, u.y);
				return 2;
			}
		}
		return 0;
	}

	private boolean hitHouse(Unit s) {
		for (int i = 0; i < mHouse.size(); i++) {
			UnitInfo u = (UnitInfo) mHouse.elementAt(i);
			if (u.type == TYPE_SCENERY || u.life <= 0 || !near(u.x, u.y, s.x, s.y, HOUSE_SIZE / 2))
				continue;
			u.life -= s.life;
			if (u.life <= 0) {
				u.life = 0;
				destroyed(u.x, u.y);
				switch (u.type) {
				case TYPE_BARAK:
					numKilledBarak++;
					break;
				case TYPE_BUNKER:
					numKilledBunker++;
					break;
				case TYPE_DZOT:
					numKilledDzot++;
					break;
				case TYPE_TOWER:
					numKilledTower++;
					break;
				default:
					// houses and mission targets
					numKilledHouse++;
				}
			}
			return true;
		}
		return false;
	}

	private void destroyed(int x, int y) {
		expl = true;
		mExpl.addElement(newUnit(0, x, y, 0));
	}

	/**
	 * Terrorists walk and jeeps drive; they, pillboxes and towers shoot at the helicopter when it
	 * is in range.
	 */
	private void moveEnemies() {
		for (int i = 0; i < mTerror.size(); i++) {
			Unit u = (Unit) mTerror.elementAt(i);
			if ((mFrame + i * 5) % 20 == 0)
				u.angle = Globals.rndFromRange(4) * 90;
			walk(u, 1);
			shootAt(u.x, u.y, i, 100, 40, 2);
		}
		for (int i = 0; i < mJeep.size(); i++) {
			Unit u = (Unit) mJeep.elementAt(i);
			if ((mFrame + i * 13) % 60 == 0)
				u.angle = Globals.rndFromRange(4) * 90;
			walk(u, 2);
			shootAt(u.x, u.y, i, 120, 30, 3);
		}
		for (int i = 0; i < mHouse.size(); i++) {
			UnitInfo u = (UnitInfo) mHouse.elementAt(i);
			if (u.life <= 0)
				continue;
			if (u.type == TYPE_DZOT)
				shootAt(u.x, u.y, i, 130, 25, 4);
			else if (u.type == TYPE_TOWER)
				shootAt(u.x, u.y, i, 160, 35, 5);
		}
	}

	/** A unit that would leave the map turns back instead. */
	private void walk(Unit u, int step) {
		int x = u.x + step * Sin(u.angle) / 1000;
		int y = u.y - step * Cos(u.angle) / 1000;
		if (x != keep(x, map_width_in_cell * width_cell - 1)
				|| y != keep(y, map_height_in_cell * height_cell - 1)) {
			u.angle = (u.angle + 180) % 360;
			return;
		}
		u.x = x;
		u.y = y;
	}

	/** Every reload frames, a shot from (x, y) towards the helicopter if it is within range. */
	private void shootAt(int x, int y, int i, int range, int reload, int damage) {
		if ((mFrame + i * 7) % reload != 0 || !near(x, y, x_helic, y_helic, range))
			return;
		// the table heading that points nearest to the helicopter
		int angle = 0;
		int best = Integer.MIN_VALUE;
		for (int a = 0; a < 360; a += ROT_STEP) {
			int dot = (x_helic - x) * Sin(a) - (y_helic - y) * Cos(a);
			if (dot > best) {
				best = dot;
				angle = a;
			}
		}
		addShot(ENEMY_SHOT, x, y, angle, damage, range / 8 + 2);
	}

	private void takePickups() {
		for (int i = mAmmoAndFuel.size() - 1; i >= 0; i--) {
			Unit u = (Unit) mAmmoAndFuel.elementAt(i);
			if ((u.Type == TYPE_BOX && !mVisibleBox) || !near(u.x, u.y, x_helic, y_helic, PICK_RANGE))
				continue;
			switch (u.Type) {
			case TYPE_FUEL:
				helicFuel = 100;
				break;
			case TYPE_AMMO:
				fullAmmunition();
				break;
			case TYPE_ARMOUR:
				helicLife = 100;
				break;
			}
			mAmmoAndFuel.removeElementAt(i);
		}
	}

	/**
	 * Moves to the next mission when the current one's goal is met and returns the code of the
	 * tooltip to show, else 0.
	 */
	public int testChangeMission() {
		if (lastTooltip)
			return 0;
		switch (mLevel * 10 + currentMission) {
		case 11:
			if (mTerror.size() == 0) {
				currentMission = 2;
				mVisibleBox = true;
				return 1;
			}
			break;
		case 12:
			for (int i = 0; i < mAmmoAndFuel.size(); i++)
				if (((Unit) mAmmoAndFuel.elementAt(i)).Type == TYPE_BOX)
					return 0;
			currentMission = 3;
			mVisibleBox = false;
			return 2;
		case 13:
			if (targetsLeft() == 0) {
				currentMission = 4;
				return 3;
			}
			break;
		case 14:
		case 15:
			if (mJeep.size() == 0)
				mDrawMode = 6;
			break;
		case 21:
			if (reached(3)) {
				currentMission = 2;
				return 4;
			}
			break;
		case 22:
			if (reached(0)) {
				lastTooltip = true;
				return 5;
			}
			break;
		case 31:
			if (targetsLeft() == 0) {
				lastTooltip = true;
				return 7;
			}
			break;
		case 41:
			for (int i = 0; i < 10; i++)
				if (house(level4targets[i]).life > 0)
					return 0;
			currentMission = 2;
			return 8;
		case 42:
			if (house(7).life <= 0) {
				currentMission = 3;
				return 9;
			}
			break;
		case 43:
			if (near(mStartX, mStartY, x_helic, y_helic, REACH_RANGE)) {
				lastTooltip = true;
				return 10;
			}
			break;
		}
		return 0;
	}

	private UnitInfo house(int i) {
		return (UnitInfo) mHouse.elementAt(i);
	}

	private boolean reached(int i) {
		return near(house(i).x, house(i).y, x_helic, y_helic, REACH_RANGE);
	}

	private int targetsLeft() {
		int n = 0;
		for (int i = 0; i < mHouse.size(); i++)
			if (house(i).type == TYPE_TARGET && house(i).life > 0)
				n++;
		return n;
	}

	/**
	 * The view is centred on the helicopter and kept inside the map.
	 */
	public void draw(Graphics g) {
		mViewX = keep(x_helic - mScreenW / 2, map_width_in_cell * width_cell - mScreenW);
		mViewY = keep(y_helic - mScreenH / 2, map_height_in_cell * height_cell - mScreenH);
		g.setClip(0, 0, mScreenW, mScreenH);
		g.setColor(0xb09a5a);
		g.fillRect(0, 0, mScreenW, mScreenH);
		for (int r = mViewY / height_cell; r <= (mViewY + mScreenH) / height_cell
				&& r < map_height_in_cell; r++)
			for (int c = mViewX / width_cell; c <= (mViewX + mScreenW) / width_cell
					&& c < map_width_in_cell; c++) {
				int tile = mapTiles[r * map_width_in_cell + c];
				if (tile == 0)
					continue;
				// the minimap's colours
				g.setColor((tile <= 25) ? 0x73501b : 0x70830c);
				g.fillRect(c * width_cell - mViewX, r * height_cell - mViewY, width_cell, height_cell);
			}
		for (int i = 0; i < mHouse.size(); i++) {
			UnitInfo u = house(i);
			drawFrame(g, mImgHouses, houseFrame(u), HOUSE_SIZE, u.x, u.y);
		}
		for (int i = 0; i < mAmmoAndFuel.size(); i++) {
			Unit u = (Unit) mAmmoAndFuel.elementAt(i);
			if (u.Type != TYPE_BOX || mVisibleBox)
				drawFrame(g, mImgUnits, 2 + u.Type - TYPE_BOX, UNIT_SIZE, u.x, u.y);
		}
		for (int i = 0; i < mTerror.size(); i++) {
			Unit u = (Unit) mTerror.elementAt(i);
			drawFrame(g, mImgUnits, 0, UNIT_SIZE, u.x, u.y);
		}
		for (int i = 0; i < mJeep.size(); i++) {
			Unit u = (Unit) mJeep.elementAt(i);
			drawFrame(g, mImgUnits, 1, UNIT_SIZE, u.x, u.y);
		}
		for (int i = 0; i < mShots.size(); i++) {
			Unit s = (Unit) mShots.elementAt(i);
			g.setColor(shotColour(s.Type));
			g.fillRect(s.x - mViewX - 1, s.y - mViewY - 1, 3, 3);
		}
		for (int i = 0; i < mExpl.size(); i++) {
			Unit e = (Unit) mExpl.elementAt(i);
			drawFrame(g, mImgExpl, e.time / 2, EXPL_SIZE, e.x, e.y);
		}
		if (mDrawMode == 7)
			drawFrame(g, mImgExpl, mHelicDeadAnim / mHelicDeadOneFrame % EXPL_FRAMES, EXPL_SIZE,
					x_helic, y_helic);
		else
			drawFrame(g, mImgHelic, mHelicFrame, HELIC_SIZE, x_helic, y_helic);
		g.setClip(0, 0, mScreenW, mScreenH);
	}

	private static int shotColour(int type) {
		switch (type) {
		case GUN:
			return 0xffff00;
		case ROCKETS:
			return 0xffffff;
		case HELLFIRES:
			return 0xff0000;
		}
		return 0xff6000;
	}

	/** The frame of /houses.png: one per type in HOUSE_TYPES' order, then the ruin. */
	private static int houseFrame(UnitInfo u) {
		if (u.life <= 0 && u.type != TYPE_SCENERY)
			return HOUSE_TYPES.length;
		int frame = 0;
		while (frame < HOUSE_TYPES.length - 1 && HOUSE_TYPES[frame] != u.type)
			frame++;
		return frame;
	}

	/** One square frame of a strip, centred on the map pixel (x, y). */
	private void drawFrame(Graphics g, Image img, int frame, int size, int x, int y) {
		x -= mViewX + size / 2;
		y -= mViewY + size / 2;
		if (img == null || x + size < 0 || y + size < 0 || x > mScreenW || y > mScreenH)
			return;
		g.setClip(x, y, size, size);
		g.drawImage(img, x - frame * size, y, Globals.GALIGN);
		g.setClip(0, 0, mScreenW, mScreenH);
	}

	/**
	 * The bar on top: fuel, the weapons with the current one marked, its ammunition. Below it the
	 * armour panel (left) and the weapon panel (right) slide in when armour or weapon change.
	 */
	public void drawStatusBar(Graphics g) {
		long now = System.currentTimeMillis();
		if (mRedrawStatusBarBuffer || mStatusBar == null) {
			mRedrawStatusBarBuffer = false;
			if (mStatusBar == null)
				mStatusBar = Image.createImage(mScreenW, STATUS_H);
			Graphics b = mStatusBar.getGraphics();
			b.setColor(0x303030);
			b.fillRect(0, 0, mScreenW, STATUS_H);
			b.setColor(0xffffff);
			b.drawRect(Globals.fuelBarLeft - 2, Globals.fuelBarTop - 2, Globals.fuelBarWidth + 3,
					Globals.fuelBarHeight + 3);
			for (int i = 0; i < WEAPONS.length; i++) {
				int x = 130 + i * 20;
				b.setColor(shotColour(WEAPONS[i]));
				b.fillRect(x, Globals.fuelBarTop - 1, 10, 10);
				if (WEAPONS[i] == mCurrGuns) {
					b.setColor(0x00ff00);
					b.drawRect(x - 3, Globals.fuelBarTop - 4, 15, 15);
				}
			}
		}
		g.setClip(0, 0, mScreenW, mScreenH);
		if (helicLife != Globals.lastHelicLife) {
			Globals.lastHelicLife = helicLife;
			Globals.lastHelicLifeUpdateTime = now;
		}
		if (mCurrGuns != Globals.weaponBarFlag) {
			Globals.weaponBarFlag = mCurrGuns;
			Globals.lastWeaponUpdateTime = now;
		}
		Globals.damageBarCurrentPosition = slide(Globals.damageBarCurrentPosition,
				Globals.damageBarMovingStep, Globals.damageBarHeight, now
						- Globals.lastHelicLifeUpdateTime < Globals.showDamageBarDelay);
		Globals.weaponBarCurrentPosition = slide(Globals.weaponBarCurrentPosition,
				Globals.weaponBarMovingStep, Globals.weaponBarHeight, now
						- Globals.lastWeaponUpdateTime < Globals.showWeaponBarDelay);
		FontManagerAdv font = Globals.getFont();
		int y = STATUS_H + Globals.damageBarCurrentPosition - Globals.damageBarHeight;
		g.setColor(0x303030);
		g.fillRect(0, y, PANEL_W, Globals.damageBarHeight);
		font.drawSmallNumbers(g, 10, y + Globals.damageBarHeight - 10, helicLife);
		y = STATUS_H + Globals.weaponBarCurrentPosition - Globals.weaponBarHeight;
		g.fillRect(mScreenW - PANEL_W, y, PANEL_W, Globals.weaponBarHeight);
		font.drawSmallNumbers(g, mScreenW - PANEL_W + 10, y + Globals.weaponBarHeight - 30, mNumBullets);
		font.drawSmallNumbers(g, mScreenW - PANEL_W + 10, y + Globals.weaponBarHeight - 20, mNumRockets1);
		font.drawSmallNumbers(g, mScreenW - PANEL_W + 10, y + Globals.weaponBarHeight - 10, mNumRockets2);
		g.drawImage(mStatusBar, 0, 0, Globals.GALIGN);
		g.setColor(Globals.fuelBarColor);
		g.fillRect(Globals.fuelBarLeft, Globals.fuelBarTop, Globals.fuelBarWidth * helicFuel / 100,
				Globals.fuelBarHeight);
		font.drawSmallNumbers(g, 205, Globals.fuelBarTop + 1, (mCurrGuns == GUN) ? mNumBullets
				: ((mCurrGuns == ROCKETS) ? mNumRockets1 : mNumRockets2));
	}

	/** A panel's next position: in while shown (or always, without autoHidePanels), else out. */
	private static int slide(int pos, int step, int height, boolean show) {
		if (show || !Globals.autoHidePanels)
			return Math.min(pos + step, height);
		return Math.max(pos - step, 0);
	}
}
