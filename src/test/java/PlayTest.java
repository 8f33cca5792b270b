/*
 * Drives real holes through the headless game. It covers player and course choice, club choice and
 * the power swing, landings on tiles painted into the map, putting and slopes, out of bounds, tree
 * bounces, results against par, the map view and the pause menu.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PlayTest extends GameTest {
	/**
	 * Raw key codes that the engine reads as the left and right soft keys.
	 */
	private static final int SOFT_LEFT = -6;
	private static final int SOFT_RIGHT = -7;

	@Test
	public void newGameChoosesPlayerThenAnOpenCourseAndStartsHoleOne() {
		engine.setMode(0);
		press(Canvas.FIRE);
		assertEquals(5, engine.mode);
		int player = engine.player;
		press(Canvas.RIGHT);
		assertEquals(1 - player, engine.player);
		press(Canvas.FIRE);
		assertEquals(7, engine.mode);
		assertNotNull(canvas.playerSprite);
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		// Course 1 is still locked in a new game, so FIRE leaves the mode unchanged.
		assertEquals("a locked course does not start", 7, engine.mode);
		press(Canvas.LEFT);
		press(Canvas.FIRE);
		assertEquals(2, engine.mode);
		assertEquals("HOLE 1 PAR 4", canvas.message);
		assertNotNull(canvas.overlaySprite);
		assertNull(canvas.menuSprite);
	}

	@Test
	public void aimClubAndSwingSendTheBallTowardsThePin() {
		startFirstHole();
		int teeY = canvas.ballY;
		// The pin lies straight up from the tee, so the aim starts at 90.
		assertEquals(90, engine.aimAngle);
		// Checks that the automatic club is the smallest whose range, times 3/4, reaches the pin.
		assertTrue(canvas.calcRange(engine.aimDistance, 45) * 3 / 4 >= teeY - canvas.targetY);
		assertTrue(canvas.calcRange(engine.aimDistance - 1, 45) * 3 / 4 < teeY - canvas.targetY);
		press(Canvas.LEFT);
		assertEquals(93, engine.aimAngle);
		press(Canvas.RIGHT);
		int club = engine.aimDistance;
		press(Canvas.DOWN);
		assertEquals(club - 2, engine.aimDistance);

		int fire = canvas.getKeyCode(Canvas.FIRE);
		canvas.keyPressed(fire);
		// Uses the real meter swing rather than setting the power directly.
		waitFor(() -> engine.powerMeter >= 60);
		canvas.keyReleased(fire);
		assertEquals(4, engine.mode);
		assertEquals(1, engine.strokes);
		waitFor(() -> engine.mode != 4);
		assertTrue(canvas.ballY < teeY - 150);
		assertEquals(canvas.ballY, engine.savedY);
	}

	@Test
	public void landingsGiveTheirMessages() {
		int[] tiles = { 26, 3, 35 };
		int[] actions = { 1, 4, 3 };
		String[] texts = { "BUNKER", "ROUGH", "WATER" };
		for(int i = 0; i < tiles.length; ++i) {
			startFirstHole();
			// Paints the landing zone with each tile; water also costs a stroke, which is why its
			// count is 2.
			fillTiles(tiles[i], 5, 28, 6, 10);
			engine.aimDistance = 60;
			shoot(100);
			assertEquals(actions[i], engine.pendingAction);
			assertEquals(texts[i], canvas.message);
			assertEquals(i == 2 ? 2 : 1, engine.strokes);
			skipMessage();
			assertEquals(2, engine.mode);
			int tile = canvas.tileAt(canvas.ballX, canvas.ballY);
			assertTrue(tile < 35 || tile > 43);
		}
	}

	@Test
	public void aBallOnTheGreenIsPuttedAndHoled() {
		startFirstHole();
		// Paints a green around the landing zone so the shot ends there and putting begins.
		fillTiles(15, 4, 20, 8, 19);
		engine.aimDistance = 60;
		shoot(100);
		assertEquals(5, engine.pendingAction);
		assertEquals("ON THE GREEN", canvas.message);
		skipMessage();
		assertEquals(6, engine.mode);
		assertTrue(canvas.showSlopes);

		// Two strokes on the par-4 first hole are two under par, hence EAGLE.
		placeBall(canvas.targetX, canvas.targetY + 20);
		shoot(40);
		assertEquals(3, engine.mode);
		assertEquals(2, engine.playerScores[0]);
		assertEquals(2, engine.totalStrokes);
		assertEquals("EAGLE", canvas.message);
	}

	@Test
	public void aPuttOffTheGreenGoesBackToFullShots() {
		startFirstHole();
		canvas.startPutting();
		placeBall(canvas.targetX, canvas.targetY + 20);
		// Putts straight down, away from the pin and off the green.
		engine.aimAngle = 270;
		shoot(100);
		assertFalse(canvas.putting);
		assertEquals(2, engine.mode);
	}

	@Test
	public void slopesTurnAPutt() {
		startFirstHole();
		fillTiles(15, 4, 20, 8, 19);
		// Slope tiles across the putt's path must push the ball sideways from x = 90.
		fillTiles(59, 4, 24, 8, 4);
		canvas.startPutting();
		placeBall(90, 330);
		engine.aimAngle = 90;
		shoot(100);
		assertTrue(canvas.ballX != 90);
	}

	@Test
	public void outOfBoundsCostsAStrokeAndTheBallStaysPut() {
		startFirstHole();
		// Aims almost straight left, out of the map; the penalty makes two strokes.
		engine.aimAngle = 170;
		shoot(100);
		assertEquals("OUT OF BOUNDS", canvas.message);
		assertEquals(2, engine.strokes);
		int x = canvas.ballX;
		int y = canvas.ballY;
		canvas.syncPosition();
		assertEquals(x, canvas.ballX);
		assertEquals(y, canvas.ballY);
	}

	@Test
	public void aTreeBouncesTheBallBack() {
		startFirstHole();
		// Adds a marker on the line of the shot; the ball must come back below it.
		canvas.markers.addElement(new int[] { 82, 430, 0 });
		engine.aimDistance = 60;
		shoot(100);
		assertTrue(canvas.bounced);
		assertTrue(canvas.ballY > 430);
	}

	@Test
	public void holeResultsByStrokesAgainstPar() {
		String[] results = { "HOLE IN ONE", "EAGLE", "BIRDIE", "PAR", "BOGEY", "+2" };
		int[] strokes = { 1, 2, 3, 4, 5, 6 };
		// At difficulty 1 on a par 4 the rival's score is 4 or 5.
		canvas.difficulty = 1;
		for(int i = 0; i < results.length; ++i) {
			startFirstHole();
			placeBall(canvas.targetX, canvas.targetY);
			engine.strokes = strokes[i];
			canvas.landed = true;
			engine.mode = 4;
			waitFor(() -> engine.mode == 3);
			assertEquals(results[i], canvas.message);
			assertTrue(engine.rivalScores[0] == 4 || engine.rivalScores[0] == 5);
		}
	}

	@Test
	public void mapViewMovesWithinTheMapAndAims() {
		startFirstHole();
		pressKey(SOFT_RIGHT);
		assertEquals(19, engine.mode);
		int x = engine.scrollX;
		press(Canvas.LEFT);
		assertEquals(x - 12, engine.scrollX);
		// Fifty steps of 12 go past the top, so the clamp must leave 0.
		for(int i = 0; i < 50; ++i) {
			press(Canvas.UP);
		}
		assertEquals(0, engine.scrollY);
		pressKey(SOFT_LEFT);
		assertEquals(2, engine.mode);
		// Leaving with the left soft key keeps the aim as it was.
		assertEquals(90, engine.aimAngle);
		pressKey(SOFT_RIGHT);
		press(Canvas.LEFT);
		press(Canvas.LEFT);
		press(Canvas.FIRE);
		assertEquals(2, engine.mode);
		// Two LEFT presses move 24 to the left, and FIRE aims there.
		assertEquals(engine.findAngle(canvas.ballX, canvas.ballY, x - 24, canvas.ballY), engine.aimAngle);
	}

	@Test
	public void pauseMenuResumesAsItWasOrLeavesToTheMainMenu() {
		startFirstHole();
		// The 93-degree aim must survive pausing and resuming.
		press(Canvas.LEFT);
		pressKey(SOFT_LEFT);
		assertEquals(8, engine.mode);
		press(Canvas.FIRE);
		assertEquals(2, engine.mode);
		assertEquals(93, engine.aimAngle);
		// Hiding the canvas must also open the pause menu.
		canvas.hideNotify();
		assertEquals(8, engine.mode);
		// The second pause item leaves to the main menu and swaps the play sprites back for the
		// menu ones.
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(0, engine.mode);
		assertNull(canvas.overlaySprite);
		assertNotNull(canvas.menuSprite);
	}
}
