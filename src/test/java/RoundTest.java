/*
 * Plays holes through the shared GameTest helpers and checks the scorecard, the result at the end
 * of a round, and the saved game. Each test starts the first hole and holes out in a chosen number
 * of strokes. It then reads the engine's public state, or the canvas's private listItems through
 * reflection. The last test builds a second GameCanvas on the same midlet to show that progress
 * survives a restart.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RoundTest extends GameTest {
	@Test
	public void theScorecardAfterAHoleShowsItsStrokesAndScrolls() throws Exception {
		startFirstHole();
		holeOut(5);
		// The scorecard is a flat array of 20-cell rows: HOLE, 1 to 18, TOT; then PAR; then the
		// player's strokes, with "-" for unplayed holes and the total in cell 59; then the RIVAL
		// row from cell 60.
		Field field = GameCanvas.class.getDeclaredField("listItems");
		field.setAccessible(true);
		String[] cells = (String[]) field.get(canvas);
		assertEquals("HOLE", cells[0]);
		assertEquals("18", cells[18]);
		assertEquals("TOT", cells[19]);
		assertEquals("PAR", cells[20]);
		assertEquals("4", cells[21]);
		assertEquals(canvas.texts[39 + engine.player], cells[40]);
		assertEquals("5", cells[41]);
		assertEquals("-", cells[42]);
		assertEquals("5", cells[59]);
		assertEquals("RIVAL", cells[60]);
		assertEquals(String.valueOf(engine.rivalScores[0]), cells[79]);

		press(Canvas.RIGHT);
		assertTrue(canvas.canScrollLeft);
		press(Canvas.FIRE);
		assertEquals(1, engine.hole);
		assertEquals("HOLE 2 PAR 3", canvas.message);
	}

	@Test
	public void aRoundWonOpensTheNextCourseAndALostOneDoesNot() {
		for(int round = 0; round < 2; ++round) {
			startFirstHole();
			for(int i = 0; i < 17; ++i) {
				engine.playerScores[i] = round == 0 ? 3 : 6;
				engine.rivalScores[i] = 4;
			}
			// At 3 strokes a hole the player has 51 before the last hole and 55 after holing out
			// in 4, which wins. At 6 a hole the total is 106, which loses. The rival has 68 plus
			// its last-hole score.
			engine.totalStrokes = 17 * engine.playerScores[0];
			engine.hole = 17;
			holeOut(4);
			press(Canvas.FIRE);
			assertEquals(round == 0 ? "YOU WIN" : "YOU LOSE", canvas.message);
			assertEquals(0, engine.hole);
			assertEquals(engine.totalStrokes, engine.scores[0][0]);
			assertEquals(68 + engine.rivalScores[17], engine.scores[1][0]);
			assertEquals(round == 0, engine.playerDone[0]);
			assertEquals(round == 0 ? 2 : 1, engine.unlockedCount);
		}
	}

	@Test
	public void aSavedGameContinuesAtTheSameHoleAfterARestart() {
		startFirstHole();
		holeOut(6);
		// Key code -7 is the second soft key; it leaves play and returns the engine to mode 0.
		pressKey(-7);
		assertEquals(0, engine.mode);
		int[] rival = engine.rivalScores.clone();

		GameCanvas restarted = new GameCanvas(midlet);
		GolfGame next = restarted.engine;
		assertFalse(next.loadFailed);
		assertEquals("CONTINUE", restarted.texts[next.menuItems[1]]);
		restarted.keyPressed(restarted.getKeyCode(Canvas.DOWN));
		restarted.keyPressed(restarted.getKeyCode(Canvas.FIRE));
		assertEquals(1, next.hole);
		assertEquals(6, next.playerScores[0]);
		assertEquals(6, next.totalStrokes);
		assertArrayEquals(rival, next.rivalScores);
		assertEquals(2, next.mode);
		assertEquals("HOLE 2 PAR 3", restarted.message);
	}
}
