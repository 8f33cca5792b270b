/*
 * Plays whole rounds on the first course with fixed stroke counts to check that a better total
 * leads to name entry and a stored record, and that a worse one goes straight to the course choice
 * without changing the record.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HighScoreTest extends GameTest {
	// Ends a round on the first course with the given strokes on each hole
	private static void finishRound(int strokesPerHole) {
		startFirstHole();
		// Fills the first 17 holes and sets the hole to the last, so one holeOut ends the round.
		for(int i = 0; i < 17; ++i) {
			engine.playerScores[i] = strokesPerHole;
		}
		engine.totalStrokes = 17 * strokesPerHole;
		engine.hole = 17;
		holeOut(strokesPerHole);
		// FIRE on the final scorecard moves the hole to 18, which ends the round.
		press(Canvas.FIRE);
		skipMessage();
	}

	@Test
	public void aRecordRoundAsksForTheNameAndTheTableShowsItWhileAWorseOneDoesNot() {
		finishRound(1);
		assertEquals(9, engine.mode);
		assertTrue(engine.nameEntryActive);
		engine.playerName = new char[] { 'A', 'A', 'A' };
		// UP makes the first letter B; after RIGHT, DOWN wraps the second letter from A to Z,
		// giving BZA for a total of 17 + 1 = 18.
		press(Canvas.UP);
		press(Canvas.RIGHT);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertFalse(engine.nameEntryActive);
		assertEquals(10, engine.mode);
		assertArrayEquals(new int[] { 18, 'B', 'Z', 'A' }, canvas.loadHighScores(0));
		assertEquals("PINE HILLS  BZA 18", engine.highScoreLines[0]);
		assertEquals("OCEAN LINKS  -", engine.highScoreLines[1]);
		// Any key on the high-score table returns to the main menu.
		press(Canvas.LEFT);
		assertEquals(0, engine.mode);

		// 18 × 5 = 90 does not beat 18, so the stored best stays 18.
		finishRound(5);
		assertEquals(7, engine.mode);
		assertFalse(engine.nameEntryActive);
		assertEquals(18, canvas.loadHighScores(0)[0]);
	}
}
