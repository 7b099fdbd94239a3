/*
 * Abstract full-screen MIDP game canvas that runs a state machine held in state, with subState and
 * nextState recording where a menu or a one-frame switch should return. A game thread runs run(),
 * which loads resources when loadPending is set, lets the subclass advance the game in updateGame,
 * and repaints. paint then draws the screen for the current state, either directly or into an
 * off-screen buffer. handleKey turns soft keys and game actions into state changes and menu moves,
 * and the record stores "setting" and "Top5" persist the sound option and up to ten scores with
 * names. Subclasses supply play drawing, record drawing, menu selection and level logic through
 * the abstract methods.
 */
package robin;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The state codes below are compared against state, subState and nextState, and several share
 * cases in paint, drawMenu and handleKey, so a new state needs an entry in each switch that should
 * handle it.
 */
abstract class GameCanvas extends FullCanvas implements Runnable, ResourcePaths, UiText {
	public static final byte stateUnused11 = 11;
	public static final byte stateTransition10 = 10;
	// 开头画面
	public static final byte stateSplash = 5;
	public static final byte stateSplashFade = 55;
	public static final byte stateSplashEnd = 56;

	// 游戏结束
	public static final byte stateGameOver = 4;

	// 确认对话框
	public static final byte stateExitConfirm = 9;
    /**
     * Index k holds the numeral for k+1, so drawWin shows level 0 as the first level; the eleventh
     * entry repeats the first.
     */
    public static final String[] chineseNumerals = { "一", "二",
        "三", "四", "五", "六", "七", "八", "九", "十", "一" };
	// 常规菜单
	public static final byte stateMenu = 15;

	public static final byte stateMenuInfo = 16;

	// 主标题界面
	public static final byte stateCover = 8;

	public static final byte stateLoading = 0;

	public static final byte stateLoadingAlt = 12;
    public static final byte statePause = 2;

	public static final byte statePlaying = 1;

	// 设置界面
	public static final byte stateSettings = 14;

	// 排行榜
	public static final byte stateTop5 = 7;

	public static final byte stateNameEntry = 17;

	public static final byte stateNameSaved = 18;
	public static final byte stateLevelIntro = 6;

	// The maximum number of records saved.
	public static final byte maxRecords = 10;

	// 胜利
	public static final byte stateWin = 3;

	public static final int boardLimit = 400;
	/**
	 * Entry k equals 1 << k, for k from 0 to 17.
	 */
	public static final int[] bitMasks = { 1, 2, 4, 8, 16, 32, 64, 128, 256,
		512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072 };
	protected int frameDelay;
	/**
	 * Used as the divisor when centring and as an array index; with its value 2 it halves sizes
	 * and selects menuLabels[2].
	 */
	public static final int flagTwo = 2;
	public static final int defaultFontHeight = 20;
	/**
	 * Used as the byte length of the settings record and, times ten, as the fadeLevel at which
	 * drawSplash switches from levelImage to titleImage.
	 */
	public static final int flagThree = 2;
	/**
	 * Screen size in pixels; many drawing calls use the literals 176 and 208 directly, so changing
	 * these constants alone does not move every layout.
	 */
	public static final short SCREEN_HEIGHT = 208;
	public static final short SCREEN_WIDTH = 176;

	/**
	 * Volatile because stopThread writes it from another thread while run() re-reads it on each
	 * pass; setting it to null ends the loop after the current frame.
	 */
	protected volatile Thread gameThread = null;
	protected Image backBuffer;
	public Font font;
	public int fontHeight;
	public int glyphWidth;
	public int fontFace;
	public int fontStyle;
	public int fontSize;
	public int pressCount;
	public short tickCounter;
	public String[] currentMenu;
	public boolean stateChanged;
	/**
	 * Highlighted row in the current menu; handleKey wraps it modulo currentMenu.length, and it is
	 * reset to 0 whenever a menu is opened.
	 */
	public int cursorIndex;
	/**
	 * Together with nextState this makes run() paint nextState for a single frame and then restore
	 * state; nextState also records the state a menu was opened from.
	 */
	public boolean pendingSwitch;
	public short nextState;
	public long elapsedTime;
	public byte soundOption;
    public boolean loadPending;
    public boolean pendingFlag;
    public Graphics backGraphics;
    protected boolean exitConfirmYes;
    public boolean gameOver;
    public SoundPlayer soundPlayer;
    /**
     * Starts on the splash screen; run() later moves it to stateSplashFade and then to stateCover.
     */
    public short state = stateSplash;
    public short level;
    public Image menuBackground;
    public Image splashImage;
    public Image logoImage;
    public Image coverImage;
    public Image levelImage;
    public Image titleImage;
    public Image iconImage;
    public NameInputBox nameBox;
    /**
     * While true, run() skips loading, updating and painting but keeps looping and sleeping.
     */
    public boolean hiddenFlag;
    public Image cachedImage;
    /**
     * When false, waitForRepaint paints and waits once before the next update; start() and
     * showNotify() clear it.
     */
    public boolean renderDone;
    protected boolean bufferedFlag;
	public int heldKeys;
	public int handledKeys;
    public int frameOffset;
	/**
	 * Set to state each time loadResources completes in run().
	 */
	public short previousState = stateSplash;
    public short idleTicks;
    public short fadeStep;
    /**
     * Grown by fadeStep in advanceFade; drawSplash and the splash timing in run() both read it.
     */
    public short fadeLevel;
    public Image tileImage1;
    public Image tileImage2;
    public Image tileImage3;
    protected short coverCursor;

	protected static RobinMIDlet midlet;

	protected long fps;
	protected long fpsWindowStart;
	public long pauseStartTime;
	protected long frameCounter;
	protected long lastFrameStart;
	protected static Displayable currentDisplay;
	public long scoreBase;
	public boolean debugFlag;
	public long hideTime;
	public Random random;
	public boolean evenFrame;
	/**
	 * State the menu returns to on the right soft key; a value of stateCover means the main menu
	 * is showing instead of the in-game menu.
	 */
	public short subState;
	/**
	 * Sum in milliseconds of all intervals between hideNotify and the following showNotify.
	 */
	public long pausedDuration;
	/**
	 * True while a record store is being accessed or while updateGame runs.
	 */
	protected boolean storeBusy;
	/**
	 * -1 after a board load that inserts nothing, the index of the new entry after an insertion by
	 * insertScore, and -6 after any exception in the leaderboard code.
	 */
	private short recordStatus;
	public short introTicks;
	public long score;
    public boolean waitingRepaint;
    /**
     * Parallel to names: entry i of each array describes the same leaderboard place, ranked from
     * highest score down.
     */
    public long[] scores;
	/**
	 * names[i] holds the 8-character name for scores[i], padded with spaces.
	 */
	public char[][] names;

	/**
	 * Length of the single wait in waitForRepaint, in milliseconds.
	 */
	public static final long frameTimeMs = 20L;
	/**
	 * Font face 0, style 0 and size 8 are the MIDP system face, plain style and small size;
	 * glyphWidth is measured on a CJK glyph so layouts counted in characters fit Chinese text.
	 */
	public GameCanvas(boolean full) {
        nextState = stateSplash;
        score = 0;
        elapsedTime = (long) 0;
        coverCursor = 0;
        subState = 0;
        evenFrame = true;
        exitConfirmYes = true;
        loadPending = false;
        pendingFlag = false;
        pressCount = 0;
        fontFace = 0;
        fontStyle = 0;
        fontSize = 8;
        font = Font.getFont(fontFace, fontStyle, fontSize);
        fontHeight = font.getHeight();
        glyphWidth = font.charWidth('确');
        frameOffset = 0;
        handledKeys = 0;
        scores = new long[maxRecords];
        scoreBase = 0;
        // Eight chars per name match the eight 4-byte groups in a 48-byte Top5 record.
        names = new char[maxRecords][8];
        soundOption = 1;
        // Indexed by soundOption, so 0 means off and 1 means on.
        soundNames = new String[] { "关", "开" };
        renderDone = true;
		// Row 0 is the main menu, row 1 a single back item, row 2 the in-game menu and row 3 the
		// confirm and back labels of the settings soft keys; drawMenu picks row 0 or 2 by
		// subState.
		menuLabels = new String[][] { { "开始", "设置", "帮助", "关于", "排行榜",
			"退出游戏" },

		{ "返回" }, { "继续", "设置", "帮助", "关于", "排行榜", "回主菜单" }, { "确定", "返回" } };

        currentMenu = menuLabels[0];
        stateChanged = false;
        gameOver = false;
        debugFlag = false;
        pendingSwitch = false;
        midlet = null;
        frameDelay = 20;
        currentDisplay = null;
        fpsWindowStart = 0;
	}

    /**
     * Called by run() on the game thread whenever loadPending is set; an exception leaves
     * loadPending true, so loading is tried again on the next pass.
     */
    public abstract void loadResources() throws IOException;

    /**
     * The box is 90 wide from x 43, centred on x 88, and tall enough for two text rows; its top is
     * (208 - 2*fontHeight - 6)/2, for example 85 when fontHeight is 16.
     */
    public void drawExitDialog(Graphics g) {
		g.setColor(227, 238, 255);
		g.fillRect(43, (208 - fontHeight * 2 - 6) / 2, 90,
			fontHeight * 2 + 6);
		g.setColor(172, 187, 213);
		g.drawRect(43, (208 - fontHeight * 2 - 6) / 2, 90,
			fontHeight * 2 + 6);
		g.setFont(font);
		g.setColor(64, 64, 64);
		g.drawString("退出游戏吗？", 88, (208 - fontHeight * 2 - 6) / 2 + 2,
			Graphics.TOP | Graphics.HCENTER);
		g.drawString("确定", 43, (208 - fontHeight * 2 - 6) / 2 + 2,
			Graphics.TOP | Graphics.LEFT);
		g.drawString("取消", 133, (208 - fontHeight * 2 - 6) / 2 + 2,
			Graphics.TOP | Graphics.RIGHT);
		// Both choices are first drawn in grey, then the selected one is drawn again on top in the
		// highlight colour, which is how exitConfirmYes becomes visible.
		g.setColor(175, 80, 178);
		if (exitConfirmYes)
			g.drawString("确定", 43, (208 - fontHeight * 2 - 6) / 2 + 2,
				Graphics.TOP | Graphics.LEFT);
		else
			g.drawString("取消", 133, (208 - fontHeight * 2 - 6) / 2 + 2,
				Graphics.TOP | Graphics.RIGHT);

	}

    /**
     * fadeLevel picks the image: 20 or more shows titleImage, 1 to 19 shows levelImage, and 0 or
     * less leaves only the white fill from paint. Centring halves both sizes, so a 100-wide image
     * lands at x 88 - 50 = 38.
     */
    public void drawSplash(Graphics g) {
        if (fadeLevel >= flagThree * 10) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 176, 208);
            g.drawImage(titleImage, (176 / flagTwo) - (titleImage.getWidth() / flagTwo), (208 / flagTwo) - (titleImage.getHeight() / flagTwo),
				Graphics.TOP | Graphics.LEFT);
        } else if (fadeLevel > 0) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 176, 208);
            g.drawImage(levelImage, (176 / flagTwo) - (levelImage.getWidth() / flagTwo), (208 / flagTwo) - (levelImage.getHeight() / flagTwo),
				Graphics.TOP | Graphics.LEFT);
        }
	}

    /**
     * Drawn first for every in-play state in paint, before the pause, game over, win and level
     * intro overlays.
     */
    public abstract void drawPlaying(Graphics g);

    /**
     * Small box centred on x 88; the text top at (208 - fontHeight)/2 places one line in the
     * middle of the screen.
     */
    public void drawGameOver(Graphics g) {
		g.setColor(227, 238, 255);
		g.fillRect(55, 86, 66, 36);
		g.setColor(172, 187, 213);
		g.drawRect(54, 86, 67, 36);
		g.setFont(font);
		g.setColor(64, 64, 64);
		g.drawString("游戏结束", 88, (208 - fontHeight) / 2, Graphics.TOP
			| Graphics.HCENTER);
	}

    public void drawWin(Graphics g) {
		g.setColor(227, 238, 255);
		g.fillRect(43, (208 - fontHeight * 2 - 6) / 2, 90, fontHeight * 2 + 6);
		g.setColor(172, 187, 213);
		g.drawRect(43, (208 - fontHeight * 2 - 6) / 2, 90, fontHeight * 2 + 6);
		g.setFont(font);
		g.setColor(64, 64, 64);
		g.drawString("胜利", 88, (208 - fontHeight * 2 - 6) / 2 + 2,
			Graphics.TOP | Graphics.HCENTER);
        // level counts from 0, so level 9 is the last of ten and gets the completion message;
        // other levels show the numeral for level+1 through chineseNumerals.
        if (level == maxRecords - 1) {
			g.drawString("恭喜您通关", 88, (208 - fontHeight * 2 - 6) / 2
				+ fontHeight + 4, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString("第" + chineseNumerals[level % maxRecords] + "关结束", 88,
                    (208 - fontHeight * 2 - 6) / 2 + fontHeight + 4, Graphics.TOP | Graphics.HCENTER);
        }

    }

    public void drawPause(Graphics g) {
		g.setColor(227, 238, 255);
		g.fillRect(55, 86, 66, 36);
		g.setColor(172, 187, 213);
		g.drawRect(54, 86, 67, 36);
		g.setFont(font);
		g.setColor(64, 64, 64);
		g.drawString("暂停", 88, (208 - fontHeight) / 2, Graphics.TOP
			| Graphics.HCENTER);
	}

    public void drawLevelIntro(Graphics g) {
		g.setColor(227, 238, 255);
		g.fillRect(55, 86, 66, 36);
		g.setColor(172, 187, 213);
		g.drawRect(54, 86, 67, 36);
		g.setFont(font);
		g.setColor(64, 64, 64);
        // Shows level+1 in digits, so level 0 appears as 1.
        g.drawString("\u7b2c " + (level + 1) + " \u5173", 88, (208 - fontHeight) / 2, Graphics.TOP
			| Graphics.HCENTER);
	}

    /**
     * Draws the menu layer for the current state. In-play states and the cover get only the icon
     * in the bottom-left corner, stateMenu gets a background and a list panel with a highlighted
     * row, and stateSettings gets two soft-key buttons. Any exception, such as one from a null
     * image, silently skips the rest of the drawing.
     */
    public void drawMenu(Graphics g) {
		try {
            Font menuFont = Font.getFont(fontFace, fontStyle, fontSize);
            // Panel width fits four of the widest glyph, matching the longest label in the menus,
            // plus 8 pixels of margin.
            int panelWidth = menuFont.charWidth('返') * "回主菜单".length() + 8;
            int rowHeight = menuFont.getHeight() + 2;
            int rowX = 0;
            int rowY = 0;
            switch (state) {
				case statePlaying :
				case statePause :
				case stateWin :
				case stateGameOver :
				case stateLevelIntro :
				case stateCover :
				case stateTransition10 :
				case stateUnused11 :
					// Places the icon's bottom edge 1 pixel above the bottom of the screen.
					g.drawImage(iconImage, 1,
						208 - iconImage.getHeight() - 1,
						Graphics.TOP | Graphics.LEFT);
					break;
                case stateMenu :
                    try {
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        // When the menu was opened from the cover, the cover picture stays behind
                        // the list; otherwise the shared menu background is centred.
                        switch (subState) {
                            case stateCover :
                                if (coverImage != null) {
                                    g.drawImage(coverImage, (176 - coverImage.getWidth()) / flagTwo,
                                                (208 - coverImage.getHeight()) / flagTwo,
                                                Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                            default :
                                g.drawImage(menuBackground, (176 - menuBackground.getWidth()) / flagTwo,
											(208 - menuBackground.getHeight()) / flagTwo, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    } catch (Exception ex) {

                    }
                    // Shows the main menu when reached from the cover, and otherwise the in-game
                    // menu from menuLabels[2].
                    if (state == stateMenu && subState == stateCover) {
                        currentMenu = menuLabels[0];
                    } else if (state == stateMenuInfo || state == stateTop5) {
                        if (state == stateMenuInfo) {
                            drawRecords(g);
                        }
                        return;
                    } else {
                        currentMenu = menuLabels[flagTwo];
                    }

                    // Anchors the panel to the bottom of the screen: with rowHeight 15 and six
                    // items, rowY = 208 - 90 - 8 = 110.
                    rowY = 208 - currentMenu.length * rowHeight - 8;
					rowX = 5;
					g.setColor(172, 187, 213);
					g.drawRect(rowX - 1, rowY - 2, panelWidth
						+ 1, currentMenu.length * rowHeight
						+ 3);
					g.setColor(227, 238, 255);
					g
						.fillRect(rowX, rowY - 1, panelWidth,
							currentMenu.length * rowHeight + flagTwo);
					g.setColor(172, 187, 213);
					// The highlight bar covers one row at cursorIndex, inset 1 pixel on each side.
					g.fillRect(rowX + 1, rowY + cursorIndex * rowHeight,
						panelWidth - flagTwo, rowHeight);
					g.setColor(64, 64, 64);
					g.setFont(menuFont);
					for (int i = 0;
					i < currentMenu.length; i++) {
						g.drawString(currentMenu[i],
							rowX + (panelWidth + flagTwo) / flagTwo,
							rowY + i * rowHeight, Graphics.TOP
							| Graphics.HCENTER);
					}
					break;
				case stateSettings :
					currentMenu = menuLabels[3];
					g.setFont(menuFont);
					// left button
					int buttonWidth = menuFont.charWidth('返') * "返回".length() + 3;
					rowY = 208 - rowHeight - 2;
					rowX = 1;
					g.setColor(172, 187, 213);
					g.drawRect(rowX - 1, rowY - 2, buttonWidth
							+ 1, rowHeight + 3);
					g.setColor(227, 238, 255);
					g
						.fillRect(rowX, rowY - 1, buttonWidth,
							rowHeight + flagTwo);
					g.setColor(64, 64, 64);
					g
						.drawString(currentMenu[0],
							rowX + (buttonWidth + flagTwo) / flagTwo, rowY,
							Graphics.TOP | Graphics.HCENTER);
					// right button
					rowX = 176 - buttonWidth - 1;
					g.setColor(172, 187, 213);
					g.drawRect(rowX - 1, rowY - 2, buttonWidth
							+ 1, rowHeight + 3);
					g.setColor(227, 238, 255);
					g
						.fillRect(rowX, rowY - 1, buttonWidth,
							rowHeight + flagTwo);
					g.setColor(64, 64, 64);
					g.drawString(currentMenu[1],
						rowX + (buttonWidth + flagTwo) / flagTwo, rowY,
						Graphics.TOP | Graphics.HCENTER);
					break;
				default :
					break;

			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Centres coverImage, and draws nothing while it is null.
	 */
	public void drawCover(Graphics g) {
        if (coverImage != null) {
            g.drawImage(coverImage, (176 - coverImage.getWidth()) / 2, (208 - coverImage.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Centred panel sized for the sound line plus 10 pixels and for two text rows;
	 * soundNames[soundOption] picks the label, so soundOption must stay 0 or 1.
	 */
	public void drawSettings(Graphics g) {
		try {
            int panelX = 0;
            int panelY = 0;
			int panelWidth, panelHeight;
			Font titleFont = font;
			Font bodyFont = font;
            panelWidth = titleFont.charWidth('返') * "声音:  关".length() + 10;
            panelHeight = titleFont.getHeight() + bodyFont.getHeight() + 10;
			panelY = (208 - panelHeight) / 2;
			panelX = (176 - panelWidth) / 2;
			g.setColor(172, 187, 213);
			g.drawRect(panelX - 1, panelY - 2, panelWidth
					+ 1, panelHeight + 3);
			g.setColor(227, 238, 255);
			g.fillRect(panelX, panelY - 1, panelWidth, panelHeight
					+ flagTwo);
			g.setColor(64, 64, 64);
			g.setFont(titleFont);
			g.drawString("游戏设置", panelX + (panelWidth + flagTwo) / flagTwo, panelY
					+ 2, Graphics.TOP | Graphics.HCENTER);
			g.setColor(64, 64, 64);
			g.setFont(bodyFont);
			g.drawString("声音:  " + soundNames[soundOption], panelX + (panelWidth
					+ flagTwo) / flagTwo, panelY + 6 + titleFont.getHeight(),
					Graphics.TOP | Graphics.HCENTER);

		} catch (Exception ex) {

		}
	}

    /**
     * Used by paint for both stateTop5 and stateMenuInfo.
     */
    public abstract void drawRecords(Graphics g);

    /**
     * Returns true when the key changed the state or the menu, and false when it was not used.
     * Soft keys -6 and -7 have no game action, so they are mapped here: -6 becomes FIRE only in
     * the menu, and a soft key that is not mapped gets -1, leaving the cases below to test the raw
     * key code.
     */
    public boolean handleKey(int key) {
		int keyAction = 0;

		try {
			if (key == -7) {
				if (state == stateSettings
					&& state == stateTop5 && state != stateMenu)
					keyAction = Canvas.FIRE;
				else
					keyAction = -1;
			} else if (key == -6) {
				if (state == stateMenu)
					keyAction = Canvas.FIRE;
				else
					keyAction = -1;
			} else
				keyAction = this.getGameAction(key);

		} catch (Exception ex) {
		}

		switch (state) {
			case statePlaying :
                // Falls through on purpose: the play state records hideTime and then handles the
                // soft key like the other in-play states.
                hideTime = System.currentTimeMillis();
			case statePause :
			case stateWin :
			case stateLevelIntro :
			case stateCover :
			case stateTransition10 :
			case stateUnused11 :
				// The left soft key opens the menu over the current screen; nextState and subState
				// remember where to return, and the cursor starts on the first row.
				if (key == -6) {
					nextState = state;
					subState = state;
					state = stateMenu;
					cursorIndex = 0;
					stateChanged = true;
					return true;
				}
				// The right soft key is passed on to the subclass through openMenu.
				if (key == -7)
					openMenu();
				break;
			case stateTop5 :
				try {
					if (key == -6 || keyAction == Canvas.FIRE) {
						System.out.println("in GS_TOP5");
						stateChanged = true;

						// Leaving the leaderboard always lands on the main menu, so
						// prepareCoverScreen runs first unless subState already targets it. If the
						// cover image then fails to load, the method leaves state at stateTop5 and
						// returns false.
						if (subState != stateCover) {
							prepareCoverScreen();
							subState = stateCover;
							cursorIndex = 0;
							stateChanged = false;
						}

						cachedImage = null;
						coverImage = Image.createImage("/176208/simp/cover.png");
						state = stateMenu;
						return true;
					}
				} catch (IOException ex) {
				}
				break;
			case stateMenu :

                if (keyAction == Canvas.UP) {
                    // Adding the length before subtracting keeps the value non-negative: with 6
                    // items, row 0 moves to (0 + 6 - 1) % 6 = 5.
                    cursorIndex = (cursorIndex + currentMenu.length - 1) % currentMenu.length;
                } else if (keyAction == Canvas.FIRE) {
                    System.out.println("will call keyfunctionLM()++++++++++++++");
                    handleSelect();
                } else if (keyAction == Canvas.DOWN) {
                    cursorIndex = (cursorIndex + 1) % currentMenu.length;
                } else if (key == -6) {
				    handleSelect();
                } else if (key == -7) {
					// The right soft key closes the menu and returns to the state it was opened
					// from.
					state = subState;
				}
				return true;
			case stateMenuInfo :
                if (key == -6 || keyAction == Canvas.FIRE) {
                    state = stateMenu;
                    return true;
                }
				return false;
			case stateSettings :

                // Confirming writes the current soundOption to the record store and returns to the
                // menu.
                if (key == -6 || keyAction == Canvas.FIRE) {
                    stateChanged = true;
                    if (state == stateSettings) {
                        saveSoundSetting(true);
                        cursorIndex = 0;
                        stateChanged = true;
						state = stateMenu;
						return true;
					}
					if (subState != stateCover) {
						prepareCoverScreen();
						subState = stateCover;
						cursorIndex = 0;
						stateChanged = false;
					}

                    cachedImage = null;
                    try {
                        coverImage = Image.createImage("/176208/simp/cover.png");
                    } catch (IOException ex) {
                    }
					state = stateMenu;
					return true;

                } else if (key == -7 && state == stateSettings) {
                    // saveSoundSetting(false) reads the stored byte back, so a change made with
                    // LEFT or RIGHT but not confirmed is discarded.
                    saveSoundSetting(false);
                    state = stateMenu;
					return true;
				} else if (state == stateSettings) {
					switch (keyAction) {
						case Canvas.RIGHT :
						case Canvas.LEFT :
							// Toggles between 0 and 1: 1 becomes (1 + 2 - 1) % 2 = 0, and 0
							// becomes 1.
							soundOption = (byte) ((soundOption + flagTwo - 1) % 2);
							break;
						case Canvas.UP :
						case Canvas.DOWN :
							break;
					}
					return true;
				}
				return false;

		}

		return false;
	}

    /**
     * Reads soundOption from the first record of the "setting" store, or writes a default of 1
     * when the store is empty. The record count is taken as getNextRecordID() - 1, which holds
     * because these methods only delete the whole store and then add a single record.
     */
    public void loadSoundSetting() {
        RecordStore recordStore = null;
        storeBusy = true;
        String storeName = "setting";
        try {
            byte[] data;

            recordStore = RecordStore.openRecordStore(storeName, true);
            int numRecords = recordStore.getNextRecordID() - 1;

            if (numRecords == 0) {
                recordStore.closeRecordStore();
                // Deleting and reopening the store restarts record IDs, so the new record gets ID
                // 1, which the read path expects.
                RecordStore.deleteRecordStore(storeName);
                recordStore = RecordStore.openRecordStore(storeName, true);
                data = new byte[flagThree];
                if (numRecords == 0)
                    soundOption = 1;
                data[0] = soundOption;

                // Byte 0 holds the option and the second byte stays 0.
                recordStore.addRecord(data, 0, flagThree);

                recordStore.closeRecordStore();
            } else {

                data = new byte[flagThree];

                recordStore.getRecord(1, data, 0);

                soundOption = data[0];

                recordStore.closeRecordStore();
            }

        } catch (RecordStoreException ex) {
            storeBusy = false;
        }
        storeBusy = false;

    }

	/**
	 * Returns a value from s to d inclusive when d >= s. The remainder of nextInt by d-s+1 lies
	 * between -(d-s) and d-s, so its absolute value runs from 0 to d-s; with s = 2 and d = 5 that
	 * gives 0 to 3, plus 2, so 2 to 5.
	 */
	public static final int randomRange(GameCanvas ml, int s, int d) {
		if (s < 0 && d > 0)
			return Math.abs(ml.random.nextInt() % (d - s + 1)) + s;
		else
		return Math.abs(ml.random.nextInt() % (d - s + 1)) + s;
	}

    /**
     * Makes the next pass of run() paint nextState for one frame.
     */
    public void requestSwitch() {
        pendingSwitch = true;

	}

    /**
     * Called by exitGame before the game thread is stopped.
     */
    public abstract void resetLevel();

    /**
     * Called from hideNotify when the canvas is hidden during play.
     */
    public abstract void pauseGame();

    /**
     * Called when the right soft key is pressed in an in-play state.
     */
    public abstract void openMenu();

    /**
     * When toSave is true or the store is empty, replaces the store with one 2-byte record holding
     * soundOption, which is reset to 1 if the store was empty. Otherwise it loads the stored value
     * into soundOption. handleKey passes true to keep a change and false to revert one.
     */
    public void saveSoundSetting(boolean toSave) {
        RecordStore recordStore = null;
        String storeName = "setting";
        storeBusy = true;
        try {
            byte[] data;

            recordStore = RecordStore.openRecordStore(storeName, true);

            int numRecords = recordStore.getNextRecordID() - 1;

            if (toSave || numRecords == 0) {

                recordStore.closeRecordStore();
                recordStore = null;
                RecordStore.deleteRecordStore(storeName);

                recordStore = RecordStore.openRecordStore(storeName, true);
                if (numRecords == 0)
                    soundOption = 1;
                data = new byte[flagThree];
                data[0] = soundOption;

                recordStore.addRecord(data, 0, flagThree);

                recordStore.closeRecordStore();
            } else {
                data = new byte[flagThree];

                recordStore.getRecord(1, data, 0);

                soundOption = data[0];
                recordStore.closeRecordStore();
            }

        } catch (RecordStoreException ex) {
            storeBusy = false;
        }
        storeBusy = false;

    }

	public static final byte optOff = 0;

	public String[] soundNames;
    public String[][] menuLabels;
	public static final byte menuTop = 5;
	public static final int topCount = 5;
	public static final int scoreLimit = 10000;

    /**
     * Loads up to maxRecords entries from "Top5" into scores and names, then returns true if
     * newScore beats any of the first topCount scores. An empty board, detected by scores[0] being
     * 0, is filled with zero scores under one fixed default name, so any positive score qualifies.
     * Errors set recordStatus to -6 and return false.
     */
    public boolean qualifiesForTop5(long newScore) {
        RecordStore store = null;
        short i, j, k;
        String filename;
        scoreBase = (long) 0;
		filename = "Top5";
		try {
            store = RecordStore.openRecordStore(filename, true);
            byte[] data = new byte[48];

            int sc = store.getNextRecordID() - 1; // get total num of records
            // in scoreboard

            for (i = 0; i < maxRecords; i++) {
                scores[i] = (long) 0;
            }

            recordStatus = (short) -1;

            for (i = 0; i < sc && i < maxRecords; i++) {

                store.getRecord(i + 1, data, 0);

                // Bytes 0 to 15 each carry one 4-bit digit of the score, lowest first: a score of
                // 300 (0x12C) is stored as 12, 2, 1 followed by zeros.
                for (j = 0; j < 16; j++) {
                    scores[i] |= (((long) data[j]) << (j * 4));
                }

                // Bytes 16 to 47 hold eight chars of four bytes each, one nibble per byte and
                // lowest first; OR-ing the shifted nibbles into the cleared char rebuilds its
                // 16-bit value.
                for (j = 0; j < 32; j += 4) {
                    names[i][j / 4] = '\0';
                    names[i][j / 4] |= (char) data[16 + j];
                    names[i][j / 4] |= (char) (data[16 + j + 1] << 4);
                    names[i][j / 4] |= (char) (data[16 + j + 2] << 8);
                    names[i][j / 4] |= (char) (data[16 + j + 3] << 12);
                }

            }

            store.closeRecordStore();

            if (scores[0] == 0) {

				scores[0] = 0;
				scores[1] = 0;
				scores[flagTwo] = 0;
				scores[3] = 0;
				scores[4] = 0;
                for (i = 0; i < maxRecords; i++) {
                    scores[i] = 0;
                    names[i][0] = '\u674e';
                    names[i][1] = '\u900d';
                    names[i][flagTwo] = '\u9065';
					for (k = 3; k < 8; k++)
						names[i][k] = ' ';
				}

            }

            // Only the first five places count for qualifying, although ten are stored.
            for (i = 0; i < topCount; i++) {

                if (scores[i] < newScore) {
                    return true;
                }
            }

        } catch (Exception ex) {
            recordStatus = -6;

            System.out.println(ex.toString() + "int sdfds()");
        }
        return false;

    }

    /**
     * When renderDone is false, forces a synchronous paint, then waits frameTimeMs on this canvas
     * before marking rendering done; the loop repeats only if another thread sets waitingRepaint
     * again during the wait.
     */
    public void waitForRepaint() {
        if (renderDone) {
            return;
        }

        try {
            System.out.print("wait");

            repaint();
            serviceRepaints();
			waitingRepaint = true;
			while (waitingRepaint) {
				waitingRepaint = false;
				System.out.print("..");
				System.out.flush();
				synchronized (this) {
                    wait(frameTimeMs);
                }
			}
            renderDone = true;

		} catch (InterruptedException e) {
		}
	}

    /**
     * Draws the free heap size and the last fps value, each only when its flag is set.
     */
    public void drawDebugInfo(Graphics g, boolean y1, boolean y) {
		g.setFont(Font.getFont(fontFace, fontStyle, fontSize));
		if (y1) {
			g.drawString("FREEM: "
				+ String.valueOf(Runtime.getRuntime().freeMemory()), 25,
				80, Graphics.TOP | Graphics.LEFT);
		}

		if (y) {
			g.drawString("FPS : " + String.valueOf(fps), 100, 0, Graphics.TOP
				| Graphics.LEFT);
		}

	}

    /**
     * Sound is released and the level reset before the game thread is told to stop and the MIDlet
     * is destroyed.
     */
    public void exitGame() {
		soundPlayer.release();
		resetLevel();
		stopThread();
		midlet.notifyDestroyed();
	}

    /**
     * Reloads the board as qualifiesForTop5 does, then puts newscore at the first of the top five
     * places it beats and shifts later entries down one, so the tenth drops off. All ten records
     * are then rewritten. After an insertion, recordStatus holds the new place and state becomes
     * stateTop5; if no place is beaten, the stored board is unchanged.
     */
    public void insertScore(long newscore, String name) {
		RecordStore store = null;
		int i, j;
		int kk;

		int z;
		long temp;

        String filename;
        scoreBase = 0;
		try {
			filename = "Top5";
			store = RecordStore.openRecordStore(filename, true);
			// each record: 16 nibbles of score, then 8 chars of 4 nibbles each
			byte[] recordBlock = new byte[48];

			int sc = store.getNextRecordID() - 1;
			for (i = 0; i < 10; i++) {
				scores[i] = 0;
			}
			recordStatus = -1;

			for (i = 0; i < sc && i < 10; i++) {

				store.getRecord(i + 1, recordBlock, 0);

				for (j = 0; j < 16; j++) {
					scores[i] = (scores[i] | (((long) recordBlock[j]) << (j * 4)));
				}
				for (j = 0; j < 32; j = j + 4) {
					names[i][j / 4] = '\0';
					names[i][j / 4] = (char) (recordBlock[16 + j]);
					names[i][j / 4] = (char) (names[i][j / 4] | ((char) (recordBlock[16 + j + 1] << 4)));
					names[i][j / 4] = (char) (names[i][j / 4] | ((char) (recordBlock[16 + j + 2] << 8)));
					names[i][j / 4] = (char) (names[i][j / 4] | ((char) (recordBlock[16 + j + 3] << 12)));
				}

			}
			if (scores[0] <= 0) {
				scores[0] = 0;
				scores[1] = 0;
				scores[2] = 0;
				scores[3] = 0;
				scores[4] = 0;
				for (i = 0; i < 10; i++) {
					scores[i] = 0;
					names[i][0] = '\u674e';
					names[i][1] = '\u900d';
					names[i][2] = '\u9065';
					for (kk = 3; kk < 8; kk++) {
						names[i][kk] = ' ';

					}
				}

			}

			for (i = 0; i < topCount; i++) {

				if (scores[i] < newscore) {
					store.closeRecordStore();
					store = null;
					// The store is deleted and recreated so the ten new records get IDs 1 to 10 in
					// rank order, matching the getRecord(i + 1) reads.
					RecordStore.deleteRecordStore(filename);
					store = RecordStore.openRecordStore(filename, true);

					// make i place for new score and shuffle its lower scores
					// and names
					for (z = 9; z > i; z--) {
						// Walking from 9 down keeps each entry intact until it is copied:
						// inserting at place 2 copies 8 to 9, 7 to 8 and so on down to 2 to 3, and
						// place 2 is then overwritten.
						scores[z] = scores[z - 1];
						for (kk = 0; kk < 8; kk++) {
							names[z][kk] = names[z - 1][kk];
						}
					}

					scores[i] = newscore;

					// Names longer than 8 chars are cut off, and shorter ones are padded with
					// spaces.
					for (kk = 0; kk < 8; kk++) {
						if (kk < name.length()) {
							names[i][kk] = name.charAt(kk);
						} else {
							names[i][kk] = ' ';

						}
					}

					sc++;
					recordStatus = (short) i;
					// Reusing i leaves it at 10 after this loop, so the insert path and the
					// no-insert path (where i ends at 5) both reach the close below.
					for (i = 0; i < 10; i++) {

						temp = scores[i];
						for (kk = 0; kk < 16; kk++) {
							// This is the inverse of the decoding: each byte takes one nibble, so
							// 300 becomes 12, 2, 1 and then zeros.
							recordBlock[kk] = (byte) ((temp >> (kk * 4)) & 0xf);
						}
						for (kk = 0; kk < 32; kk += 4) {
							recordBlock[16 + kk] = (byte) ((names[i][kk / 4]) & 0xf);
							recordBlock[16 + kk + 1] = (byte) ((names[i][kk / 4] >> 4) & 0xf);
							recordBlock[16 + kk + 2] = (byte) ((names[i][kk / 4] >> 8) & 0xf);
							recordBlock[16 + kk + 3] = (byte) ((names[i][kk / 4] >> 12) & 0xf);

						}

						store.addRecord(recordBlock, 0, 48);
					}
					state = stateTop5;

					break;
				}
			}

			if (i >= topCount) {

				store.closeRecordStore();
			}
			return;

		} catch (Exception ex) {
			System.out.println(ex.toString() + "int gototop5()");
			recordStatus = -6;
		}
	}

    /**
     * hideTime marks the start of the hidden interval that showNotify adds to pausedDuration, and
     * an active game is paused.
     */
    public void hideNotify() {
		hiddenFlag = true;
		hideTime = System.currentTimeMillis();
		if (state == statePlaying)
			pauseGame();
	}

    /**
     * Binds the MIDlet and the displayable to show, which is this canvas when none is given,
     * builds the back buffer and clears renderDone so the first frame is painted before any
     * update.
     */
    public void start(RobinMIDlet midlet1, int length,
                      Displayable currentDisplay1) {
		midlet = midlet1;
		frameDelay = 20;
		if (currentDisplay1 == null) {
			currentDisplay = this;
		} else {
			currentDisplay = currentDisplay1;
		}

		try {

			createBackBuffer();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		renderDone = false;
	}

    /**
     * Only needed when the device does not double-buffer; otherwise paint draws straight to the
     * screen. Errors are swallowed and leave backBuffer as it was.
     */
    public void createBackBuffer() throws Exception {
		try {
			if (!isDoubleBuffered()) {
				backBuffer = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
				backGraphics = backBuffer.getGraphics();
			}
		} catch (Exception ex) {

		}
	}

    public abstract void handleSelect();

	/**
	 * Returns 1, 0 or -1 according to the sign of number.
	 */
	public short sign(int number) {
		if (number > 0) {
			return (short) 1;
		}
		if (number == 0) {
			return (short) 0;
		}
		return (short) -1;

	}

    /**
     * Clears the screen to white and draws the layers for the current state. When the device lacks
     * double buffering, everything is drawn into backGraphics and backBuffer is copied to the
     * screen at the end. Exceptions are printed and the frame is left as drawn so far.
     */
    public void paint(Graphics g) {
		try {
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            evenFrame = !evenFrame;
			Graphics preG = g; // variable preserve graphics
			if (!(isDoubleBuffered())) {
				g = backGraphics;
			}

			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, SCREEN_WIDTH,
				SCREEN_HEIGHT);

			// The default case shares the in-play path, so an unlisted state draws the play field
			// and the menu icon.
			switch (state) {
				case stateLoading :
				case stateLoadingAlt :
                    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					g.setColor(0xC7C19B);
                    g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					g.setColor(0x000000);

					g.drawString("游戏加载中...", 88,
						(208 - fontHeight) / 2, Graphics.TOP
								| Graphics.HCENTER);
					break;
				case stateGameOver :
				case stateNameEntry :
				case stateUnused11 :
				case statePause :
				case stateTransition10 :
				case statePlaying :
				case stateNameSaved :
				case stateWin :
				case stateLevelIntro :
				default :
					drawPlaying(g);
                    switch (state) {
                        case statePause :
                            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                            drawPause(g);
                            break;
                        case stateGameOver :
                            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                            drawGameOver(g);
                            break;
                        case stateWin :
                            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                            drawWin(g);
                            // introTicks counts painted frames on the win and leaderboard screens,
                            // capped at 200.
                            if (introTicks < 200) {
                                introTicks++;
                            }
                            break;
                        case stateLevelIntro :
                            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                            drawLevelIntro(g);
                            break;
                    }
                    // For these states drawMenu adds only the bottom-left icon.
                    drawMenu(g);
					break;
				case stateCover :
					drawCover(g);
					drawMenu(g);
					break;
				case stateExitConfirm :
					drawExitDialog(g);
					break;
                case stateTop5 :
                    if (introTicks < 200) {
                        introTicks++;
                    }
                    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					drawRecords(g);
					break;
                case stateMenuInfo :
                    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					drawRecords(g);
					break;

				case stateMenu :
					drawMenu(g);

					break;
				case stateSettings :
					drawSettings(g);
					drawMenu(g);

					break;
				// All three splash states share drawSplash; which image shows depends on
				// fadeLevel, not on the state.
				case stateSplashEnd :
				case stateSplashFade :
				case stateSplash :
					drawSplash(g);

					break;
			}

			if (!isDoubleBuffered()) {
				preG.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				preG.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    public abstract void prepareCoverScreen();

    /**
     * Each pass loads pending resources, may paint one frame of nextState, makes sure a first
     * render happened, updates and repaints, and then sleeps according to state. The loop ends
     * once gameThread no longer refers to this thread.
     */
    public void run() {
        Thread current = Thread.currentThread();

        storeBusy = false;
        while (current == gameThread) {
            try {

                long start = System.currentTimeMillis();
                if (!hiddenFlag) {
                    if (loadPending) {
                        try {
                            loadResources();
                            previousState = state;
                            loadPending = false;
                        } catch (Exception ex) {
                        }
                    }

                    // A nextState equal to stateSplash suppresses the switch, so nothing happens
                    // while nextState holds its initial value.
                    if (pendingSwitch && nextState != stateSplash) {
                        // draw one frame of the pending state, then restore the current one
                        pendingSwitch = false;
						short tmpState = state;
						state = nextState;
                        repaint(0, 0, SCREEN_WIDTH,
							SCREEN_HEIGHT);
						serviceRepaints();
						state = tmpState;

					}

					waitForRepaint();

					storeBusy = true;
					updateGame();
					storeBusy = false;
                    repaint(0, 0, SCREEN_WIDTH,
                        SCREEN_HEIGHT);
					serviceRepaints();
				}

				long running = System.currentTimeMillis() - start;

				// FPS counter
				if (start - fpsWindowStart > 1000) {
					// After each window longer than one second, the count in frameCounter becomes
					// fps and a new window starts.
					fps = frameCounter;
					frameCounter = 0;
					fpsWindowStart = start;
				}

                // Regulate the frame rate
                if (state == stateSplash || state == stateSplashFade
						|| state == stateSplashEnd) {
					// Once fadeLevel is positive, each pass waits 1.2 s and then steps stateSplash
					// or stateSplashEnd to stateSplashFade, and stateSplashFade to stateCover with
					// idleTicks 5; each step sets loadPending so resources load on the next pass.
					synchronized (this) {
						if (fadeLevel > 0) {

							wait(20 * 60);
							loadPending = true;
                            if (state == stateSplashFade) {
								idleTicks = 5;
                                state = stateCover;
							} else {
                                state = stateSplashFade;
							}
						}
					}
                } else if (stateGameOver == state) {
					// On game over each pass sleeps 2 s.
					synchronized (this) {
						wait(2000);
					}
                } else if (running < 30) {
					// A fast frame sleeps a fixed 30 ms rather than the remainder, so a 10 ms
					// frame takes about 40 ms.
					synchronized (this) {
						wait(30);
					}
				} else {
					Thread.yield();
				}

			} catch (InterruptedException ex) {
			}
		}

	}

    /**
     * Acts only after hideNotify: it adds the hidden time to pausedDuration and clears renderDone
     * so the next pass repaints before updating.
     */
    public void showNotify() {

        if (!hiddenFlag) {
            return;
        }
		hiddenFlag = false;

		pausedDuration += (System.currentTimeMillis() - hideTime);
		renderDone = false;

	}

    /**
     * Starts a new game thread; because run() loops only while gameThread is its own thread, an
     * earlier thread exits. It then clears hiddenFlag, builds the back buffer and requests
     * resource loading.
     */
    public synchronized void startThread() {
        gameThread = new Thread(this);
		gameThread.start();

		hiddenFlag = false;

		try {
			createBackBuffer();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		loadPending = true;
	}

    /**
     * Adds fadeStep to fadeLevel and paints synchronously so the splash shows the new level at
     * once.
     */
    public void advanceFade() {
        fadeLevel += fadeStep;

        repaint();
        serviceRepaints();

	}

    /**
     * run() checks this field on every pass, so the thread finishes its current frame and then
     * exits.
     */
    public synchronized void stopThread() {
        gameThread = null;
	}

    /**
     * Called by run() after the repaint wait and before the frame's repaint, with storeBusy set to
     * true.
     */
    public abstract void updateGame();
}
