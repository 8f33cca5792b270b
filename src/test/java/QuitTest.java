/*
 * Checks that pressing UP once in the main menu selects QUIT, and that choosing it makes the
 * game's MIDlet no longer current.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class QuitTest extends GameTest {
	@Test
	public void quitInTheMainMenuEndsTheGame() {
		press(Canvas.UP);
		assertEquals("QUIT", canvas.texts[engine.menuItems[engine.menuIndex]]);
		press(Canvas.FIRE);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
