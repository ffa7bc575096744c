import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Simple MIDP list screen used for the gameplay menu.
 */
final class MenuList extends List implements CommandListener{
    // MIDlet instance
    private final GameMIDlet midlet;
    // Display handler service to switch screens
    private Display display;
    // Board to resume / start games from
    private GameBoard board;
    // Allows the menu to temporarily expose a "Continue" entry.
    private boolean continueAdded = false;

    /**
     * Creates the menu and registers the exit command.
     *
     * @param m owning midlet
     */
    // Constructor
    MenuList(GameMIDlet m) {
        // The list title comes from the MIDlet-Name application property.
        super(m.getAppProperty("MIDlet-Name"), Choice.IMPLICIT);
        this.midlet = m;
        append("New Game", null);
        append("Highscore", null);
        append("Instructions", null);
        append("About", null);
        addCommand(new Command("Exit", Command.EXIT, 1));
        setCommandListener(this);
    }

    /**
     * Resolves shared references after the display and board exist.
     */
    public final void loadReferences () {
	// Both references must be set before any selection. The handlers below use them without
	// checks.
	display = midlet.getDisplay(); // Reference to the display engine
	board = midlet.getBoard(); // Reference to the game

    }

    /**
     * Adds the "Continue" entry once a game is in progress.
     */
    // If game is running, "Continue" is added to menu
    final void insertContinue() {
	// The flag prevents a duplicate entry when New Game is chosen again.
	if (continueAdded == false) {
	    insert(0, "Continue", null);
	    continueAdded = true;
	}
    }

    /**
     * Removes the "Continue" entry when no active game exists.
     */
    // If game is not running, "Continue" is removed from menu
    final void removeContinue() {
	if (continueAdded) {
	    // Continue is always at index 0 while the flag is set.
	    delete(0);
	    continueAdded = false;
	}
    }

    /**
     * Selects the top item only while the continue option is present.
     */
    // Select item
    final void selectFirst() {
	if(continueAdded) {
	    setSelectedIndex(0, true);
	}
    }

    // List action handler
    public final void commandAction(Command c, Displayable s) {
        if(c == List.SELECT_COMMAND) {
	    // Items are matched by text, because the optional Continue entry shifts every index by
	    // one.
	    String item = this.getString(this.getSelectedIndex());
	    if(item.equals("Continue")) {
		board.resumeGame();
		display.setCurrent(midlet.getCanvas());
	    }
	    else if(item.equals("New Game")) {
		// The board is reset before it is shown. Continue is then added and preselected for the
		// next menu visit.
		board.startGame();
		display.setCurrent(midlet.getCanvas());
		insertContinue();
		selectFirst();
	    }
	    else if(item.equals("Settings")) {
	    }
	    else if(item.equals("Highscore")) {
		String highscores;
		try {
		    HighscoreStore store = new HighscoreStore();
		    highscores = store.getHighscores();
		} catch (Exception e) {
		    e.printStackTrace();
		    highscores = "Error";
		}
		TextScreen textScreen = new TextScreen(midlet, "Highscore", highscores, "Back");
		midlet.getDisplay().setCurrent(textScreen);
	    }
	    else  if(item.equals("About")) {
		String about = "", name, version, url;
		name = midlet.getAppProperty("MIDlet-Name");
		version = "Version " + midlet.getAppProperty("MIDlet-Version");
		url = midlet.getAppProperty("MIDlet-Info-URL");
		about += name + "\n";
		about += version + "\n";
		about += "Code: Jonas Ekholm\nMore info at: " + url;
		TextScreen textScreen = new TextScreen(midlet, "About", about, "Back");
		midlet.getDisplay().setCurrent(textScreen);
	    }
	    else if(item.equals("Instructions")) {
		// Key names come from the canvas mapping of game actions, so they match the keys
		// handleKey() reacts to.
		Canvas canvas = midlet.getCanvas();
		String instructions;
		instructions = "Sweep those bombs!" + "\n" +
		    canvas.getKeyName(canvas.getKeyCode(Canvas.GAME_B)) + ": Toggle mode (Tag/Clear)\n" +
		    canvas.getKeyName(canvas.getKeyCode(Canvas.FIRE)) + ": Execute mode\n" +
		    canvas.getKeyName(canvas.getKeyCode(Canvas.GAME_A)) + ": Tag" +
		    "\n\nTouchscreen device may also toggle mode via clicking on a clear square.";
		TextScreen textScreen = new TextScreen(midlet, "Instructions", instructions, "Back");
		midlet.getDisplay().setCurrent(textScreen);
	    }
        } else {
            // Exit is the only other command registered on this list.
            midlet.notifyDestroyed();
	}
    }
}
