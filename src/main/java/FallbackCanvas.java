/*
 * Forwards key, pointer, paint and command events to a GameBoard; its one back command returns to
 * the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Minimal fallback canvas used when the platform lacks convenient fullscreen APIs.
 */
final class FallbackCanvas extends Canvas implements CommandListener, BoardView {
    private GameBoard board = null; // Handles board logic.

    FallbackCanvas(String menuTitle) {
	this.addCommand(new Command(menuTitle, Command.BACK, 1));
	this.setCommandListener(this);
	// Full-screen mode is requested only when the GameCanvas class loads; otherwise the exception
	// is swallowed and the normal screen stays.
	try {
	    Class.forName("javax.microedition.lcdui.game.GameCanvas");
	    this.setFullScreenMode(true);
	}
	catch(Exception e) {
	}
    }

    /**
     * Must be set before any event arrives, as every handler uses board.
     */
    public final void setBoard(GameBoard board) {this.board = board;}

    public final void keyPressed(int keyCode) {
	board.handleKey(keyCode); // Forward input to game
    }

    public final void keyReleased(int keyCode) {}

    public final void pointerPressed(int x, int y) {
	board.handlePointer(x, y);
    }

    public final void paint(Graphics g) {
	board.paint(g);
    }

    public final void commandAction(Command c, Displayable s) {
	board.returnToMenu();
    }

}
