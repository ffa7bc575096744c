import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Read-only text screen used for the highscores, instructions and about text.
 */
final class TextScreen extends Form implements CommandListener {
    // MIDlet instance
    private final GameMIDlet midlet;

    TextScreen(GameMIDlet m, String title, String text, String backLabel) {
	super(title);
	this.midlet = m;
	append(text);
	addCommand(new Command(backLabel, Command.BACK, 1));
	setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s) {
	// The only command on this screen is the back command.
	midlet.getDisplay().setCurrent(midlet.getMenu());
    }
}
