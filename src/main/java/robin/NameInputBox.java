/*
 * Collects a player name of at most four characters. On the OK command it shows the game canvas
 * again, sets the game's state to the saved-name value and notifies the game object's monitor.
 * game and midlet must be set before the command fires.
 */
package robin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class NameInputBox extends TextBox implements CommandListener, UiText {
    public Command confirmCommand = new Command("确定", 4, 1);

    public RobinGame game;
    public RobinMIDlet midlet;
    public static boolean busy = false;

    public long score;

    public NameInputBox(String aTitle) {
        // Constraint 0 is TextField.ANY. The 16-character limit given here is cut to 4 by
        // setMaxSize below.
        super("输入您的名字", "", 16, 0);
        setCommandListener(this);
        addCommand(this.confirmCommand);
        setMaxSize(4);
    }

    public void commandAction(Command com, Displayable arg1) {
        // busy is static, so it blocks re-entry across every instance while a command is being
        // handled.
        if (busy) return;
        busy = true;

        if (com == confirmCommand) {
            Display.getDisplay(this.midlet).setCurrent(this.game);
            try {

                this.game.state = GameCanvas.stateNameSaved;
                // notify must run while holding the game's monitor. Any exception is dropped by
                // the catch.
                synchronized (this.game) {
                    this.game.notify();
                }
            } catch (Exception ex) {
            }


        }

        busy = false;
    }
}
