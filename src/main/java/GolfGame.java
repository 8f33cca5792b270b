/*
 * Runs a golf game as a state machine whose integer mode selects both key handling and painting: 0
 * main menu, 1 options, 5 player choice, 7 course choice, 2 aiming, 6 putting, 4 ball in flight, 3
 * scorecard, 8 pause, 9 name entry, 10 high scores and 19 map view. Key presses change the mode
 * and the shot settings. The run loop repaints every 40 ms, and paint also moves play on: it
 * swings the power meter and, once the canvas reports the ball at rest, calls ballStopped. A round
 * goes startRound, startHole, shoot, ballStopped, holeDone, the scorecard, the next hole and
 * finally endRound. Ball, target and putting state are read from the canvas.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import com.nokia.mid.ui.FullCanvas;

public final class GolfGame implements Runnable {
	/**
	 * Sizes scores, playerDone and highScoreLines, and is the modulus that course selection wraps
	 * by.
	 */
	public static final int COURSES = 2;
	public static final int LOFT = 45;
	// The text of each landing, by pendingAction: 1 bunker, 3 water, 4 rough, 5 green
	public static final int[] LANDINGS = { 0, 29, 0, 28, 30, 31 };

	public GameCanvas canvas;
	public Random random = new Random();
	/**
	 * One digit per hole, 18 per course; par() reads the digit at the hole index and subtracts
	 * '0', so hole 0 of course 0 is par 4.
	 */
	public String[] parStrings = { "434543454434543454", "443544354443544354" };
	public int screenWidth;
	public int screenHeight;
	public int mode;
	public int menuIndex;
	/**
	 * Text indexes of the current menu's entries; the same index is passed to chooseItem when the
	 * entry is picked.
	 */
	public int[] menuItems;
	public String[] highScoreLines;
	/**
	 * The mode left when the pause menu opened; the resume item restores it without calling
	 * setMode, so aim and club stay as they were.
	 */
	public int pausedMode;
	public boolean charging = false;
	/**
	 * Added to powerMeter on each painted frame while charging; its sign flips at 0 and 100.
	 */
	public int powerStep;
	public Player audioPlayer = null;

	public int course = 0;
	public int hole = 0;
	public int player = 0;
	public int strokes;
	public int aimAngle;
	/**
	 * Kept between 60 and 150 by the up and down keys and by the automatic club choice in setMode.
	 */
	public int aimDistance = 60;
	public int powerMeter;
	public int savedX;
	public int savedY;
	/**
	 * Index into LANDINGS; shoot clears it to 0 and ballStopped sets 5 when the ball reaches the
	 * green.
	 */
	public int pendingAction;
	public int scrollX;
	public int scrollY;
	public boolean loadFailed;
	/**
	 * Strokes per hole for the current round; a 0 is shown as "-" on the scorecard.
	 */
	public int[] playerScores = new int[18];
	public int[] rivalScores = new int[18];
	public int totalStrokes;
	/**
	 * Row 0 holds the player's and row 1 the rival's total from the last round on each course; the
	 * course screen shows them once the player's total is above 0.
	 */
	public int[][] scores = new int[2][COURSES];
	public boolean[] playerDone = new boolean[COURSES];
	/**
	 * Courses with an index below this count can be started; winning a round raises it.
	 */
	public int unlockedCount = 1;
	public boolean nameEntryActive = false;
	public char[] playerName = { 'A', 'A', 'A' };

	public GolfGame(GameCanvas canvas, boolean hasSave) {
		this.canvas = canvas;
		// With no saved status, the main menu leaves out the continue entry.
		this.loadFailed = !GameCanvas.hasGameStatus();
		canvas.loadSinTable();
		this.setMode(0);
	}

	/**
	 * Never ends; each pass repaints, and because paint advances the meter and checks the ball,
	 * the 40 ms sleep sets the game speed at about 25 frames per second.
	 */
	public final void run() {
		while(true) {
			this.canvas.refreshScreen();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {}
		}
	}

	public final void setScreenSize(GameCanvas canvas) {
		this.screenWidth = canvas.getWidth();
		this.screenHeight = canvas.getHeight();
		canvas.setViewSize(this.screenWidth, this.screenHeight);
	}


	/* Modes
	 * */

	public final void setMode(int mode) {
		this.mode = mode;
		this.menuIndex = 0;

		switch(mode) {
			case 0:
				if(this.loadFailed) {
					this.menuItems = new int[] { 0, 2, 3, 4 };
				} else {
					this.menuItems = new int[] { 0, 1, 2, 3, 4 };
				}

				this.loadMenus();
			break;
			case 1:
				this.menuItems = new int[] { 5, 7, 8, 14 };
			break;
			case 2:
			case 6:
				// Aiming starts from the ball's current spot, with the camera on it and the aim
				// pointed at the pin.
				this.savedX = this.canvas.ballX;
				this.savedY = this.canvas.ballY;
				this.canvas.setCamera(this.canvas.ballX, this.canvas.ballY);
				this.aimAngle = this.findAngle(this.canvas.ballX, this.canvas.ballY, this.canvas.targetX, this.canvas.targetY);
				this.powerMeter = 0;
				this.charging = false;
				this.canvas.showSlopes = mode == 6;

				if(mode == 2) {
					int distance = approxDistance(this.canvas.targetX - this.canvas.ballX, this.canvas.targetY - this.canvas.ballY);
					// Picks the smallest club from 60 upward whose range, times 3/4, reaches the
					// pin; if 60 already reaches, it stays 60, and it never passes 150. Putting
					// keeps the last club.
					for(this.aimDistance = 60; this.aimDistance < 150 && this.canvas.calcRange(this.aimDistance, LOFT) * 3 / 4 < distance; ++this.aimDistance);
				}
			break;
			case 3:
				int[] pars = new int[18];
				for(int i = 0; i < 18; ++i) {
					pars[i] = this.par(i);
				}

				// Four rows follow: hole numbers, pars, the player's scores and the rival's.
				this.canvas.initGrid(20, 4, this.screenWidth - 6, 70);
				this.canvas.addRow(this.scoreRow(this.canvas.texts[19], null), false, false);
				this.canvas.addRow(this.scoreRow(this.canvas.texts[20], pars), false, false);
				this.canvas.addRow(this.scoreRow(this.canvas.texts[39 + this.player], this.playerScores), false, false);
				this.canvas.addRow(this.scoreRow(this.canvas.texts[34], this.rivalScores), false, false);
			break;
			case 8:
				this.menuItems = new int[] { 21, 22, 4 };
			break;
			case 9:
				this.nameEntryActive = true;
			break;
			case 10:
				this.highScoreLines = new String[COURSES];

				for(int c = 0; c < COURSES; ++c) {
					int[] best = this.canvas.loadHighScores(c);
					StringBuffer line = new StringBuffer().append(this.canvas.texts[36 + c]).append("  ");

					// A stored record is the score in element 0 followed by the name's characters;
					// {18, 'B', 'Z', 'A'} becomes "BZA 18" after the course name.
					if(best == null) {
						line.append("-");
					} else {
						for(int i = 1; i < best.length; ++i) {
							line.append((char) best[i]);
						}
						line.append(" ").append(best[0]);
					}

					this.highScoreLines[c] = line.toString();
				}
			break;
		}
	}

	private void loadMenus() {
		this.canvas.unloadOverlay();
		this.canvas.unloadPerformSprites();
		this.canvas.loadMenuSprites();
	}

	// A scorecard row: the label, a cell per hole ("-" where none), the total; without values the hole numbers
	private String scoreRow(String label, int[] values) {
		StringBuffer row = new StringBuffer().append(label).append('a');
		int total = 0;

		for(int i = 0; i < 18; ++i) {
			int value = values == null ? i + 1 : values[i];
			total += value;
			row.append(value == 0 ? "-" : String.valueOf(value)).append('a');
		}

		return row.append(values == null ? this.canvas.texts[35] : String.valueOf(total)).append('a').toString();
	}

	/**
	 * The modes during a hole; only these draw the level behind them and allow the pause menu.
	 */
	public final boolean isPlaying() {
		return this.mode == 2 || this.mode == 3 || this.mode == 4 || this.mode == 6 || this.mode == 19;
	}

	public final void showPauseMenu() {
		if(this.isPlaying()) {
			this.pausedMode = this.mode;
			this.setMode(8);
		}
	}

	private int par(int hole) {
		return this.parStrings[this.course].charAt(hole) - '0';
	}

	/**
	 * Clears the round's scores and starts from the first hole.
	 */
	private void startRound() {
		this.hole = 0;
		this.totalStrokes = 0;
		this.playerScores = new int[18];
		this.rivalScores = new int[18];
		this.playHole();
	}

	private void playHole() {
		// Swaps the menu sprites for the ones used in play before loading the hole.
		this.canvas.unloadMenuSprites();
		this.canvas.loadOverlay();
		this.canvas.loadPerformSprites();
		this.nextHole();
	}

	private void nextHole() {
		if(this.hole < 18) {
			this.startHole();
		} else {
			this.endRound();
		}
	}

	private void endRound() {
		int rival = 0;
		for(int i = 0; i < 18; ++i) {
			rival += this.rivalScores[i];
		}

		// Only a strictly lower total than the rival's counts as a win; a tie does not unlock
		// anything.
		this.scores[0][this.course] = this.totalStrokes;
		this.scores[1][this.course] = rival;
		boolean won = this.totalStrokes < rival;

		if(won) {
			this.playerDone[this.course] = true;
			// Opens the course after the one just won, capped at COURSES; winning course 0 gives
			// max(1, 2) = 2, which opens both.
			this.unlockedCount = Math.min(COURSES, Math.max(this.unlockedCount, this.course + 2));
		}

		// The hole is reset before saving, so continuing after a finished round goes to the course
		// choice, not into a hole.
		this.hole = 0;
		this.canvas.saveGameStatus();
		this.loadMenus();
		int[] best = this.canvas.loadHighScores(this.course);
		// Name entry only for a strictly better total or when no record exists; a tie goes to the
		// course choice. The mode is set directly, so it takes effect behind the result message.
		this.mode = best == null || best[0] > this.totalStrokes ? 9 : 7;
		this.canvas.showMessage(this.canvas.texts[won ? 32 : 33], 15, true, false);
	}

	private void startHole() {
		this.strokes = 0;
		this.canvas.stopPutting();
		this.canvas.loadLevel(this.course, this.hole);
		this.mode = 2;
		this.canvas.showMessage(new StringBuffer().append(this.canvas.texts[19]).append(" ").append(this.hole + 1).append(" ").append(this.canvas.texts[20]).append(" ").append(this.par(this.hole)).toString(), 15, true, false);
	}

	private void shoot() {
		this.charging = false;
		// The stroke is counted before launch; mode 4 lasts until paint sees the ball landed and
		// still.
		++this.strokes;
		this.pendingAction = 0;
		this.canvas.bounced = false;
		this.canvas.launchBall(this.aimDistance, LOFT, this.aimAngle, this.powerMeter);
		this.mode = 4;
	}

	private void ballStopped() {
		boolean out = this.canvas.outOfBounds;

		// Out of bounds adds a penalty stroke, so one such shot leaves strokes at 2.
		if(out) {
			++this.strokes;
			this.canvas.clampPosition();
		} else if(approxDistance(this.canvas.ballX - this.canvas.targetX, this.canvas.ballY - this.canvas.targetY) <= 5) {
			this.holeDone();
			return;
		} else if(this.canvas.reachedGreen()) {
			this.canvas.startPutting();
			this.pendingAction = 5;
		} else if(this.canvas.leftGreen()) {
			this.canvas.stopPutting();
		}

		// Choosing the mode after the checks lets reaching or leaving the green switch between
		// aiming and putting.
		this.mode = this.canvas.putting ? 6 : 2;
		int text = out ? 27 : LANDINGS[this.pendingAction];

		if(text == 0) {
			// With no message to show, setMode re-records the ball spot and re-aims at the pin
			// straight away.
			this.setMode(this.mode);
		} else {
			// Out of bounds and water are shown as bad landings; every other text is shown as
			// good.
			boolean bad = out || this.pendingAction == 3;
			this.canvas.showMessage(this.canvas.texts[text], 15, !bad, bad);
		}
	}

	private void holeDone() {
		int par = this.par(this.hole);
		this.playerScores[this.hole] = this.strokes;
		this.totalStrokes += this.strokes;
		// The rival takes par + 1 − difficulty plus 0 or 1: on a par 4 at difficulty 1 that is 4
		// or 5, at difficulty 0 it is 5 or 6, and at 2 it is 3 or 4.
		this.rivalScores[this.hole] = par + 1 - this.canvas.difficulty + this.random.nextInt(2);

		int difference = this.strokes - par;
		String text = new StringBuffer().append("+").append(difference).toString();

		// One stroke wins over every other case, even on a hole where it is also under par. The
		// "+" text survives only for two or more over par, such as "+2" for 6 on a par 4.
		if(this.strokes == 1) {
			text = this.canvas.texts[23];
		} else if(difference < -1) {
			text = this.canvas.texts[24];
		} else if(difference == -1) {
			text = this.canvas.texts[25];
		} else if(difference == 0) {
			text = this.canvas.texts[20];
		} else if(difference == 1) {
			text = this.canvas.texts[26];
		}

		this.mode = 3;
		this.canvas.showMessage(text, 15, true, false);
	}

	// The menu items are the indexes of their texts
	private void chooseItem(int item) {
		switch(item) {
			case 0:
				// A new game wipes progress: only the first course open, no wins and no totals.
				this.unlockedCount = 1;
				this.playerDone = new boolean[COURSES];
				this.scores = new int[2][COURSES];
				this.course = 0;
				this.setMode(5);
			break;
			case 1:
				this.totalStrokes = 0;
				this.canvas.loadGameStatus();
				this.canvas.loadPlayerSprite(this.player);

				// Resumes straight into a hole when the saved hole is past the first; otherwise
				// goes to the course choice.
				if(this.hole > 0) {
					this.playHole();
				} else {
					this.setMode(7);
				}
			break;
			case 2:
				this.setMode(1);
			break;
			case 3:
				this.setMode(10);
			break;
			case 4:
				this.canvas.quitGame();
			break;
			case 5:
				this.canvas.soundEnabled = !this.canvas.soundEnabled;
				// Stops any playing tune at once; playSound checks the flag before starting
				// another.
				this.pauseAudio();
			break;
			case 7:
				this.canvas.vibrationEnabled = !this.canvas.vibrationEnabled;
			break;
			case 8:
				// Cycles the difficulty 0, 1, 2, 0.
				this.canvas.difficulty = (this.canvas.difficulty + 1) % 3;
			break;
			case 14:
				this.canvas.saveOptions();
				this.setMode(0);
			break;
			case 21:
				this.mode = this.pausedMode;
			break;
			case 22:
				this.setMode(0);
			break;
		}
	}

	// The value an option item shows: ON or OFF, or the difficulty
	private String optionValue(int item) {
		boolean on = item == 5 ? this.canvas.soundEnabled : this.canvas.vibrationEnabled;
		// The difficulty item shows texts[11 + difficulty]; sound and vibration show texts[9] when
		// on and texts[10] when off.
		int value = item == 8 ? 11 + this.canvas.difficulty : on ? 9 : 10;

		if(item == 5 || item == 7 || item == 8) {
			return new StringBuffer().append(" ").append(this.canvas.texts[value]).toString();
		}

		return "";
	}


	/* Keys
	 * */

	public final void handleKey(int key, int action) {
		// Keys are ignored while a message is showing.
		if(this.canvas.messageVisible) {
			return;
		}

		switch(this.mode) {
			case 0:
			case 1:
			case 8:
				int count = this.menuItems.length;

				if(action == Canvas.UP) {
					// Adding count − 1 keeps the value non-negative before the modulo: with 5
					// items, UP from 0 gives 4.
					this.menuIndex = (this.menuIndex + count - 1) % count;
				} else if(action == Canvas.DOWN) {
					this.menuIndex = (this.menuIndex + 1) % count;
				} else if(action == Canvas.FIRE || key == FullCanvas.KEY_SOFTKEY1) {
					this.chooseItem(this.menuItems[this.menuIndex]);
				}
			break;
			case 5:
				if(action == Canvas.LEFT || action == Canvas.RIGHT) {
					// Toggles between players 0 and 1.
					this.player = 1 - this.player;
				} else if(action == Canvas.FIRE) {
					this.canvas.loadPlayerSprite(this.player);
					this.setMode(7);
				}
			break;
			case 7:
				if(action == Canvas.LEFT) {
					this.course = (this.course + COURSES - 1) % COURSES;
				} else if(action == Canvas.RIGHT) {
					this.course = (this.course + 1) % COURSES;
				} else if(action == Canvas.FIRE && this.course < this.unlockedCount) {
					this.startRound();
				}
			break;
			case 2:
			case 6:
				// The map view starts centred on the ball.
				if(key == FullCanvas.KEY_SOFTKEY2) {
					this.scrollX = this.canvas.ballX;
					this.scrollY = this.canvas.ballY;
					this.mode = 19;
				} else if(action == Canvas.FIRE) {
					this.charging = true;
					this.powerMeter = 0;
					this.powerStep = 4;
				} else if(action == Canvas.LEFT) {
					this.aimAngle = (this.aimAngle + 3) % 360;
				} else if(action == Canvas.RIGHT) {
					// 357 is −3 modulo 360, which turns the aim the other way without going
					// negative.
					this.aimAngle = (this.aimAngle + 357) % 360;
				} else if(action == Canvas.UP && this.mode == 2) {
					this.aimDistance = Math.min(150, this.aimDistance + 2);
				} else if(action == Canvas.DOWN && this.mode == 2) {
					this.aimDistance = Math.max(60, this.aimDistance - 2);
				}
				// the left soft key opens the pause menu in 2, 6 and 4
			case 4:
				if(key == FullCanvas.KEY_SOFTKEY1) {
					this.showPauseMenu();
				}
			break;
			case 3:
				if(action == Canvas.FIRE || key == FullCanvas.KEY_SOFTKEY1 || key == FullCanvas.KEY_SOFTKEY2) {
					// The hole is advanced and saved before leaving, so quitting to the menu with
					// the right soft key lets continue start at the next hole.
					++this.hole;
					this.canvas.saveGameStatus();

					if(key == FullCanvas.KEY_SOFTKEY2) {
						this.setMode(0);
					} else {
						this.nextHole();
					}
				} else {
					// Other keys scroll the scorecard: up 0, down 1, left 2, right 3 and −1 for
					// anything else.
					this.canvas.handleScroll(action == Canvas.UP ? 0 : action == Canvas.DOWN ? 1 : action == Canvas.LEFT ? 2 : action == Canvas.RIGHT ? 3 : -1);
				}
			break;
			case 9:
				char letter = this.playerName[this.menuIndex];

				if(action == Canvas.UP) {
					// Letters wrap A to Z and back; left and right move the cursor, clamped to the
					// three letters.
					this.playerName[this.menuIndex] = letter == 'Z' ? 'A' : (char) (letter + 1);
				} else if(action == Canvas.DOWN) {
					this.playerName[this.menuIndex] = letter == 'A' ? 'Z' : (char) (letter - 1);
				} else if(action == Canvas.LEFT) {
					this.menuIndex = Math.max(0, this.menuIndex - 1);
				} else if(action == Canvas.RIGHT) {
					this.menuIndex = Math.min(this.playerName.length - 1, this.menuIndex + 1);
				} else if(action == Canvas.FIRE) {
					this.canvas.saveHighScore(this.totalStrokes, this.playerName, this.course);
					this.setMode(10);
				}
			break;
			case 10:
				this.setMode(0);
			break;
			case 19:
				if(action == Canvas.FIRE || key == FullCanvas.KEY_SOFTKEY1) {
					// FIRE aims at the scrolled point; the left soft key returns without changing
					// the aim.
					if(action == Canvas.FIRE) {
						this.aimAngle = this.findAngle(this.canvas.ballX, this.canvas.ballY, this.scrollX, this.scrollY);
					}

					this.canvas.setCamera(this.canvas.ballX, this.canvas.ballY);
					this.mode = this.canvas.putting ? 6 : 2;
				} else if(action == Canvas.LEFT || action == Canvas.RIGHT) {
					// Moves 12 at a time, clamped to 0 and the map width times 12 (the height
					// below).
					this.scrollX = Math.max(0, Math.min(this.canvas.mapWidth * 12, this.scrollX + (action == Canvas.LEFT ? -12 : 12)));
				} else if(action == Canvas.UP || action == Canvas.DOWN) {
					this.scrollY = Math.max(0, Math.min(this.canvas.mapHeight * 12, this.scrollY + (action == Canvas.UP ? -12 : 12)));
				}
			break;
		}
	}

	public final void handleKeyRelease(int key, int action) {
		// A shot fires on release only if charging began in an aiming mode, so a release without a
		// press does nothing.
		if(action == Canvas.FIRE && this.charging && (this.mode == 2 || this.mode == 6)) {
			this.shoot();
		}
	}


	/* Painting
	 * */

	public final void paint(Graphics graphics) {
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

		// While a message shows, only its frame is drawn and play stands still: no meter movement
		// and no ballStopped.
		if(this.canvas.messageVisible) {
			this.canvas.paintFrame(graphics);
			return;
		}

		if(this.mode == 4) {
			this.canvas.moveCamera(this.canvas.ballX, this.canvas.ballY);
		} else if(this.mode == 19) {
			this.canvas.setCamera(this.scrollX, this.scrollY);
		}

		this.paintBackdrop(graphics);

		switch(this.mode) {
			case 0:
			case 1:
			case 8:
				this.paintMenu(graphics);
			break;
			case 5:
				this.paintChoice(graphics, this.canvas.texts[15], this.canvas.facesSprite, this.player, this.canvas.texts[39 + this.player]);
			break;
			case 7:
				this.paintChoice(graphics, this.canvas.texts[16], this.canvas.cupsSprite, this.course, this.canvas.texts[36 + this.course]);

				if(this.course >= this.unlockedCount) {
					this.drawCentred(graphics, this.canvas.texts[17], 140);
				}

				if(this.playerDone[this.course]) {
					int width = this.canvas.cupsSprite.frameWidth(this.course);
					graphics.setColor(0xFFD600);
					graphics.drawRect(((this.screenWidth - width) >> 1) - 4, 66, width + 7, this.canvas.cupsSprite.frameHeight(this.course) + 7);
				}

				if(this.scores[0][this.course] > 0) {
					this.drawCentred(graphics, new StringBuffer().append(this.canvas.texts[39 + this.player]).append(" ").append(this.scores[0][this.course]).append("  ").append(this.canvas.texts[34]).append(" ").append(this.scores[1][this.course]).toString(), 160);
				}
			break;
			case 9:
				this.drawCentred(graphics, this.canvas.texts[38], 50);
				// Three letters 12 apart span 36 pixels, so starting 18 left of the centre centres
				// them.
				int left = (this.screenWidth >> 1) - 18;

				for(int i = 0; i < this.playerName.length; ++i) {
					if(i == this.menuIndex) {
						graphics.setColor(0x1565C0);
						graphics.fillRect(left + i * 12 - 2, 88, 12, 16);
					}

					this.drawText(graphics, String.valueOf(this.playerName[i]), left + i * 12, 90);
				}

				this.drawCentred(graphics, String.valueOf(this.totalStrokes), 120);
			break;
			case 10:
				this.drawCentred(graphics, this.canvas.texts[3], 40);

				for(int c = 0; c < COURSES; ++c) {
					this.drawCentred(graphics, this.highScoreLines[c], 80 + c * 24);
				}
			break;
			case 3:
				this.canvas.paintGrid(graphics, 3, 24, 0);
				this.canvas.paintState(graphics);
			break;
			case 2:
			case 6:
				if(this.charging) {
					// From 0 with a step of 4 the meter takes 25 frames, about one second, to
					// reach 100. There it is clamped, the step becomes −4, and the next frame
					// shows 96.
					this.powerMeter += this.powerStep;
					if(this.powerMeter >= 100 || this.powerMeter <= 0) {
						this.powerMeter = Math.max(0, Math.min(100, this.powerMeter));
						this.powerStep = -this.powerStep;
					}
				}

				this.canvas.paintAimer(graphics, LOFT, this.aimAngle, this.aimDistance);
				this.canvas.paintState(graphics);

				if(this.charging && this.mode == 2) {
					Sprite gauge = this.canvas.performSprite;
					int x = (this.screenWidth - gauge.frameWidth(0)) >> 1;
					int y = this.screenHeight - 40;
					graphics.setColor(0);
					graphics.drawRect(x - 1, y - 1, gauge.frameWidth(0) + 1, gauge.frameHeight(0) + 1);
					// Clipping the width to the meter's share shows part of the gauge: 50 on an
					// 80-pixel gauge shows 40 pixels. Paint resets the clip at the start of the
					// next frame.
					graphics.clipRect(x, y, gauge.frameWidth(0) * this.powerMeter / 100, gauge.frameHeight(0));
					gauge.draw(graphics, x, y, 0);
				}
			break;
			case 4:
				// Stopping is detected here rather than in key handling, so it is checked once per
				// frame.
				if(this.canvas.landed && !this.canvas.moving && !this.canvas.rolling) {
					this.ballStopped();
				}
			break;
			case 19:
				this.canvas.paintState(graphics);
			break;
		}
	}

	public final void paintBackdrop(Graphics graphics) {
		if(this.isPlaying()) {
			this.canvas.paintLevel(graphics);
		} else {
			graphics.setColor(0x1B5E20);
			graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

			if(this.canvas.menuSprite != null) {
				this.canvas.menuSprite.draw(graphics, 0, 0, 0);
			}
		}
	}

	private void paintChoice(Graphics graphics, String title, Sprite sprite, int frame, String name) {
		this.drawCentred(graphics, title, 30);
		sprite.draw(graphics, (this.screenWidth - sprite.frameWidth(frame)) >> 1, 70, frame);
		this.drawCentred(graphics, new StringBuffer().append("<  ").append(name).append("  >").toString(), 120);
	}

	private void drawCentred(Graphics graphics, String text, int y) {
		this.drawText(graphics, text, (this.screenWidth - this.textWidth(text)) >> 1, y);
	}

	private void paintMenu(Graphics graphics) {
		// Items are spaced 18 apart and centred vertically: with 5 items on a 200-pixel-high
		// screen the first sits at (200 − 90) / 2 = 55.
		int y = (this.screenHeight - this.menuItems.length * 18) >> 1;

		for(int i = 0; i < this.menuItems.length; ++i) {
			String label = new StringBuffer().append(this.canvas.texts[this.menuItems[i]]).append(this.optionValue(this.menuItems[i])).toString();

			if(i == this.menuIndex) {
				graphics.setColor(0x1565C0);
				graphics.fillRect(10, y - 2, this.screenWidth - 20, 16);
			}

			this.drawCentred(graphics, label, y);
			y += 18;
		}
	}

	public final void drawText(Graphics graphics, String text, int x, int y) {
		this.canvas.drawOutlinedText(graphics, text, x, y);
	}

	public final int textWidth(String text) {
		return this.canvas.font.stringWidth(text);
	}


	/* Sound & Vibration
	 * */

	public final void playSound(int id, boolean loop) {
		if(this.canvas.soundEnabled) {
			try {
				this.pauseAudio();
				// Each sound is read from "/<id>.mid"; the previous player is closed first, and
				// any failure is swallowed so the game goes on silently.
				this.audioPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append("/").append(id).append(".mid").toString()), "audio/midi");
				// A loop count of −1 repeats without end.
				this.audioPlayer.setLoopCount(loop ? -1 : 1);
				this.audioPlayer.start();
			} catch (Exception e) {}
		}
	}

	public final void pauseAudio() {
		if(this.audioPlayer != null) {
			// Closing releases the player; the next playSound creates a new one.
			this.audioPlayer.close();
			this.audioPlayer = null;
		}
	}

	public final void vibrate(int duration) {
		if(this.canvas.vibrationEnabled) {
			Display.getDisplay(this.canvas.midlet).vibrate(duration);
		}
	}


	/* Maths
	 * */

	public static int abs(int n) {
		return n < 0 ? -n : n;
	}

	public static int approxDistance(int dx, int dy) {
		dx = abs(dx);
		dy = abs(dy);
		// The larger difference plus half the smaller: (3, 4) gives 4 + 1 = 5, the exact value,
		// and (10, 10) gives 15 against a true 14.1.
		return dx > dy ? dx + (dy >> 1) : dy + (dx >> 1);
	}

	// Degrees from point 1 to point 2: 0 right, 90 up the screen, the turn that cosine and sine move by
	public final int findAngle(int x1, int y1, int x2, int y2) {
		// Tries every whole degree and keeps the one whose direction has the largest dot product
		// with the offset. Screen y grows downward, so the y term is subtracted. Ties keep the
		// first angle, and identical points give 0.
		int best = 0;
		int bestDot = Integer.MIN_VALUE;

		for(int angle = 0; angle < 360; ++angle) {
			int dot = GameCanvas.cosine(angle) * (x2 - x1) - GameCanvas.sine(angle) * (y2 - y1);
			if(dot > bestDot) {
				bestDot = dot;
				best = angle;
			}
		}

		return best;
	}
}
