import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Forwarding fullscreen canvas used on platforms that expose FullCanvas.
 * The class name is looked up by name when the main canvas is created.
 */
public final class e extends FullCanvas implements BoardView {
	private GameBoard board = null; // Handles board logic.
	
	// default constructor
	e() {
		
	}
	
	public final void setBoard(GameBoard board) {this.board = board;}
	
	public final void keyPressed(int keyCode) {
		
		// The right soft key returns to the menu and never reaches the board.
		if (keyCode == KEY_SOFTKEY2) {
			board.returnToMenu();
		}
		else {
			board.handleKey(keyCode); // Forward input to game
		}
	}
	
	public final void keyReleased(int keyCode) {
		
	}
	
	public final void pointerPressed(int x, int y) {
		board.handlePointer(x, y);
	}
	
	public final void paint(Graphics g) {
		board.paint(g);
	}

}
