/*
 * Exits through the sixth main-menu row, then checks that the emulator drops the MIDlet and that
 * the game thread it ran has ended.
 */
package robin;

import static org.junit.Assert.assertFalse;
import static robin.MidletHarness.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    /** Job 12: 退出游戏 stops the game thread and ends the MIDlet. */
    @Test
    public void exitStopsTheThreadAndEndsTheMidlet() throws Exception {
        start();
        Thread loop = game.gameThread;
        selectFromMainMenu(5);
        waitFor("the emulator drops the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        // join waits at most two seconds, so a loop that never ends fails the assertion instead of
        // hanging the test.
        loop.join(2000);
        assertFalse(loop.isAlive());
    }
}
