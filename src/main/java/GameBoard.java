import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main playing board class

public final class GameBoard {
    // Number of unrevealed cells and number of mines
    int totalCells, mineCount;
    // Number of columns and rows
    private int columns, rows;
    // Game state
    private boolean gameOver = false;
    // Viewport dimensions in pixels
    private int height, width;
    // Grid of cells
    Cell[] cells;
    // Game data
    Image buffer;
    Random random;
    // Cursor location
    Cell cursor;
    // Clock
    private long startTime, endTime;
    private long pausedTime = 0;
    private long pauseStart;
    private TimerThread timer;
    // Main game object and managed play surface
    private GameMIDlet midlet;
    // Image data
    private Image tileSheet;
    private Image markedTile;
    private Image flaggedTile;
    private Image hiddenTile;
    private Image[] numberTiles;
    // Flag to use instead of key:
    boolean tagMode = false;
    // Font height and cell size are derived at construction time.
    private int cellSize;
    private int fontHeight;
    private int minesLeft;

    // Constructor
    public GameBoard(GameMIDlet midlet) {
	this.midlet = midlet;
	// Determine viewport size
	// Font is used to size the status bar below the board.
	fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
	// Game area below status bar of font height
	this.height = midlet.getCanvas().getHeight();
	this.width = midlet.getCanvas().getWidth();
	// Sizing is based on viewport size. Larger screens and pointer devices
	// use the larger cells.
	if ((this.width > 160 && this.height > 160) || midlet.getCanvas().hasPointerEvents()) {
	    cellSize = 16;
	}
	else {
	    cellSize = 8;
	}
	// Example: a 176x208 canvas with a 14-pixel font gives 16-pixel cells. The game area is 194
	// high, making 11 columns and 12 rows: 132 cells with 22 mines.
	this.height -= fontHeight;
	columns = this.width / cellSize;
	this.rows = this.height / cellSize;
	totalCells = columns * rows;
	mineCount = totalCells / 6;
	// The buffer covers the game area only. The status bar is drawn directly in paint().
	buffer = Image.createImage(width, height);
	// Load tile assets for the current cell size and construct the
	// specialized tiles reused by every Cell instance.
	try {
	    tileSheet = Image.createImage("/gfx" + cellSize + ".png");
	    markedTile = Image.createImage(cellSize, cellSize);
	    flaggedTile = Image.createImage(cellSize, cellSize);
	    hiddenTile = Image.createImage(cellSize, cellSize);
	    numberTiles = new Image[9];
	    for (int i=0; i<9; i++) {
		numberTiles[i] = Image.createImage(cellSize, cellSize);
	    }
	    // Extract sprites from atlas
	    Graphics imageHandle = markedTile.getGraphics();
	    // Negative offsets shift the sheet so the wanted tile lands at 0,0 of the small image. Row
	    // 0 holds numbers 0 to 3, then hidden, then marked. Row 1 holds numbers 4 to 8, then
	    // flagged.
	    imageHandle.drawImage(tileSheet, -5*cellSize, 0, Graphics.TOP | Graphics.LEFT);
	    imageHandle = flaggedTile.getGraphics();
	    imageHandle.drawImage(tileSheet, -5*cellSize, -cellSize, Graphics.TOP | Graphics.LEFT);
	    imageHandle = hiddenTile.getGraphics();
	    imageHandle.drawImage(tileSheet, -4*cellSize, 0, Graphics.TOP | Graphics.LEFT);
	    // The number tiles map directly to adjacent-mine counts 0..8.
	    for (int i=0; i<4; i++) {
		imageHandle = numberTiles[i].getGraphics();
		imageHandle.drawImage(tileSheet, -i*cellSize, 0, Graphics.TOP | Graphics.LEFT);
	    }
	    for (int i=0; i<5; i++) {
		imageHandle = numberTiles[i+4].getGraphics();
		imageHandle.drawImage(tileSheet, -i*cellSize, -cellSize, Graphics.TOP | Graphics.LEFT);
	    }
	} catch (Exception e) {
	    // On failure, the remaining tiles stay unset.
	    e.printStackTrace();
	    System.err.println("Blaj");
	}
	// Allocate the playing board matrix for minesweeping
	cells = new Cell[totalCells];
	for (int i=0; i<totalCells; i++) {
	    // Neighbour links need every cell to exist first.
	    cells[i] = new Cell(this, i);
	}
	// Quick'n'dirty linked list of cells
	linkNeighbors();
	random = new Random(System.currentTimeMillis());
    }

    // Starts new game
    public final void startGame() {
	// Restores the counter that setRevealed() decrements during play.
	totalCells = columns * rows;
	minesLeft = mineCount;
	gameOver = false;
	pausedTime = 0;
	int[] unoccupied = new int[totalCells];
	buffer.getGraphics().setColor(0);
	buffer.getGraphics().fillRect(0, 0, width, height);
	// Reset cells
	for (int i=0; i<totalCells; i++) {
	    cells[i].reset(); // Set cell enabled and unmined
	    unoccupied[i] = i;
	}
	// Y position of starting point of cursor is dependent on whether number of
	// cells is even or odd, to achieve a symmetrical result.
	int position;
	// Example: 132 cells is even, so the start is 66 plus 5, which is index 71.
	if (totalCells % 2 > 0) {
	    position = totalCells / 2;
	}
	else {
	    position = totalCells / 2 + columns / 2;
	}
	cells[position].setHighlighted(true);
	cursor = cells[position]; // Set starting point for the cursor
	cells[position].draw(); // Draw the cell/cursor on the board
	// Set mines to random cells.
	// Draw cells without mines at random.
	// Cells in a list with mines are marked
	for (int i=0; i<mineCount; i++) {
	    int slot;
	    // Get an empty cell
	    slot = random.nextInt() % (totalCells - i);
	    if (slot < 0) {
		// Equivalent to negation. It maps -k to k within the same range.
		slot = slot - slot * 2;
	    }
	    // Set mine at this location
	    cells[unoccupied[slot]].setMine(true);
	    // Move last cell to this location to prevent drawing twice
	    unoccupied[slot] = unoccupied[totalCells - 1 - i];
	}
	timer = new TimerThread(this);
	startTime = System.currentTimeMillis(); // Start timer
	endTime = startTime;
	// The thread ends once isGameOver() turns true.
	timer.start(); // Start timer that updates clock 1/s
    }

    // Called when game is minimized or returning to menu
    public final void pauseGame() {
	// A finished game records no pause, so its final time stays fixed.
	if(!gameOver) {
	    // Game is unfinished
	    pauseStart = System.currentTimeMillis();
	}
    }

    // Called when game is resumed or unpaused
    public final void resumeGame() {
	if(!gameOver) {
	    // Game is unfinished
	    pausedTime += System.currentTimeMillis() - pauseStart;
	}
    }

    // Draws everything
    public final void paint(Graphics g) {
	g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	// Status background
	g.setColor(0);
	g.fillRect(0, height, width, fontHeight);
	// Status text
	g.setColor(0xFFFFFF);
	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	// Clock
	long sec = (getEndTime() - getStartTime() - pausedTime) / 1000;
	g.drawString("T:" + sec + "  B:" + minesLeft, 1, height, Graphics.TOP | Graphics.LEFT);
	// Input mode
	if(tagMode) {
	    g.setColor(0x00CC00);
	    g.drawString("Tag", width-1, height, Graphics.TOP | Graphics.RIGHT);
	}
	else {
	    g.setColor(0xFF0000);
	    g.drawString("Clear", width-1, height, Graphics.TOP | Graphics.RIGHT);
	}
    }

    // Called when game is finished
    private final void drawMessage(Graphics g, Font f, String[] lines) {
	// Needs at least one non-null entry, because line height is later h/count. Null entries are
	// skipped.
	int w = 0, h = f.getHeight(), count = 0;
	// Number of valid strings
	for (int i=0; i<lines.length; i++) {
	    if(lines[i] != null) {
		count++;
	    }
	}
	// Message box height
	h = count * h;
	// Message box width
	for (int i=0; i<lines.length; i++) {
	    if(lines[i] != null) {
		int mw = f.stringWidth(lines[i]);
		if(mw > w) {
		    w = mw;
		}
	    }
	}
	// Pixel of border counted twice
	w++;
	// Determine place for message box
	int x = (width-w) / 2;
	int y = (height-h) / 2;
	// Draw border
	g.setColor(0);
	// The border sits one pixel outside the filled box on each side.
	g.drawRect(x-1, y-1, w+1, h+1);
	g.setColor(0xFFFFFF);
	g.fillRect(x, y, w, h);
	// Print text
	g.setColor(0);
	int line = 0;
	for (int i=0; i<lines.length; i++) {
	    if (lines[i] != null) {
		g.drawString(lines[i], this.width/2, y+1+h/count*line++, Graphics.TOP | Graphics.HCENTER);
	    }
	}
    }

    // Called upon "back" keypress
    public final void returnToMenu() {
	midlet.getDisplay().setCurrent(midlet.getMenu());
	pauseGame();
    }

    // Handle keypresses
    protected final void handleKey(int keyCode) {
	int gameAction = midlet.getCanvas().getGameAction(keyCode);
	Cell c = getCursor();
	// Once the game is lost or won, a key only returns to the menu.
	if(isGameOver()) {
	    // Return to mainmenu
	    midlet.getDisplay().setCurrent(midlet.getMenu());
	    return;
	}
	if(c.isEnabled()) {
	    switch (gameAction) {
	    // Directions use neighbour slots 0 left, 4 right, 2 up, 6 down. Edges have null
	    // neighbours, so the cursor stops.
	    case Canvas.LEFT:
		if(c.getNeighbor(0) != null) {
		    moveCursor(c.getNeighbor(0));
		}
		break;
	    case Canvas.RIGHT:
		if(c.getNeighbor(4) != null) {
		    moveCursor(c.getNeighbor(4));
		}
		break;
	    case Canvas.UP:
		if(c.getNeighbor(2) != null) {
		    moveCursor(c.getNeighbor(2));
		}
		break;
	    case Canvas.DOWN:
		if(c.getNeighbor(6) != null) {
		    moveCursor(c.getNeighbor(6));
		}
		break;
	    case Canvas.FIRE:
		if(tagMode) {
		    flagCell(c);
		}
		else {
		    openCell(c);
		}
		break;
	    case Canvas.GAME_A:
		flagCell(c);
		break;
	    case Canvas.GAME_B:
		toggleMode();
		break;
	    default:
		break;
	    }
	    midlet.getCanvas().repaint();
	}	    
    }

    // Handle pointerclicks
    public final void handlePointer(int x, int y) {
	if(isGameOver()) {
	    // Return to main menu
	    midlet.getDisplay().setCurrent(midlet.getMenu());
	    return;
	}
	// A tap in the status bar below the game area toggles the mode.
	if(y >= this.height) {
	    // Not in game area
	    toggleMode();
	    return;
	}
	// Pointer event in game area
	int xPos = x / cellSize;
	int yPos = y / cellSize;
	// The strips right of the last column and below the last row hold no cell.
	if(xPos >= columns || yPos >= rows) {
	    return;
	}
	// Get cell
	Cell c = cells[xPos + yPos*columns];
	// Position cursor at targeted cell
	moveCursor(c);
	if(c.isEnabled()) {
	    // Tapping an already revealed cell toggles the mode instead of acting.
	    if(c.isRevealed()) {
		toggleMode();
		return;
	    }
	    if(!tagMode) {
		openCell(c);
	    }
	    else {
		flagCell(c);
	    }
	    midlet.getCanvas().repaint();
	}
    }

    // Switches mode
    private final void toggleMode() {
	tagMode = !tagMode;
	midlet.getCanvas().repaint();
	// Redraws the cursor so its colour follows the new mode.
	cursor.draw();
    }

    // Handle event
    private final void openCell(Cell c) {
	if(!c.isRevealed() && !c.isFlagged()) {
	    // Unknown cell
	    if(c.isMine()) {
		// Minecell
		c.explode();
	    }
	    else {
		// Empty cell
		c.reveal();
	    }
	}
    }

    // Handle event
    private final void flagCell(Cell c) {
	if(!c.isFlagged() && !c.isRevealed()) {
	    // Flag unknown cell
	    c.setFlagged(true);
	    // minesLeft counts down per flag, not per correct flag. It can go below zero.
	    minesLeft--;
	}
	else {
	    if(c.isFlagged()) {
		// Remove flag
		c.setFlagged(false);
		minesLeft++;
	    }
	}
    }

    // Link every cell to its neighbors for easier traversal
    private final void linkNeighbors() {
	int i;
	// Fills all eight neighbour slots. Row edges are detected with i % columns, top and bottom
	// with i compared against columns.
	for (i=0; i<totalCells; i++) {
	    if(i >= columns) {
		cells[i].neighbors[2] = cells[i-columns];
	    }
	    else {
		cells[i].neighbors[2] = null;
	    }
	    if(i < totalCells - columns) {
		cells[i].neighbors[6] = cells[i+columns];
	    }
	    else {
		cells[i].neighbors[6] = null;
	    }
	    if(i % columns != columns -1) {
		cells[i].neighbors[4] = cells[i+1];
	    }
	    else {
		cells[i].neighbors[4] = null;
	    }
	    if(i % columns != 0 && i != 0) {
		cells[i].neighbors[0] = cells[i-1];
	    }
	    else {
		cells[i].neighbors[0] = null;
	    }
	    if(i % columns != 0 && i > columns) {
		cells[i].neighbors[1] = cells[(i-1)-columns];
	    }
	    else {
		cells[i].neighbors[1] = null;
	    }
	    if(i % columns != columns -1 && i >= columns) {
		cells[i].neighbors[3] = cells[(i+1)-columns];
	    }
	    else {
		cells[i].neighbors[3] = null;
	    }
	    if(i % columns != 0 && i < totalCells - columns) {
		cells[i].neighbors[7] = cells[(i-1)+columns];
	    }
	    else {
		cells[i].neighbors[7] = null;
	    }
	    if(i % columns != columns -1 && i < totalCells - columns) {
		cells[i].neighbors[5] = cells[(i+1)+columns];
	    }
	    else {
		cells[i].neighbors[5] = null;
	    }
	}
    }

    // Returns width of playing board
    public final int getColumns() {
	return columns;
    }

    // Called when cell with mine is opened
    public final void gameOver() {
	int i;
	gameOver = true;
	// A lost game can no longer be continued from the menu.
	midlet.getMenu().removeContinue();
	for (i=0; i<columns*rows; i++) {
	    // Disable each cell
	    cells[i].setEnabled(false);
	    if(cells[i].isMine()) {
		// Mark all other mines
		cells[i].setMarked(true);
		cells[i].draw();
	    }
	}
	Graphics graphics = buffer.getGraphics();
	graphics.setColor(0);
	Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	graphics.setFont(f);
	String gameOverMessage[] = {"Game Over"};
	// The message is drawn into the buffer, so it stays until startGame() clears it.
	drawMessage(graphics, f, gameOverMessage);
    }

    // Called when game is won
    public final void gameWon() {
	gameOver = true;
	// Any value above 5 suppresses the highscore line. It stays so if the store fails.
	int highscoreNumber = 11;
	endTime = System.currentTimeMillis();
	Graphics graphics = buffer.getGraphics();
	Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	HighscoreStore store = new HighscoreStore();
	try {
	    // Submit score
	    highscoreNumber = store.submitScore((int)((getEndTime() - getStartTime() - pausedTime) / 1000));
	    // Get highscores
	    store.getHighscores();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	// Print message
	String gameWonMessage[] = {"Game Won!", null};
	if (highscoreNumber <= 5) {
	    gameWonMessage[1] = "Highscore nr " + highscoreNumber + "!";
	}
	drawMessage(graphics, f, gameWonMessage);
    }

    public final Image getBuffer() {
	return buffer;
    }

    public final boolean isGameOver() {
	return gameOver;
    }

    public final Cell getCursor() {
	return cursor;
    }

    // Reposition the cursor on the grid
    public final void moveCursor(Cell dest) {
	// The old cell is cleared and redrawn first, so only one cell shows the cursor.
	cursor.setHighlighted(false);
	cursor.draw();
	cursor = dest;
	cursor.setHighlighted(true);
	cursor.draw();
    }

    // Game impl.
    public final long getStartTime() {
	return startTime;
    }

    // Game impl.
    public final long getEndTime() {
	return endTime;
    }

    public final Image getHiddenImage() {
	return hiddenTile;
    }

    public final Image getFlaggedImage() {
	return flaggedTile;
    }

    public final Image getMarkedImage() {
	return markedTile;
    }

    public final Image[] getNumberImages() {
	return numberTiles;
    }

    public final int getCellSize() {
	return cellSize;
    }

    // Called every second by timerthread
    public final void updateClock() {
	// Stops advancing once the timer thread ends at game over.
	endTime = System.currentTimeMillis();
	midlet.getCanvas().repaint();
    }

}
