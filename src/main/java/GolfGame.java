import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import com.nokia.mid.ui.FullCanvas;

public final class GolfGame implements Runnable {
	public static final int COURSES = 2;

	public GameCanvas canvas;
	public Random random = new Random();
	public String[] parStrings = { "434543454434543454", "443544354443544354" };
	public int screenWidth;
	public int screenHeight;
	public int mode;
	public int menuIndex;
	public int[] menuItems;
	public Player audioPlayer = null;

	public int course = 0;
	public int hole = 0;
	public int player = 0;
	public int strokes;
	public int aimAngle;
	public int aimDistance = 60;
	public int powerMeter;
	public int savedX;
	public int savedY;
	public int pendingAction;
	public int scrollX;
	public int scrollY;
	public boolean loadFailed;
	public int[] playerScores = new int[18];
	public int[] rivalScores = new int[18];
	public int totalStrokes;
	public int[][] scores = new int[2][COURSES];
	public boolean[] playerDone = new boolean[COURSES];
	public int unlockedCount = 1;
	public boolean nameEntryActive = false;
	public char[] playerName = { 'A', 'A', 'A' };

	public GolfGame(GameCanvas canvas, boolean hasSave) {
		this.canvas = canvas;
		this.loadFailed = !GameCanvas.hasGameStatus();
		canvas.loadSinTable();
		this.setMode(0);
	}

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

				this.canvas.unloadOverlay();
				this.canvas.unloadPerformSprites();
				this.canvas.loadMenuSprites();
			break;
			case 1:
				this.menuItems = new int[] { 5, 7, 8, 14 };
			break;
		}
	}

	// The menu items are the indexes of their texts
	private void chooseItem(int item) {
		switch(item) {
			case 2:
				this.setMode(1);
			break;
			case 4:
				this.canvas.quitGame();
			break;
			case 5:
				this.canvas.soundEnabled = !this.canvas.soundEnabled;
				this.pauseAudio();
			break;
			case 7:
				this.canvas.vibrationEnabled = !this.canvas.vibrationEnabled;
			break;
			case 8:
				this.canvas.difficulty = (this.canvas.difficulty + 1) % 3;
			break;
			case 14:
				this.canvas.saveOptions();
				this.setMode(0);
			break;
		}
	}

	private String optionValue(int item) {
		String[] texts = this.canvas.texts;

		if(item == 5) {
			return new StringBuffer().append(" ").append(this.canvas.soundEnabled ? texts[9] : texts[10]).toString();
		} else if(item == 7) {
			return new StringBuffer().append(" ").append(this.canvas.vibrationEnabled ? texts[9] : texts[10]).toString();
		} else if(item == 8) {
			return new StringBuffer().append(" ").append(texts[11 + this.canvas.difficulty]).toString();
		}

		return "";
	}


	/* Keys
	 * */

	public final void handleKey(int key, int action) {
		if(this.canvas.messageVisible) {
			return;
		}

		switch(this.mode) {
			case 0:
			case 1:
				int count = this.menuItems.length;

				if(action == Canvas.UP) {
					this.menuIndex = (this.menuIndex + count - 1) % count;
				} else if(action == Canvas.DOWN) {
					this.menuIndex = (this.menuIndex + 1) % count;
				} else if(action == Canvas.FIRE || key == FullCanvas.KEY_SOFTKEY1) {
					this.chooseItem(this.menuItems[this.menuIndex]);
				}
			break;
		}
	}

	public final void handleKeyRelease(int key, int action) {
	}


	/* Painting
	 * */

	public final void paint(Graphics graphics) {
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

		if(this.canvas.messageVisible) {
			this.canvas.paintFrame(graphics);
			return;
		}

		this.paintBackdrop(graphics);

		switch(this.mode) {
			case 0:
			case 1:
				this.paintMenu(graphics);
			break;
		}
	}

	public final void paintBackdrop(Graphics graphics) {
		graphics.setColor(0x1B5E20);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

		if(this.canvas.menuSprite != null) {
			this.canvas.menuSprite.draw(graphics, 0, 0, 0);
		}
	}

	private void paintMenu(Graphics graphics) {
		int y = (this.screenHeight - this.menuItems.length * 18) >> 1;

		for(int i = 0; i < this.menuItems.length; ++i) {
			String label = new StringBuffer().append(this.canvas.texts[this.menuItems[i]]).append(this.optionValue(this.menuItems[i])).toString();

			if(i == this.menuIndex) {
				graphics.setColor(0x1565C0);
				graphics.fillRect(10, y - 2, this.screenWidth - 20, 16);
			}

			this.drawText(graphics, label, (this.screenWidth - this.textWidth(label)) >> 1, y);
			y += 18;
		}
	}

	public final void drawText(Graphics graphics, String text, int x, int y) {
		this.canvas.drawOutlinedText(graphics, text, x, y);
	}

	public final int textWidth(String text) {
		return this.canvas.font.stringWidth(text);
	}

	public final void showPauseMenu() {
	}


	/* Sound & Vibration
	 * */

	public final void playSound(int id, boolean loop) {
		if(this.canvas.soundEnabled) {
			try {
				this.pauseAudio();
				this.audioPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append("/").append(id).append(".mid").toString()), "audio/midi");
				this.audioPlayer.setLoopCount(loop ? -1 : 1);
				this.audioPlayer.start();
			} catch (Exception e) {}
		}
	}

	public final void pauseAudio() {
		if(this.audioPlayer != null) {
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
		return dx > dy ? dx + (dy >> 1) : dy + (dx >> 1);
	}

	// Degrees from point 1 to point 2: 0 right, 90 up the screen, the turn that cosine and sine move by
	public final int findAngle(int x1, int y1, int x2, int y2) {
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
