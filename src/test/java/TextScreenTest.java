/*
 * Opens each text screen from the menu and checks its title and text, namely the stored
 * highscores, the key names in the instructions and the about text, plus the back command.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class TextScreenTest {
	// Selects the menu item and returns the text of the screen it opens, which bears the item's title.
	private static String open(GameMIDlet midlet, String item) throws Exception {
		Emulator.select(midlet, item);
		// The screen appears on the emulator's thread, so wait up to 5 seconds for a TextScreen to
		// become current.
		for (int i = 0; i < 250 && !(midlet.getDisplay().getCurrent() instanceof TextScreen); i++) {
			Thread.sleep(20);
		}
		TextScreen screen = (TextScreen) midlet.getDisplay().getCurrent();
		assertEquals(item, screen.getTitle());
		// TextScreen appends its text as a string, which the Form holds as a StringItem at index
		// 0.
		return ((StringItem) screen.get(0)).getText();
	}

	@Test
	public void highscoreShowsTheStoredTimesLowestFirstAndBackReturns() throws Exception {
		GameMIDlet midlet = Emulator.start();
		new HighscoreStore().submitScore(30);
		new HighscoreStore().submitScore(20);
		// The two times in ascending order, then 1000 in each of the three empty slots.
		assertEquals("20\n30\n1000\n1000\n1000\n", open(midlet, "Highscore"));
		TextScreen screen = (TextScreen) midlet.getDisplay().getCurrent();
		screen.commandAction(new Command("Back", Command.BACK, 1), screen);
		assertTrue(Emulator.shows(midlet, midlet.getMenu()));
	}

	@Test
	public void instructionsNameTheCanvasKeys() throws Exception {
		GameMIDlet midlet = Emulator.start();
		Canvas canvas = midlet.getCanvas();
		String text = open(midlet, "Instructions");
		// Key names come from the same canvas, so the expected text follows whatever keys the
		// device maps to each game action.
		assertTrue(text.contains(canvas.getKeyName(canvas.getKeyCode(Canvas.GAME_B)) + ": Toggle mode (Tag/Clear)\n"));
		assertTrue(text.contains(canvas.getKeyName(canvas.getKeyCode(Canvas.FIRE)) + ": Execute mode\n"));
		assertTrue(text.contains(canvas.getKeyName(canvas.getKeyCode(Canvas.GAME_A)) + ": Tag\n"));
	}

	@Test
	public void aboutShowsTheDescriptor() throws Exception {
		GameMIDlet midlet = Emulator.start();
		String text = open(midlet, "About");
		assertTrue(text.startsWith("Mines\nVersion 1.0\n"));
		assertTrue(text.endsWith("More info at: http://example.com/"));
	}
}
