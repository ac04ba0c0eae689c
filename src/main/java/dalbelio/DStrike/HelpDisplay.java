/*
 * Draws the game's overlay panels with MIDP Graphics: big and small help pages, level story,
 * statistics, a loading bar, a map frame and a sliding tooltip bar with a talking face. The
 * constructor loads every image, and draw picks a layout from the MODE_ constants and calls the
 * background, light, title, button and text helpers. Text is wrapped by getLine and getWord. Each
 * text method first counts lines to publish Globals.currentTextHeight, then draws shifted by the
 * static yPos, which ScrollUp and ScrollDown move while setting the static arrow flags.
 */
package dalbelio.DStrike;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpDisplay {
	// Modes
	public static final int MODE_BIGHELP = 1;

	public static final int MODE_SMALLHELP = 2;

	public static final int MODE_LOADING = 3;

	public static final int MODE_MAP = 4;

	public static final int MODE_STATUS = 5;

	public static final int MODE_TOOLTIP = 6;

	public static final int MODE_STATS = 7;

	public static final int MODE_LEVELSTORY = 8;

	static public final int SPACE_WIDTH = 6;

	// Text alignment
	static public final int alignRight = 0;

	/**
	 * The text renderers use align as a multiplier in left + align * (width - textWidth) / 2, so 0
	 * puts a line at the left, 1 centres it and 2 pushes it to the right edge, whatever these
	 * names say.
	 */
	static public final int alignLeft = 1;

	static public final int alignCenter = 2;

	static private int currentLine = 0;

	// Scroll arrow visibility
	static public boolean upArrow = false;

	/**
	 * Static and shared by every instance: show resets both flags, ScrollUp and ScrollDown update
	 * them, and draw reads them to pick which scroll arrows to paint.
	 */
	static public boolean downArrow = true;

	private int mAnimCount = 0;

	// Progress bar
	int barHeight;

	int barPos;

	private int baseY;

	private int windowStep;

	private int cursLine = 0;

	private String toolTipText = "";

	private int lastKeyIndex;

	private int charWork = 0;

	/**
	 * Word buffer for the two width-only renderers, filled by makeWords; each entry is one word
	 * without spaces or a single newline, and at most 256 entries fit.
	 */
	private String[] mWords;

	private Image mImgBG = null;

	private Image mImgBigBG = null;

	private Image mImgFace = null;

	private Image mImgBack = null;

	private Image mImgFaceMouth = null;

	private Image mImgButton1 = null;

	private Image mImgButton2 = null;

	private Image mImgButton3 = null;

	private Image mImgButton11 = null;

	private Image mImgButton21 = null;

	private Image mImgButton31 = null;

	private boolean mFaceAnimFlag = false;

	protected String helpText;

	protected String btnL;

	protected String btnR;

	protected String btnM;

	protected int fontH;

	/**
	 * Lowest y at which the mWords renderers still append words; both reset it to SCREEN_H -
	 * gHelpBorder on entry, so a value from setTextBottom lasts only until the next such call.
	 */
	protected int textBottom;

	protected int lineW;

	/**
	 * Index of the last filled mWords entry; -1 means no words, and the renderers loop while i <=
	 * nWords.
	 */
	private int nWords = -1;

	/**
	 * Scroll offset in pixels added to every text y: 0 shows the top, and ScrollDown makes it more
	 * negative one font height at a time.
	 */
	public static int yPos = 0;

	private int drawY = 0;

	private int maxPos = 0;

	private int minPos = 0;

	// Map
	private Image mImgMapCell = null;

	private Image mImgMapRB = null;

	private Image mImgMapUB = null;

	public Image mImgMapHelic = null;

	/**
	 * Arrow sprite sheet: its top half is the up arrow, and the down arrow is shown by clipping to
	 * a half-height box and drawing the sheet raised by half its height.
	 */
	public Image mArrows;

	/**
	 * Loads every image up front; draw returns at once while mImgBG is null, the state killAll
	 * leaves behind.
	 */
	public HelpDisplay() {
		fontH = Globals.getFont().getHeight();
		textBottom = StrikeDisplay.SCREEN_W - Globals.gHelpBorder - 5;

		mImgBG = Globals.loadImg("/helpbg.png");
		mImgBigBG = Globals.loadImg("/bigbg.png");
		mImgFace = Globals.loadImg("/speaking-man.png");
		mImgFaceMouth = Globals.loadImg("/speaking-mouth.png");
		mArrows = Globals.loadImg("/arrows.png");
		mImgMapCell = Globals.loadImg("/cell.png");
		mImgMapRB = Globals.loadImg("/maprb.png");
		mImgMapUB = Globals.loadImg("/mapub.png");
		mImgMapHelic = Globals.loadImg("/helic.png");

		mImgBack = Globals.loadImg("/btn.png");

		mImgButton1 = Globals.loadImg("/helpbut1.png");
		mImgButton2 = Globals.loadImg("/helpbut2.png");
		mImgButton3 = Globals.loadImg("/helpbut3.png");
		mImgButton11 = Globals.loadImg("/helpbut11.png");
		mImgButton21 = Globals.loadImg("/helpbut21.png");
		mImgButton31 = Globals.loadImg("/helpbut31.png");

		mWords = new String[256];
	}

	/**
	 * Rewinds scrolling so a new page opens at the top with only the down arrow; mWords is not
	 * refilled here, so makeWords must run before the width-only renderers see the new text.
	 */
	public void show(String text, String btnL, String btnM, String btnR) {
		helpText = text;
		this.btnL = btnL;
		this.btnM = btnM;
		this.btnR = btnR;
		upArrow = false;
		downArrow = true;
		yPos = 0;
		drawY = 0;
	}

	/**
	 * The bar's offset is top = gTooltipH - mAnimTipCount + 12, so it rises as the count grows,
	 * and the mouth and text appear only once top is 0. With the count 4 short of gTooltipH + 12,
	 * top is 4 and only the frame and face are drawn, 4 pixels lower.
	 */
	public void paintToolTipBar(Graphics g, String Tip, boolean drawKey) {
		int top = Globals.gTooltipH
				- StrikeDisplay.getInstance().mAnimTipCount + 12;

		g.setClip(0, 0, StrikeDisplay.SCREEN_W, StrikeDisplay.SCREEN_H);

		// The panel is pieced from regions of the single mImgBG bitmap: each setClip opens a
		// window and the image is drawn offset so the wanted part lands in it.
		g.setClip(0, 163 + top, 176, 43);
		g.drawImage(mImgBG, -6, 151 + top, Globals.GALIGN);
		g.setClip(90, 163 + top, 86, 43);
		g.drawImage(mImgBG, 56, 151 + top, Globals.GALIGN);

		g.setClip(0, 198 + top, 176, 10);
		g.drawImage(mImgBG, -6, 35 + top, Globals.GALIGN);
		g.setClip(90, 198 + top, 86, 10);
		g.drawImage(mImgBG, 56, 35 + top, Globals.GALIGN);

		g.setClip(9, 171 + top, 28, 30);
		g.drawImage(mImgFace, 9, 171 + top, Globals.GALIGN);

		if (top == 0) {
			// The mouth shows when the face counter modulo a random divisor of rndFromRange(5) +
			// 10 falls between 1 and 9, so it opens and closes irregularly.
			int rnd = StrikeDisplay.getInstance().mAnimFaceCount
					% (Globals.rndFromRange(5) + 10);
			if (rnd > 0 && rnd < 10) {
				g.drawImage(mImgFaceMouth, 20, 190, Globals.GALIGN);
			}
			mFaceAnimFlag = !mFaceAnimFlag;

			// With key hints the tip moves up to y 169 and a line at y 192 separates it from the
			// key labels; without them the text sits at y 184.
			if (drawKey) {
				drawFormatedText(g, Tip, 45, 169, StrikeDisplay.SCREEN_W - 51,
						30);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawLine(40, 192, StrikeDisplay.SCREEN_W - 7, 192);

				// Before the last message two labels are drawn, one on each side; on the last
				// message a single label takes the left slot.
				if (Globals.CurrentMessage < Globals.ToolTipMessages.length - 1) {
					drawFormatedText(g, " 5 \u043d\u0435\u0445\u0442",
							StrikeDisplay.SCREEN_W - 60, 195, 50, 10);
					drawFormatedText(g, " 0 \u0437\u0430\u043a\u0440", 45, 195,
							50, 10);
				} else {
					drawFormatedText(g, " 5 \u0435\u0445\u0438\u0442", 45, 195,
							50, 10);
				}
			} else {
				drawFormatedText(g, Tip, 45, 184, StrikeDisplay.SCREEN_W - 51,
						30);
			}
		}
	}

	/**
	 * mImgBack holds both soft-button faces side by side. The left face shows at the bottom-left
	 * through a half-width clip; the right face shows at the bottom-right because the image is
	 * drawn half its width further left, putting its right half in the clip.
	 */
	public void drawSoftButtons(Graphics g) {
		g
				.setClip(3, StrikeDisplay.SCREEN_H - mImgBack.getHeight() - 3,
						mImgBack.getWidth() / 2, mImgBack.getHeight());
		g.drawImage(mImgBack, 3, StrikeDisplay.SCREEN_H - mImgBack.getHeight()
				- 3, 0);

		g.setClip(StrikeDisplay.SCREEN_W - mImgBack.getWidth() / 2 - 3,
				StrikeDisplay.SCREEN_H - mImgBack.getHeight() - 3,
				mImgBack.getWidth() / 2, mImgBack.getHeight());
		g.drawImage(mImgBack, StrikeDisplay.SCREEN_W - mImgBack.getWidth() / 2
				- 3 - mImgBack.getWidth() / 2, StrikeDisplay.SCREEN_H
				- mImgBack.getHeight() - 3, 0);
	}

	/**
	 * Modes other than the tooltip first stamp mImgBG at (35, 39) under whatever clip is current,
	 * so an unknown mode gets only that stamp. Each case then sets its own clips, since the
	 * helpers change the clip as they go.
	 */
	public void draw(String title, int mode, Graphics g) {
		if (mImgBG == null)
			return;

		if (mode != MODE_TOOLTIP) {
			g.drawImage(mImgBG, 35, 39, Globals.GALIGN);
		}

		switch (mode) {
		// Full-screen page: a 168 x 264 speckled panel at (11, 17), the title, and text 168 wide
		// from (13, 34) whose visible band starts below y 32.
		case MODE_BIGHELP:
			g.setClip(0, 0, 240, 320);
			g.drawImage(mImgBigBG, 0, 0, Globals.GALIGN);

			drawRandomBg(g, 168, 264, 11, 17);
			drawTitleBS(g, title, 168);
			drawFormatedTextWithAutoAlign(g, helpText, 13, 34, 168,
					Globals.gHelpBH, 32);
			// The != test compares references, so the arrows are skipped only when the caller
			// passes this same interned literal as the title.
			if (title != "\u0440\u0435\u043a\u043e\u0440\u0434\u044b") {
				if (upArrow) {
					g.setClip(Globals.gHelpX - 20, Globals.gHelpY + 2 - 40,
							mArrows.getWidth(), mArrows.getHeight() / 2);
					g.drawImage(mArrows, Globals.gHelpX - 20, Globals.gHelpY
							+ 2 - 40, 0);
				}
				// Same clip y as the up arrow, but the sheet is drawn half its height higher so
				// its lower half shows; both arrows sit 40 pixels above the positions the small
				// modes use.
				if (downArrow) {
					g.setClip(Globals.gHelpX + Globals.gHelpW - 3
							- mArrows.getWidth() - 23, Globals.gHelpY + 2 - 40,
							mArrows.getWidth(), mArrows.getHeight() / 2);
					g
							.drawImage(mArrows, Globals.gHelpX
									+ Globals.gHelpW - 3 - mArrows.getWidth()
									- 23, Globals.gHelpY + 2
									- mArrows.getHeight() / 2 - 40, 0);
				}
			}
			break;

		case MODE_LEVELSTORY:
			g.setClip(0, 0, 240, 320);
			g.drawImage(mImgBigBG, 0, 0, Globals.GALIGN);

			drawRandomBg(g, 168, 264, 11, 17);
			drawTitleBS(g, title, 168);
			drawFormatedTextWithAutoAlign(g, helpText, 18, 34, 158,
					Globals.gHelpBH, 32);
			if (upArrow) {
				g.setClip(Globals.gHelpX - 20, Globals.gHelpY + 2 - 40,
						mArrows.getWidth(), mArrows.getHeight() / 2);
				g.drawImage(mArrows, Globals.gHelpX - 20,
						Globals.gHelpY + 2 - 40, 0);
			}
			if (downArrow) {
				g.setClip(Globals.gHelpX + Globals.gHelpW - 3
						- mArrows.getWidth() - 23, Globals.gHelpY + 2 - 40,
						mArrows.getWidth(), mArrows.getHeight() / 2);
				g.drawImage(mArrows, Globals.gHelpX + Globals.gHelpW - 3
						- mArrows.getWidth() - 23, Globals.gHelpY + 2
						- mArrows.getHeight() / 2 - 40, 0);
			}
			break;

		// Zero X and Y make drawRandomBg use gHelpX and gHelpY, and a zero bord makes the text
		// band start at gHelpTitleY; the lights flicker at random here.
		case MODE_SMALLHELP:
			g.setClip(125, 49, 80, 208);
			g.drawImage(mImgBG, 85, 39, Globals.GALIGN);
			g.setClip(42, 159, 92, 58);
			g.drawImage(mImgBG, 35, 39, Globals.GALIGN);
			g.setClip(99, 120, 71, 208);
			g.drawImage(mImgBG, 50, 0, Globals.GALIGN);

			drawRandomBg(g, Globals.gHelpW, Globals.gHelpSH, 0, 0);
			drawLights(g, true);
			drawTitle(g, title, Globals.gHelpW);
			drawMapButtons(g);

			drawFormatedTextWithAutoAlign(g, helpText, Globals.gHelpX + 3, 42,
					146, Globals.gHelpSH + Globals.getFont().getHeight(), 0);

			if (upArrow) {
				g.setClip(Globals.gHelpX + 3, Globals.gHelpY + 2, mArrows
						.getWidth(), mArrows.getHeight() / 2);
				g.drawImage(mArrows, Globals.gHelpX + 3, Globals.gHelpY + 2, 0);
			}
			if (downArrow) {
				g.setClip(Globals.gHelpX + Globals.gHelpW - 3
						- mArrows.getWidth(), Globals.gHelpY + 2, mArrows
						.getWidth(), mArrows.getHeight() / 2);
				g.drawImage(mArrows, Globals.gHelpX + Globals.gHelpW - 3
						- mArrows.getWidth(), Globals.gHelpY + 2
						- mArrows.getHeight() / 2, 0);
			}
			break;

		// Three columns share the panel: the separator template at x 146, the values merged into
		// that template in monospace at x 163, and the labels from gHelpX + 3. The lights stay on
		// frame 1.
		case MODE_STATS:
			g.setClip(125, 49, 80, 208);
			g.drawImage(mImgBG, 85, 39, Globals.GALIGN);
			g.setClip(42, 159, 92, 58);
			g.drawImage(mImgBG, 35, 39, Globals.GALIGN);
			g.setClip(99, 120, 71, 208);
			g.drawImage(mImgBG, 50, 0, Globals.GALIGN);

			drawRandomBg(g, Globals.gHelpW, Globals.gHelpSH, 0, 0);
			drawLights(g, false);
			drawTitle(g, title, Globals.gHelpW);
			drawMapButtons(g);

			drawFormatedTextWithAutoAlign(g,
					Globals.statisticSeparators, 146, 76, 15,
					Globals.gHelpSH - 8, 0);

			g.setClip(0, 0, 240, 320);
			drawFormatedMonospaceTextWithAutoAlign(g, getStatisticsItemsValue(Globals.gParamsArray),
					163, 76, 40, Globals.gHelpSH);

			drawFormatedTextWithAutoAlign(g,
					Globals.gStatItemsText, Globals.gHelpX + 3, 76, 146,
					Globals.gHelpSH - 8, 0);

			if (upArrow) {
				g.setClip(Globals.gHelpX + 3, Globals.gHelpY + 2, mArrows
						.getWidth(), mArrows.getHeight() / 2);
				g.drawImage(mArrows, Globals.gHelpX + 3, Globals.gHelpY + 2, 0);
			}
			if (downArrow) {
				g.setClip(Globals.gHelpX + Globals.gHelpW - 3
						- mArrows.getWidth(), Globals.gHelpY + 2, mArrows
						.getWidth(), mArrows.getHeight() / 2);
				g.drawImage(mArrows, Globals.gHelpX + Globals.gHelpW - 3
						- mArrows.getWidth(), Globals.gHelpY + 2
						- mArrows.getHeight() / 2, 0);
			}
			break;

		// Two fixed strings with the level number between them, then a 73 x 13 frame with one 5 x
		// 10 block per loading step, capped at 10. Step 4 fills blocks at offsets 18, 25, 32 and
		// 39 from gHelpX; the tenth block ends at 86, inside the frame's edge at 88.
		case MODE_LOADING:
			g.drawImage(mImgBigBG, 0, 0, Globals.GALIGN);
			drawRandomBg(g, 168, 264, 11, 17);

			g.setClip(0, 0, 240, 320);
			Globals.getFont().drawString(g,
					68, 90, Globals.gHelpY, "\u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0430", -1);
			Globals.getFont().drawString(g, 97, 104, Globals.gHelpY, "" + Globals.gCurrLevel, -1);
			Globals.getFont().drawString(g, 76, 118, Globals.gHelpY,
					"\u0443\u0440\u043e\u0432\u043d\u044f", -1);

			g.setClip(0, 0, StrikeDisplay.SCREEN_W, StrikeDisplay.SCREEN_H);
			g.setColor(0x000000);
			g.drawRect(Globals.gHelpX + 15, Globals.gHelpY + 88, 73, 13);
			for (int i = 0; i < StrikeDisplay.getInstance().mLoadLevelStep
					&& i < 10; i++) {
				g.fillRect(Globals.gHelpX + 18 + i * 7, Globals.gHelpY + 90, 5,
						10);
			}
			break;

		case MODE_MAP:
			g.setClip(125, 49, 80, 208);
			g.drawImage(mImgBG, 85, 39, Globals.GALIGN);
			g.setClip(42, 159, 92, 58);
			g.drawImage(mImgBG, 35, 39, Globals.GALIGN);
			g.setClip(99, 120, 71, 208);
			g.drawImage(mImgBG, 50, 0, Globals.GALIGN);
			g.setClip(0, 0, StrikeDisplay.SCREEN_W, StrikeDisplay.SCREEN_H);
			g.setColor(0x000000);
			g.fillRect(Globals.gHelpX, Globals.gHelpY, Globals.gHelpW,
					Globals.gHelpSH);

			drawLights(g, true);

			g.setClip(0, 0, StrikeDisplay.SCREEN_W, StrikeDisplay.SCREEN_H);

			g.drawImage(mImgMapUB, Globals.gHelpX + 3, Globals.gHelpY + 2, Globals.GALIGN);
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			g.drawImage(mImgMapRB, Globals.gHelpX + Globals.gHelpW - 10,
					Globals.gHelpY + 8, 20);
			g.setColor(0x00FF00);

			// Green ticks every 8 pixels: 19 down the left edge and 18 along the bottom, the
			// latter starting 4 pixels in.
			for (int i = 0; i < 19; i++) {
				g.fillRect(Globals.gHelpX, Globals.gHelpY + 2 + i * 8, 2, 1);
			}

			for (int i = 0; i < 18; i++) {
				g.fillRect(Globals.gHelpX + 4 + i * 8, Globals.gHelpY + 1
						+ Globals.gHelpSH - 4, 1, 2);
			}

			drawMapButtons(g);
			break;

		case MODE_TOOLTIP:
			// Same sliding rule as paintToolTipBar but without the +12, on the 240 x 320 layout;
			// at game over the face is hidden and the text starts at x 30 instead of 45.
			int top = Globals.gTooltipH
					- StrikeDisplay.getInstance().mAnimTipCount;

			g.setClip(0, 273 + top, 240, 43);
			g.drawImage(mImgBG, -6, 263 + top, Globals.GALIGN);
			g.setClip(107, 273 + top, 108, 43);
			g.drawImage(mImgBG, 94, 263 + top, Globals.GALIGN);
			g.setClip(195, 273 + top, 45, 43);
			g.drawImage(mImgBG, 120, 263 + top, Globals.GALIGN);

			g.setClip(0, 310 + top, 240, 10);
			g.drawImage(mImgBG, -6, 147 + top, Globals.GALIGN);
			g.setClip(107, 310 + top, 108, 43);
			g.drawImage(mImgBG, 94, 147 + top, Globals.GALIGN);
			g.setClip(195, 310 + top, 45, 10);
			g.drawImage(mImgBG, 120, 147 + top, Globals.GALIGN);

			if (StrikeDisplay.getInstance().mGameState != StrikeDisplay.GS_GAMEOVER) {
				g.setClip(9, 171 + top + 112, 28, 30);
				g.drawImage(mImgFace, 9, 171 + top + 112, Globals.GALIGN);
			}

			if (top == 0) {
				int rnd = StrikeDisplay.getInstance().mAnimFaceCount
						% (Globals.rndFromRange(5) + 10);
				if (rnd > 0 && rnd < 10) {
					g.drawImage(mImgFaceMouth, 20, 190 + 112, Globals.GALIGN);
				}
				mFaceAnimFlag = !mFaceAnimFlag;
				if (!Globals.drawToolTipButtons) {

					if (StrikeDisplay.getInstance().mGameState != StrikeDisplay.GS_GAMEOVER) {
						drawFormatedText(g,
								Globals.ToolTipMessages[Globals.CurrentMessage],
								45, 280, 125, 30);
					} else {
						drawFormatedText(g,
								Globals.ToolTipMessages[Globals.CurrentMessage],
								30, 280, 125, 30);
					}

				} else {
					// With buttons on, the message gets a wider box and a divider at x 209; the up
					// arrow shows while an earlier message exists and the down arrow while a later
					// one does.
					drawFormatedText(g,
							Globals.ToolTipMessages[Globals.CurrentMessage],
							45, 281, 137, 35);
					g.setClip(0, 0, 240, 320);
					g.setColor(0x00000);
					g.drawLine(209, 278, 209, 316);

					if (Globals.CurrentMessage > 0) {
						g.setClip(213, 280, 17, 9);
						g.drawImage(mArrows, 213, 280, 0);
					}
					if (Globals.CurrentMessage < Globals.ToolTipMessages.length - 1) {
						// The clip starts at y 306 with the sheet drawn at 297, so sheet rows 9 to
						// 17 show.
						g.setClip(213, 306, 17, 9);
						g.drawImage(mArrows, 213, 297, 0);
					}
				}
			}
			break;
		}
	}

	// Replaces each '-' in the separators template with the matching value
	private String getStatisticsItemsValue(int values[]) {
		// index stays 0, so each search finds the first '-' left; the replaced one is gone, so the
		// next pass finds the following one. Values -1, -2 and -3 become fixed words; others are
		// zero-padded to three digits, so 7 gives "<007" and 1234 gives "<1234". values needs an
		// entry per '-'.
		int index = 0, i = 0;
		String res = Globals.statisticSeparators;

		while (res.indexOf('-', index) != -1) {
			if (values[i] == -1) {
				res = res.substring(0, res.indexOf('-', index))
						+ "<\u0434\u0430 "
						+ res.substring(res.indexOf('-', index) + 1);
			} else if (values[i] == -2) {
				res = res.substring(0, res.indexOf('-', index))
						+ "<\u043d\u0435\u0442"
						+ res.substring(res.indexOf('-', index) + 1);
			} else if (values[i] == -3) {
				res = res.substring(0, res.indexOf('-', index))
						+ "<\u0432\u044b\u043f"
						+ res.substring(res.indexOf('-', index) + 1);
			} else {
				String str = Integer.toString(values[i]);
				while (str.length() < 3) {
					str = "0" + str;
				}

				res = res.substring(0, res.indexOf('-', index)) + "<" + str
						+ res.substring(res.indexOf('-', index) + 1);

			}
			i++;
		}
		return res;
	}

	/**
	 * The button whose number 1 to 3 equals StrikeDisplay.mMapCurrButton gets its highlighted
	 * image; any other value leaves all three plain.
	 */
	protected void drawMapButtons(Graphics g) {
		g.setClip(0, 0, StrikeDisplay.SCREEN_W, StrikeDisplay.SCREEN_H);
		if (StrikeDisplay.mMapCurrButton == 1) {
			g.drawImage(mImgButton11, 42, 230, Globals.GALIGN);
		} else {
			g.drawImage(mImgButton1, 42, 230, Globals.GALIGN);
		}
		if (StrikeDisplay.mMapCurrButton == 2) {
			g.drawImage(mImgButton21, 97, 230, Globals.GALIGN);
		} else {
			g.drawImage(mImgButton2, 97, 230, Globals.GALIGN);
		}
		if (StrikeDisplay.mMapCurrButton == 3) {
			g.drawImage(mImgButton31, 153, 230, Globals.GALIGN);
		} else {
			g.drawImage(mImgButton3, 153, 230, Globals.GALIGN);
		}
	}

	/**
	 * Each slot i is clipped to its own box, and mImgBG is drawn shifted so the bitmap region
	 * starting at gHelpLightX[frame] lands in it; slot 2 with frame 0 draws the image at x
	 * gHelpLightX[2] - gHelpLightX[0]. With random false every slot shows frame 1.
	 */
	protected void drawLights(Graphics g, boolean random) {
		int rnd = 0;
		for (int i = 0; i < Globals.gHelpLightMax; ++i) {
			g.setClip(Globals.gHelpLightX[i], Globals.gHelpLightY,
					Globals.gHelpLightW, Globals.gHelpLightH);
			rnd = (random) ? Globals.rndFromRange(3) : 1;
			switch (rnd) {
			case 0:
				g.drawImage(mImgBG, Globals.gHelpLightX[i]
						- Globals.gHelpLightX[0], 0, 20);
				break;
			case 1:
				g.drawImage(mImgBG, Globals.gHelpLightX[i]
						- Globals.gHelpLightX[1], 0, 20);
				break;
			case 2:
				g.drawImage(mImgBG, Globals.gHelpLightX[i]
						- Globals.gHelpLightX[2], 0, 20);
				break;
			}
		}
	}

	/**
	 * Centres the title over W from gHelpX: with W 150 and a 50-pixel title it starts at gHelpX +
	 * 50. Two rules follow one font height lower, the second 2 pixels down and inset 4 pixels at
	 * each end.
	 */
	public void drawTitle(Graphics g, String title, int W) {
		int tW = Globals.getFont().stringWidth(title);
		int x = Globals.gHelpX;
		int y = Globals.gHelpY + Globals.gHelpBorder;

		g.setClip(0, 0, StrikeDisplay.SCREEN_W, StrikeDisplay.SCREEN_H);
		Globals.getFont().drawString(g, x + (W - tW) / 2, y, Globals.gHelpY, title, -1);
		g.setClip(0, 0, StrikeDisplay.SCREEN_W, StrikeDisplay.SCREEN_H);
		g.setColor(0x000000);
		x += Globals.gHelpBorder + 2;
		y += Globals.getFont().getHeight();
		g.drawLine(x, y, x + W - 2 * Globals.gHelpBorder - 4, y);
		g.drawLine(x + 4, y + 2, x + W - 2 * Globals.gHelpBorder - 8, y + 2);
	}

	public void drawTitleBS(Graphics g, String title, int W) {
		int tW = Globals.getFont().stringWidth(title);
		int x = 11;
		int y = 17;

		g.setClip(0, 0, StrikeDisplay.SCREEN_W, StrikeDisplay.SCREEN_H);
		Globals.getFont().drawString(g, x + (W - tW) / 2, y, Globals.gHelpY, title, -1);
		g.setClip(0, 0, StrikeDisplay.SCREEN_W, StrikeDisplay.SCREEN_H);
		g.setColor(0x000000);
		g.drawLine(15, 29, 173, 29);
		g.drawLine(18, 31, 170, 31);
	}

	/**
	 * X or Y of 0 means the gHelp default, so position 0 cannot be asked for. After the base fill,
	 * 50 streaks of random place and size are drawn, each darker in red and green and bluer than
	 * the base.
	 */
	protected void drawRandomBg(Graphics g, int W, int H, int X, int Y) {
		if (X == 0) {
			X = Globals.gHelpX;
		}
		if (Y == 0) {
			Y = Globals.gHelpY;
		}

		g.setClip(0, 0, StrikeDisplay.SCREEN_W, StrikeDisplay.SCREEN_H);

		g.setColor(Globals.gHelpNewlookBgColor[0],
				Globals.gHelpNewlookBgColor[1], Globals.gHelpNewlookBgColor[2]);
		g.fillRect(X, Y, W, H);
		for (int i = 0; i < 50; ++i) {
			g.setColor(Globals.gHelpNewlookBgColor[0] - 10
					- Globals.rndFromRange(15),
					Globals.gHelpNewlookBgColor[1] - 10
							- Globals.rndFromRange(15),
					Globals.gHelpNewlookBgColor[2] + Globals.rndFromRange(10));
			g
					.fillRect(X + Globals.rndFromRange(W - 30 - 5), Y
							+ Globals.rndFromRange(H - 2), Globals
							.rndFromRange(30) + 5, Globals.rndFromRange(2));
		}
	}

	/**
	 * makeWords must have run on the current text. Words collect until the next would pass width -
	 * 2 * gHelpBorder; the line is drawn centred on gHelpX + gHelpW / 2, counting SPACE_WIDTH
	 * after each word, and drawY moves down. Once drawY reaches textBottom - fontH no words are
	 * added, and a newline entry only moves drawY.
	 */
	public void drawFormatedText(Graphics g, int width) {
		textBottom = StrikeDisplay.SCREEN_H - Globals.gHelpBorder;
		int lineH = fontH;
		int maxLineW = width - 2 * Globals.gHelpBorder;

		// yPos is the scroll offset
		drawY = Globals.gHelpY + yPos + Globals.gHelpBorder;

		String word = "";
		String lineStr = "";

		int currStrW = 0;
		int wordW = 0;
		for (int i = 0; i <= nWords; ++i) {
			word = mWords[i];
			switch (word.charAt(0)) {
			case '\n':
				drawY += lineH;
				break;
			default:
				wordW = Globals.getFont().stringWidth(word);
				if (currStrW + wordW > maxLineW) {
					int center = Globals.gHelpX + (Globals.gHelpW - currStrW)
							/ 2;
					g.setClip(12, 40, 152, 146);

					Globals.getFont().drawString(g, center, drawY,
							Globals.gHelpY, lineStr, -1);

					drawY += lineH;
					lineStr = "";
					currStrW = 0;
				}

				if (drawY < textBottom - fontH) {
					lineStr += word;
					lineStr += " ";
					currStrW += wordW;
					currStrW += SPACE_WIDTH;
				}
				break;
			}
		}
		// the last line, still pending after the loop
		g.setClip(12, 40, 152, 146);
		Globals.getFont().drawString(g, Globals.gHelpX + (Globals.gHelpW - currStrW) / 2, drawY,
				Globals.gHelpY, lineStr, -1);
		drawY += fontH;
	}

	/**
	 * Same layout, but the start x is gHelpX + align * (gHelpW - lineWidth) / 2: with gHelpW 150
	 * and a 50-pixel line, align 0, 1 and 2 start at gHelpX, gHelpX + 50 and gHelpX + 100.
	 */
	public void drawFormatedText(Graphics g, int width, int align) {
		textBottom = StrikeDisplay.SCREEN_H - Globals.gHelpBorder;
		int lineH = fontH;
		int maxLineW = width - 2 * Globals.gHelpBorder;

		// yPos is the scroll offset
		drawY = Globals.gHelpY + yPos + Globals.gHelpBorder;

		String word = "";
		String lineStr = "";

		int currStrW = 0;
		int wordW = 0;
		for (int i = 0; i <= nWords; ++i) {
			word = mWords[i];
			switch (word.charAt(0)) {
			case '\n':
				drawY += lineH;
				break;
			default:
				wordW = Globals.getFont().stringWidth(word);
				if (currStrW + wordW > maxLineW) {
					int center = Globals.gHelpX + align
							* (Globals.gHelpW - currStrW) / 2;
					g.setClip(12, 40, 152, 146);

					Globals.getFont().drawString(g, center, drawY,
							Globals.gHelpY, lineStr, -1);

					drawY += lineH;
					lineStr = "";
					currStrW = 0;
				}

				if (drawY < textBottom - fontH) {
					lineStr += word;
					lineStr += " ";
					currStrW += wordW;
					currStrW += SPACE_WIDTH;
				}
				break;
			}
		}
		g.setClip(12, 40, 152, 146);
		Globals.getFont().drawString(g, Globals.gHelpX + align * (Globals.gHelpW - currStrW) / 2,
				drawY, Globals.gHelpY, lineStr, -1);
		drawY += fontH;
	}

	public void drawButtons(Graphics g) {
	}

	/**
	 * Afterwards draw returns without painting, and makeWords cannot run until mWords is replaced.
	 */
	protected void killAll() {
		mImgBG = null;
		mImgFace = null;
		mImgFaceMouth = null;
		mImgBack = null;
		mImgMapCell = null;
		mImgMapRB = null;
		mImgMapUB = null;
		mImgMapHelic = null;
		mArrows = null;
		mImgButton1 = null;
		mImgButton2 = null;
		mImgButton3 = null;
		mImgButton11 = null;
		mImgButton21 = null;
		mImgButton31 = null;

		if (mWords != null) {
			mWords = null;
		}
	}

	/**
	 * Spaces end a word and are dropped, a newline ends the word and becomes its own entry, and
	 * other characters extend the current word: "ab  c\nd" gives "ab", "c", "\n", "d" with nWords
	 * 3. The scan stops when charAt throws past the end.
	 */
	protected void makeWords() {
		int cCh = 0;
		int cText = 0;
		char ch = 0;
		nWords = -1;
		while (true) {
			try {
				ch = helpText.charAt(cText);
			} catch (IndexOutOfBoundsException ex) {
				break;
			}
			++cText;
			switch (ch) {
			case '\n':
				nWords++;
				mWords[nWords] = String.valueOf(ch);
				cCh = 0;
				break;
			case ' ':
				cCh = 0;
				break;
			default:
				if (cCh == 0) {
					nWords++;
					mWords[nWords] = String.valueOf(ch);
				} else {
					mWords[nWords] += ch;
				}
				cCh++;
				break;
			}
		}
	}

	public void setTextBottom(int value) {
		textBottom = value;
	}

	/**
	 * Moves down one font height while the window's bottom, -yPos + currentTextWindowHeight, is
	 * above currentTextHeight. With text 100 high, a 60 window and 12-pixel lines, it stops at
	 * yPos -48, where the bottom is 108 and the down arrow is cleared.
	 */
	public void ScrollDown() {
		if (-yPos + Globals.currentTextWindowHeight < Globals.currentTextHeight) {
			yPos -= Globals.getFont().getHeight();
			upArrow = true;
			if (-yPos + Globals.currentTextWindowHeight > Globals.currentTextHeight) {
				downArrow = false;
			}
		} else {
			downArrow = false;
		}
	}

	/**
	 * The up arrow is cleared once yPos reaches 0 or above.
	 */
	public void ScrollUp() {
		if (yPos < 0) {
			yPos += Globals.getFont().getHeight();
			downArrow = true;
			if (yPos >= 0) {
				upArrow = false;
			}
		} else {
			upArrow = false;
		}
	}

	/**
	 * The first pass only counts lines to set currentTextHeight for the scroll methods; the second
	 * draws each line left-aligned at top + yPos + n * font height.
	 */
	public void drawFormatedText(Graphics g, String txt, int left, int top,
			int width, int height) {
		String str;
		int lineCount = 0, index = 0, strsCount = 0;

		Globals.currentTextWindowHeight = height;

		// The != test compares references; it ends the loop because getLine returns the "" literal
		// itself, or its untouched "" start value, and both are the same interned object.
		while ((str = getLine(txt, index, width)) != "") {
			index += str.length();
			strsCount += 1;
		}

		Globals.currentTextHeight = strsCount * Globals.getFont().getHeight();

		str = "";
		index = 0;

		while ((str = getLine(txt, index, width)) != "") {
			g.setClip(left, top, width, height);
			index += str.length();
			// Lines from getLine start with the space before their first word, so it is removed
			// before drawing.
			if (str.charAt(0) == ' ') {
				str = str.substring(1);
			}
			Globals.getFont().drawString(g, left, yPos + top + lineCount
					* Globals.getFont().getHeight(), top, str, -1);
			lineCount++;
		}
	}

	public int getTextLinesCount(String txt, int left, int top, int width,
			int height) {
		String str;
		int lineCount = 0, index = 0;

		while ((str = getLine(txt, index, width)) != "") {
			index += str.length();
			lineCount++;
		}
		return lineCount;
	}

	/**
	 * Each line starts at left + align * (width - lineWidth) / 2: width 100 and a 40-pixel line
	 * give left + 30 for align 1 and left + 60 for align 2.
	 */
	public void drawFormatedText(Graphics g, String txt, int align, int left,
			int top, int width, int height) {
		String str;
		int index = 0, strsCount = 0;

		Globals.currentTextWindowHeight = height;

		while ((str = getLine(txt, index, width)) != "") {
			index += str.length();
			strsCount += 1;
		}

		Globals.currentTextHeight = strsCount * Globals.getFont().getHeight();

		str = "";
		index = 0;
		drawY = yPos + top;
		while ((str = getLine(txt, index, width)) != "") {
			g.setClip(left, top, width, height);
			index += str.length();
			if (str.charAt(0) == ' ') {
				str = str.substring(1);
			}
			Globals
					.getFont()
					.drawString(g, left + align
							* (width - Globals.getFont().stringWidth(str)) / 2,
							drawY, top, str, -1);
			drawY += Globals.getFont().getHeight();
		}
	}

	/**
	 * A leading '|', '<' or '>' centres, left-aligns or right-aligns that line and every later
	 * unmarked one; lines before any marker are centred. No clip is set: a line is drawn only when
	 * drawY is below bord and its bottom above bord + height, so with bord 32, height 200 and
	 * 12-pixel lines, y 40 is drawn but 225 is not.
	 */
	public void drawFormatedTextWithAutoAlign(Graphics g, String txt, int left,
			int top, int width, int height, int bord) {
		String str;
		int index = 0, strsCount = 0;

		if (bord == 0) {
			bord = Globals.gHelpTitleY;
		}

		Globals.currentTextWindowHeight = height;

		while ((str = getLine(txt, index, width)) != "") {
			index += str.length();
			strsCount += 1;
		}

		Globals.currentTextHeight = strsCount * Globals.getFont().getHeight();

		str = "";
		index = 0;
		drawY = yPos + top;

		int align = 1;

		while ((str = getLine(txt, index, width)) != "") {
			if (drawY > top + height) {
				return;
			}
			index += str.length();
			if (str.charAt(0) == ' ') {
				str = str.substring(1);
			}
			// A line cut at a newline still ends with it, so the newline is dropped before
			// measuring.
			if (str.charAt(str.length() - 1) == '\n') {
				str = str.substring(0, str.length() - 1);
			}

			// A leading '|', '<' or '>' switches the line alignment
			if (str.charAt(0) == '|') {
				str = str.substring(1);
				if (align != 1) {
					align = 1;
				}
				if ((drawY > bord)
						&& (drawY + Globals.getFont().getHeight() < bord
								+ height)) {
					Globals.getFont().drawString(
							g,
							left
									+ align
									* (width - Globals.getFont()
											.stringWidth(str)) / 2, drawY,
							Globals.gHelpTitleY, str, -1);
				}
				drawY += Globals.getFont().getHeight();
				continue;
			}
			if (str.charAt(0) == '<') {
				str = str.substring(1);
				if (align != 0) {
					align = 0;
				}
				if ((drawY > bord)
						&& (drawY + Globals.getFont().getHeight() < bord
								+ height)) {
					Globals.getFont().drawString(
							g,
							left
									+ align
									* (width - Globals.getFont()
											.stringWidth(str)) / 2, drawY,
							Globals.gHelpTitleY, str, -1);
				}
				drawY += Globals.getFont().getHeight();
				continue;
			}
			if (str.charAt(0) == '>') {
				str = str.substring(1);
				if (align != 2) {
					align = 2;
				}
				if ((drawY > bord)
						&& (drawY + Globals.getFont().getHeight() < bord
								+ height)) {
					Globals.getFont().drawString(
							g,
							left
									+ align
									* (width - Globals.getFont()
											.stringWidth(str)) / 2, drawY,
							Globals.gHelpTitleY, str, -1);
				}
				drawY += Globals.getFont().getHeight();
				continue;
			}
			if ((drawY > bord)
					&& (drawY + Globals.getFont().getHeight() < bord + height)) {
				Globals.getFont().drawString(
						g,
						left
								+ align
								* (width - Globals.getFont().stringWidth(str))
								/ 2, drawY, Globals.gHelpTitleY, str, -1);
			}
			drawY += Globals.getFont().getHeight();
		}
	}

	/**
	 * Each line is clipped to the box, trimmed and measured with stringMonospaceWidth; markers
	 * work as in the proportional form, except that '>' lines end exactly at left + width. The
	 * visible band runs from gHelpTitleY to gHelpY + height, and hidden lines still move drawY.
	 */
	public void drawFormatedMonospaceTextWithAutoAlign(Graphics g, String txt,
			int left, int top, int width, int height) {
		String str;
		int index = 0, strsCount = 0;

		Globals.currentTextWindowHeight = height;

		while ((str = getLine(txt, index, width)) != "") {
			index += str.length();
			strsCount += 1;
		}

		Globals.currentTextHeight = strsCount * Globals.getFont().getHeight();
		str = "";
		index = 0;
		drawY = yPos + top;

		int align = 1;

		while ((str = getLine(txt, index, width)) != "") {
			g.setClip(left, top, width, height);

			index += str.length();
			if (str.charAt(str.length() - 1) == '\n') {
				str = str.substring(0, str.length() - 1);
			}
			if (str.charAt(0) == ' ') {
				str = str.substring(1);
			}
			if (str.trim() == "") {
				drawY += Globals.getFont().getHeight();
				continue;
			}

			if (str.charAt(0) == '|') {
				str = str.substring(1);
				if (align != 1) {
					align = 1;
				}
				if ((drawY > Globals.gHelpTitleY)
						&& (drawY + Globals.getFont().getHeight() < Globals.gHelpY
								+ height)) {
					Globals.getFont().drawMonoSpaceString(
							g,
							left
									+ align
									* (width - Globals.getFont()
											.stringMonospaceWidth(str)) / 2,
							drawY, str, -1);
				}
				drawY += Globals.getFont().getHeight();
				continue;
			}
			if (str.charAt(0) == '<') {
				str = str.trim();
				str = str.substring(1);
				if (align != 0) {
					align = 0;
				}
				if ((drawY > Globals.gHelpTitleY)
						&& (drawY + Globals.getFont().getHeight() < Globals.gHelpY
								+ height)) {
					Globals.getFont().drawMonoSpaceString(
							g,
							left
									+ align
									* (width - Globals.getFont()
											.stringMonospaceWidth(str)) / 2,
							drawY, str, -1);
				}
				drawY += Globals.getFont().getHeight();
				continue;
			}
			if (str.charAt(0) == '>') {
				str = str.trim();
				str = str.substring(1);
				if (align != 2) {
					align = 2;
				}
				if ((drawY > Globals.gHelpTitleY)
						&& (drawY + Globals.getFont().getHeight() < Globals.gHelpY
								+ height)) {
					Globals.getFont().drawMonoSpaceString(
							g,
							left + width
									- Globals.getFont().stringMonospaceWidth(
											str), drawY, str, -1);
				}
				drawY += Globals.getFont().getHeight();
				continue;
			}
			str = str.trim();
			if ((drawY > Globals.gHelpTitleY)
					&& (drawY + Globals.getFont().getHeight() < Globals.gHelpY
							+ height)) {
				Globals
						.getFont()
						.drawMonoSpaceString(
								g,
								left
										+ align
										* (width - Globals.getFont()
												.stringMonospaceWidth(str)) / 2,
								drawY, str, -1);
			}
			drawY += Globals.getFont().getHeight();
		}
	}

	/**
	 * A word keeps its leading space because the search for its end starts at begIndex + 1;
	 * getWord(" ab cd", 0) is " ab" and getWord(" ab cd", 3) is " cd". At the end of txt it
	 * returns "".
	 */
	public String getWord(String txt, int begIndex) {
		int endIndex = txt.indexOf(" ", begIndex + 1);
		if (endIndex == -1) {
			endIndex = txt.length();
		}
		if (begIndex == endIndex) {
			return "";
		} else if (endIndex < txt.length()) {
			return txt.substring(begIndex, endIndex);
		}
		return txt.substring(begIndex);
	}

	/**
	 * Adds space-led words while the width so far plus the next word stays within maxStringWidth:
	 * with 20-pixel words and a limit of 45, " ab cd ef" gives " ab cd", and the caller advances 6
	 * characters. A newline inside a word ends the line. If the first word alone is too wide the
	 * result is "", read as end of text.
	 */
	public String getLine(String txt, int begIndex, int maxStringWidth) {
		if (begIndex == txt.length()) {
			return "";
		}
		if (txt.charAt(begIndex) == '\n') {
			begIndex++;
		}
		// When begIndex is not on a space, the start jumps to the next space after it, so
		// characters before that space are not placed in the line.
		if ((begIndex < txt.length() - 1) && (txt.charAt(begIndex) != ' ')) {
			begIndex = txt.indexOf(" ", begIndex + 1);
		}
		String line = "";
		int strWidth = 0;
		while ((getWord(txt, begIndex) != "")
				&& (strWidth + Globals.getFont().stringWidth(
						getWord(txt, begIndex)) <= maxStringWidth)) {
			strWidth = Globals.getFont().stringWidth(line + getWord(txt, begIndex));
			line += getWord(txt, begIndex);
			begIndex += getWord(txt, begIndex).length();
			if (line.indexOf(10) != -1) {
				return line.substring(0, line.indexOf(10) + 1);
			}
		}
		return line;
	}
}
