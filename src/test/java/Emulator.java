import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless emulator with the game's descriptor, and plays it
 * through the player's own entry points.
 */
final class Emulator {
	static GameMIDlet start(String... options) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system"));
		args.addAll(Arrays.asList(options));
		args.addAll(Arrays.asList("GameMIDlet", "--propertiesjad", "src/main/jad/Mines.jad"));
		Headless.main(args.toArray(new String[0]));
		GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		shows(midlet, midlet.getMenu());
		return midlet;
	}

	// Display.setCurrent() takes effect on the emulator's own thread.
	static boolean shows(GameMIDlet midlet, Displayable screen) throws InterruptedException {
		for (int i = 0; i < 250 && midlet.getDisplay().getCurrent() != screen; i++) {
			Thread.sleep(20);
		}
		return midlet.getDisplay().getCurrent() == screen;
	}

	static void select(GameMIDlet midlet, String item) {
		MenuList menu = midlet.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(item)) {
				menu.setSelectedIndex(i, true);
			}
		}
		menu.commandAction(MenuList.SELECT_COMMAND, menu);
	}

	static GameBoard newGame(GameMIDlet midlet) throws InterruptedException {
		select(midlet, "New Game");
		if (!shows(midlet, midlet.getCanvas())) {
			throw new AssertionError("New Game does not show the board");
		}
		return midlet.getBoard();
	}

	static void press(GameMIDlet midlet, int gameAction) {
		FallbackCanvas canvas = (FallbackCanvas) midlet.getCanvas();
		canvas.keyPressed(canvas.getKeyCode(gameAction));
	}

	static void tap(GameMIDlet midlet, Cell cell) {
		((FallbackCanvas) midlet.getCanvas()).pointerPressed(cell.column * cell.cellWidth + cell.cellWidth / 2, cell.row * cell.cellHeight + cell.cellHeight / 2);
	}

	// Taps every safe cell that is still closed, until the game ends.
	static void win(GameMIDlet midlet) {
		GameBoard board = midlet.getBoard();
		for (int i = 0; i < board.cells.length && !board.isGameOver(); i++) {
			if (!board.cells[i].isMine() && !board.cells[i].isRevealed()) {
				tap(midlet, board.cells[i]);
			}
		}
	}

	// Leaves mines on the given cells only.
	static void layMines(GameBoard board, int... mines) {
		for (int i = 0; i < board.cells.length; i++) {
			board.cells[i].setMine(false);
		}
		for (int i = 0; i < mines.length; i++) {
			board.cells[mines[i]].setMine(true);
		}
	}

	// The text that the board's canvas paints in its status bar.
	static String status(GameMIDlet midlet) {
		StringBuffer text = new StringBuffer();
		((FallbackCanvas) midlet.getCanvas()).paint(recorder(text));
		return text.toString();
	}

	// Graphics that only records the strings drawn with it.
	static Graphics recorder(final StringBuffer text) {
		return new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				text.append(s).append(' ');
			}
			public void drawImage(Image img, int x, int y, int anchor) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void setColor(int rgb) {}
			public void setFont(Font font) {}
		};
	}

	// Whether a message box is drawn on the board: its white fill shows in the middle row.
	static boolean showsMessage(GameBoard board) {
		Image buffer = board.getBuffer();
		int[] row = new int[buffer.getWidth()];
		buffer.getRGB(row, 0, row.length, 0, buffer.getHeight() / 2, row.length, 1);
		for (int i = 0; i < row.length; i++) {
			if ((row[i] & 0xFFFFFF) == 0xFFFFFF) {
				return true;
			}
		}
		return false;
	}
}
