/*
 * Checks the main menu's texts and cursor movement, that options changed through the menu are
 * saved and read back by a fresh canvas, and that every sprite's frame widths add up to its image
 * width.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class MenuTest extends GameTest {
	@Test
	public void startsOnTheMainMenuWithItsTexts() {
		engine.setMode(0);
		assertEquals(0, engine.mode);
		assertEquals("SHOT", canvas.texts[53]);
		assertEquals("NEW GAME", canvas.texts[engine.menuItems[0]]);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		assertEquals(2, engine.menuIndex);
		press(Canvas.UP);
		assertEquals(1, engine.menuIndex);
	}

	@Test
	public void optionsSetThroughTheMenuLastInANewCanvas() {
		engine.setMode(0);
		boolean sound = canvas.soundEnabled;
		boolean vibration = canvas.vibrationEnabled;
		int difficulty = canvas.difficulty;
		while(!"OPTIONS".equals(canvas.texts[engine.menuItems[engine.menuIndex]])) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		assertEquals(1, engine.mode);
		// Toggles sound, then vibration, steps the difficulty, and takes the last item, which
		// saves the options and returns to the main menu.
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(0, engine.mode);

		// A second canvas reads the saved options, so each value must differ from the one read at
		// the start.
		GameCanvas next = new GameCanvas(midlet);
		assertNotEquals(sound, next.soundEnabled);
		assertNotEquals(vibration, next.vibrationEnabled);
		assertEquals((difficulty + 1) % 3, next.difficulty);
	}

	@Test
	public void spritesLoadWithTheirFrames() {
		String[] names = { "overlay", "objects", "perform", "menu", "faces", "player1", "player2", "cups" };
		int[] frames = { 39, 6, 1, 1, 2, 2, 2, 2 };
		for(int i = 0; i < names.length; ++i) {
			InputStream input = getClass().getResourceAsStream("/" + names[i] + ".spr");
			Sprite sprite = GameCanvas.readSprite(input, 0);
			assertEquals(names[i], frames[i], sprite.frameCount);
			int width = 0;
			for(int f = 0; f < sprite.frameCount; ++f) {
				// The sum covers the last frame, which runs to the image edge, so any gap or
				// overlap between offsets fails the check.
				width += sprite.frameWidth(f);
			}
			assertEquals(names[i], sprite.image.getWidth(), width);
		}
	}
}
