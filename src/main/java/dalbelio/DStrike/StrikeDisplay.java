/*
 * A full-screen MIDP canvas that runs the whole game as a state machine held in mGameState. Each
 * frame, run() waits for the current state's timer, then tick() advances that state's animation or
 * loading and may request mNextState, and finally repaint() calls paint(), which draws the screen
 * for the state. keyPressed maps raw key codes onto PM_ constants, feeds a small buffer that is
 * checked for cheat sequences, and then either acts on the GameMap directly or requests a new
 * state. switchState frees what the state being left holds and loads what the new state needs,
 * such as images, the settings record and sounds. The menu, help, briefing and tooltip strings are
 * read once into Globals when the single instance is built.
 */
package dalbelio.DStrike;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Runnable so that run() can queue itself with Display.callSerially and handle one frame per call.
 */
public class StrikeDisplay extends Canvas implements Runnable {

	/**
	 * Built by showToolTip from the active tooltip lines, and shown when the in-game help screen
	 * is entered.
	 */
	String tooltipText;

	/**
	 * Set when the shot sound starts and cleared by keyReleased, so that holding the fire key
	 * plays the sound only once per press.
	 */
	boolean fire = false;

	/**
	 * True while the player types a name for a new high score. It is set on entering game over or
	 * the level-win screen when the score beats the lowest kept entry, and cleared when the
	 * hiscore screen or the menu is left.
	 */
	private static boolean inputMode = false;

	/**
	 * Name being typed on the hiscore screen. The constructor and every reset replace it with six
	 * spaces, and inputCursorPos keeps writes within indexes 0 to 5.
	 */
	private static char[] Name = new char[Globals.gNameLength];

	private static boolean showCursor = false;

	/**
	 * Pending multi-tap letter that is not yet written for good. It is only ever the literal "" or
	 * a one-letter string, and the == and != checks against "" depend on that literal being one
	 * interned instance.
	 */
	private static String currentChar = "";

	/**
	 * Time of the last number key during name input, or -1 when no letter is pending. tick()
	 * commits the pending letter once Globals.inputDelay milliseconds have passed since then.
	 */
	private static long input_LastTime = -1L;

	/**
	 * Set on entering the intro. paint shows the first image for 4000 ms and the second until 6000
	 * ms, and tick moves on to the menu after that.
	 */
	private static long introStartTime = 0L;

	/**
	 * Name position being edited, kept between 0 and 5 by every place that moves it.
	 */
	private static int inputCursorPos = 0;

	/**
	 * Score offered to the hiscore table. The level-win screen adds a bonus of 1000 to the current
	 * score.
	 */
	private static int USERSCORE = 0;

	/**
	 * Table row where the new score was inserted, or -1 when there is none. paint draws the name
	 * buffer and the cursor on this row.
	 */
	private static int currentIndex = -1;

	/**
	 * Values of mGameState and mNextState. Only switchState changes mGameState, and tick or
	 * keyPressed request a change through mNextState.
	 */
	public static final int GS_INIT = 0;

	public static final int GS_MENU = 1;

	public static final int GS_HELP = 2;

	public static final int GS_QUIT = 3;

	public static final int GS_HISCORES = 4;

	/** SELECT NEW GAME */
	public static final int GS_SELLEVEL = 5;

	/** LOAD NEW LEVEL */
	public static final int GS_LOADLEVEL = 6;

	/** MAP DISPLAY */
	public static final int GS_MAPSHOW = 7;

	/** TOOLTIP DISPLAY */
	public static final int GS_TOOLTIP = 8;

	/** TOOLTIP -> RUN GAME */
	public static final int GS_TOOLTIP_EXIT = 9;

	/** RUN GAME */
	public static final int GS_RUN = 10;

	/** SHOW GAME OVER (DIED SCREEN) */
	public static final int GS_GAMEOVER = 11;

	/** SHOW GAMEWIN, THE END */
	public static final int GS_GAMEWIN = 12;

	/** GAME OVER -> RUN GAME LOAD MENU */
	public static final int GS_GAMEOVER_EXIT = 13;

	/** GAME END -> THE REWARD */
	public static final int GS_GAMEWIN_EXIT = 14;

	/** ABOUT FORM */
	public static final int GS_ABOUT = 15;

	/** JB INTRO */
	public static final int GS_INTRO = 16;

	/** STATISTIC FORM RUNS FROM GAME */
	public static final int GS_STATISTIC = 17;

	/** HELP FORM RUNS FROM GAME */
	public static final int GS_MAPHELP = 18;

	/** STATUS FORM RUNS FROM GAME */
	public static final int GS_MAPSTATUS = 19;

	/** BRIEFING - THE START */
	public static final int GS_LEVELSTORY = 20;

	/**
	 * Entered when the map reports a finished mission. While gCurrLevel is at most 4 the tick
	 * saves and goes straight on to loading the next level, so the screen only stays up after the
	 * last level.
	 */
	public static final int GS_WINLEVEL = 21;

	/**
	 * Quit question shown over the running level. The first soft key returns to the menu and the
	 * second resumes play.
	 */
	public static final int GS_REQUEST = 22;

	/**
	 * Logical keys stored in currKey. keyPressed maps raw key codes and game actions onto them,
	 * and every state handler switches on them.
	 */
	public static final int PM_STAY = 0;

	public static final int PM_UP = 1;

	public static final int PM_RIGHT = 2;

	public static final int PM_DOWN = 3;

	public static final int PM_LEFT = 4;

	public static final int PM_SOFT1 = 5;

	public static final int PM_SOFT2 = 6;

	public static final int PM_FIRE = 7;

	public static final int PM_NUM1 = 8;

	public static final int PM_NUM3 = 9;

	public static final int PM_NUM7 = 10;

	public static final int PM_NUM9 = 11;

	public static final int PM_NUM0 = 12;

	public static final int TYPE_HERO = 1;

	public static final int TYPE_EURO = 2;

	public static final int TYPE_GOLD = 4;

	public static final int TYPE_MENU_ITEM = 5;

	/*
	 * TIMER RATES FOR DIFFERENT GAME STATES
	 */
	public static long TM_RUN = 50L;

	/**
	 * Shortest frame time in milliseconds for each state. run() subtracts the time already spent
	 * since the previous frame and sleeps only for the rest, so a value of 0 never waits.
	 */
	public static final long TM_MENU = 30L;

	public static final long TM_WIN = 200L;

	public static final long TM_HELP = 0L;

	/** load level */
	public static final long TM_LOAD = 0L;

	/** delay after level complete */
	public static final long TM_END = 100L;

	public static final long TM_INTRO = 50L;

	public static final long TM_HISCORE = 50L;

	public static final long TM_TOOLTIP = 10L;

	/**
	 * Reset to TM_RUN at the start of each frame and then replaced by the rate of the current
	 * state. It holds -1 only before the first frame.
	 */
	long TIMER_RATE = -1L;

	/**
	 * Moment the previous frame was queued, against which run() measures how much of the frame
	 * time is already used.
	 */
	private long mStartTime = System.currentTimeMillis();

	/**
	 * Acts as the run flag. The thread only executes the first frame, and stop() sets the field to
	 * null so the next queued run() ends the loop.
	 */
	private volatile Thread animThread = null;

	private DStrike mMidlet;

	/**
	 * Created once, either in load step 2 or when "continue" is chosen in the menu, and then
	 * reused for every level. killPics and killAnyLevelObject empty it when the run state is left.
	 */
	public GameMap mGameMap;

	private Globals mGlobal;

	private GameEffects mSound;

	private Player mSoundFire;

	private Player mSoundExplosion;

	/**
	 * Settings and hiscore record. Entering the menu, game over, the level-win screen or the
	 * hiscore screen replaces it with a freshly loaded instance, and leaving the menu saves it and
	 * drops it.
	 */
	private SettingsRecord mRecord;

	private static Runtime gRuntime = Runtime.getRuntime();

	/**
	 * Display used for callSerially, which makes the frame loop run on the event thread.
	 */
	private static Display gDisplay;

	/** see also PM_ constants */
	public int currKey;

	/**
	 * Cleared to 0 on each press that maps to a logical key.
	 */
	public int keyHold;

	public int lastKey;

	/**
	 * True when the last press mapped to a logical key. switchState and keyReleased clear it.
	 */
	private boolean keyPress;

	private boolean isHelpExit = false;

	private boolean isStoryExit = false;

	private boolean isIntroExit = false;

	private boolean isDieExit = false;

	private boolean isWinExit = false;

	private boolean isHiScore = false;

	/**
	 * Latest raw key codes, oldest first. It holds at most as many entries as
	 * Globals.gCheatNextLevel, dropping the oldest when it grows past that, and checkCheatCode
	 * compares it with the cheat sequences.
	 */
	private Vector mKeysBuffer;

	private boolean mIsCheat;

	/**
	 * When set, fire on a tooltip leads to the level-win screen instead of back into the game.
	 * paint on that screen clears it.
	 */
	private boolean theEnd = false;

	private boolean isLevelLoaded = false;

	/**
	 * Loading progress for GS_LOADLEVEL. Entering the state sets it to 0, and each tick performs
	 * one step and then increases it.
	 */
	public int mLoadLevelStep = 0;

	private Image mImgJB = null;

	private Image mImgMCF = null;

	private int mAnimIntroCount = 0;

	private Image mImgMenuBG = null;

	private Image mImgMenuBox = null;

	private Image mImgMenuText = null;

	private Image mImgMenuHelic = null;

	private Image mImgMenuRot1 = null;

	private Image mImgMenuRot2 = null;

	private Image mImgRequest = null;

	/**
	 * How many pixels of the menu box have slid up from the bottom edge, from 0 up to the image
	 * height.
	 */
	private int mAnimBoxCount = 0;

	/**
	 * X position of the menu title image. It starts at SCREEN_W and moves left 2 px per tick until
	 * it stops at 46.
	 */
	private int mAnimTextCount = 0;

	/**
	 * Menu tick counter. Its parity picks the rotor frame, and its value modulo gMenuFlashInTicks
	 * makes the selected item blink.
	 */
	private int mAnimFlash = 0;

	/**
	 * Set once the title has arrived. Until then menu keys are ignored and the item name is not
	 * drawn.
	 */
	private boolean mIsMenuAnimFinish = false;

	/**
	 * Item the menu is moving to. It differs from mMenuCurrItem only while a slide is running.
	 */
	private int mMenuNewItem = 0;

	/**
	 * Item shown and acted on by fire. It takes the value of mMenuNewItem when the slide ends.
	 */
	private int mMenuCurrItem = 0;

	/**
	 * Pixels the items have slid so far. It grows by 5 per tick until it reaches gMenuW, and then
	 * the slide ends.
	 */
	private int mMenuSlideCount = 0;

	/**
	 * 1 after the left key, which slides the items to the right; 2 after the right key, which
	 * slides them to the left.
	 */
	private int mMenuSlideDir = 0;

	private int mLevelWinAnim = 0;

	/**
	 * Set on entering loading, so the first running tick on levels 1, 3 and 4 opens that level's
	 * opening tooltip. Showing it and each tick of closing a tooltip clear it.
	 */
	public static boolean mFirstTooltip = false;

	/**
	 * Hiscore screen ticks. The cursor is visible when the count modulo 8 is 1, 2 or 3.
	 */
	public int mAnimCursorCount = 0;

	/**
	 * Height to which the tooltip panel is open. It grows 4 px per tick up to gTooltipH and
	 * shrinks 4 px per tick while closing.
	 */
	public int mAnimTipCount = 0;

	public int mAnimFaceCount = 0;

	/**
	 * Ticks on the map, help and status screens. On odd values the blinking mission targets are
	 * skipped.
	 */
	public int mMapFlashCount = 0;

	/**
	 * Highlighted tab of the map screens: 1 map, 2 help, 3 status.
	 */
	public static int mMapCurrButton = 1;

	/**
	 * Holds the image of the death screen or of the win screen, whichever state was entered last.
	 * It is dropped when either state is left.
	 */
	private Image mImgGameOver = null;

	/**
	 * Read from the canvas in the first tick, after full-screen mode has been set by the
	 * constructor.
	 */
	public static int SCREEN_W;

	public static int SCREEN_H;

	/**
	 * Derived in the first tick from the help panel geometry, and used to scroll the level 4
	 * minimap.
	 */
	public int mapWidth = 0;

	public int mapHeight = 0;

	/**
	 * Characters of the line readStrings is building, cleared each time a line is stored.
	 */
	private String str = "";

	private int len;

	private static String SOFT_L = "Softkey1";

	private static String SOFT_R = "Softkey2";

	/**
	 * Current state, changed only by switchState.
	 */
	public int mGameState = GS_INIT;

	/**
	 * Requested state. tick applies it and then resets it to mGameState, so a request made by a
	 * key between ticks takes effect on the next tick, unless that tick's own state code
	 * overwrites it first.
	 */
	public int mNextState;

	/**
	 * State chosen by fire in the menu, or -1. The menu tick copies it into mNextState, so the
	 * switch happens on the tick after the key.
	 */
	private int mMenuCall = -1;// new ambient call

	private int currInfoX;

	private int currAccountX;

	private Image mImgMain = null;

	private int flash = 0;

	int mapFrameCount = 0;

	int fps = 0;

	int step = 1;

	long c_time = System.currentTimeMillis();

	/** vertical offsets of the hovering menu helicopter */
	byte[] helicArr = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -2,
			-2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2 };

	/**
	 * Index into helicArr. It runs up to the last index and back to 0, which makes the menu
	 * helicopter bob up and down.
	 */
	byte helicPos = 0;

	/**
	 * True while helicPos counts up. It flips at either end of helicArr.
	 */
	boolean helicDir = false;

	private Font infoFont = Font.getFont(0, 0, 8);

	public static StrikeDisplay instance;

	/**
	 * Builds the canvas on first use. Because the constructor reads all strings, that first call
	 * also fills the string globals.
	 */
	public static StrikeDisplay getInstance() {
		if (instance == null) {
			instance = new StrikeDisplay();
		}
		return instance;
	}

	/**
	 * Reads the string resource byte by byte. Each byte 10 ends a line, and stage decides where
	 * that finished line goes: 7 menu items, 2 music labels, 15 help lines, 4 briefings, then
	 * eleven tooltip arrays, 2 game-over lines and 38 about lines. nextLength counts the lines
	 * already placed in the current stage. All failures are swallowed by the final catch.
	 */
	public void readStrings() {
		try {
			// Get a file stream
			InputStream is = getClass().getResourceAsStream("/string.str");
			DataInputStream dis = new DataInputStream(is);
			if (is != null) {
				// stage and nextLength are fields because readTooltip also advances them.
				this.stage = 0;
				this.nextLength = 0;
				int len = 0;
				int c;
				while ((c = dis.read()) != -1) {
					// The switch runs while str still holds the finished line. Only then does the
					// code at the bottom leave the newline out of str, except in the stages that
					// add it on purpose.
					if (c == 10)
						switch (this.stage) {
						case 0:
							if (this.nextLength < 7) {
								Globals.gMenuItems[this.nextLength] = new String(this.str);
								this.str = "";
								this.nextLength++;
							}
							if (this.nextLength == 7) {
								this.stage = (byte) (this.stage + 1);
								this.nextLength = 0;
							}
							break;
						case 1:
							if (this.nextLength < 2) {
								Globals.gMenuItemMus[this.nextLength] = new String(this.str);
								this.str = "";
								this.nextLength++;
							}
							if (this.nextLength == 2) {
								this.stage = (byte) (this.stage + 1);
								this.nextLength = 0;
							}
							break;
						case 2:
							if (this.nextLength < 15) {
								// The help text keeps its line breaks, because the newline itself
								// is appended to str before the line is counted. It is stored once
								// 15 lines have been gathered.
								this.str += (char) c;
								this.nextLength++;
							}
							if (this.nextLength == 15) {
								Globals.gHelpMainText = new String(this.str);
								this.str = "";
								this.stage = (byte) (this.stage + 1);
								this.nextLength = 0;
							}
							break;
						case 3:
						case 4:
						case 5:
						case 6:
							// Stages 3 to 6 put one briefing each into gMapHelpLevel[0..3]. After
							// the fourth, the next byte gives the line count of the first tooltip
							// array.
							Globals.gMapHelpLevel[this.stage - 3] = new String(this.str);
							this.str = "";
							this.stage = (byte) (this.stage + 1);
							this.nextLength = 0;
							if (this.stage == 7)
								len = readLength(dis);
							break;
						case 7:
							if (Globals.gTooltipFirstLev1 == null) {
								// Stages 7 to 14 create their array only if the global is still
								// null, while stages 15 to 17 create a new one each time a stage
								// begins.
								Globals.gTooltipFirstLev1 = new String[len];
							}
							readTooltip(len, Globals.gTooltipFirstLev1);
							// readTooltip has moved on to the next stage once the array is full.
							// Only then is the line count of the next array read.
							if (this.stage == 8)
								len = readLength(dis);
							break;
						case 8:
							if (Globals.gTooltipLev1Mission1 == null) {
								Globals.gTooltipLev1Mission1 = new String[len];
							}
							readTooltip(len, Globals.gTooltipLev1Mission1);
							if (this.stage == 9)
								len = readLength(dis);
							break;
						case 9:
							if (Globals.gTooltipLev1Mission2 == null) {
								Globals.gTooltipLev1Mission2 = new String[len];
							}
							readTooltip(len, Globals.gTooltipLev1Mission2);
							if (this.stage == 10)
								len = readLength(dis);
							break;
						case 10:
							if (Globals.gTooltipLev1Mission3 == null) {
								Globals.gTooltipLev1Mission3 = new String[len];
							}
							readTooltip(len, Globals.gTooltipLev1Mission3);
							if (this.stage == 11)
								len = readLength(dis);
							break;
						case 11:
							if (Globals.gTooltipLev2Mission1 == null) {
								Globals.gTooltipLev2Mission1 = new String[len];
							}
							readTooltip(len, Globals.gTooltipLev2Mission1);
							if (this.stage == 12)
								len = readLength(dis);
							break;
						case 12:
							if (Globals.gTooltipLev2Mission2 == null) {
								Globals.gTooltipLev2Mission2 = new String[len];
							}
							readTooltip(len, Globals.gTooltipLev2Mission2);
							if (this.stage == 13)
								len = readLength(dis);
							break;
						case 13:
							if (Globals.gTooltipLev3Mission1 == null) {
								Globals.gTooltipLev3Mission1 = new String[len];
							}
							readTooltip(len, Globals.gTooltipLev3Mission1);
							if (this.stage == 14)
								len = readLength(dis);
							break;
						case 14:
							if (Globals.gTooltipFourthLevel == null) {
								Globals.gTooltipFourthLevel = new String[len];
							}
							readTooltip(len, Globals.gTooltipFourthLevel);
							if (this.stage == 15)
								len = readLength(dis);
							break;
						case 15:
							if (this.nextLength == 0) {
								Globals.gTooltipLev4Mission1 = new String[len];
							}
							readTooltip(len, Globals.gTooltipLev4Mission1);
							if (this.stage == 16)
								len = readLength(dis);
							break;
						case 16:
							if (this.nextLength == 0) {
								Globals.gTooltipLev4Mission2 = new String[len];
							}
							readTooltip(len, Globals.gTooltipLev4Mission2);
							if (this.stage == 17)
								len = readLength(dis);
							break;
						case 17:
							if (this.nextLength == 0) {
								Globals.gTooltipLev4Mission3 = new String[len];
							}
							readTooltip(len, Globals.gTooltipLev4Mission3);
							// No count is read after this last tooltip array. readTooltip moves on
							// to stage 18 here.
							break;
						case 18:
							if (this.nextLength < 2) {
								// Like the help text, the game-over text keeps its newlines. It
								// stores 2 lines, and the about text then stores 38.
								this.str += (char) c;
								this.nextLength++;
							}
							if (this.nextLength == 2) {
								Globals.gGameOverString = new String(this.str);
								System.out.println(Globals.gGameOverString);
								this.str = "";
								this.stage = (byte) (this.stage + 1);
								this.nextLength = 0;
							}
							break;
						case 19:
							if (this.nextLength < 38) {
								this.str += (char) c;
								this.nextLength++;
							}
							if (this.nextLength == 38) {
								Globals.gAboutText = new String(this.str);
								this.str = "";
								this.stage = (byte) (this.stage + 1);
								this.nextLength = 0;
							}
							break;
						}
					// single-byte Cyrillic (cp1251) to Unicode
					if ((c >= 192) && (c <= 255) && (c != 10)) {
						// Example: byte 192 plus 848 gives 1040, so each byte from 192 to 255
						// lands on a code from 1040 to 1103.
						c += 848;
						this.str += (char) c;
					} else if (c != 10)
						this.str += (char) c;
				}
			}
			dis.close();
			// put the MIDlet version in place of the first '1' of the about text
			char[] ch = Globals.gAboutText.toCharArray();
			String code = DStrike.instance.getAppProperty("MIDlet-Version");
			System.out.println(ch);
			int d = 0;
			// The version string is written over as many characters as it has, starting at the
			// first '1'. The loop then stops, so only the first '1' is used.
			for (; d < ch.length; d++)
				if (ch[d] == '1') {
					char c = 0;
					while (c < code.length()) {
						ch[(d + c)] = code.charAt(c);
						c++;
					}
					break;
				}
			Globals.gAboutText = new String(ch);
		} catch (Exception e) {
		}
	}

	/**
	 * Lines already stored in the current stage of readStrings.
	 */
	byte nextLength = 0;

	/**
	 * Which part of the string resource readStrings is filling, from 0 to 19.
	 */
	byte stage = 0;

	/**
	 * Reads one byte as a decimal digit: '3' is 51, and 51 minus 48 gives 3. A read error gives 0.
	 */
	private int readLength(DataInputStream dis) {
		try {
			return dis.read() - 48;
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Stores the finished line at index nextLength. Once length lines are stored, it moves to the
	 * next stage and resets the counter, and the caller's stage check uses that to read the next
	 * count.
	 */
	private void readTooltip(int length, String[] lines) {
		if (this.nextLength < length) {
			lines[this.nextLength] = new String(this.str);
			this.str = "";
			this.nextLength += 1;
		}
		if (this.nextLength == length) {
			this.stage = (byte) (this.stage + 1);
			this.nextLength = 0;
		}
	}

	/**
	 * Full-screen mode is set before tick reads the screen size. readStrings runs last because it
	 * reads the MIDlet-Version property through DStrike.instance.
	 */
	public StrikeDisplay() {
		setFullScreenMode(true);
		Name = (new char[] { ' ', ' ', ' ', ' ', ' ', ' ' });
		this.mKeysBuffer = new Vector();
		this.mMidlet = DStrike.getInstance();
		gDisplay = Display.getDisplay(this.mMidlet);
		readStrings();
	}

	/**
	 * Set while the frame loop runs. A start() before the loop has seen stop() only keeps it going.
	 */
	private boolean mLooping = false;

	/**
	 * A new Thread object is made on every call, so animThread is non-null again even when the
	 * loop is already running. The thread is only started when no loop is running, which makes
	 * start() right after stop() simply cancel the stop.
	 */
	public synchronized void start() {
		this.animThread = new Thread(this);
		if (!this.mLooping) {
			this.mLooping = true;
			this.animThread.start();
		}
	}

	/**
	 * Nothing is interrupted. The loop notices the null the next time run() begins.
	 */
	public synchronized void stop() {
		this.animThread = null;
	}

	/**
	 * Executed first on animThread and afterwards from the display's event queue. Each call
	 * sleeps, ticks, requests a repaint and queues the next call.
	 */
	public void run() {
		// After stop() the loop ends here, without queueing another frame.
		synchronized (this) {
			if (this.animThread == null) {
				this.mLooping = false;
				return;
			}
		}
		try {
			// Time since the previous frame was queued. Example: in the menu (30 ms) with 12 ms
			// already gone, the loop sleeps for 18 ms.
			long lastFrameDuration = System.currentTimeMillis() - this.mStartTime;
			// States not listed below, such as closing a tooltip, the death screen and the
			// level-win screen, keep the running rate of 50 ms.
			TIMER_RATE = TM_RUN;
			switch (this.mGameState) {
			case GS_MENU:
				TIMER_RATE = TM_MENU;
				break;
			case GS_INTRO:
				TIMER_RATE = TM_INTRO;
				break;
			case GS_HISCORES:
				TIMER_RATE = TM_HISCORE;
				break;
			case GS_HELP:
			case GS_MAPSHOW:
			case GS_GAMEOVER:
			case GS_ABOUT:
			case GS_MAPHELP:
			case GS_MAPSTATUS:
			case GS_LEVELSTORY:
				TIMER_RATE = TM_HELP;
				break;
			case GS_LOADLEVEL:
				TIMER_RATE = TM_LOAD;
				break;
			case GS_TOOLTIP:
				TIMER_RATE = TM_TOOLTIP;
				break;
			case GS_RUN:
				TIMER_RATE = TM_RUN;
				break;
			case GS_REQUEST:
				TIMER_RATE = 10L;
				break;
			default:
				break;
			}
			// With a rate of 0 the duration is never below it, so those screens do not sleep at
			// all.
			if ((TIMER_RATE > -1L) && (lastFrameDuration < TIMER_RATE)) {
				Thread.sleep(TIMER_RATE - lastFrameDuration);
			}
			tick();
			repaint();
			// Each call to run() handles exactly one frame and then queues itself again with
			// callSerially, so the frame loop runs on the display's event thread and never on
			// animThread. An exception thrown before this line ends the loop, because nothing
			// queues the next frame, and the next start() begins it again.
			gDisplay.callSerially(this);
			this.mStartTime = System.currentTimeMillis();
		} catch (Exception ex) {
			// Clearing the flag lets the next start() launch a new thread.
			this.mLooping = false;
			ex.printStackTrace();
		}

	}

	/**
	 * Advances the current state by one frame and may set mNextState. The change is applied at the
	 * end, so each tick sees one state from start to finish.
	 */
	void tick() {
		switch (this.mGameState) {
		case GS_INIT:
			SCREEN_W = getWidth();
			SCREEN_H = getHeight();
			this.mapWidth = (Globals.gHelpW - 10 - 4 - Globals.gHelpX - 3);
			this.mapHeight = (Globals.gHelpSH - 10 - 4 - Globals.gHelpY - 10);

			// The first tick only records sizes and moves on to the intro.
			this.mNextState = GS_INTRO;
			break;
		case GS_INTRO:
			this.mAnimIntroCount++;
			if (System.currentTimeMillis() - introStartTime > 6000L) {
				this.mNextState = GS_MENU;
			}
			break;
		case GS_MENU:
			this.mAnimFlash += 1;
			// helicArr has 39 entries, so helicPos runs from 0 to 38 and back. It starts at 0
			// moving down, which flips the direction on the first tick without moving.
			if ((this.helicDir) && (this.helicPos < this.helicArr.length - 1))
				this.helicPos = (byte) (this.helicPos + 1);
			else if ((!this.helicDir) && (this.helicPos > 0))
				this.helicPos = (byte) (this.helicPos - 1);
			if ((this.helicPos == this.helicArr.length - 1) || (this.helicPos == 0)) {
				this.helicDir = (!this.helicDir);
			}
			// The menu animates in three phases: the box slides up 2 px per tick (snapping to its
			// full height), then the title slides left to x 46, and only then can the items slide.
			if (this.mAnimBoxCount < this.mImgMenuBox.getHeight() - 2) {
				this.mAnimBoxCount += 2;
			} else {
				this.mAnimBoxCount = this.mImgMenuBox.getHeight();
				if ((this.mAnimTextCount > 46) && (!this.mIsMenuAnimFinish)) {
					this.mAnimTextCount -= 2;
				} else {
					this.mAnimTextCount = 46;
					this.mIsMenuAnimFinish = true;
					if (this.mMenuNewItem != this.mMenuCurrItem) {
						// Example: with gMenuW of 200, a change of item takes 40 ticks of 5 px
						// each.
						this.mMenuSlideCount += 5;
						if (this.mMenuSlideCount >= Globals.gMenuW) {
							this.mMenuCurrItem = this.mMenuNewItem;
							this.mMenuSlideCount = 0;
						}
					}
				}
			}
			if (this.mMenuCall != -1) {
				this.mNextState = this.mMenuCall;
			}
			break;
		case GS_HISCORES:
			this.mAnimCursorCount += 1;
			// commit the pending multi-tap character after a pause
			if ((input_LastTime != -1L) && (inputMode)
					&& (System.currentTimeMillis() - input_LastTime > Globals.inputDelay)) {
				Name[inputCursorPos] = currentChar.charAt(0);
				currentChar = "";
				input_LastTime = -1L;
				// The cursor stops at the sixth letter, so later letters overwrite that position.
				if (inputCursorPos < 5) inputCursorPos += 1;
			}
			break;
		case GS_LOADLEVEL:
			gRuntime.gc();
			gRuntime.gc();
			gRuntime.gc();
			gRuntime.gc();
			gRuntime.gc();
			// level is loaded in steps, one per tick
			switch (this.mLoadLevelStep) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				if (this.mGameMap == null) {
					this.mGameMap = new GameMap(SCREEN_W, SCREEN_H);
				}
				break;
			case 3:
				this.mGameMap.init();
				break;
			case 4:
				this.mGameMap.loadPics();
				break;
			case 5:
				this.mGameMap.clearVectors();
				break;
			case 6:
				this.mGameMap.loadMap(Globals.gCurrLevel);
				break;
			case 7:
				break;
			case 8:
				this.mGameMap.startLevel();
				break;
			case 9:
				break;
			default:
				this.mNextState = GS_LEVELSTORY;
				break;
			}
			this.mLoadLevelStep += 1;
			break;
		case GS_MAPSHOW:
			this.mMapFlashCount += 1;

			break;
		case GS_TOOLTIP:
			if (this.mAnimTipCount < Globals.gTooltipH) this.mAnimTipCount += 4;
			else {
				this.mAnimTipCount = Globals.gTooltipH;
			}
			this.mAnimFaceCount += 2;
			break;
		case GS_TOOLTIP_EXIT:
			this.mAnimTipCount -= 4;
			// When the panel is closed the game resumes. If the map marks this as the last
			// tooltip, draw mode 6 makes the next running tick treat the mission as finished.
			if (this.mAnimTipCount <= 0) {
				this.mNextState = GS_RUN;

				if (this.mGameMap.lastTooltip) {
					this.mGameMap.mDrawMode = 6;
				}
			}
			mFirstTooltip = false;

			break;
		case GS_RUN:
			// The explosion sound restarts from the beginning only when it is not already playing.
			// expl is cleared only in this branch, so it stays set while music is off.
			if ((this.mGameMap.expl) && (Globals.gIsMusic) && (this.mSoundExplosion != null)
					&& (this.mSoundExplosion.getState() != Player.STARTED)) {
				try {
					this.mSoundExplosion.setMediaTime(0L);
					this.mSoundExplosion.start();
				} catch (MediaException me) {
				}
				this.mGameMap.expl = false;
			}
			if (this.currKey == PM_FIRE) {
				// The shot sound plays only for the gun and once per press. "fire" stays set until
				// keyReleased clears it.
				if ((Globals.gIsMusic) && (this.mSoundFire != null) && (!this.fire)
						&& (this.mSoundFire.getState() != Player.STARTED)
						&& (this.mGameMap.mCurrGuns == GameMap.GUN)) {
					try {
						this.mSoundFire.start();
						this.mSoundFire.setMediaTime(0L);
					} catch (MediaException me) {
					}
					this.fire = true;
				}

				this.mGameMap.fire();
				// Rockets and hellfires fire once per press because currKey is cleared. The gun
				// keeps firing every tick while the key is held.
				if (this.mGameMap.mCurrGuns == GameMap.ROCKETS
						|| this.mGameMap.mCurrGuns == GameMap.HELLFIRES)
					this.currKey = PM_STAY;
			}

			// Death counts once the death animation has run longer than ten frame lengths. On
			// level 1, mission 4 it does not end the game: it starts the jeep part in draw mode 5
			// and the next mission instead.
			if (this.mGameMap.mHelicDeadAnim > 10 * this.mGameMap.mHelicDeadOneFrame) {
				if ((this.mGameMap.currentMission == 4) & (Globals.gCurrLevel == 1)) {
					this.mGameMap.mDrawMode = 5;
					this.mGameMap.startJeepsMult();
					this.mGameMap.currentMission += 1;
					this.mGameMap.mHelicDeadAnim = 0;
				} else {
					this.mNextState = GS_GAMEOVER;
				}
			}
			// gCurrLevel advances here, before the level-win state saves and loads. The break
			// skips the tooltip checks for this tick.
			if (this.mGameMap.mDrawMode == 6) {// mission complete
				Globals.gCurrLevel += 1;
				this.mNextState = GS_WINLEVEL;
				break;
			}
			// testChangeMission returns the mission that has just begun. Codes with no case here,
			// such as 6, show no tooltip.
			switch (this.mGameMap.testChangeMission()) {
			case 1:
				showToolTip(Globals.gTooltipLev1Mission1);
				break;
			case 2:
				showToolTip(Globals.gTooltipLev1Mission2);
				break;
			case 3:
				showToolTip(Globals.gTooltipLev1Mission3);
				break;
			case 4:
				showToolTip(Globals.gTooltipLev2Mission1);
				break;
			case 5:
				showToolTip(Globals.gTooltipLev2Mission2);
				break;
			case 7:
				showToolTip(Globals.gTooltipLev3Mission1);
				break;
			case 8:
				showToolTip(Globals.gTooltipLev4Mission1);
				break;
			case 9:
				showToolTip(Globals.gTooltipLev4Mission2);
				break;
			case 10:
				showToolTip(Globals.gTooltipLev4Mission3);
			}
			// These opening tooltips come after the mission switch. Through showToolTip the later
			// call decides which lines show, and level 2 has none.
			if ((Globals.gCurrLevel == 1) && (mFirstTooltip == true)) {
				showToolTip(Globals.gTooltipFirstLev1);
				mFirstTooltip = false;
			}
			if ((Globals.gCurrLevel == 3) && (mFirstTooltip == true)) {
				showToolTip(Globals.gTooltipLev3Mission1);
				mFirstTooltip = false;
			}
			if ((Globals.gCurrLevel == 4) && (mFirstTooltip == true)) {
				showToolTip(Globals.gTooltipFourthLevel);
				mFirstTooltip = false;
			}
			break;
		case GS_MAPHELP:
			this.mMapFlashCount += 1;
			break;
		case GS_MAPSTATUS:
			this.mMapFlashCount += 1;
			break;

		case GS_WINLEVEL:
			// After level 4, gCurrLevel is 5, so this does nothing and the win image stays until a
			// key is pressed.
			if (Globals.gCurrLevel <= 4) {
				this.mRecord.saveLevel(getScore());
				this.mNextState = GS_LOADLEVEL;
			}
			break;
		default:
			break;
		}

		if (this.mGameState != this.mNextState) {
			switchState(this.mNextState);
		}
		// The request is used up here. A state handler has to set mNextState again on each tick
		// for it to hold.
		this.mNextState = this.mGameState;
	}

	/**
	 * Clears key state so that a key held across the change does not act in the new state. It
	 * first frees the resources of the state being left, then prepares the new one, and sets
	 * mGameState last.
	 */
	private void switchState(int state) {
		this.lastKey = 0;
		this.currKey = 0;

		this.keyPress = false;
		gRuntime.gc();
		switch (this.mGameState) {
		// Leaving the menu saves the record, drops the menu images, and stops and closes the
		// music. Entering the menu again builds them anew.
		case GS_MENU:
			inputMode = false;
			this.mMenuCall = -1;
			gRuntime.gc();
			this.mImgMenuBG = null;
			this.mImgMenuBox = null;
			this.mImgMenuText = null;
			this.mImgMenuHelic = null;
			this.mImgMenuRot1 = null;
			this.mImgMenuRot2 = null;
			if (this.mRecord != null) {
				this.mRecord.saveRec();
				this.mRecord = null;
			}
			this.mSound.stop();
			this.mSound.close();
			this.mSound = null;
			gRuntime.gc();
			break;
		case GS_RUN:
			// keep the level when only switching to map, tooltip or quit request
			if ((state != GS_MAPSHOW) && (state != GS_TOOLTIP) && (state != GS_REQUEST))
			{
				gRuntime.gc();
				this.mGameMap.killPics();
				this.mGameMap.killAnyLevelObject();
				gRuntime.gc();
				gRuntime.gc();
				gRuntime.gc();
				gRuntime.gc();
			}
			break;
		case GS_GAMEOVER:
		case GS_WINLEVEL:
			gRuntime.gc();
			this.mImgGameOver = null;
			gRuntime.gc();
			break;
		case GS_INTRO:
			gRuntime.gc();
			this.mImgJB = null;
			this.mImgMCF = null;
			gRuntime.gc();
			break;
		// Leaving in-game help or statistics resets the help text scroll to the top.
		case GS_MAPHELP:
			Globals.getHelp();
			HelpDisplay.yPos = 0;
			break;
		case GS_STATISTIC:
			Globals.getHelp();
			HelpDisplay.yPos = 0;
			break;
		default:
			break;
		}
		gRuntime.gc();
		switch (state) {
		case GS_LOADLEVEL:
			this.mLoadLevelStep = 0;
			// The first running tick of the new level will open its opening tooltip.
			mFirstTooltip = true;
			Globals.getHelp().show(Globals.gLoadingText, null, null, null);
			break;
		case GS_MENU:
			this.mMenuCall = -1;
			this.mAnimFlash = 0;
			// The menu reopens on the item last shown, but the saved level then decides: above 0
			// it starts on item 0, otherwise on item 1.
			this.mMenuNewItem = this.mMenuCurrItem;
			this.mAnimTextCount = SCREEN_W;
			gRuntime.gc();
			this.mImgMenuBG = Globals.loadImg("/splash_bg.png");
			this.mImgMenuBox = Globals.loadImg("/mbox.png");
			this.mImgMenuText = Globals.loadImg("/splash_text.png");
			this.mImgMenuHelic = Globals.loadImg("/splash_helic.png");
			this.mImgMenuRot1 = Globals.loadImg("/splash_rotor1.png");
			this.mImgMenuRot2 = Globals.loadImg("/splash_rotor2.png");
			this.mImgRequest = Globals.loadImg("/request.png");

			this.mRecord = new SettingsRecord();
			if (this.mRecord != null) this.mRecord.loadRec();
			if (mRecord.loadLevel() > 0) {
				mMenuCurrItem = 0;
				mMenuNewItem = 0;
			} else {
				mMenuCurrItem = 1;
				mMenuNewItem = 1;
			}
			gRuntime.gc();
			// Label of item 2 follows the music flag: entry 1 when music is on, entry 0 when it is
			// off.
			Globals.gMenuItems[2] = Globals.gMenuItemMus[((Globals.gIsMusic) ? 1 : 0)];
			this.mSound = new GameEffects();
			this.mSound.create("/main.mid", "audio/midi");
			if (Globals.gIsMusic) {
				this.mSound.setMute(false);
				this.mSound.play();
			} else {
				this.mSound.setMute(true);
			}
			break;
		case GS_HELP:
			System.out.print("1");
			Globals.getHelp().setTextBottom(
					Globals.gHelpY + Globals.gHelpBH - 5);
			System.out.print("2");
			Globals.getHelp().show(Globals.gHelpMainText, null, null, null);
			System.out.print("3");
			break;
		case GS_MAPSHOW:
			mMapCurrButton = 1;
			break;
		case GS_MAPHELP:
			Globals.getHelp()
					.setTextBottom(Globals.gHelpY + Globals.gHelpSH - 5);
			// Level 2, mission 1 shows empty help. Any other mission shows the text of the last
			// tooltip.
			if (Globals.gCurrLevel == 2 && mGameMap.currentMission == 1)
				Globals.getHelp().show("", null, null, null);
			else
				Globals.getHelp().show(tooltipText, null, null, null);
			break;
		case GS_LEVELSTORY:
			Globals.getHelp().setTextBottom(
					Globals.gHelpY + Globals.gHelpSH - 5);
			// Levels 1 to 4 pick briefings 0 to 3.
			Globals.getHelp()
					.show(Globals.gMapHelpLevel[(Globals.gCurrLevel - 1)],
							null, null, null);
			break;
		case GS_MAPSTATUS:
			// The first three parameters depend on the mission. Missions other than 1 to 3 keep
			// whatever the previous status screen left there, and entries 3 to 10 copy the map's
			// counters.
			switch (mGameMap.currentMission) {
			case 1:
				Globals.gParamsArray[0] = -3;
				Globals.gParamsArray[1] = -2;
				Globals.gParamsArray[2] = -2;
				break;
			case 2:
				Globals.gParamsArray[0] = -1;
				Globals.gParamsArray[1] = -3;
				Globals.gParamsArray[2] = -2;
				break;
			case 3:
				Globals.gParamsArray[0] = -1;
				Globals.gParamsArray[1] = -1;
				Globals.gParamsArray[2] = -3;
			}
			Globals.gParamsArray[3] = StrikeDisplay.getInstance().mGameMap.numKilledTerror;
			Globals.gParamsArray[4] = StrikeDisplay.getInstance().mGameMap.numKilledJeep;
			Globals.gParamsArray[5] = StrikeDisplay.getInstance().mGameMap.numKilledHouse
					+ StrikeDisplay.getInstance().mGameMap.numKilledBarak
					+ StrikeDisplay.getInstance().mGameMap.numKilledBunker
					+ StrikeDisplay.getInstance().mGameMap.numKilledDzot
					+ StrikeDisplay.getInstance().mGameMap.numKilledTower;
			Globals.gParamsArray[6] = StrikeDisplay.getInstance().mGameMap.helicLife;
			Globals.gParamsArray[7] = StrikeDisplay.getInstance().mGameMap.helicFuel;
			Globals.gParamsArray[8] = StrikeDisplay.getInstance().mGameMap.mNumBullets;
			Globals.gParamsArray[9] = StrikeDisplay.getInstance().mGameMap.mNumRockets1;
			Globals.gParamsArray[10] = StrikeDisplay.getInstance().mGameMap.mNumRockets2;
			Globals.getHelp().setTextBottom(
					Globals.gHelpY + Globals.gHelpSH - 5);
			Globals.getHelp().show("", null, null, null);
			break;

		case GS_TOOLTIP:
			Globals.getHelp().show(Globals.gHelpMainText, null, null, null);
			break;
		case GS_RUN:
			// Runs on every entry to the game, including coming back from the map, a tooltip or
			// the quit question, so the sound players are rebuilt each time.
			initSound();
			break;
		case GS_ABOUT:
			Globals.getHelp().setTextBottom(
					Globals.gHelpY + Globals.gHelpBH - 5);
			Globals.getHelp().show(Globals.gAboutText, null, null, null);
			System.out.print("2");
			break;
		case GS_GAMEOVER:
			gRuntime.gc();
			if (this.mImgGameOver != null) this.mImgGameOver = null;
			this.mImgGameOver = Globals.loadImg("/dead.png");

			USERSCORE = getScore();

			this.mRecord = new SettingsRecord();

			if (this.mRecord != null) this.mRecord.loadRec();
			// Name entry is offered only when the score is strictly greater than the entry at
			// index maxUsers.
			if (USERSCORE > this.mRecord.mScoresTable[Globals.maxUsers]) {
				inputMode = true;
			}
			gRuntime.gc();
			break;
		case GS_WINLEVEL:
			gRuntime.gc();
			if (this.mImgGameOver != null) this.mImgGameOver = null;
			this.mImgGameOver = Globals.loadImg("/win.png");

			this.mRecord = new SettingsRecord();
			if (this.mRecord != null) this.mRecord.loadRec();

			// Example: a score of 2500 when a level is won offers 3500 to the table.
			USERSCORE = (getScore() + 1000);
			if (USERSCORE > this.mRecord.mScoresTable[Globals.maxUsers]) {
				inputMode = true;
			}
			gRuntime.gc();
			break;
		case GS_INTRO:
			gRuntime.gc();
			this.mImgJB = Globals.loadImg("/jb.png");
			this.mImgMCF = Globals.loadImg("/mcf.png");
			introStartTime = System.currentTimeMillis();
			gRuntime.gc();
			Globals.getHelp();
			break;
		case GS_HISCORES:
			this.mRecord = new SettingsRecord();
			if (this.mRecord != null) this.mRecord.loadRec();

			inputCursorPos = 0;
			currentIndex = -1;
			// a letter still pending from an earlier entry is dropped
			currentChar = "";
			input_LastTime = -1L;
			if (inputMode) {
				// find the place of the new score and make room for it
				for (int i = Globals.maxUsers; i >= 0; i--) {
					if ((currentIndex == -1)
							&& (this.mRecord.mScoresTable[i] > USERSCORE))
						currentIndex = (i + 1);
				}
				// When no kept score is greater, the new score goes to the top.
				if ((currentIndex == -1)
						&& (this.mRecord.mScoresTable[0] <= USERSCORE)) {
					currentIndex = 0;
				}
				// Because inputMode is set only when the score beats index maxUsers, the row found
				// is at most maxUsers. Rows from there down move one place, and the last one is
				// lost. In the example the table becomes 900, 700, 600, 500, 300.
				if (currentIndex != -1) {
					for (int i = Globals.maxUsers - 1; i >= currentIndex; i--) {
						this.mRecord.mUsersTable[(i + 1)] = this.mRecord.mUsersTable[i];
						this.mRecord.mScoresTable[(i + 1)] = this.mRecord.mScoresTable[i];
					}
					this.mRecord.mScoresTable[currentIndex] = USERSCORE;
					this.mRecord.mUsersTable[currentIndex] = "";
				}

			}

			Globals.getHelp().setTextBottom(
					Globals.gHelpY + Globals.gHelpBH - 5);
			Globals.getHelp().show("", null, null, null);
			break;
		case GS_QUIT:
			// notifyDestroyed asks the platform to end the MIDlet. mGameState is still set after
			// it.
			this.mMidlet.notifyDestroyed();
			break;
		}
		this.mGameState = state;

	}

	/**
	 * Draws the screen for the current state. Any exception is swallowed, so a missing image or
	 * map only leaves that frame partly drawn.
	 */
	protected void paint(Graphics g) {
		try {
			switch (this.mGameState) {
			default:
				break;
			case GS_HELP:
				Globals.getHelp().draw("помощь", HelpDisplay.MODE_BIGHELP, g);
				break;
			case GS_HISCORES: {
				Globals.getHelp().draw("рекорды", HelpDisplay.MODE_BIGHELP, g);
				int strH = 18;
				if (this.mRecord != null) {
					// Rows are 18 px apart starting at y 45. Stored names longer than gNameLength
					// are cut in the table itself, not only on screen.
					for (int i = 0; i < Globals.MAX_USER; i++) {
						if (i != currentIndex) {
							if (this.mRecord.mUsersTable[i].length() > Globals.gNameLength) {
								this.mRecord.mUsersTable[i] = this.mRecord.mUsersTable[i]
										.substring(0, Globals.gNameLength);
							}
							Globals.getFont().drawMonoSpaceString(
									g,
									25,
									45 + i * strH,
									new StringBuffer().append(i + 1)
											.append(". ").append(
													this.mRecord.mUsersTable[i]).toString(),
									-1);
							Globals.getFont()
									.drawMonoSpaceString(
											g,
											120,
											45 + i * strH,
											this.mRecord.mScoresTable[i],
											-1);
						} else {
							Globals.getFont().drawMonoSpaceString(
									g,
									25,
									45 + i * strH,
									new StringBuffer().append(i + 1)
											.append(". ").append(
													new String(Name))
											.toString(),
									-1);
							// The pending letter is drawn 10 px per position after x 50, over the
							// name buffer, at the cursor position.
							if (currentChar != "") {
								Globals.getFont()
										.drawMonoSpaceString(
												g,
												50 + new String(Name)
														.substring(0,
																inputCursorPos)
														.length() * 10,
												45 + i * strH,
												currentChar,
												-1);
							}
							Globals.getFont().drawMonoSpaceString(g, 120,
									45 + i * strH, USERSCORE,
									-1);
						}
					}
				}
				// The cursor shows on 3 of every 8 ticks, as a bar 9 px wide under the cursor
				// position of the row being edited.
				if ((this.mAnimCursorCount % 8 > 0)
						&& (this.mAnimCursorCount % 8 < 4) && (inputMode)
						&& (currentIndex != -1)) {
					g.setClip(0, 0, SCREEN_W, SCREEN_H);
					g.setColor(Globals.cursorColor);
					g.fillRect(50 + 10 * inputCursorPos, 42
							+ currentIndex * strH
							+ Globals.getFont().getHeight() - Globals.cursorHeight, 9,
							Globals.cursorHeight);
				}
				break;
			}
			case GS_MAPSHOW: {
				int scrollX = 0;int scrollY = 0;
				Globals.getHelp().draw("", HelpDisplay.MODE_MAP, g);
				g.setClip(Globals.gHelpX + 3, Globals.gHelpY + 10, Globals.gHelpW - 10 - 4,
						Globals.gHelpSH - 10 - 4);
				g.setColor(237, 187, 118); // LIGHT YELLOW
				g.fillRect(Globals.gHelpX + 3, Globals.gHelpY + 10, Globals.gHelpW - 10 - 4, Globals.gHelpSH - 10 - 4);
				// On level 4 the minimap jumps to a fixed offset once the helicopter's coordinate
				// reaches ten times the map size in cells. Otherwise it is not scrolled.
				if (Globals.gCurrLevel == 4) {
					if (this.mGameMap.x_helic >= this.mGameMap.map_width_in_cell * 10) {
						scrollX = this.mGameMap.map_width_in_cell * 2 - mapWidth - 64 + 40;
					} else
						scrollX = 0;
					if (this.mGameMap.y_helic >= this.mGameMap.map_height_in_cell * 10) {
						scrollY = this.mGameMap.map_height_in_cell * 2 - mapHeight - 62 - 6;
					} else
						scrollY = 0;
				}
				int x = Globals.gHelpX + 3;
				int y = Globals.gHelpY + 8;

				for (int i = 0; i < this.mGameMap.map_height_in_cell; ++i)
					for (int j = 0; j < this.mGameMap.map_width_in_cell; ++j) {
						// The minimap uses 2 px per cell. Tiles 1 to 25 become a one-pixel dot,
						// tiles 26 to 47 a 2x2 block, and 0 or anything above 47 is not drawn.
						int layer0 = this.mGameMap.mapTiles[(i * this.mGameMap.map_width_in_cell + j)];
						if (layer0 > 0 && layer0 <= 25) {
							g.setColor(0x73501b);
							g.fillRect(x + j * 2 - scrollX, y + i * 2 - scrollY, 1, 1);
						}
						if (layer0 > 25 && layer0 <= 47) {
							g.setColor(0x70830c);
							g.fillRect(x + j * 2 - scrollX, y + i * 2 - scrollY, 2, 2);
						}
					}
				boolean isTarg;
				byte trg = 0;
				// Each non-scenery building is a 4x4 yellow square over a black shadow. Mission
				// targets are skipped on odd flash counts, mostly only while alive, and destroyed
				// targets are drawn red.
				for (int i = 0; i < this.mGameMap.mHouse.size(); i++) {
					isTarg = false;
					GameMap.UnitInfo u = (GameMap.UnitInfo) this.mGameMap.mHouse.elementAt(i);
					if (u.type != GameMap.TYPE_SCENERY) {
						// mission targets blink on the map
						if ((this.mGameMap.currentMission == 3) && (Globals.gCurrLevel == 1)
								&& (u.type == GameMap.TYPE_TARGET)) {
							isTarg = true;
							if ((u.type == GameMap.TYPE_TARGET)
									&& (u.life > 0)
									&& ((this.mMapFlashCount % 2 != 0)))
								continue;
						}
						if ((this.mGameMap.currentMission == 1) && (Globals.gCurrLevel == 4)
								&& (i == this.mGameMap.level4targets[trg]) && (trg < 10)) {
							isTarg = true;
							trg++;
							if (((this.mMapFlashCount % 2 != 0)) && (u.life > 0))
								continue;
						}
						if ((this.mGameMap.currentMission == 2) && (Globals.gCurrLevel == 4)
								&& (i == 7)) {
							isTarg = true;
							if (((this.mMapFlashCount % 2 != 0)) && (u.life > 0))
								continue;
						}
						if ((this.mGameMap.currentMission == 1) && (Globals.gCurrLevel == 2)
								&& (i == 3)) {
							isTarg = true;
							if (((this.mMapFlashCount % 2 != 0)))
								continue;
						}
						if ((this.mGameMap.currentMission == 2) && Globals.gCurrLevel == 2
								&& i == 0) {
							isTarg = true;
							if (((this.mMapFlashCount % 2 != 0)))
								continue;
						}
						if ((this.mGameMap.currentMission == 1) && (Globals.gCurrLevel == 3)
								&& (u.type == GameMap.TYPE_TARGET)) {
							isTarg = true;
							if ((u.type == GameMap.TYPE_TARGET)
									&& (u.life > 0)
									&& ((this.mMapFlashCount % 2 != 0)))
								continue;
						}
						g.setColor(0);// black
						g.fillRect(x + 2 * u.x / this.mGameMap.width_cell + 3 - scrollX, y + 2
								* u.y / this.mGameMap.height_cell + 3 - scrollY, 4, 4);
						if ((isTarg) && (u.life <= 0))
							g.setColor(255, 0, 0);
						else
							g.setColor(255, 255, 0);// YELLOW
						g.fillRect(x + 2 * u.x / this.mGameMap.width_cell - scrollX, y + 2
								* u.y / this.mGameMap.height_cell + 2 - scrollY, 4, 4);
					}
				}
				int x0 = Globals.gHelpX + 3 + this.mGameMap.x_helic
						/ this.mGameMap.width_cell * 2;
				int y0 = Globals.gHelpY + 8 + this.mGameMap.y_helic
						/ this.mGameMap.height_cell * 2;
				// Dividing by 1000 treats Sin and Cos as fixed point with 1000 as 1. Example: a
				// sine of 500 gives a 4 px part of the 8 px heading line.
				int x1 = 8 * this.mGameMap.Sin(this.mGameMap.getAngleHelic()) / 1000;
				int y1 = 8 * this.mGameMap.Cos(this.mGameMap.getAngleHelic()) / 1000;
				if ((this.mGameMap.currentMission == 2) && (Globals.gCurrLevel == 1)
						&& (this.mMapFlashCount % 2 == 0) && (this.mGameMap.mVisibleBox)) {
					g.setColor(0);
					for (int i = 0; i < this.mGameMap.mAmmoAndFuel.size(); i++) {
						GameMap.Unit el = (GameMap.Unit) this.mGameMap.mAmmoAndFuel
								.elementAt(i);
						if (el.Type == GameMap.TYPE_BOX)
							g.fillRect(x + 2 * el.x / this.mGameMap.width_cell - scrollX,
									y + 2 * el.y / this.mGameMap.height_cell - scrollY, 2, 2);
					}
				}
				g.setColor(255, 255, 255);
				g.drawLine(x0 - scrollX, y0 - scrollY, x0 + x1 - scrollX, y0 - y1 - scrollY);
				// The clip is reset so the helicopter icon can reach past the map frame.
				g.setClip(0, 0, SCREEN_W, SCREEN_H);
				g.drawImage(Globals.getHelp().mImgMapHelic, x0 - 3 - scrollX, y0 - 3 - scrollY,
						Globals.GALIGN);
				break;
			}
			case GS_TOOLTIP:
			case GS_TOOLTIP_EXIT:
			case GS_RUN:
				mapFrameCount++;
				this.mGameMap.draw(g);
				// The map AI advances only here, in paint, and not while a tooltip is open or
				// closing, so the world stands still behind a tooltip.
				if ((this.mGameState != GS_TOOLTIP) && (this.mGameState != GS_TOOLTIP_EXIT)) {
					this.mGameMap.ai();
					if (Globals.gCurrLevel != 2)
						this.mGameMap.drawStatusBar(g);
					Globals.getHelp().drawSoftButtons(g);
					g.setClip(0, 0, 100, 20);
				} else {
					if (Globals.gCurrLevel != 2)
						this.mGameMap.drawStatusBar(g);
					Globals.getHelp().draw("", HelpDisplay.MODE_TOOLTIP, g);
				}
				break;
			case GS_GAMEOVER:
				g.setClip(0, 0, SCREEN_W, SCREEN_H);
				g.drawImage(this.mImgGameOver, 0, 0, Globals.GALIGN);
				break;
			case GS_WINLEVEL:
				// The win image appears only after the last level. Earlier level wins move on to
				// loading within the same tick.
				if (Globals.gCurrLevel == 5) {
					g.setClip(0, 0, SCREEN_W, SCREEN_H);
					g.drawImage(this.mImgGameOver, 0, 0, Globals.GALIGN);
					theEnd = false;
				}
				break;
			case GS_REQUEST:
				g.drawImage(this.mImgRequest, 0, SCREEN_H - this.mImgRequest.getHeight(),
						Globals.GALIGN);
				Globals.getFont().drawString(g, 64, SCREEN_H - 30, 0, "хотите выйти?", -1);
				break;
			case GS_INTRO:
				if (System.currentTimeMillis() - introStartTime < 4000L) {
					g.setColor(255, 255, 255);
					g.setClip(0, 0, SCREEN_W, SCREEN_H);
					g.fillRect(0, 0, SCREEN_W, SCREEN_H);
					int x = (SCREEN_W - this.mImgMCF.getWidth()) / 2;
					int y = (SCREEN_H - this.mImgMCF.getHeight()) / 2;
					g.drawImage(this.mImgMCF, x, y, Globals.GALIGN);
					Globals.getFont()
					.drawString(
												g,
							48,
							20,
							0,
												"", -1);
				} else if (System.currentTimeMillis() - introStartTime < 6000L) {
					g.setColor(255, 255, 255);
					g.setClip(0, 0, SCREEN_W, SCREEN_H);
					g.fillRect(0, 0, SCREEN_W, SCREEN_H);
					int x = (SCREEN_W - this.mImgJB.getWidth()) / 2;
					int y = (SCREEN_H - this.mImgJB.getHeight()) / 2;
					g.drawImage(this.mImgJB, x, y, Globals.GALIGN);
				}
				break;
			case GS_MAPHELP:
				Globals.getHelp().draw("помощь", HelpDisplay.MODE_SMALLHELP, g);
				break;
			case GS_MAPSTATUS:
				Globals.getHelp().draw("информация", HelpDisplay.MODE_STATS, g);
				break;
			case GS_LEVELSTORY:
				Globals.getHelp().draw("брифинг", HelpDisplay.MODE_LEVELSTORY, g);
				break;
			case GS_MENU: {
				g.setClip(0, 0, 240, 320);
				g.drawImage(this.mImgMenuBG, 0, 0, Globals.GALIGN);
				g.drawImage(this.mImgMenuBox, 0, SCREEN_H - this.mAnimBoxCount,
						Globals.GALIGN);
				g.drawImage(this.mImgMenuHelic, 0, 38 + this.helicArr[this.helicPos],
						Globals.GALIGN);
				// Rotor frames alternate on every tick through the parity of mAnimFlash.
				if (this.mAnimFlash % 2 == 0) g.drawImage(this.mImgMenuRot1, 0,
						this.helicArr[this.helicPos], 20);
				else
					g.drawImage(this.mImgMenuRot2, 0, this.helicArr[this.helicPos],
							Globals.GALIGN);

				int x = this.mAnimTextCount;
				int y = SCREEN_H - Globals.gMenuTitleOffsetY - 10;
				g.setClip(0, 0, 240, 320);
				g.drawImage(this.mImgMenuText, x, y, Globals.GALIGN);
				if (this.mIsMenuAnimFinish) if (this.mMenuNewItem != this.mMenuCurrItem) {
					// slide the current item out and the new one in
					String cstr = Globals.gMenuItems[this.mMenuCurrItem];
					String nstr = Globals.gMenuItems[this.mMenuNewItem];
					int cW = Globals.getFont().stringWidth(cstr);
					int nW = Globals.getFont().stringWidth(nstr);
					// Slide direction 2 with gMenuX 20, gMenuW 200 and both names 100 px wide: the
					// old name starts at 70 and moves left, while the new one starts at 270 and
					// reaches 70 at slide 200. Direction 1 mirrors this, starting the new name at
					// -130.
					if (this.mMenuSlideDir == 1) {
						Globals.getFont().drawString(g,
								Globals.gMenuX + (Globals.gMenuW - cW) / 2 + this.mMenuSlideCount,
								Globals.gMenuY, 0, cstr, -1);
						Globals.getFont().drawString(
								g,
								(Globals.gMenuX - (Globals.gMenuW - nW) / 2 - nW)
										+ this.mMenuSlideCount, Globals.gMenuY, 0, nstr,
								-1);
					} else if (this.mMenuSlideDir == 2) {
						Globals.getFont().drawString(g,
								Globals.gMenuX + (Globals.gMenuW - cW) / 2 - this.mMenuSlideCount,
								Globals.gMenuY, 0, cstr, -1);
						Globals.getFont()
								.drawString(
										g,
										Globals.gMenuX + Globals.gMenuW + (Globals.gMenuW - nW)
												/ 2 - this.mMenuSlideCount, Globals.gMenuY, 0,
										nstr, -1);
					}
					// Repainting the box image in the strips left and right of the menu area hides
					// text that has slid out of it.
					g.setClip(0, Globals.gMenuY, Globals.gMenuX, Globals.gMenuH);
					g.drawImage(this.mImgMenuBox, 0, SCREEN_H - this.mAnimBoxCount,
							Globals.GALIGN);
					g.setClip(Globals.gMenuX + Globals.gMenuW, Globals.gMenuY,
							(SCREEN_W - Globals.gMenuW) / 2, Globals.gMenuH);
					g.drawImage(this.mImgMenuBox, 0, SCREEN_H - this.mAnimBoxCount,
							Globals.GALIGN);
				} else if (this.mAnimFlash % Globals.gMenuFlashInTicks > 0)
					if (this.mAnimFlash % Globals.gMenuFlashInTicks < Globals.gMenuFlashInTicks / 2) {
						String str = Globals.gMenuItems[this.mMenuCurrItem];
						int w = Globals.getFont().stringWidth(str);
						Globals.getFont().drawString(
								g,
								Globals.gMenuX + (Globals.gMenuW - w) / 2 + this.mMenuSlideCount,
								Globals.gMenuY, -1, str, -1);
					}
				break;
			}
			case GS_ABOUT:
				Globals.getHelp().draw("об авторах", HelpDisplay.MODE_BIGHELP, g);
				break;
			case GS_LOADLEVEL:
				Globals.getHelp().draw("", HelpDisplay.MODE_LOADING, g);
				gRuntime.gc();
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Every raw code goes into the cheat buffer first, and cheats are checked only while the game
	 * runs. The code is then mapped to a logical key, and the handler for the current state acts
	 * on it or sets mNextState.
	 */
	public void keyPressed(int keyCode) {

		this.mKeysBuffer.addElement(new Integer(keyCode));
		if (this.mKeysBuffer.size() > Globals.gCheatNextLevel.length) {
			this.mKeysBuffer.removeElementAt(0);
		}
		if (this.mGameState == GS_RUN) {
			if (checkCheatCode(Globals.gCheatNextLevel)) {
				// The next-level cheat finishes the mission through draw mode 6 and returns, so
				// the key has no other effect.
				this.mGameMap.mDrawMode = 6;
				return;
			}
			if (checkCheatCode(Globals.gCheatIDDQD)) {
				this.mGameMap.IDDQD = (!this.mGameMap.IDDQD);
			}
			if (checkCheatCode(Globals.gCheatIDDKFA)) {
				this.mGameMap.mNumBullets = 500;
				this.mGameMap.mNumRockets1 = 40;
				this.mGameMap.mNumRockets2 = 20;
			}

		}

		switch (keyCode) {

		// The raw codes -6 and -7 are handled like star and pound, as the first and second soft
		// keys.
		case -7:
		case KEY_POUND:
			currKey = PM_SOFT2;
			this.keyPress = true;
			break;
		case -6:
		case KEY_STAR:
			currKey = PM_SOFT1;
			this.keyPress = true;
			break;
		case UP:
		case KEY_NUM2:
			currKey = PM_UP;
			this.keyPress = true;
			break;
		case LEFT:
		case KEY_NUM4:
			currKey = PM_LEFT;
			this.keyPress = true;
			break;
		case RIGHT:
		case KEY_NUM6:
			currKey = PM_RIGHT;
			this.keyPress = true;
			break;
		case DOWN:
		case KEY_NUM8:
			currKey = PM_DOWN;
			this.keyPress = true;
			break;
		case FIRE:
		case KEY_NUM5:
			// on the hiscore input screen the 5 key types letters
			if ((inputMode && keyCode == FIRE) || !inputMode || mGameState != GS_HISCORES) {
				currKey = PM_FIRE;
				this.keyPress = true;
			}
			break;
		case KEY_NUM0:
			currKey = PM_NUM0;
			keyPress = true;
			break;
		case KEY_NUM1:
			currKey = PM_NUM1;
			keyPress = true;
			break;
		case KEY_NUM3:
			currKey = PM_NUM3;
			keyPress = true;
			break;
		case KEY_NUM7:
			currKey = PM_NUM7;
			keyPress = true;
			break;
		case KEY_NUM9:
			currKey = PM_NUM9;
			keyPress = true;
			break;
		default:

			// Codes not listed above are mapped through their game action. Anything else leaves
			// currKey at PM_STAY.
			switch (getGameAction(keyCode)) {
			case UP:
				currKey = PM_UP;
				keyPress = true;
				break;
			case LEFT:
				currKey = PM_LEFT;
				keyPress = true;
				break;
			case RIGHT:
				currKey = PM_RIGHT;
				keyPress = true;
				break;
			case DOWN:
				currKey = PM_DOWN;
				keyPress = true;
				break;
			case FIRE:
				currKey = PM_FIRE;
				keyPress = true;
				break;
			default:
				currKey = PM_STAY;
				keyPress = false;
			}
		}
		if (keyPress) {
			keyHold = 0;
		}
		if (this.mGameState == GS_MENU) {
			// Menu keys are ignored while the intro animation or an item slide is still running.
			if ((!this.mIsMenuAnimFinish) || (this.mMenuCurrItem != this.mMenuNewItem)) {
				return;
			}
			switch (currKey) {
			case PM_RIGHT:
				this.mMenuNewItem = (this.mMenuCurrItem + 1);
				this.mMenuSlideDir = 2;
				// Right past the last item wraps to item 0 when the saved level is above 0, and to
				// item 1 otherwise. Left wraps the other way to the last item, so item 0 is
				// skipped while there is no saved level.
				if (this.mMenuNewItem > Globals.gMenuItemsMax - 1) {
					if (mRecord.loadLevel() > 0) {
						this.mMenuNewItem = (0);
					} else {
						this.mMenuNewItem = (1);
					}
				}
				break;
			case PM_LEFT:
				this.mMenuNewItem = (this.mMenuCurrItem - 1);
				this.mMenuSlideDir = 1;
				if ((this.mMenuNewItem < 1) && (mRecord.loadLevel() == 0)
						|| (this.mMenuNewItem < 0) && (mRecord.loadLevel() > 0)) {
					this.mMenuNewItem = (Globals.gMenuItemsMax - 1);
				} else {
					this.mMenuNewItem = (this.mMenuCurrItem - 1);
				}
				break;
			case PM_FIRE:
				switch (this.mMenuCurrItem) {
				case 0:
					// Resumes at the saved level, carries the saved score into tscores and resets
					// the kill counters that getScore adds up.
					Globals.gCurrLevel = this.mRecord.loadLevel();

					if (this.mGameMap == null) {
						this.mGameMap = new GameMap(SCREEN_W, SCREEN_H);
					}

					this.mGameMap.tscores = this.mRecord.lscores;
					mMenuCall = GS_LOADLEVEL;
					this.mGameMap.numKilledTerror = 0;
					this.mGameMap.numKilledJeep = 0;
					this.mGameMap.numKilledHouse = 0;
					this.mGameMap.numKilledBunker = 0;
					this.mGameMap.numKilledBarak = 0;
					this.mGameMap.numKilledDzot = 0;
					this.mGameMap.numKilledTower = 0;
					this.mGameMap.ifKillHelic = 0;
					break;

				case 1:
					// Starts again at level 1 and saves level 0.
					Globals.gCurrLevel = 1;
					this.mRecord.saveLevel(0);
					mMenuCall = GS_LOADLEVEL;
					break;
				case 2:
					// Toggles music, swaps the item label and mutes or unmutes the running menu
					// music without stopping it.
					Globals.gIsMusic = (!Globals.gIsMusic);
					Globals.gMenuItems[2] = Globals.gMenuItemMus[(Globals.gIsMusic ? 1 : 0)];
					if (Globals.gIsMusic) this.mSound.setMute(false);
					else {
						this.mSound.setMute(true);
					}
					break;
				case 3:
					mMenuCall = GS_HISCORES;
					break;
				case 4:
					mMenuCall = GS_HELP;
					break;
				case 5:
					mMenuCall = GS_ABOUT;
					break;
				case 6:
					mMenuCall = GS_QUIT;
				}
				break;
			}
		} else if (mGameState == GS_LEVELSTORY) {
			// Up and down scroll the briefing. Every other logical key starts the level.
			switch (currKey) {
			case PM_UP:
				Globals.getHelp().ScrollUp();
				break;
			case PM_DOWN:
				Globals.getHelp().ScrollDown();
				break;
			case PM_SOFT1:
				mNextState = GS_RUN;
				break;
			case PM_RIGHT:
			case PM_LEFT:
			case PM_FIRE:
			case PM_NUM0:
			case PM_NUM1:
			case PM_NUM3:
			case PM_NUM7:
			case PM_NUM9:
			case PM_SOFT2:
				mNextState = GS_RUN;
				break;
			}
		} else if (mGameState == GS_MAPHELP) {
			switch (currKey) {
			case PM_UP:
				Globals.getHelp().ScrollUp();
				break;
			case PM_DOWN:
				Globals.getHelp().ScrollDown();
				break;
			case PM_LEFT:
				// The map screens form a ring: from help, left goes to the map and right to
				// status; from status, left goes to help and right to the map; from the map, right
				// goes to help and left to status.
				mMapCurrButton = 1;
				mNextState = GS_MAPSHOW;
				break;
			case PM_RIGHT:
				mMapCurrButton = 3;
				mNextState = GS_MAPSTATUS;
				break;
			case PM_FIRE:
			case PM_SOFT1:
			case PM_SOFT2:
				mNextState = GS_RUN;
				break;
			}
		} else if (mGameState == GS_MAPSTATUS) {
			switch (currKey) {
			case PM_UP:
				Globals.getHelp().ScrollUp();
				break;
			case PM_DOWN:
				Globals.getHelp().ScrollDown();
				break;
			case PM_LEFT:
				mMapCurrButton = 2;
				mNextState = GS_MAPHELP;
				break;
			case PM_RIGHT:
				mMapCurrButton = 1;
				mNextState = GS_MAPSHOW;
				break;
			case PM_FIRE:
			case PM_SOFT1:
			case PM_SOFT2:
				mNextState = GS_RUN;
				break;
			}
		} else if (mGameState == GS_MAPSHOW) {
			switch (currKey) {
			case PM_RIGHT:
				mMapCurrButton = 2;
				mNextState = GS_MAPHELP;
				break;
			case PM_LEFT:
				mMapCurrButton = 3;
				mNextState = GS_MAPSTATUS;
				break;
			case PM_SOFT1:
			case PM_SOFT2:
			case PM_FIRE:
				mNextState = GS_RUN;
				break;
			}
		} else if ((this.mGameState == GS_TOOLTIP)) {
			// Up and down move through the tooltip lines, keeping CurrentMessage between 0 and the
			// last index.
			switch (this.currKey) {
			case PM_UP:
				if (Globals.CurrentMessage > 0)
					Globals.CurrentMessage -= 1;
				break;
			case PM_DOWN:
				if (Globals.CurrentMessage < Globals.ToolTipMessages.length - 1)
					Globals.CurrentMessage += 1;
				break;
			case PM_FIRE:
				mNextState = GS_TOOLTIP_EXIT;
				if (theEnd) {
					mNextState = GS_WINLEVEL;
				}
				break;
			}
		} else if (mGameState == GS_WINLEVEL) {
			// Any key ends the death or win screen: it goes to name entry when a new high score is
			// pending, and to the menu otherwise.
			if (inputMode) mNextState = GS_HISCORES;
			else
				mNextState = GS_MENU;
		} else if (mGameState == GS_GAMEOVER) {
			if (inputMode) mNextState = GS_HISCORES;
			else
				mNextState = GS_MENU;
		} else if (mGameState == GS_REQUEST) {
			switch (currKey) {
			case PM_SOFT1:
				mNextState = GS_MENU;
				// Quitting to the menu drops the score carried between levels.
				this.mGameMap.tscores = 0;
				break;
			case PM_SOFT2:
				mNextState = GS_RUN;
				break;
			}
		} else if (mGameState == GS_RUN) {
			// Keys are ignored while the map is in draw mode 7.
			if (this.mGameMap.mDrawMode == 7) return;
			switch (currKey) {
			case PM_FIRE:
				this.mGameMap.bullNum = 0;
				break;
			case PM_UP:
				// Up raises the speed to at most 3 and always sets needMoveHelic. Down lowers it
				// to at least -2 and sets needMoveHelic only at that limit. setValueOfHelic runs
				// only when the new speed is on the side of the key's direction.
				this.mGameMap.needMoveHelic = 1;
				this.mGameMap.helicSpeed += 1;
				if (this.mGameMap.helicSpeed > 3)  this.mGameMap.helicSpeed = 3;
				if (this.mGameMap.helicSpeed > 0) this.mGameMap.setValueOfHelic();
				break;
			case PM_DOWN:
				this.mGameMap.helicSpeed -= 1;
				if (this.mGameMap.helicSpeed < -2) {
					this.mGameMap.needMoveHelic = 1;
					this.mGameMap.helicSpeed = -2;
				}
				if (this.mGameMap.helicSpeed < 0) this.mGameMap.setValueOfHelic();
				break;

			case PM_LEFT:
				this.mGameMap.rotLeft();
				this.mGameMap.setValueOfHelic();
				break;
			case PM_RIGHT:
				this.mGameMap.rotRight();
				this.mGameMap.setValueOfHelic();
				break;
			case PM_SOFT2:
				mNextState = GS_MAPSHOW;
				break;
			case PM_NUM1:
				// Weapon keys 1, 7 and 9 change the weapon and mark the status bar for redrawing.
				this.mGameMap.mCurrGuns = GameMap.GUN;
				this.mGameMap.mRedrawStatusBarBuffer = true;
				break;
			case PM_NUM7:
				this.mGameMap.mCurrGuns = GameMap.ROCKETS;
				this.mGameMap.mRedrawStatusBarBuffer = true;
				break;
			case PM_NUM9:
				this.mGameMap.mCurrGuns = GameMap.HELLFIRES;
				this.mGameMap.mRedrawStatusBarBuffer = true;
				break;

			case PM_SOFT1:
				mNextState = GS_REQUEST;
			}
		} else if (this.mGameState == GS_HELP) {
			switch (currKey) {
			case PM_UP:
				Globals.getHelp().ScrollUp();
				break;
			case PM_DOWN:
				Globals.getHelp().ScrollDown();
				break;
			case PM_SOFT1:
			case PM_FIRE:
				mNextState = GS_MENU;
				break;
			}
		} else if (this.mGameState == GS_ABOUT) {
			switch (currKey) {
			case PM_UP:
				Globals.getHelp().ScrollUp();
				break;
			case PM_DOWN:
				Globals.getHelp().ScrollDown();
				break;
			case PM_FIRE:
				mNextState = GS_MENU;
				break;
			}
		} else if (this.mGameState == GS_HISCORES) {
			switch (currKey) {
			// A soft key or fire writes the typed name into the new row, saves the table and
			// returns to the menu.
			case PM_SOFT1:
			case PM_SOFT2:
			case PM_FIRE:
				mNextState = GS_MENU;
				if (inputMode) {
					this.mRecord.mUsersTable[currentIndex] = new String(Name);
					Name = new char[] { ' ', ' ', ' ', ' ', ' ', ' ' };
					if (this.mRecord != null) this.mRecord.saveRec();
					this.mRecord = null;
				}
				inputMode = false;
				break;
			}

			// multi-tap name input on the number keys
			if ((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9)) {
				if (inputMode) {
					input_LastTime = System.currentTimeMillis();
					if (currentChar == "") {
						currentChar = String
								.valueOf(Globals.keys[(keyCode - KEY_NUM0)]
										.charAt(0));
						Name[inputCursorPos] = currentChar.charAt(0);
					} else {
						int letterIndex = Globals.keys[(keyCode - KEY_NUM0)]
								.indexOf(currentChar);
						int strLength = Globals.keys[(keyCode - KEY_NUM0)]
								.length();
						if (letterIndex != -1) {
							currentChar = String
									.valueOf(Globals.keys[(keyCode - KEY_NUM0)]
											.charAt(Math
													.abs((letterIndex + 1)
															% strLength)));
							Name[inputCursorPos] = currentChar.charAt(0);
						} else {
							Name[inputCursorPos] = currentChar.charAt(0);
							if (inputCursorPos < 5)
								inputCursorPos++;
							currentChar = String
									.valueOf(Globals.keys[(keyCode - KEY_NUM0)]
											.charAt(0));
						}
					}
				}
			} else if ((currKey == PM_RIGHT) && (inputMode)) {
				// The cursor moves without committing the pending letter, which the pause in tick
				// or the next key will still write.
				if (inputCursorPos < 5)
					inputCursorPos++;
			} else if ((currKey == PM_LEFT) && (inputMode)) {
				if (inputCursorPos >= 1)
					inputCursorPos--;
			} else {
				if (keyCode == -6) {
					if (inputMode) {
						inputMode = false;
						this.mRecord.mScoresTable[currentIndex] = USERSCORE;
						this.mRecord.mUsersTable[currentIndex] = new String(
								Name);
						this.mRecord.saveRec();
						inputMode = false;
						Name = new char[] { ' ', ' ', ' ', ' ', ' ', ' ' };
						USERSCORE = -1;

						currentIndex = -1;
					}
					else {
						keyPressed(KEY_STAR);
					}
				}
			}
		} else if (mGameState == GS_MAPSTATUS) {
			switch (currKey) {
			case PM_UP:
				Globals.getHelp().ScrollUp();
				break;
			case PM_DOWN:
				Globals.getHelp().ScrollDown();
				break;
			}
		} else if (mGameState == GS_MAPHELP) {
			switch (currKey) {
			case PM_UP:
				Globals.getHelp().ScrollUp();
				break;
			case PM_DOWN:
				Globals.getHelp().ScrollDown();
				break;
			}
		}
	}

	/**
	 * Any release clears currKey, which stops the gun from firing every tick, and clears fire so
	 * that the next press plays the shot sound again.
	 */
	public void keyReleased(int keyCode) {
		this.keyPress = false;
		this.currKey = PM_STAY;

		if ((this.mSoundFire != null) && (this.fire)) {
			try {
				this.fire = false;
			} catch (Exception me) {
			}
		}
		switch (keyCode) {
		case UP:
		case LEFT:
		case RIGHT:
		case DOWN:
		case FIRE:
		case KEY_NUM1:
		case KEY_NUM2:
		case KEY_NUM3:
		case KEY_NUM4:
		case KEY_NUM5:
		case KEY_NUM6:
		case KEY_NUM8:
			this.keyPress = false;
			break;
		}

	}

	/**
	 * Compares buffered codes, oldest first, with the cheat at the same positions. A match needs
	 * the buffer size to equal the cheat length with every entry equal. The buffer is then emptied
	 * so the same presses cannot trigger again.
	 */
	private boolean checkCheatCode(int[] cheatCode) {
		int i;
		for (i = 0; i < mKeysBuffer.size(); i++) {
			if (((Integer) this.mKeysBuffer.elementAt(i)).intValue() != cheatCode[i]) {
				break;
			}
		}
		if (i == cheatCode.length) {
			mKeysBuffer.removeAllElements();
			return true;
		}
		return false;
	}

	/**
	 * Example: 3 kills of the first kind at 10, 2 jeeps at 30, 1 building at 60 and a carried
	 * score of 500 give 30 + 60 + 60 + 500 = 650.
	 */
	private int getScore() {
		int res = 0;
		res += (this.mGameMap.numKilledTerror * 10);
		res += (this.mGameMap.numKilledJeep * 30);
		res += (this.mGameMap.numKilledHouse + this.mGameMap.numKilledBarak
				+ this.mGameMap.numKilledBunker + this.mGameMap.numKilledDzot + this.mGameMap.numKilledTower) * 60;
		res += this.mGameMap.tscores;
		return res;
	}

	/**
	 * Players are only created when music is on at the time the run state is entered, in place of
	 * the previous ones, which are closed. Otherwise they stay as they were, and tick() checks them
	 * for null.
	 */
	private void initSound() {
		// If one creation fails, the rest is skipped by the empty catch, leaving that player and
		// any later one null.
		if (!Globals.gIsMusic) return;
		if (this.mSoundFire != null) this.mSoundFire.close();
		if (this.mSoundExplosion != null) this.mSoundExplosion.close();
		this.mSoundFire = null;
		this.mSoundExplosion = null;
		try {
			InputStream is = getClass().getResourceAsStream("/shoot.wav");
			this.mSoundFire = Manager.createPlayer(is, "audio/x-wav");
			this.mSoundFire.realize();
			this.mSoundFire.setLoopCount(1);

			is = getClass().getResourceAsStream("/explosion.wav");
			this.mSoundExplosion = Manager
					.createPlayer(is, "audio/x-wav");
			this.mSoundExplosion.realize();
			this.mSoundExplosion.setLoopCount(1);
		} catch (Exception me) {
		}
	}

	/**
	 * The last call in a tick decides which messages show. tooltipText holds the same lines
	 * joined after " <" for the map help screen.
	 */
	private void showToolTip(String[] text) {
		// Globals.ToolTipMessages shares the given array. Example: lines "ab" and "cd" give a
		// tooltipText of " <abcd".
		Globals.ToolTipMessages = text;
		tooltipText = " <";
		for (int i = 0; i < Globals.ToolTipMessages.length; i++) {
			for (int j = 0; j < Globals.ToolTipMessages[i].length(); j++)
				tooltipText += Globals.ToolTipMessages[i].charAt(j);
		}
		Globals.CurrentMessage = 0;
		Globals.drawToolTipButtons = true;
		// Setting mNextState here makes the end of the current tick open the tooltip.
		// CurrentMessage starts again at the first line.
		this.mNextState = GS_TOOLTIP;
	}
}
