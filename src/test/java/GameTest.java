import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real game once per JVM with no window, as GAME.md says, and drives it with keys
public abstract class GameTest {
	protected static TheMain midlet;
	protected static GameCanvas canvas;
	protected static GolfGame engine;

	@BeforeClass
	public static void startGame() {
		if(midlet == null) {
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

	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while(!condition.getAsBoolean()) {
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {}
		}
	}
}
