import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real game once per JVM with no window and drives it with keys
public abstract class GameTest {
	protected static TheMain midlet;
	protected static GameCanvas canvas;
	protected static GolfGame engine;

	@BeforeClass
	public static void startGame() {
		// The MIDlet starts once for all test classes, so state carries over and each test sets
		// its own mode.
		if(midlet == null) {
			// An in-memory record store, so saves do not outlive the run.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "TheMain" });
			midlet = (TheMain) MIDletBridge.getCurrentMIDlet();
			canvas = midlet.canvas;
			engine = canvas.engine;
		}
	}

	protected static void press(int action) {
		pressKey(canvas.getKeyCode(action));
	}

	protected static void pressKey(int code) {
		canvas.keyPressed(code);
		canvas.keyReleased(code);
	}

	// A new game on the first course, past the hole's opening message
	protected static void startFirstHole() {
		// FIRE three times: New game, the current player, then the current course.
		canvas.messageVisible = false;
		engine.setMode(0);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		skipMessage();
	}

	protected static void skipMessage() {
		// Zeroed timers end the message on the next frame.
		canvas.messageTimer = 0;
		canvas.messageCountdown = 0;
		waitFor(() -> !canvas.messageVisible);
		// the frame that ends the message enters the next mode
		sleep(150);
	}

	protected static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {}
	}

	// Holds FIRE until the meter shows the given power, releases it and waits for the ball to rest
	protected static void shoot(int power) {
		int fire = canvas.getKeyCode(Canvas.FIRE);
		canvas.keyPressed(fire);
		// A zero step freezes the meter at the given power before release.
		engine.powerStep = 0;
		engine.powerMeter = power;
		canvas.keyReleased(fire);
		waitFor(() -> engine.mode != 4);
	}

	// Holes the ball on the current hole in the given strokes and waits for the scorecard
	protected static void holeOut(int strokes) {
		// A ball at the pin, landed, in mode 4, is holed by the next frame's check.
		placeBall(canvas.targetX, canvas.targetY);
		engine.strokes = strokes;
		canvas.landed = true;
		engine.mode = 4;
		waitFor(() -> engine.mode == 3 && canvas.messageVisible);
		skipMessage();
	}

	protected static void placeBall(int x, int y) {
		// Canvas positions are (x << 12) / 3. For example, 90 gives 122880.
		canvas.posX = (x << 12) / 3;
		canvas.posY = (y << 12) / 3;
		canvas.syncPosition();
		engine.setMode(canvas.putting ? 6 : 2);
	}

	protected static void fillTiles(int tile, int column, int row, int columns, int rows) {
		for(int r = row; r < row + rows; ++r) {
			for(int c = column; c < column + columns; ++c) {
				canvas.mapTiles[r * canvas.mapWidth + c] = (byte) tile;
			}
		}
	}

	protected static void waitFor(BooleanSupplier condition) {
		// Fails after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while(!condition.getAsBoolean()) {
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(20);
		}
	}
}
