/*
 * Checks the MIDlet's life cycle in the headless emulator: the start menu, Exit, pausing by the
 * host, and a canvas created by class name and given the running board. Each test starts a fresh
 * emulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameMIDletTest {
	@Test
	public void startShowsTheMenuTitledByTheMidletName() throws Exception {
		GameMIDlet midlet = Emulator.start();
		MenuList menu = midlet.getMenu();
		assertTrue(Emulator.shows(midlet, menu));
		assertEquals("Mines", menu.getTitle());
		assertEquals(4, menu.size());
		assertEquals("New Game", menu.getString(0));
		assertEquals("Highscore", menu.getString(1));
		assertEquals("Instructions", menu.getString(2));
		assertEquals("About", menu.getString(3));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		GameMIDlet midlet = Emulator.start();
		midlet.getMenu().commandAction(new Command("Exit", Command.EXIT, 1), midlet.getMenu());
		// Exit takes effect on the emulator's thread, so poll for up to 5 seconds until the MIDlet
		// is no longer current.
		for (int i = 0; i < 250 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(20);
		}
		assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
	}

	@Test
	public void hostPauseStopsTheClockAndStartShowsTheMenu() throws Exception {
		GameMIDlet midlet = Emulator.start();
		GameBoard board = Emulator.newGame(midlet);
		midlet.pauseApp();
		Thread.sleep(1100);
		// startApp after pauseApp shows the menu rather than the board, so play resumes only
		// through Continue.
		midlet.startApp();
		assertTrue(Emulator.shows(midlet, midlet.getMenu()));
		Emulator.select(midlet, "Continue");
		assertTrue(Emulator.shows(midlet, midlet.getCanvas()));
		Emulator.win(midlet);
		assertTrue(board.isGameOver());
		// The second spent paused is not counted.
		assertTrue(new HighscoreStore().getHighscores().startsWith("0\n"));
	}

	@Test
	public void nokiaCanvasForwardsToTheBoard() throws Exception {
		GameMIDlet midlet = Emulator.start();
		GameBoard board = Emulator.newGame(midlet);
		Canvas canvas = (Canvas) Class.forName("e").newInstance();
		((BoardView) canvas).setBoard(board);
		e nokia = (e) canvas;
		Cell start = board.getCursor();
		// Key codes come from the main canvas, so the same code is expected to move the cursor to
		// neighbour 0.
		nokia.keyPressed(midlet.getCanvas().getKeyCode(Canvas.LEFT));
		assertSame(start.getNeighbor(0), board.getCursor());
		nokia.pointerPressed(1, canvas.getHeight() - 1);
		assertTrue(board.tagMode);
		StringBuffer painted = new StringBuffer();
		nokia.paint(Emulator.recorder(painted));
		assertTrue(painted.toString().startsWith("T:"));
		// -7 is the value FullCanvas declares as KEY_SOFTKEY2, the right soft key.
		nokia.keyPressed(-7);
		assertTrue(Emulator.shows(midlet, midlet.getMenu()));
	}
}
