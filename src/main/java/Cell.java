import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A single cell in the game's grid

final class Cell {
    /**
     * A mine is counted as found once all other cells are revealed. See setRevealed().
     */
    private boolean mine;
    private boolean revealed;
    private boolean highlighted;
    private boolean flagged;
    private boolean enabled;
    private boolean marked;
    // Reference to the gameboard were all this takes place
    private GameBoard gameboard;
    // References to neighbouring cells
    Cell[] neighbors;
    // Cell position and width
    int column, row, cellWidth, cellHeight;
    // Images
    private Image buffer, hiddenImage, markedImage, flaggedImage;
    private Image[] numberImages;

    // Constructor
    public Cell(GameBoard gb, int index) {
	gameboard = gb;
	buffer = gb.getBuffer();
	cellWidth = gb.getCellSize();
	cellHeight = gb.getCellSize();
	neighbors = new Cell[8];
	// Row-major index. With 10 columns, index 23 is column 3, row 2.
	column = index % gameboard.getColumns();
	row = index / gameboard.getColumns();
	markedImage = gb.getMarkedImage();
	numberImages = gb.getNumberImages();
	flaggedImage = gb.getFlaggedImage();
	hiddenImage = gb.getHiddenImage();
    }

    // Return cell to original state and draw it
    public final void reset() {
	mine = false;
	revealed = false;
	highlighted = false;
	enabled = true;
	flagged = false;
	marked = false;
	draw();
    }

    // Count bombs in neighbouring cells
    public final int countAdjacentMines() {
	int total = 0;
	for (int i=0; i<8; i++) {
	    if (neighbors[i] != null && neighbors[i].isMine() == true) {
		total++;
	    }
	}
	return total;
    }

    // Reveal cell and open neighbours when no mines are adjacent
    public final void reveal() {
	// Marked revealed before recursing, so neighbours do not flood back into this cell.
	setRevealed(true);
	if(countAdjacentMines() == 0) {
	    // Open neighbouring cells
	    for (int i=0; i<8; i++) {
		// Flagged cells stop the flood fill.
		if (neighbors[i] != null && neighbors[i].isRevealed() == false && neighbors[i].isFlagged() == false) {
		    neighbors[i].reveal();
		}
	    }
	}
	draw();
    }

    // Called when this cell contains a mine and is opened
    public final void explode() {
	gameboard.gameOver();
    }

    public final void setMine(boolean mine) {
	this.mine = mine;
    }

    public final boolean isMine() {
	return mine;
    }

    public final boolean isRevealed() {
	return revealed;
    }

    // Set cell as revealed
    public final void setRevealed(boolean revealed) {
	this.revealed = revealed;
	if(revealed) {
	    // Each call with true decrements the board counter. It must run once per cell, otherwise
	    // the win is reached early.
	    gameboard.totalCells--;
	    if(gameboard.totalCells == gameboard.mineCount) {
		// All cells except for mines are revealed
		gameboard.gameWon();
	    }
	}
    }

    public final boolean isFlagged() {
	return flagged;
    }

    public final void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }

    // Draws the cell to the board-cell buffer
    public final void draw() {
	// Draws into the shared board buffer, not the screen. The caller must repaint the canvas.
	Graphics graphics = buffer.getGraphics();
	if (revealed) {
	    // The count is 0 to 8 and indexes the nine number tiles.
	    int number = countAdjacentMines();
	    graphics.drawImage(numberImages[number], column * cellWidth, row * cellHeight, Graphics.TOP | Graphics.LEFT);
	}
	else if (marked) {
	    graphics.drawImage(markedImage, column * cellWidth, row * cellHeight, Graphics.TOP | Graphics.LEFT);
	}
	else if (flagged) {
	    graphics.drawImage(flaggedImage, column * cellWidth, row * cellHeight, Graphics.TOP | Graphics.LEFT);
	}
	else {
	    graphics.drawImage(hiddenImage, column * cellWidth, row * cellHeight, Graphics.TOP | Graphics.LEFT);
	}
	// Draw cursor
	if (highlighted) {
	    // Cursor colours match the Tag and Clear colours in the status bar.
	    if (gameboard.tagMode) {
		graphics.setColor(0x00CC00);
	    }
	    else {
		graphics.setColor(0xFF0000);
	    }
	    graphics.drawRect(column*cellWidth+1, row*cellHeight+1, cellWidth-2, cellHeight-2);
	}
    }

    /**
     * Setting this does not redraw. Callers call draw() themselves.
     */
    public final void setHighlighted(boolean highlighted) {
	this.highlighted = highlighted;
    }

    public final void setMarked(boolean marked) {
	this.marked = marked;
    }

    public final void setFlagged(boolean flagged) {
	this.flagged = flagged;
	draw();
    }

    public final boolean isEnabled() {
	return enabled;
    }

    public final Cell getNeighbor(int index) {
	return neighbors[index];
    }
}
