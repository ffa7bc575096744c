/*
 * Plays the game in the headless emulator through its own key, tap and command entry points,
 * checking board layout, input handling, winning and losing, flood fill, mine placement and the
 * highscore store. Tests that depend on where mines lie first replace the random layout with
 * Emulator.layMines. The timing tests rely on real sleeps and on the board's start and end times.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

import org.junit.Test;

public class GameBoardTest {
	@Test
	public void newGameFillsTheCanvasAndAddsContinue() throws Exception {
		GameMIDlet midlet = Emulator.start();
		GameBoard board = Emulator.newGame(midlet);
		Canvas canvas = midlet.getCanvas();
		int fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
		// Cells are 16 pixels square and the status bar takes one small-font line, so a 176 by 208
		// canvas with a 16-pixel font gives 11 columns, 12 rows, 132 cells, 22 mines and the
		// cursor at column 5, row 6.
		int columns = canvas.getWidth() / 16, rows = (canvas.getHeight() - fontHeight) / 16;
		assertEquals(columns, board.getColumns());
		assertEquals(columns * rows, board.cells.length);
		assertEquals(columns * rows / 6, board.mineCount);
		assertEquals(columns / 2, board.getCursor().column);
		assertEquals(rows / 2, board.getCursor().row);
		FallbackCanvas fallback = (FallbackCanvas) canvas;
		fallback.commandAction(new Command("Menu", Command.BACK, 1), fallback);
		assertTrue(Emulator.shows(midlet, midlet.getMenu()));
		Emulator.newGame(midlet);
		// Four entries plus one Continue: starting a game again must not add a second Continue,
		// and Continue comes first and is selected.
		assertEquals(5, midlet.getMenu().size());
		assertEquals("Continue", midlet.getMenu().getString(0));
		assertEquals(0, midlet.getMenu().getSelectedIndex());
	}

	@Test
	public void keysMoveFlagToggleAndOpen() throws Exception {
		GameMIDlet midlet = Emulator.start();
		GameBoard board = Emulator.newGame(midlet);
		// Only cell 1 holds a mine, so the corner cell 0 is safe and opening it below cannot end
		// the game.
		Emulator.layMines(board, 1);
		// The cursor starts mid-board, so these presses overshoot both edges; landing on cell 0
		// requires moves to stop at the edges instead of wrapping.
		for (int i = 0; i < board.getColumns(); i++) {
			Emulator.press(midlet, Canvas.LEFT);
			Emulator.press(midlet, Canvas.UP);
		}
		Cell corner = board.cells[0];
		assertSame(corner, board.getCursor());
		// GAME_A flags the cursor cell, and the status bar then shows one fewer remaining mine
		// next to the current mode.
		Emulator.press(midlet, Canvas.GAME_A);
		assertTrue(corner.isFlagged());
		assertTrue(Emulator.status(midlet).contains("B:" + (board.mineCount - 1) + " Clear"));
		Emulator.press(midlet, Canvas.GAME_A);
		assertFalse(corner.isFlagged());
		// GAME_B switches to Tag mode, where FIRE flags instead of opening.
		Emulator.press(midlet, Canvas.GAME_B);
		assertTrue(Emulator.status(midlet).contains("B:" + board.mineCount + " Tag"));
		Emulator.press(midlet, Canvas.FIRE);
		assertTrue(corner.isFlagged());
		Emulator.press(midlet, Canvas.GAME_B);
		Emulator.press(midlet, Canvas.GAME_A);
		Emulator.press(midlet, Canvas.FIRE);
		assertTrue(corner.isRevealed());
		assertFalse(board.isGameOver());
	}

	@Test
	public void tapsOpenFlagAndToggle() throws Exception {
		GameMIDlet midlet = Emulator.start();
		GameBoard board = Emulator.newGame(midlet);
		Emulator.layMines(board, 1);
		// In Clear mode a tap on a closed cell opens it and moves the cursor there.
		Emulator.tap(midlet, board.cells[0]);
		assertTrue(board.cells[0].isRevealed());
		assertSame(board.cells[0], board.getCursor());
		// A second tap on the cursor cell, now open, toggles Tag mode instead.
		Emulator.tap(midlet, board.cells[0]);
		assertTrue(board.tagMode);
		Emulator.tap(midlet, board.cells[2]);
		assertTrue(board.cells[2].isFlagged());
		// The status bar starts right below the game area.
		Canvas canvas = midlet.getCanvas();
		((FallbackCanvas) canvas).pointerPressed(0, canvas.getHeight() - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight());
		// That tap, at the first pixel row of the status bar, switched back to Clear mode.
		assertFalse(board.tagMode);
	}

	@Test
	public void aTapHitsTheCellUnderItAndNoneBesideTheGrid() throws Exception {
		// The cells leave a strip on the right and one above the status bar.
		GameMIDlet midlet = Emulator.start("--device", "org/microemu/device/default/uneven.xml");
		GameBoard board = Emulator.newGame(midlet);
		int size = board.getCellSize(), last = board.cells.length - 1;
		Emulator.layMines(board, 1, last - 1);
		FallbackCanvas canvas = (FallbackCanvas) midlet.getCanvas();
		// right and bottom are the first pixel column and row past the grid.
		int right = board.getColumns() * size, bottom = board.cells.length / board.getColumns() * size;
		canvas.pointerPressed(size - 1, size - 1);
		assertSame(board.cells[0], board.getCursor());
		canvas.pointerPressed(right - 1, bottom - 1);
		assertSame(board.cells[last], board.getCursor());
		// Taps on the uncovered strips must change neither the cursor nor the mode.
		canvas.pointerPressed(right, 0);
		canvas.pointerPressed(0, bottom);
		assertSame(board.cells[last], board.getCursor());
		assertFalse(board.tagMode);
	}

	@Test
	public void openingAMineLosesTheGame() throws Exception {
		GameMIDlet midlet = Emulator.start();
		GameBoard board = Emulator.newGame(midlet);
		Emulator.layMines(board, 5, 40);
		Emulator.tap(midlet, board.cells[40]);
		assertTrue(board.isGameOver());
		assertTrue(Emulator.showsMessage(board));
		for (int i = 0; i < board.cells.length; i++) {
			// After a loss every cell is disabled and the menu offers New Game again in place of
			// Continue.
			assertFalse(board.cells[i].isEnabled());
		}
		assertEquals("New Game", midlet.getMenu().getString(0));
		Emulator.press(midlet, Canvas.FIRE);
		assertTrue(Emulator.shows(midlet, midlet.getMenu()));
		assertFalse(board.cells[5].isRevealed());
	}

	@Test
	public void openingEverySafeCellWinsAndSubmitsTheTime() throws Exception {
		GameMIDlet midlet = Emulator.start();
		GameBoard board = Emulator.newGame(midlet);
		Emulator.win(midlet);
		assertTrue(board.isGameOver());
		assertTrue(Emulator.showsMessage(board));
		// Whole seconds, truncated: 2.9 seconds counts as 2; with one stored time the list reads
		// that time, then a 1000 filler.
		long seconds = (board.getEndTime() - board.getStartTime()) / 1000;
		assertTrue(new HighscoreStore().getHighscores().startsWith(seconds + "\n1000\n"));
	}

	@Test
	public void timeInTheMenuIsNotCounted() throws Exception {
		GameMIDlet midlet = Emulator.start();
		GameBoard board = Emulator.newGame(midlet);
		FallbackCanvas canvas = (FallbackCanvas) midlet.getCanvas();
		canvas.commandAction(new Command("Menu", Command.BACK, 1), canvas);
		assertTrue(Emulator.shows(midlet, midlet.getMenu()));
		Thread.sleep(1100);
		Emulator.select(midlet, "Continue");
		assertTrue(Emulator.shows(midlet, canvas));
		Emulator.win(midlet);
		// The board's times still span the menu wait, yet the stored score is 0, so the score
		// leaves out time spent in the menu.
		assertTrue(board.getEndTime() - board.getStartTime() >= 1100);
		assertTrue(new HighscoreStore().getHighscores().startsWith("0\n"));
	}

	@Test
	public void smallScreenWithoutPointerUsesEightPixelCells() throws Exception {
		GameMIDlet midlet = Emulator.start("--device", "org/microemu/device/default/small.xml");
		assertFalse(midlet.getCanvas().hasPointerEvents());
		GameBoard board = Emulator.newGame(midlet);
		assertEquals(8, board.getCellSize());
		assertEquals(midlet.getCanvas().getWidth() / 8, board.getColumns());
		assertEquals(8, board.getNumberImages()[8].getWidth());
		assertEquals(8, board.getHiddenImage().getHeight());
	}

	@Test
	public void neighboursAreLinkedExceptAcrossEdges() throws Exception {
		GameBoard board = Emulator.start().getBoard();
		// Direction n runs clockwise from left; for cell 0 directions 0, 1, 2, 3 and 7 fall off
		// the grid and must be null.
		int[] dx = {-1, -1, 0, 1, 1, 1, 0, -1}, dy = {0, -1, -1, -1, 0, 1, 1, 1};
		int columns = board.getColumns(), rows = board.cells.length / columns;
		for (int i = 0; i < board.cells.length; i++) {
			for (int n = 0; n < 8; n++) {
				int x = i % columns + dx[n], y = i / columns + dy[n];
				if (x < 0 || y < 0 || x >= columns || y >= rows) {
					assertNull(board.cells[i].getNeighbor(n));
				}
				else {
					assertSame(board.cells[y * columns + x], board.cells[i].getNeighbor(n));
				}
			}
		}
	}

	@Test
	public void floodFillOpensZeroCellsStopsAtFlagsAndCountsEachCellOnce() throws Exception {
		GameMIDlet midlet = Emulator.start();
		GameBoard board = Emulator.newGame(midlet);
		int columns = board.getColumns(), rows = board.cells.length / columns;
		// A wall of mines in column 3; the cell in column 1 of the top row is flagged.
		int[] wall = new int[rows];
		for (int y = 0; y < rows; y++) {
			wall[y] = y * columns + 3;
		}
		Emulator.layMines(board, wall);
		Emulator.press(midlet, Canvas.GAME_B);
		Emulator.tap(midlet, board.cells[1]);
		Emulator.press(midlet, Canvas.GAME_B);
		// Opening the bottom-left cell floods columns 0 and 1, which have no mine nearby; column 2
		// borders the wall and opens without spreading, and the flagged cell 1 stays closed.
		Emulator.tap(midlet, board.cells[(rows - 1) * columns]);
		int opened = 0;
		for (int i = 0; i < board.cells.length; i++) {
			int x = i % columns;
			assertEquals(x < 3 && i != 1, board.cells[i].isRevealed());
			opened += board.cells[i].isRevealed() ? 1 : 0;
		}
		// Three columns less the flag, e.g. 35 for 12 rows; totalCells drops once per opened cell,
		// so a cell counted twice would leave it too low.
		assertEquals(3 * rows - 1, opened);
		assertEquals(board.cells.length - opened, board.totalCells);
	}

	@Test
	public void minesArePlacedOnDistinctCells() throws Exception {
		GameBoard board = Emulator.newGame(Emulator.start());
		int mines = 0;
		for (int i = 0; i < board.cells.length; i++) {
			mines += board.cells[i].isMine() ? 1 : 0;
		}
		// Cells over six, rounded down; two mines on one cell would show as fewer.
		assertEquals(board.cells.length / 6, mines);
	}

	@Test
	public void submittedScoresArePlacedInOrder() throws Exception {
		Emulator.start();
		HighscoreStore store = new HighscoreStore();
		// submitScore returns a 1-based rank in five slots kept lowest first, with empty slots
		// holding 1000.
		assertEquals(1, store.submitScore(50));
		assertEquals(1, store.submitScore(30));
		assertEquals(2, store.submitScore(40));
		// A time of 1000 only ties the fillers, lands after them and returns 6, so the list is
		// unchanged.
		assertEquals(6, store.submitScore(1000));
		assertEquals("30\n40\n50\n1000\n1000\n", store.getHighscores());
		// 10 and 20 push out both fillers; then 60 ranks 6 and 45 takes rank 5, dropping 50.
		store.submitScore(10);
		store.submitScore(20);
		assertEquals(6, store.submitScore(60));
		assertEquals(5, store.submitScore(45));
		assertEquals("10\n20\n30\n40\n45\n", store.getHighscores());
	}
}
