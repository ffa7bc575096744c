/*
 * Builds the display, canvas, board and menu, wires them together and shows the menu on start;
 * pausing the app pauses the board's clock.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    private final MenuList menu;
    private GameBoard board = null;
    private Display display = Display.getDisplay(this);
    /**
     * Field initializers run before the constructor body, so display and canvas exist when
     * GameBoard reads the canvas size.
     */
    private Canvas canvas = createCanvas();

    public GameMIDlet() {
	board = new GameBoard(this);
	menu = new MenuList(this);
	((BoardView)canvas).setBoard(board);
	// Runs last because the menu copies the display and the board, which is only set above.
	menu.loadReferences();
    }

    public final void startApp() {
	display.setCurrent(menu);
    }

    public final void pauseApp() {
	board.pauseGame();
    }

    public final void destroyApp(boolean unconditional) {}

    /**
     * Creates the main Canvas. The Nokia FullCanvas is only used when GameCanvas
     * is unavailable; otherwise the fallback canvas is used.
     */
    private final Canvas createCanvas() {
	boolean gcAvailable = false;
	boolean fcAvailable = false;
	Canvas canvas = null;
	try {
	    Class.forName("javax.microedition.lcdui.game.GameCanvas");
	    gcAvailable = true;
	} catch (Exception e) {
	}
	try {
	    Class.forName("com.nokia.mid.ui.FullCanvas");
	    canvas = (Canvas)(Class.forName("e").newInstance());
	    fcAvailable = true;
	} catch (Exception e) {
	}
	// The test reduces to GameCanvas absent and the FullCanvas subclass created; only then is that
	// instance returned, else a FallbackCanvas.
	if (gcAvailable == false && (gcAvailable || fcAvailable)) {
	    return canvas;
	}
	return new FallbackCanvas("Menu");
    }

    public final Canvas getCanvas() {return canvas;}
    public final Display getDisplay() {return display;}
    public final MenuList getMenu() {return menu;}
    public final GameBoard getBoard() {return board;}
}
