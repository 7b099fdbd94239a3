/*
 * Runs the MIDlet lifecycle: the first startApp builds the RobinGame screen, shows it and starts
 * its thread, while later startApp calls and pauseApp forward show and hide notifications to that
 * screen.
 */
package robin;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RobinMIDlet extends MIDlet implements UiText {
    public RobinGame gameScreen = null;

    public void destroyApp(boolean unconditional) {}

    void exit() {
        destroyApp(false);
        notifyDestroyed();
    }

    public void pauseApp() {
        gameScreen.hideNotify();
    }

    //开始应用程序
    public void startApp() {
        if (gameScreen == null) {
            gameScreen = new RobinGame(this, null);
            Display.getDisplay(this).setCurrent(gameScreen);
            gameScreen.startThread();
        } else {
            gameScreen.showNotify();
        }
    }
}
